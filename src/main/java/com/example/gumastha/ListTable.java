/*
 * Fetches the signed-in user's cases for a list type named by the launching intent and shows them
 * as a table. onCreate copies the user's identity into fields and calls getCases, which shows a
 * blocking spinner and runs an AsyncTask whose background step posts those fields and whose UI
 * step parses the reply. On success the case array is cached in shared preferences and the content
 * view is replaced by a TableMainLayout. For roles other than Client, a positive discount value
 * also raises the payment dialog built in onCreateDialog.
 */
package com.example.gumastha;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTable extends AppBaseActivity {

    /**
     * Static handle to the most recently created instance, returned by getContext and used as the
     * context for the case table.
     */
    private static Context ctx;
    public String username;
    public String userrole;
    public String clientid;
    TextView count;
    ListView listView;
    /**
     * Never cleared in the shown code, so every onCreate fetches cases.
     */
    Boolean first = true;
    String listparm;
    ProgressDialog mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_list);

        // Clears the case-changed flag in shared preferences before the fresh fetch.
        SharedPrefManager.getInstance(this).setCaseChanged(false);

        // listparm is sent with the request and also shown in the title, e.g. a value X gives
        // "Gumastha(X)".
        this.listparm = getIntent().getStringExtra("listparm");
        setTitle("Gumastha(" + this.listparm + ")");

        User user = SharedPrefManager.getInstance(this).getUser();

        this.username = user.getUsername();
        this.userrole = user.getRole();
        this.clientid = user.getClient();
        ctx = this;

        mProgressBar = new ProgressDialog(this);
        if (this.first) {
            this.getCases();
        }
    }

    public static Context getContext() {
        return ctx;
    }

    private void getCases() {

        // Not cancelable, so the user waits until onPostExecute hides it.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Case Detail..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        class GetCases extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                mProgressBar.hide();
                JSONObject obj = null;
                try {

                    obj = new JSONObject(s);


                    // error false means success; an error reply and unparsable text both end in
                    // the same failure toast.
                    if (!obj.getBoolean("error")) {
                        if (!"Client".equals(user.getRole())) {
                            // discount must parse as an integer; dialog 1 is shown only when it is
                            // above zero and the role is not Client.
                            if (Integer.valueOf(obj.getString("discount")) > 0) {
                                showDialog(1);
                            }
                        }
                        JSONArray jsonArray = obj.getJSONArray("cases");
                        String sArray = jsonArray.toString();
                        // Caches the case array as a JSON string in shared preferences.
                        SharedPrefManager.getInstance(getApplicationContext()).setCaseLists(sArray);

                        // Replaces the case_list layout set in onCreate with a table built from
                        // the array.
                        setContentView(new TableMainLayout(ctx,jsonArray));

                    } else {
                        Toast.makeText(getApplicationContext(), "Case Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Case Retrieve failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... v) {
                try {
                    // Waits two seconds before sending the request; an interruption only cuts the
                    // wait short.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", clientid);
                params.put("username", username);
                params.put("userrole", userrole);
                params.put("listparm", listparm);
                // The raw response body is passed to onPostExecute on the UI thread.
                return requestHandler.sendPostRequest("https://lawportal.example/mob/Getcase.php?", params);

            }

        }

        GetCases gc = new GetCases();        //executing the async task
        gc.execute();

    }

    /**
     * Called by the activity's managed-dialog mechanism through showDialog; only id 1 builds a
     * dialog and any other id returns null.
     */
    protected final Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Registration fee not paid for few cases, Please check payout")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Intent intent = new Intent(getApplicationContext(), PayOut.class);
                                        startActivity(intent);
                                        // OK opens the payout screen and closes this one; Cancel
                                        // only dismisses the dialog.
                                        finish();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                dialog = builder.create();

        }
        return dialog;
    }
}
