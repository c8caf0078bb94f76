/*
 * Turns the add-user-profile form into an edit form by overriding where it is sent and how it
 * loads. loadForm shows a spinner and fetches the stored profile on a background task. It then
 * fills the text fields and records the residence, preferred location, court, category,
 * subcategory and education values in the inherited storedMap. Only after that does it call the
 * parent's loadForm.
 */
package com.example.gumastha;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdUserProfile extends AddUserprofile {

    ProgressDialog mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Edit Profile");
    }

    @Override
    String sendUrl() {
        // Overrides the parent's sendUrl, so the form posts to this address instead.
        return "http://app.example/sendupduserprofile.php?";
    }

    // Reads the stored profile, fills the form, then starts the look-ups that select its values
    @Override
    void loadForm() {
        // Created here rather than in onCreate, so it exists whenever loadForm is called.
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Profile..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        class GetProfile extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Hidden before parsing, so the dialog closes even when the reply can't be read.
                mProgressBar.hide();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (!jsonObject.getBoolean("error")) {
                        JSONObject profile = jsonObject.getJSONObject("profile");
                        userDOB.setText(profile.getString("dob"));
                        userNOY.setText(profile.getString("totexp"));
                        userJob.setText(profile.getString("job"));
                        userExpert.setText(profile.getString("expcase"));
                        userAbout.setText(profile.getString("aboutyou"));
                        storedMap.put(userResState, profile.getString("resstate"));
                        storedMap.put(userResDist, profile.getString("resdistrict"));
                        storedMap.put(userResCity, profile.getString("rescity"));
                        storedMap.put(userPrefState, profile.getString("prefstate"));
                        storedMap.put(userPrefDist, profile.getString("prefdistrict"));
                        storedMap.put(userPrefCity, profile.getString("prefcity"));
                        storedMap.put(userPrefCourt, profile.getString("prefcourt"));
                        storedMap.put(userPrefCat, profile.getString("prefcat"));
                        storedMap.put(userPrefSubcat, profile.getString("prefsubcat"));
                        storedMap.put(userEducation, profile.getString("education"));
                        // Education is selected at once; the other stored values stay in the map
                        // for the look-ups that super.loadForm starts.
                        selectStored(userEducation);
                    } else {
                        Toast.makeText(getApplicationContext(), "Profile Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called here rather than after execute, so storedMap is filled before any list
                // arrives. It also runs when the reply failed, leaving the form empty but usable.
                UpdUserProfile.super.loadForm();
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", user.getClient());
                params.put("username", user.getUsername());
                return requestHandler.sendPostRequest("http://app.example/mob/GetProfile.php?", params);
            }
        }
        GetProfile getProfile = new GetProfile();
        // The thread pool lets this task run alongside other AsyncTasks rather than queuing behind
        // them.
        getProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
