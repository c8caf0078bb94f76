/*
 * Collects a client user's profile on one screen and posts it to a server, filling the residence
 * pickers from three cascading lookups. onCreate loads the stored user, starts the state lookup
 * and wires the pickers so that choosing a state fetches its districts and choosing a district
 * fetches its cities. Each lookup runs in an AsyncTask and parses a JSON reply into a name array
 * for the spinner and a position-to-code map, which the next lookup reads for its request.
 * addProfile checks the form, posts every field, and on success marks the stored user as profiled
 * and opens ProfileActivity on a fresh task.
 */
package com.example.gumastha;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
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

public class AddClientProfile extends AppBaseActivity {

    /**
     * One dialog shared by all three lookups; each lookup reconfigures and shows it, and its reply
     * handler hides it on success and on failure alike.
     */
    ProgressDialog mProgressBar;
    TextView userId;
    TextView userName;
    EditText userDOB;
    EditText userNOY;
    EditText userJob;
    EditText userExpert;
    EditText userAbout;
    Spinner userResState;
    Spinner userResDist;
    Spinner userResCity;
    Spinner userEducation;

    /**
     * Codes of the current state and district selections, set by the spinner listeners and read on
     * background threads when the district and city requests are built.
     */
    String refStateCode;
    String refDistCode;
    String profileUrl = "http://app.example/sendaddclientprofile.php?";

    User user;

    String[] educationArray = { "High School", "Higher Seconday", "Graduate", "Post Graduate", "Deploma" };
	String[] resStateArray;
	String[] resDistArray;
	String[] resCityArray;
	
	/**
	 * Keys are spinner positions and values are the server codes for those positions, so a
	 * selected position can be turned back into the code the next lookup needs.
	 */
	HashMap<Integer, String> resStateMap = new HashMap<Integer, String>();
    HashMap<Integer, String> resDistrMap = new HashMap<Integer, String>();
    HashMap<Integer, String> resCityMap = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Created before getUserState runs below, because that method shows this dialog straight
        // away.
        mProgressBar = new ProgressDialog(this);
        // Loaded before the first lookup, since every request reads the client id from this user.
        user = SharedPrefManager.getInstance(this).getUser();
		setContentView(R.layout.client_profile);
        setTitle("Add Profile");

        userId = findViewById(R.id.evUserId);
        userName = findViewById(R.id.evUserName);
        userDOB = findViewById(R.id.evDOB);
        userNOY = findViewById(R.id.evNOYExp);
        userJob = findViewById(R.id.evUserJob);
        userExpert = findViewById(R.id.evExpertCases);
        userAbout = findViewById(R.id.evAboutU);

        userResState = findViewById(R.id.evUserResState);
        userResDist = findViewById(R.id.evUserResDist);
        userResCity = findViewById(R.id.evUserResCity);
        userEducation = findViewById(R.id.evUserEducation);
		
		// The reply is handled on the main thread after onCreate returns, so the state listener
		// set below is already in place when the state adapter is attached.
		getUserState();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, educationArray);
		userEducation.setAdapter(adapter);
		userEducation.setPrompt("Enter Status:");

        // Attaching a new adapter selects its first item, which calls this listener; that way a
        // district list is fetched for the first state even if the user never touches the picker.
        userResState.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Example: a state reply with entries A (code a) and B (code b) fills positions 0
                // and 1, so choosing B sets refStateCode to b before the district request is sent.
                refStateCode =  resStateMap.get(userResState.getSelectedItemPosition());
                getUserDistRef();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same cascade one level down: each district selection, including the automatic first one,
        // starts a city lookup for the current state and district codes.
        userResDist.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                refDistCode =  resDistrMap.get(userResDist.getSelectedItemPosition());
                getUserCityRef();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        
        findViewById(R.id.bAddClientProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProfile();
            }
        });

        findViewById(R.id.bCancelClientProf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before finishing so the dialog does not outlive the activity window if
                // a lookup is still pending.
                mProgressBar.dismiss();
                finish();
            }
        });
		
			
		// Both header fields come from the stored user and are only checked for emptiness in
		// addProfile.
		userId.setText(user.getUsername());
		userName.setText(user.getName());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// This menu item is handled here by doing nothing and returning true; any other item goes
		// to the superclass.
		if (id == R.id.client_profile) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void getUserState() {
        // Not cancelable, so the user cannot dismiss the dialog and use the pickers while a lookup
        // is in flight.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Cases..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        // Posts the client id and fills the state spinner from the "state" array of the reply.
        class GetUserState extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                	// A reply that is not JSON, or lacks the "error" flag, throws here and ends in
                	// the failure toast below.
                	JSONObject jsonObject = new JSONObject(s);
                    if (!jsonObject.getBoolean("error")) {
                        JSONArray userJSON = jsonObject.getJSONArray("state");
                        // Sized from the reply, so entries that fail to parse in the loop keep a
                        // null name at their position while later entries still fill theirs.
                        resStateArray = new String[userJSON.length()];
                        for (int i = 0, count = userJSON.length(); i< count; i++){
                            try {
                                JSONObject jsonObjectr = userJSON.getJSONObject(i);
                                resStateArray[i] = jsonObjectr.getString("statename");
                                resStateMap.put(i,jsonObjectr.getString("statecode"));
                            } catch (JSONException e) { e.printStackTrace(); }
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<> (AddClientProfile.this, android.R.layout.simple_spinner_dropdown_item, resStateArray);
                        userResState.setAdapter(adapter);
                        userResState.setPrompt("State");
                        // Hidden only after the adapter is set; the automatic selection that
                        // follows then shows the dialog again for the district lookup.
                        mProgressBar.hide();
                    }
                    else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "State Retrieve failed", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.hide();
                    Toast.makeText(getApplicationContext(), "State Retrieve failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> paramsgetState = new HashMap<>();
                // Reads the user on the background thread; nothing here changes the user until a
                // profile save succeeds.
                paramsgetState.put("clientid", String.valueOf((user.getClient())));
                return requestHandler.sendPostRequest("http://app.example/mob/GetState.php?", paramsgetState);
            }
        }
        GetUserState getUserState = new GetUserState();
        // Thread-pool execution lets these lookups run alongside other tasks instead of queuing
        // behind them on the shared serial executor.
        getUserState.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void getUserDistRef() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Cases..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        // Posts the client id and selected state code and fills the district spinner from the
        // "district" array of the reply.
        class GetUserDist extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                	JSONObject jsonObject = new JSONObject(s);
                    if (!jsonObject.getBoolean("error")) {
                        JSONArray userJSON = jsonObject.getJSONArray("district");
                        resDistArray = new String[userJSON.length()];
                        for (int i = 0, count = userJSON.length(); i < count; i++) {
                            try {
                                JSONObject jsonObjectd = userJSON.getJSONObject(i);
                                resDistArray[i] = jsonObjectd.getString("distname");
                                resDistrMap.put(i,jsonObjectd.getString("distcode"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddClientProfile.this, android.R.layout.simple_spinner_dropdown_item, resDistArray);
                        userResDist.setAdapter(adapter);
                        userResDist.setPrompt("District");
                        mProgressBar.hide();
                    }
                    else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "District Retrieve failed", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.hide();
                    Toast.makeText(getApplicationContext(), "District Retrieve failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> paramGetDist = new HashMap<>();
                paramGetDist.put("clientid", String.valueOf((user.getClient())));
                // Reads the field when the task runs, so a state chosen after this task started
                // can change the code that is sent.
                paramGetDist.put("statecode", refStateCode);
                return requestHandler.sendPostRequest("http://app.example/mob/GetDistrict.php?", paramGetDist);
            }
        }
        GetUserDist getUserDist = new GetUserDist();
        getUserDist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    private void getUserCityRef() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Cases..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        // Posts the client id with the state and district codes and fills the city spinner from
        // the "city" array of the reply.
        class GetUserCity extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                	JSONObject jsonObject = new JSONObject(s);
                    if (!jsonObject.getBoolean("error")) {
                        JSONArray userJSON = jsonObject.getJSONArray("city");
                        resCityArray = new String[userJSON.length()];
                        for (int i = 0, count = userJSON.length(); i < count; i++) {
                            try {
                                JSONObject jsonObjectc = userJSON.getJSONObject(i);
                                resCityArray[i] = jsonObjectc.getString("cityname");
                                resCityMap.put(i,jsonObjectc.getString("citycode"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddClientProfile.this, android.R.layout.simple_spinner_dropdown_item, resCityArray);
                        userResCity.setAdapter(adapter);
                        userResCity.setPrompt("City");
                        mProgressBar.hide();
                    }
                    else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "Residing City Retrieve failed", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.hide();
                    Toast.makeText(getApplicationContext(), "Residing City Retrieve failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> paramGetCity = new HashMap<>();
                paramGetCity.put("clientid", String.valueOf((user.getClient())));
                // Both codes come from the latest selections, so the city list matches the
                // district picked under the current state.
                paramGetCity.put("statecode", refStateCode);
                paramGetCity.put("distcode", refDistCode);
                return requestHandler.sendPostRequest("http://app.example/mob/GetCity.php?", paramGetCity);
            }
        }
        GetUserCity getUserCity = new GetUserCity();
        getUserCity.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}	

    /**
     * Hands the date of birth field to the picker fragment, which shows a dialog under the tag
     * "date picker".
     */
    public void showDatePicker(View v) {
        MyDatePickerFragment.newInstance(userDOB).show(getSupportFragmentManager(), "date picker");
    }

    private void addProfile() {
        // getSelectedItem returns null while a spinner has no adapter or an empty list, and the
        // toString calls below would throw on null, so the form is rejected here first.
        if (userResState.getSelectedItem() == null || userResDist.getSelectedItem() == null || userResCity.getSelectedItem() == null) {
            Toast.makeText(getApplicationContext(), "Please select State, District and City", Toast.LENGTH_SHORT).show();
            return;
        }
        // Values are read into final locals on the main thread so the background task below can
        // use them without touching views off that thread.
        final String clientid = user.getClient();
        final String userid = userId.getText().toString();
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

        // Checks run in order and stop at the first empty value: that field gets an error mark and
        // focus, and nothing is sent.
        if (TextUtils.isEmpty(userid)) {
            userId.setError("Please enter User ID");
            userId.requestFocus();
        }
        else if (TextUtils.isEmpty(username)) {
            userName.setError("Please enter User Name");
            userName.requestFocus();
        }
        else if (TextUtils.isEmpty(resstate)) {
            // The selected view of these spinners is a TextView from the built-in dropdown layout,
            // so it can carry the error mark and red prompt text.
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
            // Sends the profile and, when the reply's "error" flag is false, saves the updated
            // user and opens ProfileActivity; otherwise it shows the server message or a save
            // failure toast.
            class AddUserProfile extends AsyncTask<Void, Void, String> {

                ProgressBar progressBar;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Uses the inline progress bar from the layout rather than the shared dialog,
                    // and hides it again as soon as a reply arrives.
                    progressBar = findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.getBoolean("error")) {
                            // The updated user is written back through userLogin so the stored
                            // copy carries the new profile flag after this screen closes.
                            user.setProf("Y");
                            //finally storing the users to shared preferences
                            SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
                            // NEW_TASK with CLEAR_TASK starts ProfileActivity as the root of a new
                            // task, clearing the back stack so this form cannot be reached with
                            // Back.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                        else {
                        	Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Profile save failed", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected String doInBackground(Void... voids) {
                    RequestHandler requestHandler = new RequestHandler();

                    HashMap<String, String> params = new HashMap<>();
                    params.put("clientid", clientid);
                    // The account id comes from the stored user, while the "username" and
                    // "fullname" parameters take the two header fields as shown on screen.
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
                    // The stored role is sent along so the server receives it with the profile
                    // fields.
                    params.put("userrole", (user.getRole()));
                    params.put("education",usereducation);
                    params.put("job",userjob);
                    return requestHandler.sendPostRequest(profileUrl, params);
                }
            }
            AddUserProfile addUserProfile = new AddUserProfile();
            // Plain execute runs on the default serial executor, unlike the lookups, so saves
            // started from this class run one at a time.
            addUserProfile.execute();
        }
    }
}
