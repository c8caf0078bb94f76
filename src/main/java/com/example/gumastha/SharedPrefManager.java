/*
 * Persists the signed-in user's profile, the client record, cached case and lawyer list strings, a
 * list parameter with a case-changed flag, and a lawyer filter, each group in its own private
 * SharedPreferences file. getInstance lazily creates one shared instance, and all instances read
 * and write through a static application context. Every setter commits through an editor with
 * apply(), and each getter reads the same file and key that its matching setter writes. isLoggedIn
 * treats a stored username as the login marker. logout clears only the user file, then starts
 * LoginActivity in a fresh task.
 */
package com.example.gumastha;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SharedPrefManager {

    /**
     * Six file names group unrelated data, so clearing one file, as logout does with this one,
     * leaves the other files untouched.
     */
    private static final String SHARED_PREF_NAME = "gumasthasharedpref";
    private static final String SHARED_PREF_CASES = "casesharedpref";
    private static final String SHARED_PREF_LAWYERS = "lawyersharedpref";
    /**
     * This file holds two values: the list parameter and the case-changed flag.
     */
    private static final String SHARED_LIST_PARM = "sharedlistparm";
    private static final String SHARED_PREF_LAWYERS_FILTER = "lawyersharedfilter";
    private static final String SHARED_CLIENT_NAME = "clientsharedpref";
    /**
     * Key names only need to be unique within their own file; the client file and the user file
     * use separate keys for their ids.
     */
    private static final String KEY_ID = "keyid";
    private static final String KEY_CLIENTID = "keyclientid";
    private static final String KEY_NAME = "keyname";
    private static final String KEY_PHONE = "keyphone";
    private static final String KEY_LANG = "keylang";
    private static final String KEY_USERNAME = "keyusername";
    private static final String KEY_EMAIL = "keyemail";
    private static final String KEY_ROLE = "keyrole";
    private static final String KEY_PROF = "keyprof";
    private static final String KEY_PROFPIC = "keyprofpic";
    private static final String KEY_STARRATE ="keystarrate";
    private static final String KEY_ENABLEDON = "keyenabledon";
    private static final String KEY_USERPASSWORD = "keypassword";
    private static final String KEY_PROFEXIST = "keyprofexist";
    private static final String KEY_REGFEES = "keyregfees";
    private static final String KEY_CASES = "cases";
    private static final String KEY_LAWYERS = "lawyers";
    private static final String KEY_LAWYERS_FILTER = "lawyersfilter";
    private static final String KEY_LIST_PARM = "caselistparm";
    private static final String KEY_CASE_CHANGED = "casechanged";
    private static final String KEY_CLIENT_NAME = "clientname";
    private static final String KEY_CLIENT_WEB = "clientweb";
    private static final String KEY_CLIENT_LOGO = "clientlogo";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final String KEY_CLIENT_ACC = "clientacc";
    private static final String KEY_CLIENT_KEY = "clientkey";
    private static final String KEY_CLIENT_SALT = "clientsalt";
    private static final String KEY_CLIENT_PAYURL = "clientpayurl";
    private static final String KEY_CLIENT_PROCESSDATE = "clientprocessdate";

    /**
     * Held statically. The application context of the first getInstance call serves every later
     * read and write.
     */
    private static SharedPrefManager mInstance;
    private static Context mCtx;


    /**
     * Converting to the application context lets the static field live as long as the process
     * without holding on to whichever activity made the first call.
     */
    private SharedPrefManager(Context context){
        mCtx = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances; later calls
     * ignore their context argument.
     */
    public static synchronized SharedPrefManager getInstance(Context context){
        if (mInstance == null){
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * All profile fields go into the user file in one editor, so they become visible together when
     * apply() runs. For a null string, putString behaves like remove, so a user with a null
     * username leaves isLoggedIn returning false.
     */
    public void userLogin(User user) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CLIENTID,user.getClient());
        editor.putInt(KEY_ID,user.getId());
        editor.putString(KEY_NAME, user.getName());
        editor.putString(KEY_PHONE, user.getPhone());
        editor.putString(KEY_LANG, user.getLang());
        editor.putString(KEY_USERNAME, user.getUsername());
        editor.putString(KEY_EMAIL, user.getEmail());
        editor.putString(KEY_ROLE, user.getRole());
        editor.putString(KEY_PROF, user.getProf());
        editor.putString(KEY_PROFPIC, user.getProfPic());
        editor.putString(KEY_STARRATE, user.getUserRating());
        editor.putString(KEY_ENABLEDON,user.getEnabledon());
        editor.remove(KEY_USERPASSWORD); // the password is not kept on the device
        editor.putString(KEY_PROFEXIST, user.getProfexist());
        editor.putString(KEY_REGFEES,user.getRegfees());
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // getters in this process see the new values immediately.
        editor.apply();

    }

    public void setCaseLists(String caseLists){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_CASES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CASES,caseLists);
        editor.apply();
    }

    public void setListParm(String listParm){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_LIST_PARM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_LIST_PARM,listParm);
        editor.apply();
    }

    /**
     * The boxed argument is unboxed for putBoolean, so a null value throws a NullPointerException.
     */
    public void setCaseChanged(Boolean caseChanged){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_LIST_PARM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_CASE_CHANGED,caseChanged);
        editor.apply();
    }

    public void setLawyersLists(String lawyerLists){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_LAWYERS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_LAWYERS,lawyerLists);
        editor.apply();
    }

    public void setLawyersFilter(String lawyersFilter){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_LAWYERS_FILTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_LAWYERS_FILTER,lawyersFilter);
        editor.apply();
    }

    /**
     * Overwrites all nine client keys at once; a null field removes that key, and getClient then
     * reads it back as null.
     */
    public void clientDetail(ClientObject cliObj){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_CLIENT_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CLIENT_ID, cliObj.clientid);
        editor.putString(KEY_CLIENT_NAME, cliObj.clientname);
        editor.putString(KEY_CLIENT_WEB, cliObj.clientweb);
        editor.putString(KEY_CLIENT_LOGO, cliObj.clientlogo);
        editor.putString(KEY_CLIENT_ACC, cliObj.clientaccount);
        editor.putString(KEY_CLIENT_KEY, cliObj.clientkey);
        editor.putString(KEY_CLIENT_SALT, cliObj.clientsalt);
        editor.putString(KEY_CLIENT_PAYURL, cliObj.clientpayurl);
        editor.putString(KEY_CLIENT_PROCESSDATE, cliObj.processdate);
        editor.apply();
    }

    /**
     * Only the username key decides login state; the other user keys are not checked.
     */
    public boolean isLoggedIn() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences.getString(KEY_USERNAME, null) != null) {
            return true;
        }
        return false;
    }

    /**
     * Absent keys come back as null, and the id comes back as -1. The password argument is read
     * from a key that userLogin removes, so after a login it is null.
     */
    public User getUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return new User(
                sharedPreferences.getString(KEY_CLIENTID, null),
                sharedPreferences.getInt(KEY_ID,-1),
                sharedPreferences.getString(KEY_NAME, null),
                sharedPreferences.getString(KEY_PHONE, null),
                sharedPreferences.getString(KEY_LANG, null),
                sharedPreferences.getString(KEY_USERNAME, null),
                sharedPreferences.getString(KEY_EMAIL, null),
                sharedPreferences.getString(KEY_ROLE, null),
                sharedPreferences.getString(KEY_PROF, null),
                sharedPreferences.getString(KEY_PROFPIC, null),
                sharedPreferences.getString(KEY_STARRATE,null),
                sharedPreferences.getString(KEY_ENABLEDON,null),
                sharedPreferences.getString(KEY_USERPASSWORD,null),
                sharedPreferences.getString(KEY_PROFEXIST,null),
                sharedPreferences.getString(KEY_REGFEES,null)
        );
    }

    /**
     * Null until setListParm has stored a value.
     */
    public String getListParm() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_LIST_PARM, Context.MODE_PRIVATE);
        return  sharedPreferences.getString(KEY_LIST_PARM, null);
    }

    /**
     * Defaults to true, so the flag reads as changed until setCaseChanged stores a value.
     */
    public boolean getCaseChanged() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_LIST_PARM, Context.MODE_PRIVATE);
        return  sharedPreferences.getBoolean(KEY_CASE_CHANGED, true);
    }

    /**
     * Returns the string exactly as setCaseLists stored it, or null if it was never set.
     */
    public String getCaseLists() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_CASES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_CASES, null);
    }

    public String getLawyerLists() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_LAWYERS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_LAWYERS, null);
    }

    public String getLawyersFilter(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_LAWYERS_FILTER, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_LAWYERS_FILTER,null);
    }

    /**
     * Fields are passed in the same order that clientDetail writes them; any missing key becomes
     * null.
     */
    public ClientObject getClient() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_CLIENT_NAME, Context.MODE_PRIVATE);
        return new ClientObject(
                sharedPreferences.getString(KEY_CLIENT_ID, null),
                sharedPreferences.getString(KEY_CLIENT_NAME, null),
                sharedPreferences.getString(KEY_CLIENT_WEB, null),
                sharedPreferences.getString(KEY_CLIENT_LOGO, null),
                sharedPreferences.getString(KEY_CLIENT_ACC, null),
                sharedPreferences.getString(KEY_CLIENT_KEY, null),
                sharedPreferences.getString(KEY_CLIENT_SALT, null),
                sharedPreferences.getString(KEY_CLIENT_PAYURL, null),
                sharedPreferences.getString(KEY_CLIENT_PROCESSDATE,null));

    }

    /**
     * Only the user file is cleared, so cached cases, lawyers, list parameter, filter and client
     * data survive a logout.
     */
    public void logout(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        Intent intent = new Intent(mCtx, LoginActivity.class);
        // NEW_TASK is required when starting an activity from an application context. CLEAR_TASK
        // removes the existing activities, so Back cannot return to screens that were open before
        // logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mCtx.startActivity(intent);
    }
}
