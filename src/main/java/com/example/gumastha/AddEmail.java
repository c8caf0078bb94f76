/*
 * Sends an email about a case to its client: it shows the case's user name, case number and client
 * email from the passed caseobject, checks that the subject and message are filled in, and posts
 * them with the case fields to the server in a background task. While the request runs, both
 * buttons are disabled and a progress bar is shown. When the request returns, the server's reply
 * appears in a toast and the screen is replaced by ExpandTable for the same case.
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

public class AddEmail extends AppBaseActivity {


    Button addButton;
    Button cancelButton;
    TextView userName;
    TextView caseNum;
    CaseObject caseObject;
    TextView clientEmail;
    EditText emailSubject;
    EditText emailMessage;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = SharedPrefManager.getInstance(this).getUser();

        // The case must arrive as the caseobject extra, since its fields fill the title and the
        // three text views.
        caseObject = (CaseObject)getIntent().getSerializableExtra("caseobject");
        setTitle("Send Email(" + caseObject.casenumber + ")");
        setContentView(R.layout.add_email);

        userName = (TextView)findViewById(R.id.tvUsername);
        caseNum = (TextView)findViewById(R.id.tvTextCase);
        clientEmail = (TextView)findViewById(R.id.tvEmail);
        emailSubject = (EditText)findViewById(R.id.evEmailSubject);
        emailMessage = (EditText)findViewById(R.id.evEmailMessage);
        addButton = (Button)findViewById(R.id.bAddEmail);
        cancelButton = (Button)findViewById(R.id.bCancelEmail);

        userName.setText(caseObject.username);
        caseNum.setText(caseObject.casenumber);
        // The recipient address sent later is read back from this view, so it is the case's email.
        clientEmail.setText(caseObject.email);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEmail();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showDatePicker(View view) {
        // Shows a MyDatePickerFragment in this activity's fragment manager under the tag date
        // picker.
        new MyDatePickerFragment().show(getSupportFragmentManager(), "date picker");
    }

    private void addEmail(){
        final String clientid = caseObject.client;
        final String username = userName.getText().toString();
        final String casenum = caseNum.getText().toString();
        final String clientemail = clientEmail.getText().toString();
        final String emailsub = emailSubject.getText().toString();
        final String emailmessage = emailMessage.getText().toString();

        // The subject is checked before the message, so only the first empty field gets the error
        // and focus, and nothing is sent.
        if (TextUtils.isEmpty(emailsub)) {
            emailSubject.setError("Please enter Subject");
            emailSubject.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(emailmessage)) {
            emailMessage.setError("Please enter Message to email");
            emailMessage.requestFocus();
            return;
        }

        class NewEmail extends AsyncTask<Void, Void, String> {
            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The buttons keep a second send from starting while this one runs; they are never
                // enabled again because onPostExecute always leaves the screen.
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
                // Moves to ExpandTable for the same case whatever text came back.
                Intent intent = new Intent(getApplicationContext(), ExpandTable.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                finish();
            }

            @Override
            protected String doInBackground(Void... v) {
                RequestHandler rh = new RequestHandler();

                HashMap<String, String> params = new HashMap<>();
                // Sends a fixed from value, the case fields, the client email, the subject and
                // message, and the logged-in user as who.
                params.put("from", "dbyes");
                params.put("client", String.valueOf(clientid));
                params.put("username", username);
                params.put("casenumber", casenum);
                params.put("who", user.getUsername());
                params.put("email", clientemail);
                params.put("subject", emailsub);
                params.put("message", emailmessage);

                String result = rh.sendPostRequest("https://portal.example/sendemail.php?", params);

                return result;
            }
        }

        NewEmail new_email = new NewEmail();
        // execute runs the task on AsyncTask's default serial executor.
        new_email.execute();
    }
}
