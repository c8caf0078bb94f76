/*
 * Holds the signed-in user's account fields, all as strings except the numeric id. Every field is
 * fixed at construction except prof, which has a setter. Code that needs another value, such as a
 * new picture name, builds a fresh User and stores it.
 */
package com.example.gumastha;

public class User {

    private String client, name, phone, lang, username, email, role, prof, profpic, starrate,
            enabledon, password, profexist, regfees;
    private int id;

    /**
     * Parameters come in a different order from the field declaration, with client first and then
     * id, profpic tenth and regfees last. Callers must pass arguments in exactly this order.
     */
    public User(String client, int id, String name, String phone, String lang, String username,
                String email, String role, String prof, String profpic, String starrate,
                String enabledon, String password, String profexist, String regfees) {
        this.client = client;
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.lang = lang;
        this.username = username;
        this.email = email;
        this.role = role;
        this.prof = prof;
        this.profpic = profpic;
        this.starrate = starrate;
        this.enabledon = enabledon;
        this.password = password;
        this.profexist = profexist;
        this.regfees = regfees;
    }

    public String getClient() { return client; }
    public int getId() { return id; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
    public String getLang() { return lang; }
    public String getUsername() { return username; }
    public String getEmail() { return email; }
    public String getRole() { return role; }
    public String getProf() { return prof; }
    public String getProfPic() { return profpic; }
    /**
     * Returns the starrate field.
     */
    public String getUserRating() { return starrate; }
    public String getEnabledon() { return enabledon; }
    public String getPassword() { return password; }
    public String getProfexist() { return profexist; }
    public String getRegfees() { return regfees; }

    public void setProf(String prof) { this.prof = prof; }
}
