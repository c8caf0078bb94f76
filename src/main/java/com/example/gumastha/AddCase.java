/*
 * Builds a screen for entering a new case and sending it to a remote server. When created, it
 * starts three background requests that fill the user, category and lawyer spinners from JSON
 * responses. Choosing a category starts a fourth request that fills the subcategory spinner and a
 * position-to-fee map, and choosing a subcategory copies its fee into a text view. On submit it
 * reads every field, stops at the first empty one, and otherwise posts the case. A reply
 * containing "successfully" opens the case list and closes this screen; any other reply re-enables
 * the buttons so the user can try again.
 */
package com.example.gumastha;

import android.app.ProgressDialog;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCase extends AppBaseActivity {
    Button addButton;
    Button cancelButton;
    Spinner caseCategory;
    EditText caseDescr;
    EditText caseFPamt;
    EditText caseFPdate;
    Spinner caseFeepaid;
    TextView caseFees;
    Spinner caseLawyer;
    CaseObject caseObject;
    Spinner caseSubcat;
    Spinner caseUser;
    String[] catArray;
    /**
     * Name of the calling screen, read from the "curract" intent extra; after a successful save it
     * decides whether the case list is opened with FLAG_ACTIVITY_CLEAR_TOP.
     */
    String curract;
    String[] lawyerArray;
    /**
     * One dialog shared by every fetch task, so each task's show or hide acts on this same window
     * whichever request it belongs to.
     */
    ProgressDialog mProgressBar;
    String[] subcatArray;
    User user;
    String[] userArray;
    /**
     * Fixed choices for the fee-paid spinner, so this spinner is filled at once and needs no
     * server request.
     */
    String[] feepaidArray = {"Y", "N", "P"};
    /**
     * Maps each subcategory's position in the spinner to its fee string; it is filled in the same
     * loop and with the same index as subcatArray, so a spinner position looks up the fee of the
     * item shown there.
     */
    HashMap<Integer, String> subcatMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mProgressBar = new ProgressDialog(this);
        // Loaded before any fetch starts, because every request reads the client id or role from
        // this user.
        this.user = SharedPrefManager.getInstance(this).getUser();
        // These fetches start before the layout is inflated, but their results come back through
        // onPostExecute on the main thread only after onCreate has returned, so the spinner fields
        // are set by the time the results are used.
        getCaseUser();
        getCaseCategory();
        getCaseLawyer();
        this.curract = getIntent().getStringExtra("curract");
        setTitle("Add Case");
        setContentView(R.layout.add_case);
        this.caseUser = (Spinner) findViewById(R.id.evUserName);
        this.caseCategory = (Spinner) findViewById(R.id.evCaseCategory);
        this.caseSubcat = (Spinner) findViewById(R.id.evCaseSub);
        this.caseFeepaid = (Spinner) findViewById(R.id.evFeePaid);
        this.caseLawyer = (Spinner) findViewById(R.id.evLawyer);
        this.caseFPdate = (EditText) findViewById(R.id.evFeePaidDate);
        this.caseFPamt = (EditText) findViewById(R.id.evFeePaidAmt);
        this.caseDescr = (EditText) findViewById(R.id.evCaseDescr);
        this.caseFees = (TextView) findViewById(R.id.evFees);
        this.addButton = (Button) findViewById(R.id.bAddCase);
        this.cancelButton = (Button) findViewById(R.id.bCancelCase);
        // The fee-paid spinner gets its adapter here directly from the fixed array, unlike the
        // other spinners, which get theirs when their requests finish.
        ArrayAdapter<String> adp3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, this.feepaidArray);
        this.caseFeepaid.setAdapter(adp3);
        this.caseFeepaid.setPrompt("Fee Paid(Y/N/P):");
        // A selection is reported when the user picks a category and also for the first item once
        // the category adapter is filled, so subcategories for the first category load without any
        // user action.
        this.caseCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                AddCase.this.getCaseSubcat();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Shows the fee for the chosen subcategory: if the server sent subcat ["Civil","Criminal"]
        // with fees ["500 ","800"], choosing position 0 looks up "500 " in subcatMap and displays
        // "500".
        this.caseSubcat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String fees = AddCase.this.subcatMap.get(AddCase.this.caseSubcat.getSelectedItemPosition());
                AddCase.this.caseFees.setText(fees.trim());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks and the upload are left to addCase; the click itself does nothing
                // else.
                AddCase.this.addCase();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCase.this.finish();
            }
        });
    }

    /**
     * Shows the shared dialog, then asks the server for users with role "Client" and fills the
     * user spinner with the "user" field of each entry in the "ruser" array.
     */
    private void getCaseUser() {
        this.mProgressBar.setCancelable(false);
        this.mProgressBar.setMessage("Fetching User..");
        this.mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.mProgressBar.show();
        class GetCaseUser extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // The response must be a JSON object with a boolean "error"; when it is false,
                    // the list comes from the named array.
                    JSONObject obj = new JSONObject(s);
                    if (!obj.getBoolean("error")) {
                        JSONArray cArray = obj.getJSONArray("ruser");
                        // The array is sized to the response, so an empty "ruser" array gives an
                        // empty spinner and addCase later refuses to submit because no user is
                        // selected.
                        AddCase.this.userArray = new String[cArray.length()];
                        int len = cArray.length();
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject jsonObject = cArray.getJSONObject(i);
                                AddCase.this.userArray[i] = jsonObject.getString("user");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter<String> adp1 = new ArrayAdapter<>(AddCase.this, android.R.layout.simple_spinner_dropdown_item, AddCase.this.userArray);
                        AddCase.this.caseUser.setAdapter(adp1);
                        AddCase.this.caseUser.setPrompt("User Name:");
                        AddCase.this.mProgressBar.hide();
                    } else {
                        AddCase.this.mProgressBar.hide();
                        Toast.makeText(AddCase.this.getApplicationContext(), "User failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed closes the dialog and is only logged, with
                    // no message to the user.
                    AddCase.this.mProgressBar.hide();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Each request waits two seconds on the background thread before it is sent;
                    // an interrupt only cuts the wait short.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                // A logged-in Client sends its own username; any other role sends an empty
                // username, with the client id and role "Client" in both cases.
                params.put("clientid", String.valueOf(AddCase.this.user.getClient()));
                params.put("role", "Client");
                if (AddCase.this.user.getRole().equals("Client")) {
                    params.put("username", AddCase.this.user.getUsername());
                } else {
                    params.put("username", "");
                }
                return requestHandler.sendPostRequest("http://casebook.example/mob/GetUser.php?", params);
            }
        }
        GetCaseUser ge1 = new GetCaseUser();
        // Runs on the thread pool, so the user, category and lawyer requests can run side by side
        // instead of one after another.
        ge1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as getCaseUser, but reads the "category" array and fills the category spinner,
     * whose first selection then starts getCaseSubcat.
     */
    private void getCaseCategory() {
        this.mProgressBar.setCancelable(false);
        this.mProgressBar.setMessage("Fetching Cases..");
        this.mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.mProgressBar.show();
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
                        JSONArray cArray = obj.getJSONArray("category");
                        AddCase.this.catArray = new String[cArray.length()];
                        int len = cArray.length();
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject jsonObject = cArray.getJSONObject(i);
                                AddCase.this.catArray[i] = jsonObject.getString("category");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter<String> adp1 = new ArrayAdapter<>(AddCase.this, android.R.layout.simple_spinner_dropdown_item, AddCase.this.catArray);
                        AddCase.this.caseCategory.setAdapter(adp1);
                        AddCase.this.caseCategory.setPrompt("User Name:");
                        AddCase.this.mProgressBar.hide();
                    } else {
                        AddCase.this.mProgressBar.hide();
                        Toast.makeText(AddCase.this.getApplicationContext(), "Doctype Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    AddCase.this.mProgressBar.hide();
                    e.printStackTrace();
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
                // "display" is "Y" only for a logged-in Client and "N" for every other role.
                if (AddCase.this.user.getRole().equals("Client")) {
                    params.put("display", "Y");
                } else {
                    params.put("display", "N");
                }
                params.put("clientid", String.valueOf(AddCase.this.user.getClient()));
                return requestHandler.sendPostRequest("http://casebook.example/mob/GetCategory.php?", params);
            }
        }
        GetCaseCategory ge1 = new GetCaseCategory();
        ge1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs once for each category selection: shows the dialog and fetches the subcategories and
     * fees of the currently selected category, then replaces the subcategory adapter.
     */
    private void getCaseSubcat() {
        this.mProgressBar.setCancelable(false);
        this.mProgressBar.setMessage("Fetching Cases..");
        this.mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.mProgressBar.show();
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
                        JSONArray cArray = obj.getJSONArray("subcat");
                        // A new array is made for each response, while subcatMap is only
                        // overwritten index by index as entries are read.
                        AddCase.this.subcatArray = new String[cArray.length()];
                        int len = cArray.length();
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject jsonObject = cArray.getJSONObject(i);
                                // The fee is stored before the name, so if "subcat" is missing the
                                // map still holds this fee while the array slot stays null.
                                AddCase.this.subcatMap.put(i, jsonObject.getString("fees"));
                                AddCase.this.subcatArray[i] = jsonObject.getString("subcat");
                            } catch (JSONException e) {
                                AddCase.this.mProgressBar.hide();
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter<String> adp1 = new ArrayAdapter<>(AddCase.this, android.R.layout.simple_spinner_dropdown_item, AddCase.this.subcatArray);
                        // Uses the same dropdown layout for the open list as for the closed
                        // spinner.
                        adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        AddCase.this.caseSubcat.setAdapter(adp1);
                        AddCase.this.caseSubcat.setPrompt("User Name:");
                        AddCase.this.mProgressBar.hide();
                    } else {
                        AddCase.this.mProgressBar.hide();
                        Toast.makeText(AddCase.this.getApplicationContext(), "Subcategory Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    AddCase.this.mProgressBar.hide();
                    e.printStackTrace();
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
                params.put("clientid", String.valueOf(AddCase.this.user.getClient()));
                // The category is read from the spinner at send time and trimmed, so it matches
                // the item shown when the request goes out.
                params.put("category", AddCase.this.caseCategory.getSelectedItem().toString().trim());
                return requestHandler.sendPostRequest("http://casebook.example/mob/GetSubcat.php?", params);
            }
        }
        GetCaseSubcat ge1 = new GetCaseSubcat();
        ge1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the same user request as getCaseUser but with role "Consultant" and an empty username,
     * and fills the lawyer spinner from the "ruser" array.
     */
    private void getCaseLawyer() {
        this.mProgressBar.setCancelable(false);
        this.mProgressBar.setMessage("Fetching Cases..");
        this.mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.mProgressBar.show();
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
                        JSONArray cArray = obj.getJSONArray("ruser");
                        AddCase.this.lawyerArray = new String[cArray.length()];
                        int len = cArray.length();
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject jsonObject = cArray.getJSONObject(i);
                                AddCase.this.lawyerArray[i] = jsonObject.getString("user");
                            } catch (JSONException e) {
                                AddCase.this.mProgressBar.hide();
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter<String> adp1 = new ArrayAdapter<>(AddCase.this, android.R.layout.simple_spinner_dropdown_item, AddCase.this.lawyerArray);
                        AddCase.this.caseLawyer.setAdapter(adp1);
                        AddCase.this.caseLawyer.setPrompt("User Name:");
                        AddCase.this.mProgressBar.hide();
                    } else {
                        AddCase.this.mProgressBar.hide();
                        Toast.makeText(AddCase.this.getApplicationContext(), "Doctype Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    AddCase.this.mProgressBar.hide();
                    e.printStackTrace();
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
                params.put("clientid", String.valueOf(AddCase.this.user.getClient()));
                params.put("role", "Consultant");
                params.put("username", "");
                return requestHandler.sendPostRequest("http://casebook.example/mob/GetUser.php?", params);
            }
        }
        GetCaseLawyer ge1 = new GetCaseLawyer();
        ge1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes a View so it can serve as a click handler; it passes the fee-paid-date field to the
     * date picker fragment's factory and shows the fragment under the tag "date picker".
     */
    public void showDatePicker(View v) {
        MyDatePickerFragment.newInstance(this.caseFPdate).show(getSupportFragmentManager(), "date picker");
    }

    /**
     * Checks the form in a fixed order and, if every field has a value, posts the case in the
     * background; only the first empty field is flagged each time.
     */
    private void addCase() {
        // Any of the four server-filled spinners may still be empty while its request runs or
        // after it failed, so submitting stops here with a toast instead of reading a null
        // selection.
        if (this.caseUser.getSelectedItem() == null || this.caseCategory.getSelectedItem() == null
                || this.caseSubcat.getSelectedItem() == null || this.caseLawyer.getSelectedItem() == null) {
            Toast.makeText(getApplicationContext(), "Please wait for the lists to load", Toast.LENGTH_SHORT).show();
            return;
        }
        // All values are read into final locals on the main thread so the background task can use
        // them without touching the views.
        final String clientid = this.user.getClient();
        final String username = this.caseUser.getSelectedItem().toString();
        final String category = this.caseCategory.getSelectedItem().toString();
        final String subcat = this.caseSubcat.getSelectedItem().toString();
        final String feepaid = this.caseFeepaid.getSelectedItem().toString();
        final String lawyer = this.caseLawyer.getSelectedItem().toString();
        final String feepaiddate = this.caseFPdate.getText().toString();
        final String feeamount = this.caseFPamt.getText().toString();
        final String casedescr = this.caseDescr.getText().toString();
        final String casefees = this.caseFees.getText().toString();
        // Spinner checks come first in on-screen order; the fee-paid spinner always has one of
        // "Y", "N" or "P", so its check is reached only after the others pass.
        if (TextUtils.isEmpty(username)) {
            // A spinner has no error field of its own, so the message is written in red into the
            // view showing the current selection, and focus moves to that spinner.
            TextView selectedTextView = (TextView) this.caseUser.getSelectedView();
            selectedTextView.setError("");
            selectedTextView.setTextColor(Color.RED);
            selectedTextView.setText("Please select user");
            this.caseUser.requestFocus();
        } else if (TextUtils.isEmpty(category)) {
            TextView selectedTextView = (TextView) this.caseCategory.getSelectedView();
            selectedTextView.setError("");
            selectedTextView.setTextColor(Color.RED);
            selectedTextView.setText("Please select Category");
            this.caseCategory.requestFocus();
        } else if (TextUtils.isEmpty(subcat)) {
            TextView selectedTextView = (TextView) this.caseSubcat.getSelectedView();
            selectedTextView.setError("");
            selectedTextView.setTextColor(Color.RED);
            selectedTextView.setText("Please select Sub Category");
            this.caseSubcat.requestFocus();
        } else if (TextUtils.isEmpty(feepaid)) {
            TextView selectedTextView = (TextView) this.caseFeepaid.getSelectedView();
            selectedTextView.setError("");
            selectedTextView.setTextColor(Color.RED);
            selectedTextView.setText("Please select feepaid");
            this.caseFeepaid.requestFocus();
        } else if (TextUtils.isEmpty(lawyer)) {
            TextView selectedTextView = (TextView) this.caseLawyer.getSelectedView();
            selectedTextView.setError("");
            selectedTextView.setTextColor(Color.RED);
            selectedTextView.setText("Please select Lawyer");
            this.caseLawyer.requestFocus();
        } else if (TextUtils.isEmpty(casedescr)) {
            this.caseDescr.setError("Please enter description of fees");
            this.caseDescr.requestFocus();
        } else if (TextUtils.isEmpty(feeamount)) {
            this.caseFPamt.setError("Please enter fee incurred date");
            this.caseFPamt.requestFocus();
        } else if (TextUtils.isEmpty(casefees)) {
            this.caseFees.setError("Please enter fee incurred By");
            this.caseFees.requestFocus();
        } else if (TextUtils.isEmpty(feepaiddate)) {
            this.caseFPdate.setError("Please enter fee incurred By");
            this.caseFPdate.requestFocus();
        } else {
            // Posts the collected case once; the buttons are locked while it runs so the same case
            // cannot be sent twice.
            class NewCase extends AsyncTask<Void, Void, String> {
                ProgressBar progressBar;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Both buttons are disabled and greyed before the request, so neither can be
                    // pressed while it runs.
                    AddCase.this.addButton.setEnabled(false);
                    AddCase.this.addButton.setBackgroundColor(Color.LTGRAY);
                    AddCase.this.cancelButton.setEnabled(false);
                    AddCase.this.cancelButton.setBackgroundColor(Color.LTGRAY);
                    this.progressBar = (ProgressBar) AddCase.this.findViewById(R.id.progressBar);
                    this.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    this.progressBar.setVisibility(View.GONE);
                    Toast.makeText(AddCase.this.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    if (!s.contains("successfully")) {   // refused or not sent: stay with the entered case
                        AddCase.this.addButton.setEnabled(true);
                        AddCase.this.cancelButton.setEnabled(true);
                        return;
                    }
                    // Success path: the case list opens showing all open cases and this screen is
                    // closed.
                    Intent intent = new Intent(AddCase.this.getApplicationContext(), ListTable.class);
                    // When the screen was opened from the list or expanded table, CLEAR_TOP brings
                    // back the existing list activity and closes the activities above it instead
                    // of stacking a new copy; for any other caller a new list is started.
                    switch (AddCase.this.curract) {
                        case "ListTable":
                        case "ExpandTable":
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                    }
                    // "allopen" tells the case list which set of cases to show.
                    intent.putExtra("listparm", "allopen");
                    AddCase.this.startActivity(intent);
                    AddCase.this.finish();
                }

                @Override
                protected String doInBackground(Void... voids) {
                    RequestHandler requestHandler = new RequestHandler();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("iclient", clientid);
                    params.put("ilawyer", lawyer);
                    params.put("iname", username);
                    params.put("icat", category);
                    params.put("isubcat", subcat);
                    params.put("idesc", casedescr);
                    params.put("ipaid", feepaid);
                    params.put("ipdate", feepaiddate);
                    params.put("ipamt", feeamount);
                    params.put("ifees", casefees);
                    // Every form value is sent as a POST parameter; the reply text itself is shown
                    // as a toast and decides success by whether it contains "successfully".
                    return requestHandler.sendPostRequest("https://casebook.example/sendins.php?", params);
                }
            }
            NewCase MT = new NewCase();
            // Uses the default executor, unlike the fetches, since only this one request is sent.
            MT.execute();
        }
    }
}
