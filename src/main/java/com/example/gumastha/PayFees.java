/*
 * Fee payment screen for one case. The case arrives as an intent extra and supplies the title, the
 * shown name, number and balance, and most fields of the request. payFees requires an amount and a
 * date, then posts the payment in the background with both buttons locked. It shows the raw reply
 * and always goes on to ExpandTable for the same case, closing this screen.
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

import java.util.HashMap;

public class PayFees extends AppBaseActivity {
    TextView userName, caseNum;
    EditText feeBalance, paidAmt, paidDate, paidBy, reference, collectedBy;
    Button payButton, cancelButton;
    CaseObject caseObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry a CaseObject under "caseobject". It is read before the
        // layout is set because the title uses its case number.
        caseObject = (CaseObject) getIntent().getSerializableExtra("caseobject");
        setTitle("Pay Fees(" + caseObject.casenumber + ")");
        setContentView(R.layout.pay_fees);
        userName = findViewById(R.id.tvUsername);
        caseNum = findViewById(R.id.tvTextCase);
        feeBalance = findViewById(R.id.evFeeBalance);
        paidAmt = findViewById(R.id.evPaidAmt);
        paidDate = findViewById(R.id.evPaidDate);
        paidBy = findViewById(R.id.evPaidBy);
        reference = findViewById(R.id.evReference);
        collectedBy = findViewById(R.id.evCollectedBy);
        payButton = findViewById(R.id.bPayFees);
        cancelButton = findViewById(R.id.bPayCancel);
        userName.setText(caseObject.username);
        caseNum.setText(caseObject.casenumber);
        // The balance is shown for reference only; payFees does not read this field.
        feeBalance.setText(String.valueOf(caseObject.balance));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payFees();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; the chosen date lands in paidDate.
     */
    public void showDatePicker(View v) {
        MyDatePickerFragment.newInstance(paidDate).show(getSupportFragmentManager(), "date picker");
    }

    private void payFees() {
        // Only the amount is trimmed; the other texts go out as typed, and only the amount and
        // date are required.
        final String amount = paidAmt.getText().toString().trim();
        final String paiddate = paidDate.getText().toString();
        final String paidby = paidBy.getText().toString();
        final String refer = reference.getText().toString();
        final String collectedby = collectedBy.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            paidAmt.setError("Please enter paid amount");
            paidAmt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(paiddate)) {
            paidDate.setError("Please enter paid date");
            paidDate.requestFocus();
            return;
        }
        class NewPayment extends AsyncTask<Void, Void, String> {
            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both buttons are locked while the request runs, so a second tap cannot send the
                // payment twice. They are not re-enabled, because the screen closes when the reply
                // comes.
                payButton.setEnabled(false);
                payButton.setBackgroundColor(Color.LTGRAY);
                cancelButton.setEnabled(false);
                cancelButton.setBackgroundColor(Color.LTGRAY);
                progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility(View.GONE);
                // The reply is shown as raw text, not parsed, and the screen moves on whether or
                // not the server accepted the payment.
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                // ExpandTable is opened for the same case and this screen is finished, so Back
                // does not return to the form.
                Intent intent = new Intent(getApplicationContext(), ExpandTable.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                finish();
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                // The case fields identify what is being paid; "who" records the signed-in user
                // making the entry, separately from the case's username.
                params.put("clientid", caseObject.client);
                params.put("username", caseObject.username);
                params.put("casenum", caseObject.casenumber);
                params.put("slno", String.valueOf(caseObject.slno));
                params.put("amount", amount);
                params.put("paiddate", paiddate);
                params.put("paidby", paidby);
                params.put("reference", refer);
                params.put("collectedby", collectedby);
                params.put("who", user.getUsername());
                return requestHandler.sendPostRequest("https://lawdesk.example/sendpayfees.php?", params);
            }
        }
        NewPayment np = new NewPayment();
        np.execute();
    }
}
