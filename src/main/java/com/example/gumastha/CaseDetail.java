/*
 * Shows one case as a stacked table of sections. onCreate reads the case, the username and the
 * case number from the launching intent, and the client id from SharedPrefManager. getCasedetail
 * shows a non-cancelable spinner and posts those values to the backend on an AsyncTask. On the
 * main thread the JSON reply is split into up to eight sections, and loadIntoListView appends a
 * green title row, a yellow column-header row and white data rows for each one. Tapping a title
 * row shows or hides that section's header row.
 */
package com.example.gumastha;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseDetail extends AppBaseActivity {
    ListView listView;
    TextView count;
    private TextView recyclableTextView;
    TableLayout section_scroll;

    ProgressDialog mProgressBar;

    public String  username;
    public String casenum;
    public String clientid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The serialized case supplies only the screen title; the request itself uses the separate
        // casenum extra.
        CaseObject object = (CaseObject) getIntent().getSerializableExtra("caseobject");
        username= intent.getStringExtra("username");
        casenum= intent.getStringExtra("casenum");

        setTitle(object.casenumber);
        setContentView(R.layout.case_detail);

        mProgressBar = new ProgressDialog(CaseDetail.this);
        clientid    =  SharedPrefManager.getInstance(this).getUser().getClient();
        getCasedetail();

    }

    
    private void getCasedetail(){
        //Used to get the visual feedback to user
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Case Detail..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        class GetCasedetail extends AsyncTask<Void,Void,String>{

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                JSONObject jsonResponse;
                JSONArray jsonHear;
                JSONArray jsonDock;
                JSONArray jsonEmail;
                JSONArray jsonFeeline;
                JSONArray jsonFeepaid;
                JSONArray jsonNotes;
                JSONArray jsonPhone;
                JSONArray jsonSms;

                super.onPostExecute(s);


                try{
                    jsonResponse = new JSONObject(s);
                    // A top-level error of true means nothing is drawn. A missing flag or array
                    // key throws JSONException, which drops to the catch, and any sections already
                    // appended stay on screen.
                    if(!jsonResponse.getBoolean("error")){


                        // Each section is drawn only when its own flag is false. The third
                        // argument becomes the title row's id and tag, from 0 for hearings to 7
                        // for SMS, and sections stack in this call order.
                        if(!jsonResponse.getBoolean("herror")) {
                            jsonHear = jsonResponse.getJSONArray("hear");
                            loadIntoListView(jsonHear, "Hearing Details", 0);
                        }

                        if(!jsonResponse.getBoolean("derror")) {
                            jsonDock = jsonResponse.getJSONArray("docs");
                            loadIntoListView(jsonDock, "Document Details", 1);
                        }

                        if(!jsonResponse.getBoolean("eerror")) {
                            jsonEmail = jsonResponse.getJSONArray("email");
                            loadIntoListView(jsonEmail, "Email Details", 2);
                        }

                        if(!jsonResponse.getBoolean("ferror")) {
                            jsonFeeline = jsonResponse.getJSONArray("feeline");
                            loadIntoListView(jsonFeeline, "Fee Details", 3);
                        }

                        if(!jsonResponse.getBoolean("yerror")) {
                            jsonFeepaid = jsonResponse.getJSONArray("feepaid");
                            loadIntoListView(jsonFeepaid, "Fee Paid Details", 4);
                        }

                        if(!jsonResponse.getBoolean("nerror")) {
                            jsonNotes = jsonResponse.getJSONArray("notes");
                            loadIntoListView(jsonNotes, "Notes Details", 5);
                        }

                        if(!jsonResponse.getBoolean("perror")) {
                            jsonPhone = jsonResponse.getJSONArray("phone");
                            loadIntoListView(jsonPhone, "Phone Call Details", 6);
                        }
                        if(!jsonResponse.getBoolean("serror")) {
                            jsonSms = jsonResponse.getJSONArray("sms");
                            loadIntoListView(jsonSms, "SMS sent Details", 7);
                        }
                        mProgressBar.hide();

                    }
                    else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "Case Details Retrieve failed",  Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.hide();
                    Toast.makeText(getApplicationContext(), "Case Details Retrieve failed",  Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected String doInBackground(Void... voids) {

                try {
                    // The request is sent only after a two-second pause, with the spinner still
                    // showing; an interrupt is logged and the request still goes out.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                RequestHandler requestHandler = new RequestHandler();

                HashMap<String, String> params = new HashMap<String, String>();


                params.put("clientid", clientid);
                params.put("username", username);
                params.put("userrole", user.getRole());
                params.put("casenum", casenum);
                String url = "https://backend.example/mob/GetCasedet.php?";

                // Returns the raw reply text, which onPostExecute parses on the main thread.
                return requestHandler.sendPostRequest(url,params);
            }
        }

        GetCasedetail cs = new GetCasedetail();
        cs.execute();


    }


    /**
     * Builds one section from an array of flat JSON objects. The first object's keys become the
     * header cells, and every object, including the first, adds a data row of its values in its
     * own key order. Cells line up under the headers only when all objects list their keys in the
     * same order. An empty array adds nothing, not even the title row.
     */
    private void loadIntoListView(JSONArray json, String tblname, int rowId) throws JSONException {
        final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
        // Every entry is 20 and only indices 0 and 1 are read, so each header and data cell gets
        // 20 percent of the screen width.
        int[] widthSpansDocs = {20,20,20,20,20,20,20,20,20};
        int[] widthSpansData = {20,20,20,20,20,20,20,20,20};

        TableRow rowHeader = new TableRow(this);
        // section_scroll is looked up by the same id, so title, header and data rows all go into
        // one table in the order they are added.
        TableLayout data_scroll = (TableLayout) findViewById(R.id.scrollable_part);

        for(int i = 0; i < json.length(); i++)
        {
            JSONObject obj = json.getJSONObject(i);
            // These are two independent iterators over the same keys: one feeds the header cells
            // for the first object, the other the value cells.
            Iterator<String> iterator = obj.keys();
            Iterator<String> valueKeys = obj.keys();

            if(i==0) {
                // Section title row; clicking it toggles the section's header row

                TableRow row = new TableRow(this);


                row.setId(rowId);
                row.setTag(rowId);
                section_scroll = (TableLayout) findViewById(R.id.scrollable_part);

                row.setGravity(Gravity.LEFT);
                row.setBackgroundColor(Color.GREEN);

                row.addView(makeTableRowWithText( tblname, 30,80));

                // rowParams is one object shared by this section's title, header and data rows, so
                // this span of 2 applies to all of them.
                rowParams.span=2;

                row.setLayoutParams(rowParams);

                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The header row is tagged rowId+100. For example, the Email title has tag
                        // 2 and finds header tag 102. Data rows carry no tag, so only the header
                        // row is toggled.
                        int rid = ((Integer)row.getTag())+100;
                        View section = section_scroll.findViewWithTag(rid);

                        Toast.makeText(getApplicationContext(), "row clicked:"+rid,  Toast.LENGTH_SHORT).show();

                        if ( section.getVisibility() == View.VISIBLE ){
                            section.setVisibility(View.GONE);
                        }else{
                           section.setVisibility(View.VISIBLE);
                        }

                    }
                });

                rowHeader.setLayoutParams(rowParams);
                rowHeader.setGravity(Gravity.CENTER);
                rowHeader.setBackgroundColor(Color.YELLOW);
                rowHeader.setTag(rowId+100);

                while(iterator.hasNext())
                {
                    // Getting a single row and column from json
                    String column = iterator.next();
                    rowHeader.addView(makeTableRowWithText( column, widthSpansDocs[0], 80));
                }

                section_scroll.addView(row);
                section_scroll.addView(rowHeader);

            }

            TableRow rowData = new TableRow(this);
            rowData.setLayoutParams(rowParams);
            rowData.setGravity(Gravity.CENTER);
            rowData.setBackgroundColor(Color.WHITE);

            while(valueKeys.hasNext()) {
                // Getting a single row and column from json
                String value = obj.getString(valueKeys.next());
                rowData.addView(makeTableRowWithText(value, widthSpansData[1], 100));
            }

            data_scroll.addView(rowData);

        }
    }

    /**
     * Width is a percentage of the screen width in pixels. For example, 20 on a 1080-pixel screen
     * gives 20*1080/100 = 216 px, and the title's 30 gives 324 px. Multiplying before dividing
     * keeps small percentages from truncating to 0. Height is taken in pixels as given.
     */
    public TextView makeTableRowWithText(String text,int widthInPercentOfScreenWidth,int height) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // A new TextView is made on every call; the field only keeps the latest one.
        recyclableTextView=new TextView(this);

        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(13);
        recyclableTextView.setWidth(widthInPercentOfScreenWidth*screenWidth/100);
        recyclableTextView.setHeight(height);
        return recyclableTextView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflate  = getMenuInflater();
        inflate.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Add and Reset only rewrite the label text; neither touches the table.
        if (itemId == R.id.add) {
            count = (TextView)findViewById(R.id.textView);
            count.setText("Add is clicked");
            return true;
        }
        if (itemId == R.id.reset) {
            count = (TextView)findViewById(R.id.textView);
            count.setText("Nothing is selected");
            return true;
        }
        if (itemId == R.id.Listtable) {
            // This screen closes after opening ListTable, so Back does not return to it.
            startActivity(new Intent(getApplicationContext(), ListTable.class));
            finish();
            return true;
        }
        if (itemId == R.id.exit) {
            // Exit closes the screen and then clears the stored login.
            finish();
            SharedPrefManager.getInstance(getApplicationContext()).logout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
