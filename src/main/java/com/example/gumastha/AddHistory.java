/*
 * Records a court hearing for a case. The case's stored next hearing is shown as the last hearing,
 * and the user enters the new next-hearing date, the court order, the lawyer's advice and who
 * appeared. addHistory checks these in order, compares the dates with each other and with now,
 * then posts them in a background task. When the server replies, the screen toasts the text, opens
 * ExpandTable for the case and closes.
 */
package com.example.gumastha;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AddHistory extends AppBaseActivity {

    TextView userName;
    TextView caseNum;
    TextView lastHear;
    CaseObject caseObject;
    EditText nextHear;
    EditText courtOrder;
    EditText lawyerAdvice;
    EditText appearBy;
    Button addButton;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        caseObject = (CaseObject) getIntent().getSerializableExtra("caseobject");

        setTitle ("Add Hearing(" + caseObject.casenumber + ")");

        setContentView (R.layout.add_history);
        userName = findViewById (R.id.tvUsername);
        caseNum = findViewById (R.id.tvTextCase);
        lastHear = findViewById (R.id.tvLastHearing);
        nextHear = findViewById (R.id.evNextHearing);
        courtOrder = findViewById (R.id.evOrder);
        lawyerAdvice = findViewById (R.id.evAdvice);
        appearBy = findViewById (R.id.evAppear);
        addButton = findViewById (R.id.bAddHist);
        cancelButton = findViewById (R.id.bCancelHist);

        // set User, Casename, Last hearing fields
        userName.setText (caseObject.username);
        caseNum.setText (caseObject.casenumber);
        // The case's recorded next hearing is shown here as the hearing just held, and it is sent
        // to the server as hlast.
        lastHear.setText (caseObject.nexthearing);

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addHistory ();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    //Invoke Date Picker
    public void showDatePicker(View view) {
        MyDatePickerFragment.newInstance(nextHear).show(getSupportFragmentManager(), "date picker");
    }

    // Send hearing to the server
    private void addHistory() {
        // Values are copied into finals so the background task sends what the form held when Save
        // was tapped.
        final String hclient = caseObject.client;                // Client id
        final String hname = userName.getText().toString();             // Client name
        final String hcase = caseNum.getText().toString();               // Case name
        final String hlast = lastHear.getText().toString();            // Last hearing Date
        final String hnext = nextHear.getText().toString();           // next hearing Date
        final String horder = courtOrder.getText().toString();             // Court order on last hearing
        final String hadvice = lawyerAdvice.getText().toString();               // Advice of lawyer at hearing
        final String happear = appearBy.getText().toString();               // Appear at Court By

        // Check hearing Date
        if (TextUtils.isEmpty(hnext)) {
            nextHear.setError("Please enter Next hearing date");
            nextHear.requestFocus();
            return;
        }

        // Validate Hearing Date
        // Both dates are parsed as yyyy-MM-dd. Text that fails to parse skips this date check and
        // submission continues.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Holds the current date and time, not midnight, so a next hearing dated today parses to
        // midnight, falls before now, and is rejected.
        Date CurrDate = new Date();
        try {
            Date nextdate = dateFormat.parse(hnext);
            Date prevdate = dateFormat.parse(hlast);
            // Last hearing must be over and next hearing must lie in the future
            if( nextdate.before (CurrDate) || nextdate.before (prevdate) || prevdate.after (CurrDate)){
                nextHear.setError("Last hearing not over/Next hearing should be future date");
                nextHear.requestFocus();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Check Court Order
        if (TextUtils.isEmpty(horder)) {
            courtOrder.setError("Please enter Court Order");
            courtOrder.requestFocus();
            return;
        }

        // Check Lawyer Advice
        if (TextUtils.isEmpty(hadvice)) {
            lawyerAdvice.setError("Please enter lawyer Advice");
            lawyerAdvice.requestFocus();
            return;
        }

        // Check Appear at Court By
        if (TextUtils.isEmpty(happear)) {
            appearBy.setError("Please enter Appeared By");
            appearBy.requestFocus();
            return;
        }

        //Execute hearing async on background
        class NewHearing extends AsyncTask<Void,Void,String> {
            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both buttons are disabled and greyed during the request so it cannot be sent
                // twice; they stay disabled because the activity finishes on the reply.
                addButton.setEnabled(false);
                addButton.setBackgroundColor (Color.LTGRAY);
                cancelButton.setEnabled(false);
                cancelButton.setBackgroundColor (Color.LTGRAY);
                progressBar=(ProgressBar)findViewById(R.id.progressBar);
                progressBar.setVisibility (View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility (View.GONE);
                // Shows whatever text the server returned, then moves on to ExpandTable no matter
                // what that text says.
                Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT).show();
                //Go to ExpandTable
                Intent intent;
                intent = new Intent(getApplicationContext (), ExpandTable.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                finish();
            }

            @Override
            protected String doInBackground(Void... params) {
                RequestHandler requestHandler = new RequestHandler();

                HashMap<String,String> params1 = new HashMap<>();
                params1.put("hclient", String.valueOf(hclient));
                params1.put("hname", hname);
                params1.put("hcase", hcase);
                // hlast is the date shown in the last-hearing label, which came from the case
                // object and is not typed by the user.
                params1.put("hlast", hlast);
                params1.put("hnext", hnext);
                params1.put("horder", horder);
                params1.put("hadvice", hadvice);
                params1.put("happear", happear);
                return  requestHandler.sendPostRequest("https://lawdesk.example/sendhear.php?",params1);
            }
        }

        NewHearing ul = new NewHearing();
        ul.execute();
    }
}
