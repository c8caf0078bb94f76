/*
 * Lets a user ask for a password reset by picking a client from a spinner and typing their
 * registered email and phone. On creation it loads the client list in the background, putting
 * names into clientArray for the spinner and client ids into clientMap under the same positions,
 * so a selection sets clientId. The reset button checks both fields and then posts clientId, email
 * and phone to the forgot endpoint. On success it shows the server message and logs out through
 * SharedPrefManager. The login link opens LoginActivity and finishes this screen.
 */
package com.example.gumastha;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    EditText etfPhone, etfEmail;
    /**
     * Spinner labels; index i matches key i in clientMap because both are filled in the same loop.
     */
    String clientArray[];
    /**
     * Id sent with the reset request; it stays null until the spinner reports a selection.
     */
    String clientId;
    /**
     * Maps spinner position to client id, for example position 0 to the "clientid" of the first
     * JSON row.
     */
    HashMap<Integer,String> clientMap = new HashMap<>();
    Spinner spClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        etfEmail = (EditText) findViewById(R.id.etfEmail);
        etfPhone = (EditText) findViewById(R.id.etfPhone);

        spClient = (Spinner) findViewById(R.id.spClient);
        // Starts the background fetch; the spinner stays empty until its result arrives in
        // onPostExecute.
        getClient();

        spClient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected position is the key into clientMap, turning the shown name into its
                // id.
                clientId = clientMap.get(spClient.getSelectedItemPosition());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        findViewById(R.id.btnForgotPaswd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword();
            }
        });


        findViewById(R.id.textViewLogin).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                        // Finishing removes this screen so Back does not return to it from login.
                        finish();
                    }
                }
        );
    }



    private void forgotPassword(){
        final String etfphone = etfPhone.getText().toString();
        final String etfemail = etfEmail.getText().toString();

        // Email is checked first, so when both fields are empty only the email error is shown and
        // focused.
        if (TextUtils.isEmpty(etfemail)) {
            etfEmail.setError("Please enter registered email");
            etfEmail.requestFocus();
            return;
        }
        else if(TextUtils.isEmpty(etfphone)) {
            etfPhone.setError("Please enter registered phone");
            etfPhone.requestFocus();
            return;
        }

        // The local task captures the final email and phone strings, but reads clientId only when
        // doInBackground runs, so it sends whatever selection was current at that moment.
        class ForgotPass extends AsyncTask<Void, Void, String> {

            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Hidden before parsing so the bar goes away on success, server error and bad JSON
                // alike.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(s);

                    // The server reports success as "error" false; the saved session is then
                    // cleared so the user must log in with the new password.
                    if (!obj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), obj.getString("message") + " please re-login", Toast.LENGTH_SHORT).show();
                        SharedPrefManager.getInstance(getApplicationContext()).logout();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Password reset failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("submitted", "3");
                params.put("clientid", clientId);
                params.put("email", etfemail);
                params.put("phone", etfphone);
                return requestHandler.sendPostRequest("https://lawoffice.example/mob/Login.php?apicall=forgot", params);
            }
        }
        ForgotPass forgotPass = new ForgotPass();
        // Plain execute runs on AsyncTask's default executor, unlike the client fetch, which uses
        // the thread pool.
        forgotPass.execute();
    }

    private void getClient() {

        class GetClient extends AsyncTask<Void, Void, String> {
            ProgressBar mprogressbar;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mprogressbar = (ProgressBar) findViewById(R.id.progressBar);
                mprogressbar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                try {
                    //converting the string to a json object
                    JSONObject obj = new JSONObject(s);

                    if (!obj.getBoolean("error")) {
                        JSONArray clientlist = obj.getJSONArray("client");
                        clientArray = new String[clientlist.length()];

                        // The count is read once; each row gets its own try so one bad row does
                        // not stop the others from loading.
                        for (int i = 0, count = clientlist.length(); i < count; i++) {
                            try {

                                JSONObject cli = clientlist.getJSONObject(i);
                                clientArray[i] = cli.getString("clientname");
                                clientMap.put(i, cli.getString("clientid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The adapter is built only after the loop, so it sees the full array.
                        ArrayAdapter<String> clientAdapter = new ArrayAdapter<String>(ForgotPassword.this, android.R.layout.simple_spinner_dropdown_item, clientArray);

                        spClient.setAdapter(clientAdapter);
                        spClient.setPrompt("Client");
                    } else {
                        Toast.makeText(getApplicationContext(), "Client Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Client Retrieve failed", Toast.LENGTH_SHORT).show();
                }
                // Placed after the try and catch so the bar is hidden on every parse outcome.
                mprogressbar.setVisibility(View.GONE);
            }

            @Override
            protected String doInBackground(Void... voids) {

                RequestHandler requestHandler = new RequestHandler();

                //creating parameters
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", "1");


                //returning the response
                return requestHandler.sendPostRequest("http://lawoffice.example/mob/GetClient.php", params);
            }
        }



        GetClient getClient = new GetClient();
        // The thread pool executor lets this fetch run without waiting behind tasks on the default
        // executor.
        getClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
