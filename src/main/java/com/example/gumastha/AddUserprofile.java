/*
 * Runs a profile form whose location, court, category and sub-category spinners fill from server
 * look-ups, then posts the finished profile. loadForm fetches the states and categories. Each
 * list, once set on its spinner, selects its first entry, and that spinner's listener fetches the
 * next level: state leads to district, district to city, and the preferred city to courts. getList
 * runs every look-up off the main thread and records the server's code for each name by list
 * position, which the next listener reads back through the parent spinner's selected position.
 * addProfile checks the fields in screen order, sends them, and marks the user as profiled on
 * success.
 */
package com.example.gumastha;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUserprofile extends AppBaseActivity {

    TextView userId;
    TextView userName;
    EditText userDOB;
    EditText userNOY;
    EditText userJob;
    EditText userExpert;
    EditText userAbout;
    Spinner userEducation;
    Spinner userResState, userResDist, userResCity;
    Spinner userPrefState, userPrefDist, userPrefCity, userPrefCourt;
    Spinner userPrefCat, userPrefSubcat;

    /**
     * Fixed choices for the education spinner; the chosen name itself is sent, so these entries
     * reach the server as written.
     */
    String[] educationArray = { "High School", "Higher Seconday", "Graduate", "Post Graduate", "Deploma" };

    /**
     * Position-to-code tables, one per cascading spinner: key i holds the code the server listed
     * with the name at index i of that spinner's list, so a selected position can be turned into
     * the code the next look-up needs.
     */
    HashMap<Integer, String> resStateMap = new HashMap<>();
    HashMap<Integer, String> resDistMap = new HashMap<>();
    HashMap<Integer, String> resCityMap = new HashMap<>();
    /**
     * The preferred-location cascade has its own tables, so its codes never overwrite those of the
     * residence cascade.
     */
    HashMap<Integer, String> prefStateMap = new HashMap<>();
    HashMap<Integer, String> prefDistMap = new HashMap<>();
    HashMap<Integer, String> prefCityMap = new HashMap<>();
    // Values a spinner is to show once its list holds them (filled by UpdUserProfile)
    HashMap<Spinner, String> storedMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        setTitle("Add Profile");

        userId = findViewById(R.id.evUserId);
        userName = findViewById(R.id.evUserName);
        userDOB = findViewById(R.id.evDOB);
        userNOY = findViewById(R.id.evNOYExp);
        userJob = findViewById(R.id.evUserJob);
        userExpert = findViewById(R.id.evExpertCases);
        userAbout = findViewById(R.id.evAboutU);
        userEducation = findViewById(R.id.evUserEducation);
        userResState = findViewById(R.id.evUserResState);
        userResDist = findViewById(R.id.evUserResDist);
        userResCity = findViewById(R.id.evUserResCity);
        userPrefState = findViewById(R.id.evUserPrefState);
        userPrefDist = findViewById(R.id.evUserPrefDist);
        userPrefCity = findViewById(R.id.evUserPrefCity);
        userPrefCourt = findViewById(R.id.evUserPrefCourt);
        userPrefCat = findViewById(R.id.evUserPrefCat);
        userPrefSubcat = findViewById(R.id.evUserPrefSubcat);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, educationArray);
        userEducation.setAdapter(adapter);
        userEducation.setPrompt("Education");

        // Residence state chosen: its code, found by position in resStateMap, fetches that state's
        // districts into the district spinner and refills resDistMap.
        userResState.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> params = new HashMap<>();
                params.put("statecode", resStateMap.get(position));
                getList("GetDistrict.php", params, "district", "distname", "distcode", userResDist, resDistMap);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The district look-up needs both codes, so the state code is read from the state
        // spinner's current position; the reply refills the city spinner and resCityMap.
        userResDist.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> params = new HashMap<>();
                params.put("statecode", resStateMap.get(userResState.getSelectedItemPosition()));
                params.put("distcode", resDistMap.get(position));
                getList("GetCity.php", params, "city", "cityname", "citycode", userResCity, resCityMap);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Built like the residence cascade above, but it works on the preferred spinners and maps,
        // so the two location choices stay independent.
        userPrefState.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> params = new HashMap<>();
                params.put("statecode", prefStateMap.get(position));
                getList("GetDistrict.php", params, "district", "distname", "distcode", userPrefDist, prefDistMap);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        userPrefDist.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> params = new HashMap<>();
                params.put("statecode", prefStateMap.get(userPrefState.getSelectedItemPosition()));
                params.put("distcode", prefDistMap.get(position));
                getList("GetCity.php", params, "city", "cityname", "citycode", userPrefCity, prefCityMap);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preferred city chosen: courts are fetched for the state, district and city codes. Only
        // court names are kept, so no code key or map is passed.
        userPrefCity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> params = new HashMap<>();
                params.put("statecode", prefStateMap.get(userPrefState.getSelectedItemPosition()));
                params.put("districtcode", prefDistMap.get(userPrefDist.getSelectedItemPosition()));
                params.put("citycode", prefCityMap.get(position));
                getList("GetCourt.php", params, "court", "cname", null, userPrefCourt, null);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The sub-category look-up is keyed by the category's displayed name, trimmed of
        // surrounding spaces, rather than by a code.
        userPrefCat.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> params = new HashMap<>();
                params.put("category", userPrefCat.getSelectedItem().toString().trim());
                getList("GetSubcat.php", params, "subcat", "subcat", null, userPrefSubcat, null);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.bAddProf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProfile();
            }
        });

        findViewById(R.id.bCancelProf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The user id and name come from the signed-in user and are only displayed; loadForm then
        // starts the first look-ups, which set off the cascades as their lists arrive.
        userId.setText(user.getUsername());
        userName.setText(user.getName());
        loadForm();
    }

    // First look-ups of the form: states for both cascades and the categories
    void loadForm() {
        // The two state look-ups are separate requests, so each cascade gets its own spinner and
        // code map; getList adds clientid to each fresh params map.
        getList("GetState.php", new HashMap<String, String>(), "state", "statename", "statecode", userResState, resStateMap);
        getList("GetState.php", new HashMap<String, String>(), "state", "statename", "statecode", userPrefState, prefStateMap);
        HashMap<String, String> params = new HashMap<>();
        params.put("display", "N");
        getList("GetCategory.php", params, "category", "category", null, userPrefCat, null);
    }

    /**
     * The page the finished profile is posted to; SendUserProfile reads it through this
     * overridable method rather than through a fixed string.
     */
    String sendUrl() {
        return "http://app.example/sendadduserprofile.php?";
    }

    // Selects the stored value of a spinner once its list holds it
    void selectStored(Spinner spinner) {
        String value = storedMap.get(spinner);
        if (value == null || spinner.getAdapter() == null) return;
        // getPosition returns -1 when the list lacks the value. The entry then stays in storedMap,
        // so a later list for the same spinner can still select it. It is removed only once
        // applied, so later refills do not force it back over the user's choice. setSelection
        // fires the spinner's listener, which fetches the next level for the stored value.
        int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value);
        if (position >= 0) {
            spinner.setSelection(position);
            storedMap.remove(spinner);
        }
    }

    // Fills a spinner from a look-up page: names from nameKey, codes from codeKey into codeMap
    void getList(final String page, final HashMap<String, String> params, final String listKey, final String nameKey,
                 final String codeKey, final Spinner spinner, final HashMap<Integer, String> codeMap) {
        // clientid is written into the caller's map before the task starts, so every look-up page
        // receives it. The same map is then read on the background thread.
        params.put("clientid", user.getClient());

        // A local task class, so that onPostExecute, which runs on the main thread, can reach the
        // spinner, keys and map captured from this call.
        class GetList extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Starts empty, so a failed or unparsable reply still replaces the spinner's list
                // with an empty one instead of leaving the list from an earlier parent choice.
                String[] listArray = new String[0];
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (!jsonObject.getBoolean("error")) {
                        JSONArray listJSON = jsonObject.getJSONArray(listKey);
                        // Names go into the list in reply order and codes go into codeMap under
                        // the same index, which ties a spinner position to its code. Example: a
                        // reply of [{statename A, statecode 10}, {statename B, statecode 20}]
                        // gives the list A, B and the map 0→10, 1→20, so choosing B sends code 20.
                        listArray = new String[listJSON.length()];
                        for (int i = 0; i < listJSON.length(); i++) {
                            JSONObject item = listJSON.getJSONObject(i);
                            listArray[i] = item.getString(nameKey);
                            // codeKey is read only when a map is given, so callers that keep names
                            // alone pass null for both.
                            if (codeMap != null) codeMap.put(i, item.getString(codeKey));
                        }
                    } else {
                        // listKey names the list in the message, for example "district Retrieve
                        // failed".
                        Toast.makeText(getApplicationContext(), listKey + " Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(AddUserprofile.this, android.R.layout.simple_spinner_dropdown_item, listArray);
                // A non-empty list selects its first entry, which calls the spinner's listener and
                // fetches the next level. An empty list leaves nothing selected, which noSelection
                // later reports.
                spinner.setAdapter(adapter);
                // Runs after the new list is set, because a stored value can only be found in the
                // list just received.
                selectStored(spinner);
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                return requestHandler.sendPostRequest("http://app.example/mob/" + page + "?", params);
            }
        }
        GetList getList = new GetList();
        // Runs on the shared thread pool rather than AsyncTask's default serial queue, so the
        // three look-ups from loadForm and those from the cascades can be in flight together.
        getList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes a View so it can serve as a click handler; the fragment writes the chosen date into
     * userDOB.
     */
    public void showDatePicker(View v) {
        MyDatePickerFragment.newInstance(userDOB).show(getSupportFragmentManager(), "date picker");
    }

    // Marks an empty spinner as the error; true when it is empty
    private boolean noSelection(Spinner spinner, String message) {
        // A spinner counts as chosen only if it has a selected item whose text is non-empty; an
        // empty list has no selected item at all.
        if (spinner.getSelectedItem() != null && !TextUtils.isEmpty(spinner.getSelectedItem().toString())) return false;
        // The selected view of these spinners is a TextView, so the problem is marked in the
        // spinner itself: an error marker, red text, and the message in place of the empty entry.
        TextView errorText = (TextView) spinner.getSelectedView();
        if (errorText != null) {
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(message);
        } else {
            // There is no selected view, as when the list is empty, so the message goes to a toast
            // instead.
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        spinner.requestFocus();
        return true;
    }

    private void addProfile() {
        final String userid = userId.getText().toString();
        final String username = userName.getText().toString();
        final String expertincase = userExpert.getText().toString();
        final String aboutuser = userAbout.getText().toString();
        final String userjob = userJob.getText().toString();

        // The checks run in screen order and stop at the first failure, so only one field is
        // flagged per tap.
        if (TextUtils.isEmpty(userid)) {
            userId.setError("Please enter User ID");
            userId.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(username)) {
            userName.setError("Please enter User Name");
            userName.requestFocus();
            return;
        }
        // || short-circuits, so only the first unselected spinner is marked and focused; the
        // spinners after it are not touched.
        if (noSelection(userResState, "Please select State") || noSelection(userResDist, "Please select District")
                || noSelection(userResCity, "Please select City") || noSelection(userPrefState, "Please select State")
                || noSelection(userPrefDist, "Please select District") || noSelection(userPrefCity, "Please select City")
                || noSelection(userPrefCourt, "Please select Court") || noSelection(userPrefCat, "Please select Category")
                || noSelection(userPrefSubcat, "Please select Sub Category") || noSelection(userEducation, "Please select Education")) {
            return;
        }
        if (TextUtils.isEmpty(expertincase)) {
            userExpert.setError("Please enter Experience");
            userExpert.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(aboutuser)) {
            userAbout.setError("Please enter something about you");
            userAbout.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(userjob)) {
            userJob.setError("Please enter Job Details");
            userJob.requestFocus();
            return;
        }

        // Keys are the server's names as they stand: username carries the userId view's text,
        // fullname the userName view's text, and userid the numeric id of the signed-in user.
        final HashMap<String, String> params = new HashMap<>();
        params.put("clientid", user.getClient());
        params.put("userid", String.valueOf(user.getId()));
        params.put("username", userid);
        params.put("fullname", username);
        params.put("userrole", user.getRole());
        // getSelectedItem is non-null for each of these spinners, because noSelection passed for
        // each of them above.
        params.put("resstate", userResState.getSelectedItem().toString());
        params.put("resdistrict", userResDist.getSelectedItem().toString());
        params.put("rescity", userResCity.getSelectedItem().toString());
        params.put("prefstate", userPrefState.getSelectedItem().toString());
        params.put("prefdistrict", userPrefDist.getSelectedItem().toString());
        params.put("prefcity", userPrefCity.getSelectedItem().toString());
        params.put("prefcourt", userPrefCourt.getSelectedItem().toString());
        params.put("prefcat", userPrefCat.getSelectedItem().toString());
        params.put("prefsubcat", userPrefSubcat.getSelectedItem().toString());
        // Date of birth and years of experience were not checked above and are sent as typed, even
        // when empty.
        params.put("dob", userDOB.getText().toString());
        params.put("totexp", userNOY.getText().toString());
        params.put("expcase", expertincase);
        params.put("aboutyou", aboutuser);
        params.put("education", userEducation.getSelectedItem().toString());
        params.put("job", userjob);

        class SendUserProfile extends AsyncTask<Void, Void, String> {

            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Looked up when the task starts on the main thread, and hidden again when the
                // reply arrives.
                progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The server's message is shown whatever the outcome; the profile is recorded
                    // locally only when error is false.
                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (!jsonObject.getBoolean("error")) {
                        // Marks the profile as filled, then saves the updated user through
                        // SharedPrefManager.
                        user.setProf("Y");
                        //finally storing the users to shared preferences
                        SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                        Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the
                        // profile screen does not return to this form.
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
                return requestHandler.sendPostRequest(sendUrl(), params);
            }
        }
        SendUserProfile sendUserProfile = new SendUserProfile();
        // Plain execute puts this send on AsyncTask's serial queue; the look-ups above use the
        // pool instead, so they do not hold it up.
        sendUserProfile.execute();
    }
}
