/*
 * Lets a signed-in user submit an SMS message for one case: the screen shows the case's user name,
 * case number and phone, takes the message text, and posts it to the server. onCreate reads the
 * case from the launching intent and wires the buttons. addSms validates, then a local AsyncTask
 * disables the buttons, sends the form on a worker thread, toasts the reply and opens ExpandTable
 * for the same case.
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

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

public class AddSms extends AppBaseActivity {
    EditText smsMessage;
    Button addButton, cancelButton;
    TextView userName, caseNum, smsPhone;
    User user;
    CaseObject caseObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = SharedPrefManager.getInstance(this).getUser();
        caseObject = (CaseObject) (getIntent().getSerializableExtra("caseobject"));
        setTitle("Add SMS(" + caseObject.casenumber + ")");
        // Inflated into the drawer's content stub created by super.onCreate above, not as the
        // whole window.
        setContentView(R.layout.add_sms);
        userName = findViewById(R.id.tvUsername);
        caseNum = findViewById(R.id.tvTextCase);
        smsPhone = findViewById(R.id.tvSmsnum);
        smsMessage = findViewById(R.id.evSmsMessage);
        addButton = findViewById(R.id.bAddSms);
        cancelButton = findViewById(R.id.bCancelSms);
        userName.setText(caseObject.username);
        caseNum.setText(caseObject.casenumber);
        // The number shown, and later sent as sphone, is the case's client phone; the user cannot
        // edit it on this screen.
        smsPhone.setText(caseObject.clientphone);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSms();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void showDatePicker(View v) {
        DialogFragment datePicker = new MyDatePickerFragment();
        datePicker.show(getSupportFragmentManager(), "date picker");
    }

    private void addSms() {
        final String clientid = caseObject.client;
        final String username = userName.getText().toString();
        final String casenum = caseNum.getText().toString();
        final String smsphone = smsPhone.getText().toString();
        final String smsmess = smsMessage.getText().toString();
        // The message is checked before the phone, so an empty message is reported first; the
        // phone check blocks sending when the case has no client phone, and its error lands on the
        // read-only label.
        if (TextUtils.isEmpty(smsmess)) {
            smsMessage.setError("Please enter SMS message");
            smsMessage.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(smsphone)) {
            smsPhone.setError("Please enter SMS Phone");
            smsPhone.requestFocus();
            return;
        }
        class NewSms extends AsyncTask<Void, Void, String> {
            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both buttons stay disabled for the rest of this screen's life, since the task
                // ends by finishing the activity, so one validated tap sends exactly one post.
                addButton.setEnabled(false);
                addButton.setBackgroundColor(Color.LTGRAY);
                cancelButton.setEnabled(false);
                cancelButton.setBackgroundColor(Color.LTGRAY);
                progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                // Moves to ExpandTable with the same CaseObject regardless of the reply, then
                // finishes, so the form does not stay on the back stack.
                Intent intent = new Intent(getApplicationContext(), ExpandTable.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                finish();
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> parm = new HashMap<>();
                // Same shape as the phone form but with s-prefixed keys; all values were captured
                // as final locals, so this worker thread reads no views.
                parm.put("sclient", String.valueOf(clientid));
                parm.put("sname", username);
                parm.put("scase", casenum);
                parm.put("sphone", smsphone);
                parm.put("swho", user.getUsername());
                parm.put("smessage", smsmess);
                return requestHandler.sendPostRequest("https://casetracker.example/sendsms.php?", parm);
            }
        }
        NewSms ns = new NewSms();
        ns.execute();
    }
}
