/*
 * Login screen that first loads the list of selectable clients into a spinner and then signs a
 * user in under the chosen client. Both network calls run on a single-thread executor and hand
 * their responses back through runOnUiThread, where the handlers parse JSON and update views. The
 * spinner listener keeps clientId in step with the selection through clientMap, which getClient's
 * handler fills by position. A successful login stores the user and client details with
 * SharedPrefManager, opens the profile screen and finishes this activity.
 */
package com.example.gumastha;

import android.content.Intent;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {


    Spinner spClient;
    EditText editTextUsername, editTextPassword;
    /**
     * Id of the selected client sent with the login; null until the spinner reports a selection.
     */
    String clientId;
    String[] clientArray;
    /**
     * Maps spinner position to client id, e.g. position 1 holds the id of the second element of
     * the fetched client array.
     */
    HashMap<Integer, String> clientMap = new HashMap<Integer, String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        spClient = (Spinner) findViewById(R.id.spClient);


        // The spinner has no items until this fetch's response arrives on the UI thread.
        getClient();

        spClient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position lookup matches the index under which handleGetClientResponse stored
                // each id.
                clientId = clientMap.get(spClient.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.buttonLogin).setOnClickListener(view -> userLogin());

        // The register and forgot-password links each finish this screen instead of leaving it
        // under the new one.
        findViewById(R.id.textViewRegister).setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        });

        findViewById(R.id.textViewForgot).setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(),ForgotPassword.class));
            finish();
        });


    }
    private void userLogin() {
        String username = editTextUsername.getText().toString();
        String password = editTextPassword.getText().toString();

        // The username is checked before the password, so only the first empty field shows an
        // error and takes focus.
        if (TextUtils.isEmpty(username)) {
            editTextUsername.setError("Please enter your username");
            editTextUsername.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            editTextPassword.setError("Please enter your password");
            editTextPassword.requestFocus();
            return;
        }
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        bar.setVisibility(View.VISIBLE);
        // A new executor for each attempt; shutdown below lets the queued request finish but
        // accepts no further tasks.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            RequestHandler requestHandler = new RequestHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("clientid", clientId);
            params.put("username", username);
            params.put("password", password);
            String response = requestHandler.sendPostRequest("https://lawportal.example/mob/Login.php?apicall=login", params);
            // Views may only be changed on the UI thread, so hiding the bar and parsing the reply
            // happen there.
            runOnUiThread(() -> {
                bar.setVisibility(View.GONE);
               handleLoginResponse(response);
            });
        });
        executor.shutdown();
    }
    private void handleLoginResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // error false means success; any other value shows the invalid-credentials toast.
            if (!obj.getBoolean("error")) {

                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();

                JSONObject userJson = obj.getJSONObject("user");
                JSONObject clientJson = obj.getJSONObject("client");

                // creating a new user object
                User user;
                // Every key read here must be present, or getString or getInt throws and the catch
                // shows "Login failed" instead of signing in.
                user = new User(
                        userJson.getString("clientid"),
                        userJson.getInt("id"),
                        userJson.getString("name"),
                        userJson.getString("phone"),
                        userJson.getString("lang"),
                        userJson.getString("username"),
                        userJson.getString("email"),
                        userJson.getString("role"),
                        userJson.getString("prof"),
                        userJson.getString("profpic"),
                        userJson.getString("starrate"),
                        userJson.getString("enabledon"),
                        userJson.getString("password"),
                        userJson.getString("prof"),
                        userJson.getString("regfees")
                );



                ClientObject client = new ClientObject(


                        clientJson.getString("clientid"),
                        clientJson.getString("clientname"),
                        clientJson.getString("clientweb"),
                        clientJson.getString("clientlogo"),
                        clientJson.getString("clientaccount"),
                        clientJson.getString("clientkey"),
                        clientJson.getString("clientsalt"),
                        clientJson.getString("clientpayurl"),
                        clientJson.getString("processdate")

                );

                // User and client are both saved before the profile screen starts.
                SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                SharedPrefManager.getInstance(getApplicationContext()).clientDetail(client);

                //starting the profile activity
                startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
                // Finishing removes the login screen from the back stack.
                finish();
            } else {

                Toast.makeText(getApplicationContext(), "Invalid username or password", Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_SHORT).show();
        }
    }
    private void getClient() {
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        bar.setVisibility(View.VISIBLE);
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            RequestHandler requestHandler = new RequestHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("clientid", "1");
            String response = requestHandler.sendPostRequest("https://lawportal.example/mob/GetClient.php", params);
            runOnUiThread(() -> {
                bar.setVisibility(View.GONE);
                handleGetClientResponse(response);
            });

        });
        executor.shutdown();
    }
    private void handleGetClientResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);

            if (!obj.getBoolean("error")) {
                JSONArray jsonArray = obj.getJSONArray("client");
                // Names and ids are stored in parallel by index: clientArray feeds the spinner and
                // clientMap the lookup, e.g. with two clients, position 1 maps to the second
                // clientid.
                clientArray = new String[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject clientObject = jsonArray.getJSONObject(i);

                    clientArray[i] = clientObject.getString("clientname");
                    clientMap.put(i, clientObject.getString("clientid"));
                }


                ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                        clientArray);

                // Setting the adapter fills the spinner; clientId is set once the listener reports
                // a selection.
                spClient.setAdapter(adapter);
                spClient.setPrompt("Client");

            } else {
                Toast.makeText(getApplicationContext(), "Client Retrieve failed", Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An error reply and a parsing failure show the same toast, and the spinner gets no
            // new items.
            Toast.makeText(getApplicationContext(), "Client Retrieve failed", Toast.LENGTH_SHORT).show();
        }
    }

}
