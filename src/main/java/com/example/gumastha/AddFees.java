/*
 * Lets a user add, edit, view or delete one fee entry of a case, chosen by the "activity" extra,
 * and posts the result to the server. onCreate fills the form from the case object and the intent
 * extras, starts loading the fee categories in the background, and wires two text watchers that
 * keep the actual fee equal to the amount minus the waive-off. The save and delete buttons both go
 * through addFees, which validates the form, copies every field and the current mode, and sends
 * them in a background task. When the server replies, the screen toasts the reply text, opens
 * ExpandTable for the same case and closes itself.
 */
package com.example.gumastha;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFees extends AppBaseActivity {

    TextView userName;
    TextView caseNum;
    TextView feeActual;
    CaseObject caseObject;
    EditText feeDescription;
    EditText feeIncurredOn;
    EditText feeIncurredBy;
    EditText feeAmt;
    EditText feeWaiveoff;
    Button addFees;
    Button cancelFees;
    Button delFees;
    /**
     * Mode string from the intent ("add", "edit" or "view"), set to "delete" only while a delete
     * click runs; it drives form setup, category preselection and the FEedit value sent to the
     * server.
     */
    String selActvity;
    /**
     * Category names from the server, used as the spinner's items; null until GetFeeCategory
     * succeeds.
     */
    String[] typeArray;
    /**
     * Category of the entry being edited or viewed, preselected once the category list arrives; it
     * is never set in add mode.
     */
    String feeCat;
    /**
     * Serial number of the fee entry, sent as FEslno; "0" marks a new entry.
     */
    String feeSlno;
    Spinner feeCategory;
    User user;
    LinearLayout buttonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged-in user; its username is sent as FEwho with every save.
        user = SharedPrefManager.getInstance(this).getUser();
        Intent i = getIntent();
        caseObject = (CaseObject) getIntent().getSerializableExtra("caseobject");
        // The task starts before the layout is set, but its result is applied in onPostExecute on
        // the main thread, which cannot run until onCreate has returned and bound feeCategory.
        getFeeCategory();

        selActvity = i.getStringExtra("activity");
        // For the three known modes, the switch below replaces this title anyway.
        if (selActvity.equals ("Change")){
            setTitle ("Change Fees(" + caseObject.casenumber + ")");
        }
        else {
            setTitle ("Add Fees(" + caseObject.casenumber + ")");
        }
        setContentView (R.layout.add_fees);
        userName = findViewById (R.id.tvUsername);
        caseNum = findViewById (R.id.tvTextCase);
        feeCategory = findViewById (R.id.evFeeCategory);
        feeDescription = findViewById (R.id.evFeeDescr);
        feeIncurredOn = findViewById (R.id.evFeeIncurredOn);
        feeIncurredBy = findViewById (R.id.evFeeIncurredBy);
        feeAmt = findViewById (R.id.evFees);
        feeWaiveoff = findViewById (R.id.evFeeWaiveoff);
        feeActual = findViewById (R.id.evFeeActual);
        addFees = findViewById (R.id.bAddFees);
        delFees = findViewById (R.id.bdelFees);
        cancelFees = findViewById (R.id.bCancelFees);

        // set Client and Case name fields
        userName.setText (caseObject.username);
        caseNum.setText (caseObject.casenumber);

        // Add mode starts with zeros so the watchers and the required-field checks have numbers to
        // work with. Edit and view copy the entry from the extras, and view also disables every
        // field and hides both save and delete.
        switch (selActvity){
            case "add":
                setTitle ("Add Fees(" + caseObject.casenumber + ")");
                // A zero amount and a zero waive-off give a zero actual fee, which the watchers
                // then update as the user types.
                feeAmt.setText (String.valueOf(0));
                feeWaiveoff.setText (String.valueOf(0));
                feeActual.setText (String.valueOf(0));
                feeSlno = "0";
                // Delete is offered only in edit mode, because a new entry has nothing to delete.
                delFees.setVisibility(View.INVISIBLE);
                break;
            case "edit":
                setTitle ("Change Fees(" + caseObject.casenumber + ")");
                feeCat = i.getStringExtra("category");
                feeSlno = i.getStringExtra("slno");
                feeDescription.setText (i.getStringExtra("descr"));
                feeIncurredOn.setText (i.getStringExtra("incuron"));
                feeIncurredBy.setText (i.getStringExtra("incurby"));
                feeAmt.setText (i.getStringExtra("incurfee"));
                feeWaiveoff.setText (i.getStringExtra("waiveoff"));
                feeActual.setText (i.getStringExtra("actual"));

                addFees.setText ("Update");
                cancelFees.setText ("Cancel");
                break;
            case "view":
                setTitle ("View Fees(" + caseObject.casenumber + ")");

                feeCat = i.getStringExtra("category");
                feeSlno = i.getStringExtra("slno");
                feeDescription.setText (i.getStringExtra("descr"));
                feeIncurredOn.setText (i.getStringExtra("incuron"));
                feeIncurredBy.setText (i.getStringExtra("incurby"));
                feeAmt.setText (i.getStringExtra("incurfee"));
                feeWaiveoff.setText (i.getStringExtra("waiveoff"));
                feeActual.setText (i.getStringExtra("actual"));

                feeCategory.setEnabled(false);
                feeDescription.setEnabled(false);
                feeIncurredOn.setEnabled(false);
                feeIncurredBy.setEnabled(false);
                feeAmt.setEnabled(false);
                feeWaiveoff.setEnabled(false);
                feeActual.setEnabled(false);
                addFees.setVisibility(View.INVISIBLE);
                delFees.setVisibility(View.INVISIBLE);
                break;
        }

        // Recomputes the actual fee from this field and the waive-off field, counting an empty
        // field as 0; for example an amount of 500 with a waive-off of 120 shows 380, and clearing
        // the amount then shows -120.
        feeAmt.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                int amt = s.toString().equals("") ? 0 : Integer.parseInt(s.toString());
                int waiveoff = feeWaiveoff.getText().toString().trim().equals("") ? 0 : Integer.parseInt(feeWaiveoff.getText().toString().trim());
                int actual = (amt - waiveoff);
                feeActual.setText (String.valueOf(actual));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Mirror of the amount watcher, so editing either field updates the actual fee; a
        // waive-off larger than the amount gives a negative result, for example 100 and 150 give
        // -50.
        feeWaiveoff.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                int waiveoff = s.toString().trim().equals("") ? 0 : Integer.parseInt(s.toString().trim());
                int amt = feeAmt.getText().toString().trim().equals("") ? 0 : Integer.parseInt(feeAmt.getText().toString().trim());
                int actual = (amt - waiveoff);
                feeActual.setText (String.valueOf(actual));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        addFees.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addFees ();
            }
        });

        delFees.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // addFees copies selActvity into FEedit before it starts its task, so the request
                // carries "delete" even though the mode is set back as soon as the call returns.
                selActvity = "delete";
                addFees ();
                selActvity = "edit"; // a refused delete leaves the screen in edit mode
            }
        });

        cancelFees.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Fetch fee categories from the server
    private void getFeeCategory(){
        // Loads the category list for this case's client and fills the spinner; until this
        // finishes the spinner has no items, and addFees will not submit.
        class GetFeeCategory extends AsyncTask<Void,Void,String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {

                    JSONObject jsonObject = new JSONObject(s);
                    // A successful reply is a JSON object whose "error" flag is false and whose
                    // "feecat" array holds objects with a "category" string.
                    if (!jsonObject.getBoolean("error")) {
                        // Read fee categories
                        JSONArray jsonFeeCat = jsonObject.getJSONArray("feecat");
                        typeArray = new String[jsonFeeCat.length()];
                        for (int j = 0, count = jsonFeeCat.length(); j< count; j++){
                            // A malformed entry is logged and its slot stays null, so one bad
                            // entry does not drop the rest of the list.
                            try {
                                JSONObject individual = jsonFeeCat.getJSONObject(j);
                                typeArray[j] = individual.getString("category");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(AddFees.this, android.R.layout.simple_spinner_dropdown_item, typeArray);
                        feeCategory.setAdapter(adapterCat);
                        feeCategory.setPrompt("Fee Category:");
                        // Preselects the stored category for edit and view; in add mode the
                        // spinner keeps its first item.
                        if(!selActvity.equals("add")){
                            int FeeCatPos = adapterCat.getPosition(feeCat);
                            feeCategory.setSelection(FeeCatPos);
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"Fee type Retrieve failed",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Also reached when the reply is not valid JSON, which shows the same failure
                    // toast as an error flag.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Fee type Retrieve failed",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Waits two seconds before the request; an interruption is only logged, and
                    // the request still goes out.
                    Thread.sleep(2000);
                }
                catch(InterruptedException ex) {
                    ex.printStackTrace();
                }
                RequestHandler requestHandler = new RequestHandler();

                HashMap<String,String> params1 = new HashMap<>();

                params1.put("clientid", String.valueOf(caseObject.client)); // pushing Client Id only
                return  requestHandler.sendPostRequest("https://lawdesk.example/mob/GetFeeCat.php?",params1);
            }
        }
        GetFeeCategory ul = new GetFeeCategory();
        // Uses the thread pool executor, so this task can run alongside other AsyncTasks instead
        // of queuing on the default serial executor.
        ul.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //Invoke Date Picker
    public void showDatePicker(View view) {
        MyDatePickerFragment.newInstance (feeIncurredOn).show(getSupportFragmentManager(), "date picker");
    }

    //Send fees to the server
    private void addFees() {
        // No selected item means the category list has not arrived or came back empty, so
        // submitting has to wait until the spinner is filled.
        if (feeCategory.getSelectedItem() == null) {
            Toast.makeText(getApplicationContext(),"Please wait for the fee types to load",Toast.LENGTH_SHORT).show();
            return;
        }
        // Each value is copied into a final local here, so the background task sends the form as
        // it was at click time, even if the fields or the mode change afterwards.
        final String FEclient = caseObject.client;                // Client id
        final String FEname = userName.getText().toString();             // Client name
        final String FEcase = caseNum.getText().toString();               // Case name
        final String FEcat = feeCategory.getSelectedItem().toString();        // Fee Category
        final String FEdesc = feeDescription.getText().toString();             // Fee Description
        final String FEincon = feeIncurredOn.getText().toString();                // Fee Incurred on
        final String FEincby = feeIncurredBy.getText().toString();                // Fee Incurred by
        final String FEfees = feeAmt.getText().toString();                // Fee Amount
        final String FEwaiveoff = feeWaiveoff.getText().toString();    // Fee waived off
        final String FEactual = feeActual.getText().toString();             // Actual Fees
        final String FEedit = selActvity;                                    // add, edit or delete

        // Check Fee Category
        if (TextUtils.isEmpty(FEcat)) {
            // A spinner has no setError of its own, so the message is written into the selected
            // item's view in red.
            TextView errorText = (TextView)feeCategory.getSelectedView();
            errorText.setError("");
            errorText.setTextColor (Color.RED);
            errorText.setText("Please enter fee Category");
            feeCategory.requestFocus();
            return;
        }

        // Check Fee Description
        if (TextUtils.isEmpty(FEdesc)) {
            feeDescription.setError("Please enter description of fees");
            feeDescription.requestFocus();
            return;
        }

        // Check Fee incurred on
        if (TextUtils.isEmpty(FEincon)) {
            feeIncurredOn.setError("Please enter fee incurred date");
            feeIncurredOn.requestFocus();
            return;
        }

        // Check Fee incurred by
        if (TextUtils.isEmpty(FEincby)) {
            feeIncurredBy.setError("Please enter fee incurred By");
            feeIncurredBy.requestFocus();
            return;
        }

        // Check Fees
        if (TextUtils.isEmpty(FEfees)) {
            feeAmt.setError("Please enter fees");
            feeAmt.requestFocus();
            return;
        }

        // Check Waiveoff amount
        if (TextUtils.isEmpty(FEwaiveoff)) {
            feeWaiveoff.setError("Please enter waive off amout");
            feeWaiveoff.requestFocus();
            return;
        }

        //Execute End-point async on background
        class NewFees extends AsyncTask<Void,Void,String> {
            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Every button is disabled and greyed while the request runs, so a second tap
                // cannot send a duplicate; they are not re-enabled because the activity finishes
                // when the reply arrives.
                addFees.setEnabled(false);
                addFees.setBackgroundColor (Color.LTGRAY);
                cancelFees.setEnabled(false);
                cancelFees.setBackgroundColor (Color.LTGRAY);
                delFees.setEnabled(false);
                delFees.setBackgroundColor (Color.LTGRAY);
                progressBar=(ProgressBar)findViewById(R.id.progressBar);
                progressBar.setVisibility (View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility (View.GONE);
                // The server's reply text is toasted as it is, and the screen moves on whatever
                // that text says.
                Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT).show();
                //Go to ExpandTable
                Intent intent;
                // Opens ExpandTable with the same case object and finishes this screen, so Back
                // does not return to the submitted form.
                intent = new Intent(getApplicationContext (), ExpandTable.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                finish();
            }

            @Override
            protected String doInBackground(Void... params) {
                RequestHandler requestHandler = new RequestHandler();

                HashMap<String,String> params1 = new HashMap<>();
                params1.put("FEclient", String.valueOf(FEclient));
                params1.put("FEname", FEname);
                params1.put("FEcase", FEcase);
                params1.put("FEcat", FEcat);
                params1.put("FEdesc", FEdesc);
                params1.put("FEfees", FEfees);
                params1.put("FEwaiveoff", FEwaiveoff);
                params1.put("FEactual", FEactual);
                params1.put("FEincurredon", FEincon);
                params1.put("FEincurredby", FEincby);
                // FEwho records the logged-in user who made the change.
                params1.put("FEwho", user.getUsername());
                // FEedit tells the server whether to add, change or delete, and FEslno picks the
                // entry; add sends "0".
                params1.put("FEedit", FEedit);
                params1.put("FEslno", feeSlno);
                return  requestHandler.sendPostRequest("https://lawdesk.example/sendfees.php?",params1);
            }
        }

        NewFees ul = new NewFees();
        ul.execute();
    }
}
