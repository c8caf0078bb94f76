/*
 * Lets a signed-in user log a phone call against one case: the screen shows the case's user name,
 * case number and client phone, takes a subject and a message, and posts them to the server.
 * onCreate reads the case from the launching intent and wires the two buttons. addPhone validates
 * the input, then runs a local AsyncTask that locks the buttons, sends the form off the main
 * thread, shows the server's reply and moves on to ExpandTable for the same case.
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

public class AddPhone extends AppBaseActivity {
    EditText phoneSub, phoneMessage;
    Button addButton, cancelButton;
    TextView userName, caseNum, clientPhone;
    User user;
    CaseObject caseObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView below: it installs the drawer layout and
        // its content stub, and AppBaseActivity.setContentView does nothing while that stub is
        // still null.
        super.onCreate(savedInstanceState);
        user = SharedPrefManager.getInstance(this).getUser();
        // Precondition: the launching intent carries a CaseObject under "caseobject"; the title,
        // labels, client id and the final hand-off to ExpandTable all read it.
        caseObject = (CaseObject) (getIntent().getSerializableExtra("caseobject"));
        setTitle("Add Phone(" + caseObject.casenumber + ")");
        setContentView(R.layout.add_phone);
        userName = findViewById(R.id.tvUsername);
        caseNum = findViewById(R.id.tvTextCase);
        clientPhone = findViewById(R.id.tvPhonenum);
        phoneSub = findViewById(R.id.evPhoneSubject);
        phoneMessage = findViewById(R.id.evPhoneMessage);
        addButton = findViewById(R.id.bAddPhone);
        cancelButton = findViewById(R.id.bCancelPhone);
        userName.setText(caseObject.username);
        caseNum.setText(caseObject.casenumber);
        clientPhone.setText(caseObject.clientphone);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhone();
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

    private void addPhone() {
        final String clientid = caseObject.client;
        // These locals are final because the local task class below captures them, and reading the
        // views here on the main thread keeps the background thread away from the widgets.
        final String username = userName.getText().toString();
        final String casenum = caseNum.getText().toString();
        final String clientph = clientPhone.getText().toString();
        final String phonesub = phoneSub.getText().toString();
        final String phonemess = phoneMessage.getText().toString();
        // Subject is checked before message, so with both empty only the subject shows an error
        // and takes focus; nothing is sent until both are non-empty.
        if (TextUtils.isEmpty(phonesub)) {
            phoneSub.setError("Please enter phone subject");
            phoneSub.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(phonemess)) {
            phoneMessage.setError("Please enter message");
            phoneMessage.requestFocus();
            return;
        }
        class NewPhone extends AsyncTask<Void, Void, String> {
            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Greying out both buttons stops a second tap from posting the same entry twice or
                // leaving mid-request; they are never re-enabled because onPostExecute finishes
                // the activity.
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
                // Opens ExpandTable for the same case whatever the reply said, then finishes, so
                // Back does not return to the filled-in form.
                Intent intent = new Intent(getApplicationContext(), ExpandTable.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                finish();
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> parm = new HashMap<>();
                parm.put("pclient", String.valueOf(clientid));
                parm.put("pname", username);
                parm.put("pcase", casenum);
                parm.put("pphone", clientph);
                parm.put("psubject", phonesub);
                parm.put("pmessage", phonemess);
                parm.put("pwho", user.getUsername());
                return requestHandler.sendPostRequest("https://casetracker.example/sendphone.php?", parm);
            }
        }
        NewPhone np = new NewPhone();
        np.execute();
    }
}
