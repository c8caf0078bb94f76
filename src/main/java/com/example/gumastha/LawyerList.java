/*
 * Fetches the lawyer list for the current user and shows it in a ListLawyer view. A non-cancelable
 * progress dialog covers the screen while client, username and role from the inherited user are
 * posted. On success the lawyerlist JSON array is saved as a string through SharedPrefManager and
 * replaces the content view. Otherwise the dialog is hidden and a toast is shown. A static ctx
 * exposes the current instance through getContext and is cleared when that instance is destroyed.
 */
package com.example.gumastha;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.widget.TableLayout;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerList extends AppBaseActivity {

    ProgressDialog mProgressBar;
    /**
     * Static so other code can reach this screen through getContext; onDestroy resets it.
     */
    private static Context ctx;
    int width, height;
    /**
     * getLawyers runs from onCreate only while this is true.
     */
    Boolean first = true;
    TableLayout lawyerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressBar = new ProgressDialog(this);
        setContentView(R.layout.lawyer_header);
        lawyerLayout = (TableLayout) findViewById(R.id.lawtablayout);
        // Must be set before getLawyers, because onPostExecute passes getContext() to ListLawyer.
        ctx = this;

        if (first)
            getLawyers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a later instance's reference from being cleared by an older
        // one.
        if (ctx == this) ctx = null; // release the screen held in the static
    }

    public static Context getContext() {
        return ctx;
    }

    private void getLawyers() {

        // Not cancelable, so the user cannot dismiss it while the request runs; every branch of
        // onPostExecute hides it.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Lawyers..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        class GetLawyers extends AsyncTask<Void, Void, String> {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                try {
                    Display d = getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    // getRealSize is tried first; on platforms without it, the NoSuchMethodError
                    // falls back to getSize.
                    try {
                        d.getRealSize(point);
                    } catch (NoSuchMethodError err) {
                        d.getSize(point);
                    }
                    width = point.x;
                    height = point.y;

                    //converting the string to a json object

                    JSONObject obj = new JSONObject(s);

                    if (!obj.getBoolean("error")) {


                        JSONArray lawyerlist = obj.getJSONArray("lawyerlist");

                        // The array is stored as JSON text so it can be read later without another
                        // request.
                        String lawyersLists = lawyerlist.toString();
                        SharedPrefManager.getInstance(getApplicationContext()).setLawyersLists(lawyersLists);

                        ListLawyer list = new ListLawyer(getContext(), lawyerlist);
                        // Replaces the lawyer_header layout set in onCreate with the list view.
                        setContentView(list);
                        mProgressBar.hide();
                    } else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "Profile Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse failures also hide the dialog so the screen is not left blocked.
                    mProgressBar.hide();
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Profile Retrieve failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {

                RequestHandler requestHandler = new RequestHandler();

                //creating parameters
                HashMap<String, String> params = new HashMap<>();
                // String.valueOf turns each user field into text for the form parameters.
                params.put("clientid", String.valueOf(user.getClient()));
                params.put("username", String.valueOf(user.getUsername()));
                params.put("role", String.valueOf(user.getRole()));
                //returning the response
                return requestHandler.sendPostRequest("http://lawoffice.example/mob/GetLawyerList.php?", params);
            }
        }
        GetLawyers getLawyers = new GetLawyers();
        getLawyers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
