/*
 * Turns the add-client-profile form into an edit form that loads the stored profile and preselects
 * its values. Stored spinner values wait in storedMap. Each residence spinner's existing listener
 * is wrapped: when its list arrives, the stored entry is selected first, and only then is the
 * selection passed on to the cascade that loads the next list. profileLoaded holds the cascade
 * back until the profile reply has been handled.
 */
package com.example.gumastha;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
        profileUrl = "http://app.example/sendupdclientprofile.php?";

        // Must come after super.onCreate, because each wrapper captures the listener
        // AddClientProfile has already set on the spinner.
        selectOnArrival(userResState);
        selectOnArrival(userResDist);
        selectOnArrival(userResCity);

        getProfile();
    }

    // Moves the spinner to its stored value once its list holds it; true when it moved
    private boolean selectStored(Spinner spinner) {
        String value = storedMap.get(spinner);
        if (value == null || spinner.getAdapter() == null) return false;
        // Returns -1 when the list lacks the value; the entry then stays in the map, waiting for a
        // later list.
        int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value);
        if (position < 0) return false;
        // Removed once found, so a selection the user makes later isn't overridden.
        storedMap.remove(spinner);
        // If the value is already selected, setSelection would fire no callback, so returning
        // false lets the caller pass the current selection on itself.
        if (position == spinner.getSelectedItemPosition()) return false;
        spinner.setSelection(position);
        return true;
    }

    // Puts the stored value first when a list arrives, then hands on to AddClientProfile's cascade
    private void selectOnArrival(final Spinner spinner) {
        final AdapterView.OnItemSelectedListener next = spinner.getOnItemSelectedListener();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // the list and position last handed on: a list that arrives with the profile reports its selection twice
            List<Object> handedOn;

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // the cascade starts only once the stored profile is known
                if (!profileLoaded) return;
                List<Object> selection = Arrays.asList(parent.getAdapter(), position);
                // Example: list [A, B, C] arrives at position 0 with "C" stored. The first call
                // moves the spinner to 2 and returns. The second call, at 2, finds no stored value
                // and passes (list, 2) on once. Any repeat of (list, 2) is dropped.
                if (selectStored(spinner) || next == null || selection.equals(handedOn)) return;
                handedOn = selection;
                next.onItemSelected(parent, v, position, id);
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
                        // Education takes no part in the cascade, so it is selected straight away;
                        // if its list hasn't arrived yet, the value stays in storedMap.
                        selectStored(userEducation);
                    } else {
                        Toast.makeText(getApplicationContext(), "Profile Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set even when the reply failed or couldn't be parsed, so the cascade still runs,
                // just without stored values.
                profileLoaded = true;
                // the states may have arrived first: start the cascade now
                if (userResState.getAdapter() != null) {
                    // The call goes through the wrapper, which may first move the spinner to the
                    // stored state before handing on.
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
        // The thread pool lets this task run alongside other AsyncTasks instead of queuing behind
        // them.
        getProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
