/*
 * Shows the signed-in user's outstanding payouts and lets them pay the total. onCreate wires the
 * buttons with Pay disabled, then getPayout shows a spinner and posts the user's client and
 * username from a background task. The reply fills one table row per payout item, sets the total
 * text and enables Pay only when that total is above zero. The total field is shared between that
 * reply and the Pay click, which passes it to PayMentGateWay together with the user's details and
 * the success and failure addresses.
 */
package com.example.gumastha;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOut extends AppBaseActivity {
    TableLayout tableLayout;
    TextView totalView;
    Button payoutButton, cancelButton;
    /**
     * Starts as "0" and is replaced by the server's total text, unchanged, so the gateway receives
     * the amount exactly as the server sent it.
     */
    String total = "0";
    ProgressDialog mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Payout");
        setContentView(R.layout.payout_table);
        tableLayout = findViewById(R.id.tableLayout);
        totalView = findViewById(R.id.textView);
        payoutButton = findViewById(R.id.bPayout);
        cancelButton = findViewById(R.id.bPayoutcancel);
        // Stays disabled until the payout reply arrives, so the gateway can't be opened with the
        // starting total of "0".
        payoutButton.setEnabled(false);
        payoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PAYCLIENT and USERCLIENT both carry the same client id, and SLNO and CALLFROM
                // both mark the payment as coming from this screen.
                Intent intent = new Intent(getApplicationContext(), PayMentGateWay.class);
                intent.putExtra("FIRST_NAME", user.getName());
                intent.putExtra("PHONE_NUMBER", user.getPhone());
                intent.putExtra("EMAIL_ADDRESS", user.getEmail());
                intent.putExtra("BALANCE_AMT", total);
                intent.putExtra("SLNO", "PAYOUT");
                intent.putExtra("PAYCLIENT", user.getClient());
                intent.putExtra("USERCLIENT", user.getClient());
                intent.putExtra("INCUREDBY", user.getUsername());
                intent.putExtra("DESCRIPTION", "Registration fees");
                intent.putExtra("CALLFROM", "PAYOUT");
                intent.putExtra("SUCCESS", "http://lawdesk.example/pay/mobsuccess.php");
                intent.putExtra("FAILURE", "http://lawdesk.example/pay/mobfailure.php");
                startActivity(intent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must exist before getPayout runs, because that method configures and shows it.
        mProgressBar = new ProgressDialog(this);
        getPayout();
    }

    private void getPayout() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Payout..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        class GetPayout extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Hidden before parsing so the dialog closes even when the reply can't be read. An
                // empty reply makes JSONObject throw, and the exception is only printed, so the
                // table stays empty and Pay stays disabled.
                mProgressBar.hide();
                try {
                    JSONObject obj = new JSONObject(s);
                    if (!obj.getBoolean("error")) {
                        JSONArray payout = obj.getJSONArray("payout");
                        for (int i = 0; i < payout.length(); i++) {
                            JSONObject po = payout.getJSONObject(i);
                            // Inflating with tableLayout as the parent, without attaching, gives
                            // the row the table's layout params; addView below then attaches it.
                            TableRow row = (TableRow) LayoutInflater.from(PayOut.this).inflate(R.layout.payout_item, tableLayout, false);
                            ((TextView) row.findViewById(R.id.tv_po_username)).setText(po.getString("username"));
                            ((TextView) row.findViewById(R.id.tv_po_casenum)).setText(po.getString("casenum"));
                            ((TextView) row.findViewById(R.id.tv_po_incuredon)).setText(po.getString("incurredon"));
                            ((TextView) row.findViewById(R.id.tv_po_balance)).setText(po.getString("balance"));
                            ((TextView) row.findViewById(R.id.tv_po_valid)).setText(po.getString("valid"));
                            tableLayout.addView(row);
                        }
                        // Kept as the server's string for the gateway, while getDouble below
                        // parses the same field for the check. For example, "0.00" gives 0.0 and
                        // leaves Pay disabled, and "250" gives 250.0 and enables it.
                        total = obj.getString("total");
                        totalView.setText("Total: " + total);
                        // Nothing to pay when the total is 0, as the case header's pay button
                        payoutButton.setEnabled(obj.getDouble("total") > 0);
                    } else {
                        Toast.makeText(getApplicationContext(), "Payout Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", user.getClient());
                params.put("username", user.getUsername());
                // Runs off the main thread; onPostExecute then receives the returned body on the
                // main thread.
                return requestHandler.sendPostRequest("https://lawportal.example/mob/GetPayout.php?", params);
            }
        }
        GetPayout gp = new GetPayout();
        gp.execute();
    }
}
