package com.example.gumastha;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdClientProfile extends AddClientProfile {

    // Values a spinner is to show once its list holds them
    HashMap<Spinner, String> storedMap = new HashMap<>();
    boolean profileLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Edit Profile");

        selectOnArrival(userResState);
        selectOnArrival(userResDist);
        selectOnArrival(userResCity);

        findViewById(R.id.bAddClientProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updProfile();
            }
        });

        getProfile();
    }

    // Moves the spinner to its stored value once its list holds it; true when it moved
    private boolean selectStored(Spinner spinner) {
        String value = storedMap.get(spinner);
        if (value == null || spinner.getAdapter() == null) return false;
        int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value);
        if (position < 0) return false;
        storedMap.remove(spinner);
        if (position == spinner.getSelectedItemPosition()) return false;
        spinner.setSelection(position);
        return true;
    }

    // Puts the stored value first when a list arrives, then hands on to AddClientProfile's cascade
    private void selectOnArrival(final Spinner spinner) {
        final AdapterView.OnItemSelectedListener next = spinner.getOnItemSelectedListener();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // the cascade starts only once the stored profile is known
                if (!profileLoaded) return;
                if (!selectStored(spinner) && next != null) next.onItemSelected(parent, v, position, id);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void getProfile() {

        class GetProfile extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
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
                        storedMap.put(userEducation, profile.getString("education"));
                        selectStored(userEducation);
                    } else {
                        Toast.makeText(getApplicationContext(), "Profile Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                profileLoaded = true;
                // the states may have arrived first: start the cascade now
                if (userResState.getAdapter() != null) {
                    userResState.getOnItemSelectedListener().onItemSelected(userResState, userResState.getSelectedView(),
                            userResState.getSelectedItemPosition(), userResState.getSelectedItemId());
                }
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
        getProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updProfile() {
        final String clientid = user.getClient();
        final String userid = useId.getText().toString();
        final String username = userName.getText().toString();
        final String dob = userDOB.getText().toString();
        final String noyexp = userNOY.getText().toString();
        final String resstate = userResState.getSelectedItem().toString();
        final String resdistrict = userResDist.getSelectedItem().toString();
        final String rescity = userResCity.getSelectedItem().toString();
        final String expertincase = userExpert.getText().toString();
        final String aboutuser = userAbout.getText().toString();
        final String usereducation = userEducation.getSelectedItem().toString();
        final String userjob = userJob.getText().toString();

        if (TextUtils.isEmpty(userid)) {
            useId.setError("Please enter User ID");
            useId.requestFocus();
        }
        else if (TextUtils.isEmpty(username)) {
            userName.setError("Please enter User Name");
            userName.requestFocus();
        }
        else if (TextUtils.isEmpty(resstate)) {
            TextView errorText = (TextView) userResState.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("Please select State");
            userResState.requestFocus();
        }
        else if (TextUtils.isEmpty(resdistrict)) {
            TextView errorText = (TextView) userResDist.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("Please select District");
            userResDist.requestFocus();
        }
        else if (TextUtils.isEmpty(rescity)) {
            TextView errorText = (TextView) userResCity.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("Please select City");
            userResCity.requestFocus();
        }
        else if (TextUtils.isEmpty(expertincase)) {
            userExpert.setError("Please enter Experience");
            userExpert.requestFocus();
        }
        else if (TextUtils.isEmpty(aboutuser)) {
            userAbout.setError("Please enter something about you");
            userAbout.requestFocus();
        }
        else if (TextUtils.isEmpty(usereducation)) {
            userAbout.setError("Please enter Education Details");
            userAbout.requestFocus();
        }
        else if (TextUtils.isEmpty(userjob)) {
            userJob.setError("Please enter Education Details");
            userJob.requestFocus();
        }
        else {
            class SendUpdProfile extends AsyncTask<Void, Void, String> {

                ProgressBar progressBar;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar = findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        if (!jsonObject.getBoolean("error")) {
                            Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(Void... voids) {
                    RequestHandler requestHandler = new RequestHandler();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("clientid", clientid);
                    params.put("userid", String.valueOf((user.getId())));
                    params.put("username", userid);
                    params.put("fullname", username);
                    params.put("resstate", resstate);
                    params.put("resdistrict", resdistrict);
                    params.put("rescity", rescity);
                    params.put("dob", dob);
                    params.put("totexp", noyexp);
                    params.put("expcase", expertincase);
                    params.put("aboutyou", aboutuser);
                    params.put("userrole", (user.getRole()));
                    params.put("education", usereducation);
                    params.put("job", userjob);
                    return requestHandler.sendPostRequest("http://app.example/sendupdclientprofile.php?", params);
                }
            }
            SendUpdProfile sendUpdProfile = new SendUpdProfile();
            sendUpdProfile.execute();
        }
    }
}
