/*
 * Registration screen. On start, a client list is fetched into a spinner with each position mapped
 * to its client id, and picking a client stores that id. On register, the fields are checked in
 * screen order, then the signup request runs on a one-off background thread. Its reply is handled
 * back on the main thread, and success moves to login. Both requests show the shared progress bar
 * while they run.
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

public class MainActivity extends AppCompatActivity {

    EditText editTextName, editTextUsername, editTextEmail, editTextPhone, editTextLang, editTextPassword;
    Spinner spRole, spClient;
    String clientId;
    /**
     * Client names in server order; clientMap holds each client's id under the same index.
     */
    String[] clientArray;
    String[] roleArray = {"Client", "Consultant"};
    HashMap<Integer, String> clientMap = new HashMap<Integer, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        editTextLang = (EditText) findViewById(R.id.editTextLang);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        spRole = (Spinner) findViewById(R.id.spRole);
        spClient = (Spinner) findViewById(R.id.spClient);

        ArrayAdapter<String> roleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, roleArray);
        spRole.setAdapter(roleAdapter);
        spRole.setPrompt("Role");

        getClient();

        // Setting the fetched list selects its first client, which calls this listener, so
        // clientId is filled as soon as the list arrives, without a tap.
        spClient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                clientId = clientMap.get(spClient.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.buttonRegister).setOnClickListener(view -> registerUser());

        // The login link replaces this screen, so Back does not return to registration.
        findViewById(R.id.textViewLogin).setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        });
    }

    private void registerUser() {
        String name = editTextName.getText().toString();
        String username = editTextUsername.getText().toString();
        String email = editTextEmail.getText().toString();
        String phone = editTextPhone.getText().toString();
        String lang = editTextLang.getText().toString();
        String password = editTextPassword.getText().toString();
        // The role spinner always holds the two fixed entries and setting its adapter selects the
        // first, so it has a selection without any check.
        String role = spRole.getSelectedItem().toString();

        // Each empty field stops the method with its own message and focus, so the user fixes one
        // field at a time in screen order.
        if (TextUtils.isEmpty(name)) {
            editTextName.setError("Please enter your name");
            editTextName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(username)) {
            editTextUsername.setError("Please enter username");
            editTextUsername.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            editTextEmail.setError("Please enter your email");
            editTextEmail.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            editTextPhone.setError("Please enter your phone");
            editTextPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(lang)) {
            editTextLang.setError("Please enter your language");
            editTextLang.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            editTextPassword.setError("Please enter a password");
            editTextPassword.requestFocus();
            return;
        }
        // Shown before the request and hidden on the main thread when it returns, whatever the
        // reply.
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        bar.setVisibility(View.VISIBLE);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            RequestHandler requestHandler = new RequestHandler();
            HashMap<String, String> params = new HashMap<>();
            // clientId is whatever the client listener last stored; the field texts were read on
            // the main thread before the hand-off.
            params.put("clientid", clientId);
            params.put("name", name);
            params.put("username", username);
            params.put("email", email);
            params.put("phone", phone);
            params.put("lang", lang);
            params.put("password", password);
            params.put("role", role);
            String response = requestHandler.sendPostRequest("https://lawportal.example/mob/Login.php?apicall=signup", params);
            // Views may be touched only on the main thread, so the reply is passed back through
            // runOnUiThread.
            runOnUiThread(() -> {
                bar.setVisibility(View.GONE);
                handleRegisterResponse(response);
            });
        });
        // shutdown does not cancel the submitted request. It lets the request finish and then ends
        // the thread, so no executor outlives the call.
        executor.shutdown();
    }

    private void handleRegisterResponse(String response) {
        try {
            // The server's message is shown either way; error false means the account was made,
            // and the user is sent to login.
            JSONObject obj = new JSONObject(response);
            Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
            if (!obj.getBoolean("error")) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        } catch (JSONException e) {
            // Any reply that is not JSON with message and error lands here and is reported as a
            // failure.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Registration failed", Toast.LENGTH_SHORT).show();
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
                // The array is rebuilt from the reply, and clientMap entries share its indexes.
                // Example: a reply of [{clientname X, clientid 7}] gives the list X and the map
                // 0→7, so selecting X sets clientId to 7.
                clientArray = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject clientObject = jsonArray.getJSONObject(i);
                    clientArray[i] = clientObject.getString("clientname");
                    clientMap.put(i, clientObject.getString("clientid"));
                }
                // The spinner gets a list only on success; on failure it stays empty.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, clientArray);
                spClient.setAdapter(adapter);
                spClient.setPrompt("Client");
            } else {
                Toast.makeText(getApplicationContext(), "Client Retrieve failed", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Client Retrieve failed", Toast.LENGTH_SHORT).show();
        }
    }
}
