/*
 * Adds a note to a case, with a Y/N flag for whether the client may see it. The note is posted
 * together with the case's client, name, number and lawyer and the logged-in user. onCreate fills
 * the header from the case object and the flag spinner from a fixed array. addNotes checks the
 * form and sends it in a background task, after which the screen toasts the reply, opens
 * ExpandTable for the case and closes.
 */
package com.example.gumastha;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class AddNotes extends AppBaseActivity {

    TextView userName;
    TextView caseNum;
    TextView attLawyer;
    CaseObject caseObject;
    Spinner noteDisplay;
    EditText noteMessage;
    Button addButton;
    Button cancelButton;
    User user;
    /**
     * Spinner choices; the selected one is sent as ndisplay, and a freshly filled spinner starts
     * on the first entry, "Y".
     */
    String[] clientdisplay = {"Y", "N"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged-in user whose username is sent as nwho.
        user = SharedPrefManager.getInstance(this).getUser();

        caseObject = (CaseObject) getIntent().getSerializableExtra("caseobject");

        setTitle ("Add Notes(" + caseObject.casenumber + ")");

        setContentView (R.layout.add_notes);
        userName = findViewById (R.id.tvUsername);
        caseNum = findViewById (R.id.tvTextCase);
        attLawyer = findViewById (R.id.tvLawyer);
        noteDisplay = findViewById (R.id.evDisplay);
        addButton = findViewById (R.id.bAddNotes);
        cancelButton = findViewById (R.id.bCancelNotes);

        // set Client Display fields
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, clientdisplay);
        // The prompt text is shown as the title of the spinner's choice list in dialog mode.
        noteDisplay.setPrompt("Show to client(Y/N)");
        noteDisplay.setAdapter(adapter);

        noteMessage = findViewById (R.id.evMessage);

        // set User, Casename, Lawyer fields
        userName.setText (caseObject.username);
        caseNum.setText (caseObject.casenumber);
        // The case's lawyer is shown here and later sent back to the server as nlawyer.
        attLawyer.setText (caseObject.lawyer);

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addNotes ();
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
        MyDatePickerFragment newFragment = new MyDatePickerFragment();

        newFragment.show(getSupportFragmentManager(), "date picker");
    }

    // Send note to the server
    private void addNotes() {
        final String nclient = caseObject.client;                // Client id
        final String nname = userName.getText().toString();             // Client name
        final String ncase = caseNum.getText().toString();               // Case name
        final String nlawyer = attLawyer.getText().toString();            // Assigned Lawyer
        // The spinner is filled with the two fixed entries in onCreate, so a selected item is
        // present when this runs.
        final String ndisplay = noteDisplay.getSelectedItem().toString().trim();             // Display to Client (Y) or not (N)
        final String nmessage = noteMessage.getText().toString();               // Note Message

        // Check Display
        if (TextUtils.isEmpty(ndisplay)) {
            // A spinner has no setError of its own, so the message is written into the selected
            // item's view in red.
            TextView errorText = (TextView)noteDisplay.getSelectedView();
            errorText.setError("");
            errorText.setTextColor (Color.RED);
            errorText.setText("Please enter Display to Client (Y/N)");
            noteDisplay.requestFocus();
            return;
        }

        // Check Note Message
        if (TextUtils.isEmpty(nmessage)) {
            noteMessage.setError("Please enter Message");
            noteMessage.requestFocus();
            return;
        }

        //Execute note async on background
        class NewNotes extends AsyncTask<Void,Void,String> {
            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both buttons are disabled and greyed during the request so the note cannot be
                // sent twice; they stay disabled because the activity finishes on the reply.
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
                params1.put("nclient", String.valueOf(nclient));
                params1.put("nname", nname);
                params1.put("ncase", ncase);
                params1.put("nmessage", nmessage);
                // nwho sends the logged-in user's name alongside the note.
                params1.put("nwho", user.getUsername());
                params1.put("ndisplay", ndisplay);
                params1.put("nlawyer", nlawyer);
                return  requestHandler.sendPostRequest("https://lawdesk.example/sendnote.php?",params1);
            }
        }

        NewNotes ul = new NewNotes();
        ul.execute();
    }
}
