/*
 * Builds its only view in code and starts the payment at once. The request body comes from the
 * starting intent's extras plus the key and URL saved for the client. After the reply is shown, a
 * PAYCASE caller is sent back to ExpandTable with the case it passed, and the screen closes either
 * way.
 */
package com.example.gumastha;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

// Sends the payment request to the office's payment service; the service answers with its
// success or failure page, which is shown. Nothing is marked paid here.
public class PayMentGateWay extends AppBaseActivity {
    TextView statusView;
    /**
     * Kept as a field so the task can read the extras both in the background and after the reply.
     */
    Intent i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        i = getIntent();
        setTitle("Payment");
        statusView = new TextView(this);
        statusView.setPadding(40, 40, 40, 40);
        statusView.setText("Paying " + i.getStringExtra("BALANCE_AMT") + "..");
        setContentView(statusView);
        makePayment();
    }

    private void makePayment() {
        // The client key and payment URL come from the saved client, read once before the task
        // starts.
        final ClientObject client = SharedPrefManager.getInstance(this).getClient();

        class SendPayment extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                statusView.setText(s);
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                // Comparing from the constant side copes with a missing CALLFROM extra, which
                // reads as null.
                if ("PAYCASE".equals(i.getStringExtra("CALLFROM"))) {
                    Intent intent = new Intent(getApplicationContext(), ExpandTable.class);
                    intent.putExtra("caseobject", i.getSerializableExtra("caseobject"));
                    startActivity(intent);
                }
                finish();
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("key", client.clientkey);
                // The transaction id is TXN followed by the current time in milliseconds, so
                // requests made in different milliseconds get different ids.
                params.put("txnid", "TXN" + System.currentTimeMillis());
                params.put("amount", i.getStringExtra("BALANCE_AMT"));
                params.put("productinfo", i.getStringExtra("DESCRIPTION"));
                params.put("firstname", i.getStringExtra("FIRST_NAME"));
                params.put("email", i.getStringExtra("EMAIL_ADDRESS"));
                params.put("phone", i.getStringExtra("PHONE_NUMBER"));
                params.put("surl", i.getStringExtra("SUCCESS"));
                params.put("furl", i.getStringExtra("FAILURE"));
                params.put("udf1", i.getStringExtra("SLNO"));
                params.put("udf2", i.getStringExtra("PAYCLIENT"));
                params.put("udf3", i.getStringExtra("INCUREDBY"));
                return requestHandler.sendPostRequest(client.clientpayurl, params);
            }
        }
        SendPayment sp = new SendPayment();
        sp.execute();
    }
}
