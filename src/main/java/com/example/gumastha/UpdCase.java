/*
 * Edits an existing case that arrives in the intent as a CaseObject. It fills a form from that
 * object, loads the pick lists from the server and posts the edited values back. Each list is
 * fetched by its own AsyncTask, whose result handler fills a spinner and preselects the case's
 * stored value. Picking a state, district and city starts the next fetch in that chain down to the
 * court list, and picking a category fetches its subcategories with their fees. Listeners, fetches
 * and the final submit share the selected location codes, the position-to-code maps and one
 * progress dialog. updCase checks the form and may stop on a waive-off or lawyer-profile dialog;
 * otherwise it sends the update and, on a reply containing "successfully", returns to ExpandTable
 * with the updated object.
 */
package com.example.gumastha;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form views, the loaded option arrays and the maps that turn a spinner position back
 * into a server value. The server-backed spinners are filled only after onCreate, by asynchronous
 * callbacks, so code that reads them has to cope with lists that have not loaded yet.
 */
public class UpdCase extends  AppBaseActivity{
    TextView caseUser;
    TextView caseFees;
    EditText caseNum;
    EditText caseFPdate;
    EditText caseFPamt;
    EditText caseWOamt;
    EditText caseDescr;
    EditText caseStartDate;
    EditText casePetitioner;
    EditText caseRespondent;
    EditText caseEndDate;
    EditText caseComments;
    EditText caseReference;
    Spinner caseCourt;
    Spinner caseLawyer;
    Spinner caseSubcat;
    Spinner caseCity;
    Spinner caseDistrict;
    Spinner caseState;
    Spinner caseCategory;
    Spinner caseFeepaid;
    Spinner caseStatus;
    Spinner caseWinLoss;
    Spinner caseComplex;
    /**
     * Display labels for each server-loaded spinner. Index i in an array is spinner position i and
     * key i in the matching map below.
     */
    String[] catArray;
    String[] subcatArray;
    String[] distArray;
    String[] cityArray;
    String[] stateArray;
    String[] lawyerArray;
    String[] courtArray;
    /**
     * Codes of the currently selected state, district and city. The spinner listeners set them and
     * the next fetch in the chain reads them, so a request carries whatever was selected when its
     * background work ran.
     */
    String refStateCode;
    String refDistCode;
    String refCityCode;
    /**
     * Fixed choices. onCreate preselects the entry equal to the case's stored value, so these
     * strings have to match the stored values exactly, including case.
     */
    String[] feepaidArray = {"Y","N","P"};
    String[] statusArray = {"New","Active","Completed","Cancelled"};
    String[] winlossArray = {"Active","Won","Lost","Neutral"};
    String[] complexArray = {"Simple","Medium","High"};
    /**
     * Set to true only by the OK button of dialog 2. It lets updCase get past the waive-off
     * question for a New or Active case on the next tap, and it is reset by dialog 1 or by either
     * Cancel.
     */
    boolean waiveoffflag;
    Button addButton;
    Button cancelButton;
    /**
     * A single dialog shared by every fetch. Each result handler hides it, so it closes as soon as
     * any running fetch finishes, even while others are still loading.
     */
    ProgressDialog mProgressBar;
    /**
     * The logged-in user from shared preferences. It supplies the client id sent with every
     * request, the role used by the category fetch and the username sent as uwho.
     */
    User user;
    /**
     * The case being edited. Its fields seed the form and choose the preselected spinner entries,
     * and its values go to the server as the old values uocat, uosubcat, uocomplex, uoldassi and
     * uoldcase.
     */
    CaseObject caseObject;
    /**
     * Spinner position to server value. distMap, cityMap and stateMap hold codes, subcatMap holds
     * each subcategory's fee, courtMap holds "ccode|cname" and profMap holds each lawyer's prof
     * flag. updCase and getMapKey rely on the key being the same index as the spinner position.
     */
    HashMap<Integer, String> distMap =new HashMap<>();
    HashMap<Integer, String> cityMap=new HashMap<>();
    HashMap<Integer, String> stateMap=new HashMap<>();
    HashMap<Integer, String> subcatMap=new HashMap<>();
    HashMap<Integer, String> courtMap=new HashMap<>();
    HashMap<Integer, String> profMap=new HashMap<>();

    /**
     * The three fetches start before setContentView. This works because AsyncTask result handlers
     * run on the main thread and cannot run until onCreate returns, and by then the views and
     * caseObject are set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressBar = new ProgressDialog(UpdCase.this);
        user = SharedPrefManager.getInstance(this).getUser();
        getCaseCategory();
        getCaseLawyer();
        getUserState();

        // Read here, before any result handler runs, because each handler uses caseObject to
        // preselect its spinner.
        caseObject = (CaseObject) getIntent().getSerializableExtra("caseobject");

        setTitle("Update Case");
        waiveoffflag=false;
        setContentView(R.layout.upd_case);
        caseUser = findViewById(R.id.evUserName);
        caseFees = findViewById(R.id.evCaseFees);
        caseCategory = findViewById(R.id.evCaseCategory);
        caseSubcat = findViewById(R.id.evCaseSub);
        caseFeepaid = findViewById(R.id.evFeePaid);
        caseLawyer = findViewById(R.id.evLawyer);
        caseStatus = findViewById(R.id.evCaseStatus);
        caseWinLoss = findViewById(R.id.evWinLoss);
        caseCourt = findViewById(R.id.evCourt);
        caseComplex = findViewById(R.id.evComplex);
        caseState = findViewById(R.id.evState);
        caseDistrict = findViewById(R.id.evDistrict);
        caseCity = findViewById(R.id.evCity);
        caseNum = findViewById(R.id.evCasenum);
        caseFPdate = findViewById(R.id.evFeePaidDate);
        caseFPamt = findViewById(R.id.evFeePaidAmt);
        caseWOamt = findViewById(R.id.evWaiveOffAmt);
        caseDescr = findViewById(R.id.evCaseDescr);
        caseStartDate = findViewById(R.id.evStartDate);
        caseEndDate = findViewById(R.id.evEndDate);
        casePetitioner = findViewById(R.id.evPetitioner);
        caseRespondent = findViewById(R.id.evRespondent);
        caseReference = findViewById(R.id.evCaseRelated);
        caseComments = findViewById(R.id.evComments);

        addButton = (Button) findViewById(R.id.bUpdCase);
        cancelButton = (Button) findViewById(R.id.bCancelUpd);

        // The tags let the shared showDatePicker handler tell the three date fields apart.
        caseStartDate.setTag("start");
        caseEndDate.setTag("end");
        caseFPdate.setTag("fee");

        ArrayAdapter feepaidAdapter = new ArrayAdapter(UpdCase.this,
                android.R.layout.simple_spinner_dropdown_item, feepaidArray);
        caseFeepaid.setAdapter(feepaidAdapter);
        caseFeepaid.setPrompt("Fee Paid(Y/N/P):");

        ArrayAdapter statusAdapter = new ArrayAdapter(UpdCase.this,
                android.R.layout.simple_spinner_dropdown_item, statusArray);
        caseStatus.setAdapter(statusAdapter);
        caseStatus.setPrompt("Enter Status:");

        ArrayAdapter winLossAdapter = new ArrayAdapter(UpdCase.this,
                android.R.layout.simple_spinner_dropdown_item, winlossArray);
        caseWinLoss.setAdapter(winLossAdapter);
        caseWinLoss.setPrompt("Enter Win/Loss:");

        ArrayAdapter complexAdapter = new ArrayAdapter(UpdCase.this,
                android.R.layout.simple_spinner_dropdown_item, complexArray);
        caseComplex.setAdapter(complexAdapter);
        caseComplex.setPrompt("Enter Complexity:");

        // Every category selection refetches the subcategory list for the chosen category. That
        // includes the selection made when the loaded list is preselected.
        caseCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getCaseSubcat();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        caseSubcat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String subcat = caseSubcat.getSelectedItem().toString();
                String fees = subcatMap.get(caseSubcat.getSelectedItemPosition());
                // The subcategory's fee replaces the fee field only when the chosen subcategory
                // differs from the case's stored one. Reloading the list with the original
                // subcategory therefore keeps the stored fee set in onCreate. Example: the user
                // picks position 2, whose subcatMap entry is "1500 ", and caseFees then shows
                // "1500".
                if(! subcat.equals(caseObject.subcategory))
                    caseFees.setText(fees.trim());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updCase();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed rather than hidden, since the activity is finishing.
                mProgressBar.dismiss();
                finish();

            }
        });
        // Start of the location chain. Picking a state stores its code and loads its districts;
        // picking a district loads its cities; picking a city loads its courts.
        caseState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                refStateCode = stateMap.get(caseState.getSelectedItemPosition());
                getUserDistRef();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        caseDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This district code is read by both the city fetch and the court fetch.
                refDistCode = distMap.get(caseDistrict.getSelectedItemPosition());
                getUserCityRef();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        caseCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The court fetch needs all three codes, so it runs only once a city has been
                // chosen.
                refCityCode = cityMap.get(caseCity.getSelectedItemPosition());
                getCaseCourt();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Plain fields are filled straight from the case. The server-loaded spinners are
        // preselected later, in their own result handlers.
        caseUser.setText(caseObject.username);
        caseNum.setText(caseObject.casenumber);
        caseFees.setText(String.valueOf(caseObject.fees));
        // getPosition finds the stored value's index in the fixed array. Example: feepaid "P"
        // gives position 2 in {"Y","N","P"}.
        caseFeepaid.setSelection(((ArrayAdapter<String>)caseFeepaid.getAdapter()).getPosition(caseObject.feepaid));
        caseStatus.setSelection(((ArrayAdapter<String>)caseStatus.getAdapter()).getPosition(caseObject.status));
        caseWinLoss.setSelection(((ArrayAdapter<String>)caseWinLoss.getAdapter()).getPosition(caseObject.winloss));
        caseComplex.setSelection(((ArrayAdapter<String>)caseComplex.getAdapter()).getPosition(caseObject.complexity));
        caseFPdate.setText(caseObject.feepaiddate);
        caseFPamt.setText(String.valueOf(caseObject.paidamount));
        caseDescr.setText(caseObject.descr);
        caseStartDate.setText(caseObject.regdate);
        caseEndDate.setText(caseObject.enddate);
        casePetitioner.setText(caseObject.petitioner);
        caseRespondent.setText(caseObject.respondent);
        caseReference.setText(caseObject.refer);
        caseComments.setText(caseObject.comment);
    }

    /**
     * Loads the client's states, fills the state spinner and preselects the case's state. That
     * selection fires the state listener, which starts the district fetch.
     */
    private void getUserState() {

        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Cases..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        class GetUserState extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (!obj.getBoolean("error")) {
                        JSONArray userState = obj.getJSONArray("state");
                        // Array index i and stateMap key i describe the same state, so a spinner
                        // position can be turned back into its code.
                        stateArray = new String[userState.length()];
                        for (int i = 0, count = userState.length(); i < count; i++) {
                            try {
                                JSONObject state = userState
                                        .getJSONObject(i);

                                stateArray[i] = state.getString("statename");
                                stateMap.put(i, state.getString("statecode"));

                            } catch (JSONException e) {
                                // A malformed row is only logged and its array slot stays null.
                                // The loop goes on with the remaining rows.
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter stateAdapter = new ArrayAdapter(UpdCase.this,
                                android.R.layout.simple_spinner_dropdown_item, stateArray);
                        caseState.setAdapter(stateAdapter);
                        caseState.setPrompt("State");
                        // The court code starts with the state code (chars 0-2)
                        if(! caseObject.court.equals(""))
                            caseState.setSelection(getMapKey(stateMap,caseObject.court.substring(0,2)));
                        else
                            caseState.setSelection(getMapKey(stateMap,"SE"));

                        mProgressBar.hide();
                    }
                    else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "State Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that lacks the error or state key, ends
                    // up here. The dialog is hidden and the spinner stays as it was, without any
                    // message.
                    e.printStackTrace();
                    mProgressBar.hide();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {

                // Runs on a worker thread. The reply text it returns is handed to onPostExecute on
                // the main thread.
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", String.valueOf(user.getClient()));
                return requestHandler.sendPostRequest("http://casedesk.example/mob/GetState.php?", params);
            }
        }

        GetUserState ut = new GetUserState();
        // THREAD_POOL_EXECUTOR lets this fetch run alongside the category and lawyer fetches
        // instead of queuing behind them on the serial executor.
        ut.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Returns the last key whose value matches, or 0 if none does
    private int getMapKey(HashMap<Integer, String> map,String value){
        // Example: with map {0:"AA", 1:"BB"} and value "BB" the result is 1. A value found nowhere
        // gives 0, so the spinner falls back to its first entry. "Last" follows HashMap iteration
        // order, and every stored value must be non-null because equals is called on it.
        int key=0;
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            if(entry.getValue().equals(value)){
                key=entry.getKey();
            }
        }
        return key;
    }

    /**
     * Fetches the districts of the state in refStateCode. The state listener calls it each time a
     * state is picked.
     */
    private void getUserDistRef() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Cases..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        class GetUserDist extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (!obj.getBoolean("error")) {
                        JSONArray dist = obj.getJSONArray("district");
                        // Rebuilt on every state change. Setting the new adapter and selection
                        // fires the district listener, which carries the chain on to the cities.
                        distArray = new String[dist.length()];
                        for (int i = 0, count = dist.length(); i < count; i++) {
                            try {
                                JSONObject district = dist
                                        .getJSONObject(i);

                                distArray[i] = district.getString("distname");
                                distMap.put(i, district.getString("distcode"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter distAdapter = new ArrayAdapter(UpdCase.this,
                                android.R.layout.simple_spinner_dropdown_item, distArray);
                        caseDistrict.setAdapter(distAdapter);
                        caseDistrict.setPrompt("District");
                        if(! caseObject.court.equals(""))
                            caseDistrict.setSelection(getMapKey(distMap,caseObject.court.substring(2,4)));
                        else
                            caseDistrict.setSelection(getMapKey(distMap,"SE"));
                        mProgressBar.hide();
                    }
                    else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "District Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.hide();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {

                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", String.valueOf(user.getClient()));
                params.put("statecode", refStateCode);
                // Sends the state code that is current when this background work runs.
                return requestHandler.sendPostRequest("http://casedesk.example/mob/GetDistrict.php?", params);
            }
        }

        GetUserDist ud = new GetUserDist();
        ud.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Fetches the cities for the selected state and district. Its result fires the city listener,
     * which loads the courts.
     */
    private void getUserCityRef() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Cases..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        class GetUserCity extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (! obj.getBoolean("error")) {
                        JSONArray userCity = obj.getJSONArray("city");
                        cityArray = new String[userCity.length()];
                        for (int i = 0, count = userCity.length(); i < count; i++) {
                            try {
                                JSONObject city = userCity.getJSONObject(i);

                                cityArray[i] = city.getString("cityname");
                                cityMap.put(i, city.getString("citycode"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter cityAdapter = new ArrayAdapter(UpdCase.this,
                                android.R.layout.simple_spinner_dropdown_item, cityArray);
                        caseCity.setAdapter(cityAdapter);
                        caseCity.setPrompt("City");
                        if(! caseObject.court.equals(""))
                            caseCity.setSelection(getMapKey(cityMap,caseObject.court.substring(4,7)));
                        else
                            caseCity.setSelection(getMapKey(cityMap,"SEL"));
                        mProgressBar.hide();
                    } else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "Residing City Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.hide();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", String.valueOf(user.getClient()));
                params.put("statecode", refStateCode);
                params.put("distcode", refDistCode);
                return requestHandler.sendPostRequest("http://casedesk.example/mob/GetCity.php?", params);
            }
        }

        GetUserCity uc = new GetUserCity();
        uc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Unlike the other fetches, this one shows the dialog in onPreExecute, so the dialog appears
     * only when the task actually starts.
     */
    private void getCaseCourt() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Court..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        class GetCourt extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressBar.show();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Hidden before parsing, so a parse failure still leaves no dialog on screen.
                mProgressBar.hide();

                try {
                    JSONObject obj = new JSONObject(s);
                    // Cleared because updCase reads courtMap by the spinner position, so only
                    // entries from the new list may remain.
                    courtMap.clear();
                    if (!obj.getBoolean("error")) {
                        JSONArray court = obj.getJSONArray("court");
                        courtArray = new String[court.length()];
                        for (int i = 0, count = court.length(); i < count; i++) {
                            try {
                                JSONObject courtRow = court.getJSONObject(i);
                                // Stored as "ccode|cname". This full string is what updCase sends
                                // as ucourt and what caseObject.court is compared with when
                                // preselecting, and its leading code holds the state, district and
                                // city parts.
                                courtMap.put(i, courtRow.getString("ccode")+"|"+courtRow.getString("cname"));
                                courtArray[i] = courtRow.getString("cname");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        // On an error reply the spinner still gets one placeholder entry, whose
                        // name part after "|" is "Select Court". updCase then sends an empty court
                        // for it.
                        courtArray = new String[1];
                        courtMap.put(0,"SESESELSELC|Select Court");
                        courtArray[0] = "Select Court";
                        Toast.makeText(getApplicationContext(), "Court retrieved failed", Toast.LENGTH_SHORT).show();
                    }
                    ArrayAdapter courtAdapter = new ArrayAdapter(UpdCase.this,
                            android.R.layout.simple_spinner_dropdown_item, courtArray);
                    caseCourt.setAdapter(courtAdapter);
                    caseCourt.setPrompt("Enter Court:");
                    if(! caseObject.court.equals(""))
                        caseCourt.setSelection(getMapKey(courtMap,caseObject.court));
                    else
                        caseCourt.setSelection(getMapKey(courtMap,"SELC"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Waits two seconds before posting. An interrupt is only logged and the
                    // request still goes out.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", String.valueOf(user.getClient()));
                params.put("statecode", refStateCode);
                params.put("districtcode", refDistCode);
                params.put("citycode", refCityCode);
                return requestHandler.sendPostRequest("http://casedesk.example/mob/GetCourt.php?", params);
            }
        }

        GetCourt cu = new GetCourt();
        cu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Loads the case categories and preselects the case's stored one. That selection fires the
     * category listener and so the subcategory fetch.
     */
    private void getCaseCategory() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Cases..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        class GetCaseCategory extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (!obj.getBoolean("error")) {
                        JSONArray userCat = obj.getJSONArray("category");
                        catArray = new String[userCat.length()];
                        for (int i = 0, count = userCat.length(); i < count; i++) {
                            try {
                                JSONObject category = userCat
                                        .getJSONObject(i);

                                catArray[i] = category.getString("category");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter catAdapter = new ArrayAdapter(UpdCase.this,
                                android.R.layout.simple_spinner_dropdown_item, catArray);
                        caseCategory.setAdapter(catAdapter);
                        caseCategory.setPrompt("User Name:");
                        caseCategory.setSelection(catAdapter.getPosition(caseObject.category));
                        mProgressBar.hide();
                    }
                    else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "Doctype Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.hide();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                // Only the Client role sends display Y; every other role sends N.
                if(user.getRole().equals("Client"))
                    params.put("display", "Y");
                else
                    params.put("display", "N");
                params.put("clientid", String.valueOf(user.getClient()));
                return requestHandler.sendPostRequest("http://casedesk.example/mob/GetCategory.php?", params);
            }
        }

        GetCaseCategory uc = new GetCaseCategory();
        uc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Loads the subcategories, with the fee for each, for the category currently shown in the
     * category spinner, then preselects the case's stored subcategory.
     */
    private void getCaseSubcat() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Cases..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        class GetCaseSubcat extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (!obj.getBoolean("error")) {
                        JSONArray userSubcat = obj.getJSONArray("subcat");
                        subcatArray = new String[userSubcat.length()];
                        for (int i = 0, count = userSubcat.length(); i < count; i++) {
                            try {
                                JSONObject fee = userSubcat
                                        .getJSONObject(i);
                                // subcatMap keeps each subcategory's fee by position. The
                                // subcategory listener reads it to refresh the fee field.
                                subcatMap.put(i, fee.getString("fees"));
                                subcatArray[i] = fee.getString("subcat");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter subcatAdapter = new ArrayAdapter(UpdCase.this,
                                android.R.layout.simple_spinner_dropdown_item, subcatArray);
                        subcatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        caseSubcat.setAdapter(subcatAdapter);
                        caseSubcat.setPrompt("User Name:");
                        caseSubcat.setSelection(subcatAdapter.getPosition(caseObject.subcategory));
                        mProgressBar.hide();
                    }
                    else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "Subcategory Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.hide();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", String.valueOf(user.getClient()));
                // Reads the category spinner when doInBackground runs, so the request follows the
                // latest selection at that moment.
                params.put("category", caseCategory.getSelectedItem().toString().trim());
                return requestHandler.sendPostRequest("http://casedesk.example/mob/GetSubcat.php?", params);
            }
        }

        GetCaseSubcat uc = new GetCaseSubcat();
        uc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads users with role Consultant for the assignment spinner and keeps each one's prof flag
     * in profMap. updCase refuses to close a case whose selected lawyer has flag N.
     */
    private void getCaseLawyer() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Cases..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        class GetCaseLawyer extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (!obj.getBoolean("error")) {
                        JSONArray userLawyer = obj.getJSONArray("ruser");
                        lawyerArray = new String[userLawyer.length()];
                        for (int i = 0, count = userLawyer.length(); i < count; i++) {
                            try {
                                JSONObject lawyer = userLawyer
                                        .getJSONObject(i);

                                lawyerArray[i] = lawyer.getString("user");
                                // profMap key i matches lawyer spinner position i, so updCase can
                                // look up the flag of the selected lawyer.
                                profMap.put(i, lawyer.getString("prof"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter lawyerAdapter = new ArrayAdapter(UpdCase.this,
                                android.R.layout.simple_spinner_dropdown_item, lawyerArray);
                        caseLawyer.setAdapter(lawyerAdapter);
                        caseLawyer.setPrompt("User Name:");
                        caseLawyer.setSelection(lawyerAdapter.getPosition(caseObject.lawyer));
                        mProgressBar.hide();
                    }
                    else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "Doctype Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.hide();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", String.valueOf(user.getClient()));
                params.put("role", "Consultant");
                return requestHandler.sendPostRequest("http://casedesk.example/mob/GetUser.php?", params);
            }
        }

        GetCaseLawyer uc = new GetCaseLawyer();
        uc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Chooses a field from the view's tag set in onCreate, and the picker fragment is given that
     * field. A tag other than start, end or fee opens nothing.
     */
    public void showDatePicker(View v){
        String val = v.getTag().toString();

        switch(val){
            case "start": MyDatePickerFragment.newInstance(caseStartDate).show(getSupportFragmentManager(), "date picker");
                break;
            case "end": MyDatePickerFragment.newInstance(caseEndDate).show(getSupportFragmentManager(), "date picker");
                break;
            case "fee" : MyDatePickerFragment.newInstance(caseFPdate).show(getSupportFragmentManager(), "date picker");
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first problem, marking the view at fault.
     * ModifyCase starts only when every check passes. Each early return keeps the form as entered,
     * so the user can correct it and tap again.
     */
    private void updCase(){
        // The server lists arrive asynchronously. This guard stops the update before any of these
        // four spinners is read while it has no selection.
        if (caseCategory.getSelectedItem() == null || caseSubcat.getSelectedItem() == null
                || caseLawyer.getSelectedItem() == null || caseCourt.getSelectedItem() == null) {
            Toast.makeText(getApplicationContext(), "Please wait for the lists to load", Toast.LENGTH_SHORT).show();
            return;
        }
        String uclient = user.getClient();
        String ucasefees = caseFees.getText().toString();
        String uname = caseUser.getText().toString();
        String ucat = caseCategory.getSelectedItem().toString();
        String usubcat = caseSubcat.getSelectedItem().toString();
        String ufeepaid = caseFeepaid.getSelectedItem().toString();
        String ulawyer = caseLawyer.getSelectedItem().toString();
        String ustat = caseStatus.getSelectedItem().toString();
        String uwinloss = caseWinLoss.getSelectedItem().toString();
        String temp;
        // Takes the text after the last "|" of the selected court entry. If that name part is
        // "Select Court", an empty court is sent. Example: "X|Select Court" sends "", while
        // "C1|Name" is sent whole.
        if(courtMap.get(caseCourt.getSelectedItemPosition()).substring(courtMap.get(caseCourt.getSelectedItemPosition()).lastIndexOf("|")+1).equals("Select Court"))
            temp = "";
        else
            temp = courtMap.get(caseCourt.getSelectedItemPosition());
        // Copied into a final local because temp is assigned on two paths and so cannot be
        // captured by ModifyCase.
        final String ucourt=temp;
        String ucomplex = caseComplex.getSelectedItem().toString();

        String ufpdate = caseFPdate.getText().toString();
        String ufpamt = caseFPamt.getText().toString();
        // An empty waive-off becomes "0", so the Integer.valueOf calls below get "0" rather than
        // an empty string.
        String uwo = TextUtils.isEmpty(caseWOamt.getText()) ? "0" : caseWOamt.getText().toString();
        String udescr = caseDescr.getText().toString();
        String usdate = caseStartDate.getText().toString();
        String uedate = caseEndDate.getText().toString();
        String upet = casePetitioner.getText().toString();
        String uresp = caseRespondent.getText().toString();
        String urefer = caseReference.getText().toString();
        String ucomment = caseComments.getText().toString();
        final String ucase = caseNum.getText().toString();
      // Checked on its own before the chained checks. An empty user name stops the update right
      // away.
      if (TextUtils.isEmpty(uname)) {
            caseUser.setError("Please enter fee Category");
            caseUser.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(ucase)) {
            caseNum.setError("Please enter Case Number");
            caseNum.requestFocus();
            return;
        } else if (TextUtils.isEmpty(ucat)) {
            // A spinner has no error text of its own, so the selected item view is turned red and
            // its text replaced to mark the missing choice.
            TextView errorText = (TextView) caseCategory.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("Please select Category");//changes the selected item text to this
            caseCategory.requestFocus();
            return;
        } else if (TextUtils.isEmpty(usubcat)) {
            TextView errorText = (TextView) caseSubcat.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("Please select Sub Category");//changes the selected item text to this
            caseSubcat.requestFocus();
            return;
        } else if (TextUtils.isEmpty(udescr)) {
            caseDescr.setError("Please enter description of fees");
            caseDescr.requestFocus();
            return;
        } else if (TextUtils.isEmpty(ustat)) {
            TextView errorText = (TextView) caseStatus.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("Please select Case Status");//changes the selected item text to this
            caseStatus.requestFocus();
            return;
        }
        // The closing checks apply only when the status changes to Completed or Cancelled. Saving
        // a case that is already closed skips them.
        if (!caseObject.status.equals(ustat) && (ustat.equals("Completed") || ustat.equals("Cancelled"))) {
            // Any balance the waive-off does not cover blocks closing. Example: a balance of 500
            // with a waive-off of 200 leaves 300 and opens dialog 1. Its OK fills in 500, so the
            // next tap leaves 0 and passes.
            if (caseObject.balance > 0 && caseObject.balance - Integer.valueOf(uwo)>0){
                showDialog(1);
                caseWOamt.setError("Collect/Waive off Balance");
                caseWOamt.requestFocus();
                return;
            }
           // The flag is looked up by the selected lawyer's position. Flag N opens dialog 3 and
           // stops the update.
           if (profMap.get(caseLawyer.getSelectedItemPosition()).equals("N")) {
                showDialog(3);
                caseLawyer.requestFocus();
                return;
            }
        }
        // A waive-off on an open case needs confirmation first. Example: status Active, waive-off
        // 100 and the flag false open dialog 2. After OK, the same input goes on to the remaining
        // checks.
        if (!waiveoffflag && (ustat.equals("New") || ustat.equals("Active")) && Integer.valueOf(uwo) > 0) {
            showDialog(2);
            caseWOamt.setError("Waive off Fees");
            caseWOamt.requestFocus();
            return;
        } else if (TextUtils.isEmpty(ufeepaid)) {
            TextView errorText = (TextView) caseFeepaid.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("Please select feepaid");//changes the selected item text to this
            caseFeepaid.requestFocus();
            return;
        } else if (TextUtils.isEmpty(ucasefees)) {
            caseFees.setError("Please enter fee incurred By");
            caseFees.requestFocus();
            return;
        } else if (TextUtils.isEmpty(ucomplex)) {
            TextView errorText = (TextView) caseComplex.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("Please select feepaid");//changes the selected item text to this
            caseComplex.requestFocus();
            return;
        }
        // Sends the update. The locals above are never reassigned, so this local class can capture
        // them.
        class ModifyCase extends AsyncTask<Void, Void, String> {
            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both buttons are disabled while the request runs, so the update cannot be sent
                // twice and the screen cannot be left mid-request.
                addButton.setEnabled(false);
                addButton.setBackgroundColor(Color.LTGRAY);
                cancelButton.setEnabled(false);
                cancelButton.setBackgroundColor(Color.LTGRAY);
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                if (!s.contains("successfully")) {   // refused or not sent: stay with the entered changes
                    addButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                    return;
                }
                // The case number on caseObject changes only after the server accepts the update.
                // That is why doInBackground still sent the previous number as uoldcase. The
                // preference flag records whether the number changed.
                if(! ucase.equals(caseObject.casenumber)) {
                    caseObject.casenumber = ucase;
                    SharedPrefManager.getInstance(UpdCase.this).setCaseChanged(true);
                }
                else{
                    SharedPrefManager.getInstance(UpdCase.this).setCaseChanged(false);
                }
                // With CLEAR_TOP, an ExpandTable already in the back stack is brought forward and
                // the activities above it are cleared. It receives the updated case and
                // changed=true.
                Intent intent = new Intent(getApplicationContext(), ExpandTable.class);
                intent.putExtra("caseobject",caseObject);
                intent.putExtra("changed",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Dismissed rather than hidden, because the activity finishes next.
                mProgressBar.dismiss();
                finish();
            }
            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                // Every value goes as a string. uwaiveoff is the waive-off after its empty-to-"0"
                // default, and the old values from caseObject are sent next to the new ones.
                params.put("uclient", uclient);
                params.put("uname", uname);
                params.put("ucase", ucase);
                params.put("ucat", ucat);
                params.put("uocat", caseObject.category);
                params.put("usubcat", usubcat);
                params.put("uosubcat", caseObject.subcategory);
                params.put("udesc", udescr);
                params.put("ustat",ustat);
                params.put("usdate",usdate);
                params.put("uedate",uedate);
                params.put("uwinloss",uwinloss);
                params.put("upaid",ufeepaid);
                params.put("ufpdate", ufpdate);
                params.put("ufpamt", ufpamt);
                params.put("ufees", ucasefees);
                params.put("ucourt",ucourt);
                params.put("upet", upet);
                params.put("uresp", uresp);
                params.put("uassigned", ulawyer);
                params.put("urelated", urefer);
                params.put("ucomplex", ucomplex);
                params.put("uocomplex", caseObject.complexity);
                params.put("ucomments", ucomment);
                params.put("uoldassi",caseObject.lawyer);
                params.put("uoldcase",caseObject.casenumber);
                params.put("uwho",user.getUsername());
                params.put("uwaiveoff",uwo);
                return requestHandler.sendPostRequest("https://casedesk.example/sendupd.php?", params);
            }
        }

        ModifyCase ca = new ModifyCase();
        // Runs on the default serial executor, unlike the list fetches, which use the thread pool.
        ca.execute();
    }

    /**
     * Builds the three dialogs that updCase requests through showDialog. The activity keeps the
     * dialog made for each id and shows that same instance on later calls.
     */
    @Override
    protected final Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        AlertDialog.Builder builder1;
        switch (id){
            case 1:
                builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Balance fee to be paid, do you want to waive off ?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Fills the waive-off with the whole balance, so on the next tap
                                // balance minus waive-off is 0 and the check in updCase passes.
                                // The flag stays false because that check does not read it.
                                caseWOamt.setText(String.valueOf(caseObject.balance));
                                caseWOamt.setError(null);
                                caseWOamt.clearFocus();
                                waiveoffflag = false;
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                waiveoffflag = false;
                                dialog.cancel();
                            }
                        });
                dialog = builder1.create();
                break;
            case 2:
                builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("do you want to waive off ?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only this button sets the flag that lets an open case go through
                                // with a waive-off.
                                waiveoffflag = true;
                                caseWOamt.setError(null);
                                caseWOamt.clearFocus();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                waiveoffflag = false;
                                dialog.cancel();
                            }
                        });
                dialog = builder1.create();
                break;
            case 3:
                builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Please add lawyer profile, before closing the case")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only informs the user; updCase has already stopped. The case can
                                // close only with a lawyer whose flag is not N, or once the status
                                // is no longer being changed to closed.
                                dialog.cancel();
                            }
                        });
                dialog = builder1.create();
        }
        return dialog;
    }
}
