/*
 * Lets the signed-in user change their password. onCreate reads the stored User, loads the profile
 * picture into the logo view, and wires a change button and a cancel button that just closes the
 * screen. changePassword checks the three fields, stopping at the first problem, then posts the
 * old and new passwords to the backend on an AsyncTask. A successful reply shows the server
 * message, logs the user out and closes the screen.
 */
package com.example.gumastha;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppBaseActivity {
    EditText etOldPaswd;
    EditText etNewPaswd;
    EditText etReenter;
    String clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        // Declared final so the AsyncTask inner class can read the username and email from it.
        final User user = SharedPrefManager.getInstance(this).getUser();

        etOldPaswd = (EditText) findViewById(R.id.etOldPaswd);
        etNewPaswd = (EditText) findViewById(R.id.etNewPaswd);
        etReenter = (EditText) findViewById(R.id.etReenterPaswd);
        clientId = user.getClient();

        ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
        // An empty stored picture name falls back to default.png.
        String image = user.getProfPic().equals("") ? "default.png" : user.getProfPic();
        try {
            //Loading image from below url into imageView
            String url = "http://backend.example/admin/uploads/" + user.getClient() + "/profile/" + image;
            new ImageLoadTask(url, imgLogo).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.btnChangePaswd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });

        findViewById(R.id.btnCPCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    private void changePassword() {

        final String oldpaswd = etOldPaswd.getText().toString();
        final String newpaswd = etNewPaswd.getText().toString();
        final String reenterPaswd = etReenter.getText().toString();

        // Checks run in order: old, new, re-enter, then match. Each failure marks and focuses one
        // field and returns before any request is built.
        if (TextUtils.isEmpty(oldpaswd)) {
            etOldPaswd.setError("Please enter your old password");
            etOldPaswd.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(newpaswd)) {
            etNewPaswd.setError("Please enter your new password");
            etNewPaswd.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(reenterPaswd)) {
            etReenter.setError("Please re-enter your new password");
            etReenter.requestFocus();
            return;
        }

        // A mismatch is reported on the new-password field, not on the re-entry field.
        if(!(newpaswd.equals(reenterPaswd))) {
            etNewPaswd.setError("New password does not match re-entered. Please correct");
            etNewPaswd.requestFocus();
            return;
        }

        //if everything is fine

        final String oldpassencrypt = md5(oldpaswd);



        class ChangePass extends AsyncTask<Void, Void, String> {

            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);


                // The bar is hidden before parsing, so it disappears on success, on a server error
                // and on an unparsable reply alike. A JSONException is only logged and shows no
                // message.
                progressBar.setVisibility(View.GONE);

                try {
                    //converting response to json object
                    JSONObject obj = new JSONObject(s);

                    if (obj.getBoolean("error")) {
                        //error occurred
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {

                        // Success forces a fresh login: the stored session is cleared and the
                        // screen closes.
                        Toast.makeText(getApplicationContext(), obj.getString("message") + " please re-login", Toast.LENGTH_SHORT).show();
                        SharedPrefManager.getInstance(getApplicationContext()).logout();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            protected String doInBackground(Void... voids) {


                //creating request handler object
                RequestHandler requestHandler = new RequestHandler();

                //creating request parameters
                HashMap<String, String> params = new HashMap<>();
                params.put("submitted", "1");
                params.put("clientid", clientId);
                params.put("username", user.getUsername());
                params.put("oldpwd", oldpaswd);
                params.put("newpwd", newpaswd);
                params.put("logemail", user.getEmail());

                //returning the response
                return requestHandler.sendPostRequest("https://backend.example/mob/ChangePassword.php", params);
            }


        }

        ChangePass ap = new ChangePass();
        ap.execute();

    }


    /**
     * Returns the MD5 of the string's bytes, in the platform default charset, as 32 lowercase hex
     * characters. Each of the 16 digest bytes is masked with 0xFF before formatting, so a byte of
     * -1 becomes 255 and prints as "ff" rather than a sign-extended value. If MD5 is unavailable,
     * the error is logged and an empty string comes back.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


}
