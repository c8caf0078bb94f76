/*
 * Shows one legal case's full record on a single screen. On creation it takes the case passed in
 * the intent, posts the client, user, role and case number to the server in the background, and
 * builds a table from the JSON reply. The reply's detail array fills a header row with the case
 * fields and pay, edit, print and delete buttons. Eight numbered section rows follow, each either
 * an expandable list of its entries or a bare header when its error flag is set. Each row, its
 * expandable layout and its more button are tied by tags k, k+100 and k+200, and the k+100 value
 * from a row's add button picks the screen addDetail opens. Deleting goes through a confirmation
 * dialog and a second background post, then returns to the case list.
 */
package com.example.gumastha;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandTable extends AppBaseActivity {
    /**
     * Starts as the case passed in the "caseobject" intent extra and is replaced by loadCaseDetail
     * with the server's copy. The pay, print and add buttons read whichever object is current when
     * they are clicked.
     */
    CaseObject caseObject;
    public String username;
    public String casenum;
    /**
     * recid is the case's slno as text and is the record id that the delete request sends.
     */
    public String clientid,recid;
    Context ctx;
    RelativeLayout secondLayout;
    /**
     * These view fields are reassigned by every row builder, so once the screen is built they
     * point at the last row's views. Listeners that need a specific row look its views up through
     * that row instead of trusting these fields.
     */
    TextView number, name;
    TableLayout surname;
    ImageView moreButton,deleteButton;
    ImageView addButton,printButton;
    TextView count;
    /**
     * Assigned only after a successful fetch sets the content view. Every row builder appends to
     * it, so none of them can run before that point.
     */
    TableLayout tableLayout;
    /**
     * One dialog serves both the fetch and the delete, and each sets its own message before
     * showing it.
     */
    ProgressDialog mProgressBar;
    Boolean changed;
    HorizontalScrollView deHorizontal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shouldAskPermissions always returns true, so the storage permissions are requested every
        // time the activity is created.
        if (shouldAskPermissions()) {
            askPermissions();
        }

        Intent intent = getIntent();
        // The extra must be present, because its username and casenumber are read at once and the
        // case number becomes the screen title.
        caseObject = (CaseObject) getIntent().getSerializableExtra("caseobject");
        changed = intent.getBooleanExtra("changed", false);
        username = caseObject.username;
        casenum = caseObject.casenumber;
        setTitle(caseObject.casenumber);
        ctx = this;
        // Initialize a new instance of the progress dialog
        mProgressBar = new ProgressDialog(this);
        // clientid, username and casenum must all be set before getCasedetail runs, because the
        // background request reads these fields.
        clientid = SharedPrefManager.getInstance(this).getUser().getClient();
        // Kept only for deleteCasedetail, which sends it as the record id.
        recid = String.valueOf(caseObject.slno);
        getCasedetail();
    }

    /**
     * Shows a spinner that cannot be cancelled, then posts the case lookup on a background thread.
     * The reply is parsed on the UI thread, where the whole screen is built, so until it arrives
     * the spinner is all that is visible.
     */
    private void getCasedetail() {

        // Set progressbar message
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Case Detail..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Show progressbar
        mProgressBar.show();
        // Start long running operation in a background thread

        class GetCasedetail extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // The reply must carry a boolean "error". When it is false, the "detail" array
                    // is read, plus eight sections, each guarded by its own flag (herror, derror,
                    // eerror, ferror, yerror, nerror, perror, serror) whose false value means the
                    // matching array key is present.
                    JSONObject obj = new JSONObject(s);
                    if (!obj.getBoolean("error")) {

                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                        // The layout is set only on this path, so a failed fetch leaves the
                        // activity without its table.
                        setContentView(R.layout.last_header);
                        tableLayout = (TableLayout) findViewById(R.id.table);
                        JSONArray userjson = obj.getJSONArray("detail");
                        // Case details go in first as row 0. The sections follow as rows 1 to 8 in
                        // this order, because each builder appends to tableLayout.
                        loadCaseDetail(userjson,"Case Details",0);
                        // When a section's flag is false, its array is shown as an expandable list
                        // with a count. Otherwise only a header row is added, so the section's add
                        // button is still offered even with no entries.
                        if (!obj.getBoolean("herror")) {
                            JSONArray listjson = obj.getJSONArray("hear");
                            loadIntoListView(listjson, "Hearing Details",1,userjson);
                        }else{
                            loadIntoListHeader( "Hearing Details",1,userjson);
                        }
                        if (!obj.getBoolean("derror")) {
                            JSONArray listjson = obj.getJSONArray("docs");
                            loadIntoListView(listjson,"Document Details",2,userjson);
                        }else{
                            loadIntoListHeader("Document Details",2,userjson);
                        }
                        if (!obj.getBoolean("eerror")) {
                            JSONArray listjson = obj.getJSONArray("email");
                            loadIntoListView(listjson,"Email Details",3,userjson);
                        }else{
                            loadIntoListHeader("Email Details",3,userjson);
                        }
                        if (!obj.getBoolean("ferror")) {
                            JSONArray listjson = obj.getJSONArray("feeline");
                            loadIntoListView(listjson,"Fee Details",4,userjson);
                        }else{
                            loadIntoListHeader("Fee Details",4,userjson);
                        }
                        if (!obj.getBoolean("yerror")) {
                            JSONArray listjson = obj.getJSONArray("feepaid");
                            loadIntoListView(listjson,"Fee Paid Details",5,userjson);
                        }else{
                            loadIntoListHeader("Fee Paid Details",5,userjson);
                        }
                        if (!obj.getBoolean("nerror")) {
                            JSONArray listjson = obj.getJSONArray("notes");
                            loadIntoListView(listjson,"Notes Details",6,userjson);
                        }else{
                            loadIntoListHeader("Notes Details",6,userjson);
                        }
                        if (!obj.getBoolean("perror")) {
                            JSONArray listjson = obj.getJSONArray("phone");
                            loadIntoListView(listjson,"Phone Call Details",7,userjson);
                        }else {
                            loadIntoListHeader("Phone Call Details",7,userjson);
                        }
                        if (!obj.getBoolean("serror")) {
                            JSONArray listjson = obj.getJSONArray("sms");
                            loadIntoListView(listjson,"SMS sent Details",8,userjson);
                        }else {
                            loadIntoListHeader("SMS sent Details",8,userjson);
                        }
                        // The spinner is hidden only after every row has been appended.
                        mProgressBar.hide();
                    } else {
                        mProgressBar.hide();
                        Toast.makeText(getApplicationContext(), "Case Details Retrieve failed", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.hide();
                    Toast.makeText(getApplicationContext(), "Case Details Retrieve failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Each request waits two seconds before being sent.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                RequestHandler requestHandler = new RequestHandler();

                //creating request parameters
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", clientid);
                params.put("username", username);
                // user is not declared in this class, so it comes from AppBaseActivity, and its
                // role is sent along with the case lookup.
                params.put("userrole",user.getRole());
                params.put("casenum", casenum);
                //returning the response
                return requestHandler.sendPostRequest("https://lawdesk.example/mob/GetCasedet.php?",params);
            }
        }
        GetCasedetail cd = new GetCasedetail();
        cd.execute();
    }

    /**
     * Builds an expandable section row: a numbered title with the entry count, a more button that
     * shows or hides the entries, and an add button that opens the matching add screen. The
     * entries come from ListChildTable, built from the section's JSON array.
     */
    private void loadIntoListView(JSONArray json, String Title, int k, final JSONArray userjson) throws JSONException {
        final TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.last_detail, null);
        // The row's id and tag are both the section number k. The listeners read this tag back
        // rather than capturing the shared view fields.
        row.setId(k);
        final int tag = k;
        row.setTag(tag);
        number =  (TextView) row.findViewById(R.id.lbl_number);
        name =  (TextView) row.findViewById(R.id.lbl_name);
        surname =  (TableLayout) row.findViewById(R.id.lbl_surname);
        secondLayout = (RelativeLayout) row.findViewById(R.id.secondLayout);
        // Row tag + 100 identifies the expandable layout, + 200 the more button
        secondLayout.setTag(tag + 100);
        number.setText(k+")  ");
        // For example, three fee entries give the title "Fee Details(3)".
        name.setText(Title+"("+json.length()+")");
        Display display = getWindowManager().getDefaultDisplay();
        int width = 0, height = 0;
        Point size = new Point();
        try {
            // getRealSize includes the system bars. On platforms without that method, the
            // NoSuchMethodError is caught and getSize is used instead.
            display.getRealSize(size);
            height = size.y;
            width = size.x;
        } catch (
                NoSuchMethodError err) {
            display.getSize(size);
            height = size.y;
            width = size.x;
        }
        // The expandable area is set to the full screen width and half its height, for example 540
        // pixels high on a 1080x1080 screen. The params are changed in place before the row is
        // added to the table.
        ViewGroup.LayoutParams params =  secondLayout.getLayoutParams();
        params.height = height/2;
        params.width = width;
        surname.addView(new ListChildTable(ctx, json, Title,caseObject));

        moreButton =  (ImageView) row.findViewById(R.id.lbl_more);
        final int mTag = k+200;
        moreButton.setTag(mTag);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the Notes row (k=6), the layout tag is 106 and the button tag is 206.
                // findViewWithTag searches only inside this row, so views with the same ids in
                // other rows are never matched.
                int sTag = (Integer) row.getTag();
                int smTag = sTag + 200;
                sTag = sTag + 100;
                Log.d("tag", sTag+"");
                secondLayout = (RelativeLayout) row.findViewWithTag(sTag);
                moreButton = (ImageView) row.findViewWithTag(smTag);
                // Clicking toggles the entry area and swaps the icon between more and less.
                if(secondLayout.getVisibility() == View.VISIBLE){
                    secondLayout.setVisibility(View.GONE);
                    moreButton.setImageResource(R.drawable.ic_menu_more);
                }else{
                    secondLayout.setVisibility(View.VISIBLE);
                    moreButton.setImageResource(R.drawable.ic_menu_less);
                }
            }
        });
        addButton =  (ImageView) row.findViewById(R.id.lbl_add);
        // Adding is disabled for the Client role and for cases whose status is Completed or
        // Cancelled. A disabled view does not deliver clicks, so the listener below never fires in
        // that case.
        if(user.getRole().equals("Client") || caseObject.status.equals("Completed") || caseObject.status.equals("Cancelled")) {
            addButton.setEnabled(false);
            addButton.setImageResource(R.drawable.ic_add_grey);
        } else {
            addButton.setImageResource(R.drawable.ic_menu_add);
            addButton.setEnabled(true);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rTag is the section number plus 100, for example Fee Details k=4 gives 104,
                // which addDetail maps to AddFees.
                int rTag = (Integer) row.getTag();
                rTag = rTag + 100;
                Log.d("tag", rTag+"");
                try {
                    addDetail(userjson, rTag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        tableLayout.addView(row);
    }

    /**
     * Builds a section row for an empty or failed section. It uses the same layout but has no
     * entry count and no child table, and its more button is tagged but gets no listener, so the
     * row cannot expand.
     */
    private void loadIntoListHeader(String Title, int k, final JSONArray userjson) throws JSONException {
        final TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.last_detail, null);
        row.setId(k);
        final int tag = k;
        row.setTag(tag);
        number =  (TextView) row.findViewById(R.id.lbl_number);
        name =  (TextView) row.findViewById(R.id.lbl_name);
        number.setText(k+")  ");
        name.setText(Title);
        moreButton =  (ImageView) row.findViewById(R.id.lbl_more);
        final int mTag = k+200;
        moreButton.setTag(mTag);
        addButton =  (ImageView) row.findViewById(R.id.lbl_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int rTag = (Integer) row.getTag();
                rTag = rTag + 100;
                Log.d("tag", rTag+"");
                try {
                    addDetail(userjson, rTag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same enabling rule as in loadIntoListView: no adding for the Client role or for
        // Completed or Cancelled cases.
        if(user.getRole().equals("Client") || caseObject.status.equals("Completed") || caseObject.status.equals("Cancelled")) {
            addButton.setEnabled(false);
            addButton.setImageResource(R.drawable.ic_add_grey);
        } else {
            addButton.setImageResource(R.drawable.ic_menu_add);
            addButton.setEnabled(true);
        }
        tableLayout.addView(row);
    }

    /**
     * Maps a button code to the screen it opens, passing the current caseObject to each. Codes 101
     * to 108 are section numbers plus 100, and 300 comes only from the header's edit button. Any
     * other code just shows a "Default" toast.
     */
    private void addDetail(JSONArray userjson, int rTag) throws JSONException {
        Intent intent;
        switch(rTag){
            case 101:
                intent = new Intent(this, AddHistory.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                break;
            case 102:
                intent = new Intent(this, AddDocs.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                break;
            case 103:
                intent = new Intent(this, AddEmail.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                break;
            case 104:
                intent = new Intent(this, AddFees.class);
                intent.putExtra("caseobject", caseObject);
                // Only the fee screen is told it was opened in "add" mode.
                intent.putExtra("activity", "add");
                startActivity(intent);
                break;
            case 105:
                intent = new Intent(this, PayFees.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                break;
            case 106:
                intent = new Intent(this, AddNotes.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                break;
            case 107:
                intent = new Intent(this, AddPhone.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                break;
            case 108:
                intent = new Intent(this, AddSms.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                break;
            case 300:
                intent = new Intent(this, UpdCase.class);
                intent.putExtra("caseobject", caseObject);
                startActivity(intent);
                break;
            default:
                Toast.makeText(this, "Default", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the header row. It first turns the detail array into the caseObject field, then sets
     * up the pay, edit, print and delete buttons by role, and finally fills the label and value
     * grid shown expanded under the title.
     */
    private void loadCaseDetail(final JSONArray json, String title, int k) throws JSONException {
        final TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.last_header1, null);
        // Each pass builds a new CaseObject and replaces the field, so after the loop it holds the
        // last entry. An empty array keeps the object from the intent. Every key must be present,
        // because getString and getInt throw JSONException, which reaches onPostExecute's catch.
        for (int i = 0; i < json.length(); i++) {
            JSONObject obj = json.getJSONObject(i);
            caseObject = new CaseObject(
                    obj.getString("clientid"),
                    obj.getInt("slno"),
                    obj.getString("username"),
                    obj.getString("casenum"),
                    obj.getString("cat"),
                    obj.getString("subcat"),
                    obj.getString("status"),
                    obj.getString("descr"),
                    obj.getString("regdate"),
                    obj.getString("enddate"),
                    obj.getString("feepaid"),
                    obj.getString("paiddate"),
                    obj.getInt("paidamt"),
                    obj.getInt("fees"),
                    obj.getInt("balance"),
                    obj.getString("winloss"),
                    obj.getString("court"),
                    obj.getString("pet"),
                    obj.getString("resp"),
                    obj.getString("lawer"),
                    obj.getString("reference"),
                    obj.getString("survey"),
                    obj.getString("complex"),
                    obj.getString("workload"),
                    obj.getString("comment"),
                    obj.getString("fullname"),
                    obj.getString("email"),
                    obj.getString("phone"),
                    obj.getString("lsthearing"),
                    obj.getString("nxthearing"),
                    obj.getString("order"),
                    obj.getString("advice"),
                    obj.getString("attend")
            );
        }
        number = (TextView) row.findViewById(R.id.lbl_number);
        number.setVisibility(View.GONE);
        moreButton = (ImageView) row.findViewById(R.id.lbl_more);
        // The pay button is active only for the Client role with a balance above zero. For
        // example, a balance of 500 enables it and 0 leaves it grey and disabled.
        if (user.getRole().equals("Client") && caseObject.balance > 0){
            moreButton.setEnabled(true);
            moreButton.setImageResource(R.drawable.ic_pay_now);
        } else {
            moreButton.setEnabled(false);
            moreButton.setImageResource(R.drawable.ic_payment_grey);
        }
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Sends the payer's name, phone and email, the balance and slno as strings,
                    // the two return addresses, and the whole case to the payment screen. Values
                    // are read from caseObject at click time.
                    Intent intent = new Intent(getApplicationContext(), PayMentGateWay.class);
                    intent.putExtra("FIRST_NAME", caseObject.username);
                    intent.putExtra("PHONE_NUMBER", caseObject.clientphone);
                    intent.putExtra("EMAIL_ADDRESS", caseObject.email);
                    intent.putExtra("BALANCE_AMT", String.valueOf(caseObject.balance));
                    intent.putExtra("SLNO", String.valueOf(caseObject.slno));
                    intent.putExtra("PAYCLIENT", caseObject.client);
                    intent.putExtra("USERCLIENT", caseObject.client);
                    intent.putExtra("INCUREDBY", caseObject.lawyer);
                    intent.putExtra("DESCRIPTION", String.valueOf(caseObject.descr));
                    intent.putExtra("CALLFROM", "PAYCASE");
                    intent.putExtra("SUCCESS", "http://lawdesk.example/pay/mobsuccess.php");
                    intent.putExtra("FAILURE", "http://lawdesk.example/pay/mobfailure.php");
                    intent.putExtra("caseobject", caseObject);
                    startActivity(intent);
            }
        });
        addButton = (ImageView) row.findViewById(R.id.lbl_add);
        // Editing the case is disabled for the Client role.
        if(user.getRole().equals("Client")) {
            addButton.setEnabled(false);
            addButton.setImageResource(R.drawable.ic_edit_grey);
        } else {
            addButton.setEnabled(true);
            addButton.setImageResource(R.drawable.ic_edit);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Code 300 makes addDetail open UpdCase for this case.
                    addDetail(json, 300);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        printButton = (ImageView) row.findViewById(R.id.lbl_print);
        printButton.setOnClickListener(printOnClickListener);
        deleteButton = (ImageView) row.findViewById(R.id.lbl_del);
        // Only non-Client users get the delete listener. A Client sees a grey delete icon that has
        // no listener, so tapping it does nothing.
        if(!user.getRole().equals("Client")) {
            deleteButton.setEnabled(true);
            deleteButton.setImageResource(R.drawable.ic_delete_forever_black_24dp);
            deleteButton.setOnClickListener(deleteOnClickListener);
        } else {
            deleteButton.setEnabled(true);
            deleteButton.setImageResource(R.drawable.ic_delete_forever_grey_24dp);
        }
        name = (TextView) row.findViewById(R.id.lbl_name);
        row.setGravity(Gravity.CENTER);
        name.setVisibility(View.VISIBLE);
        surname = (TableLayout) row.findViewById(R.id.lbl_surname);
        name.setGravity(Gravity.LEFT);
        secondLayout = (RelativeLayout) row.findViewById(R.id.secondLayout);
        name.setText(title);
        // Each pass reads caseObject, which holds the last entry, so a one-entry reply gives nine
        // label and value rows.
        for (int i = 0; i < json.length(); i++) {
            JSONObject obj = json.getJSONObject(i);
            TableRow r = new TableRow(this);
            // Cells are a quarter of the screen wide and 80 pixels tall. Column 0 draws white
            // labels and column 1 black values.
            r.addView(makeTableRowWithText("Client:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.username, 25, 80, 1));
            r.addView(makeTableRowWithText("Lawyer:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.lawyer, 25, 80, 1));
            surname.addView(r);

            r = new TableRow(this);
            r.addView(makeTableRowWithText("Pet:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.petitioner, 25, 80, 1));
            r.addView(makeTableRowWithText("Resp:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.respondent, 25, 80, 1));
            surname.addView(r);

            r = new TableRow(this);
            r.addView(makeTableRowWithText("Descr:", 25, 80, 0));
            // With zero width and weight 1, the description value takes the rest of the row and is
            // 100 pixels tall. The court value below is laid out the same way.
            r.addView(makeTableRowWithText(caseObject.descr, 25, 100, 1), new TableRow.LayoutParams(0,
                    TableRow.LayoutParams.WRAP_CONTENT, 1));
            surname.addView(r);

            r = new TableRow(this);
            r.addView(makeTableRowWithText("Category:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.category, 25, 80, 1));
            r.addView(makeTableRowWithText("Sub Category:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.subcategory, 25, 80, 1));
            surname.addView(r);

            r = new TableRow(this);
            r.addView(makeTableRowWithText("Last Hearing:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.lasthearing, 25, 80, 1));
            r.addView(makeTableRowWithText("Next Hearing:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.nexthearing, 25, 80, 1));
            surname.addView(r);

            r = new TableRow(this);
            r.addView(makeTableRowWithText("Order:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.order, 25, 80, 1));
            r.addView(makeTableRowWithText("Advice:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.advice, 25, 80, 1));
            surname.addView(r);

            r = new TableRow(this);
            r.addView(makeTableRowWithText("Court:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.court, 25, 100, 1), new TableRow.LayoutParams(0,
                    TableRow.LayoutParams.WRAP_CONTENT, 1));
            surname.addView(r);

            r = new TableRow(this);
            r.addView(makeTableRowWithText("Fee Paid:", 25, 80, 0));
            r.addView(makeTableRowWithText(caseObject.feepaid, 25, 80, 1));
            r.addView(makeTableRowWithText("Balance:", 25, 80, 0));
            r.addView(makeTableRowWithText(String.valueOf(caseObject.balance), 25, 80, 1));
            surname.addView(r);

            r = new TableRow(this);
            r.addView(makeTableRowWithText("Fees:", 25, 80, 0));
            r.addView(makeTableRowWithText(String.valueOf(caseObject.fees), 25, 80, 1));
            r.addView(makeTableRowWithText("Paid Amt:", 25, 80, 0));
            r.addView(makeTableRowWithText(String.valueOf(caseObject.paidamount), 25, 80, 1));
            surname.addView(r);
            // The header's detail area is forced visible, so the case summary starts expanded.
            secondLayout.setVisibility(View.VISIBLE);
        }
        tableLayout.addView(row);
    }

    /**
     * Opens the print screen for the current case, identified by client, user id and case number.
     */
    private View.OnClickListener printOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), PrintCase.class);
            intent.putExtra("client", caseObject.client);
            intent.putExtra("userid", caseObject.username);
            intent.putExtra("case", caseObject.casenumber);
            startActivity(intent);
        }
    };

    private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dialog id 1 is built by onCreateDialog. Android creates it once and reuses it on
            // later calls.
            showDialog(1);
        }
    };

    /**
     * Builds the delete confirmation for id 1 and returns null for every other id. The dialog
     * cannot be cancelled with Back, so the user must pick OK or Cancel.
     */
    @Override
    protected final Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to delete the case ?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK starts the deletion. Cancel's empty handler just lets
                                // the dialog close.
                                deleteCasedetail();
                            }
                        }
                        )
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                //Creating dialog box
                dialog = builder.create();
                break;
            default:
        }
        return dialog;
    }


    /**
     * Shows the shared spinner, then posts a delete for this case's header record on a background
     * thread. Whatever the reply, it is shown as a toast and the user is sent back to the case
     * list.
     */
    private void deleteCasedetail() {
        // Set progressbar message
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Deleting Case Detail..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Show progressbar
        mProgressBar.show();
        // Start long running operation in a background thread

        class DelCasedetail extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The server's reply text is shown as is, and the code does not check whether the
                // delete succeeded.
                mProgressBar.dismiss();
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), ListTable.class);
                // CLEAR_TOP brings back an existing list screen with the "allopen" filter.
                // finish() removes this screen, so Back does not return to the deleted case.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("listparm", "allopen");
                startActivity(intent);
                finish();
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                RequestHandler requestHandler = new RequestHandler();

                //creating request parameters
                HashMap<String, String> params = new HashMap<>();
                // These fields tell the server which record to delete: the caseheader table,
                // matched on its slno field against recid, for this client.
                params.put("page_id","CasDelcaseheader");
                params.put("tab_id","caseheader");
                params.put("file_id","Y");
                params.put("rec_field", "slno");
                params.put("rec_id", recid);
                params.put("clientid", clientid);

                //returning the response
                return requestHandler.sendPostRequest("https://lawdesk.example/admin/mobdelete.php?",params);
            }
        }
        DelCasedetail cd = new DelCasedetail();
        cd.execute();
    }

    /**
     * Holds the TextView made by the most recent call to makeTableRowWithText.
     */
    private TextView recyclableTextView;

    /**
     * Makes one grid cell whose width is a percentage of the screen, multiplied before dividing so
     * small percentages do not round to zero. For example, 25 on a 1080-pixel screen gives
     * 25*1080/100 = 270 pixels. Column 0 is a white label and other columns are black values, all
     * bold at 13 sp with the given pixel height.
     */
    public TextView makeTableRowWithText(String text, int widthInPercentOfScreenWidth, int fixedHeightInPixels, int columnnum) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        if(columnnum == 0) {
            recyclableTextView.setTextColor(Color.WHITE);
            recyclableTextView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            recyclableTextView.setTextColor(Color.BLACK);
            recyclableTextView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        recyclableTextView.setTextSize(13);
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setHeight(fixedHeightInPixels);
        return recyclableTextView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Appended to the file name that displayFromSdcard opens.
     */
    String fileExtention="";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.add) {
            // The add and reset items write into the view with id textView, looked up in whatever
            // layout is current.
            count = (TextView) findViewById(R.id.textView);
            count.setText("Add is clicked");
            return true;
        }
        if (id == R.id.reset) {
            count = (TextView) findViewById(R.id.textView);
            count.setText("Nothing is selected");
            return true;
        }
        if (id == R.id.Profile) {
            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.Listtable) {
            Intent intent = new Intent(getApplicationContext(), ListTable.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.exit) {
            // The screen is closed and the stored login is cleared through SharedPrefManager.
            finish();
            SharedPrefManager.getInstance(getApplicationContext()).logout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always true, so onCreate requests permissions on every creation.
     */
    protected boolean shouldAskPermissions() {
        return true;
    }

    /**
     * Requests storage read and write access with request code 200. The result is not handled in
     * this class.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void askPermissions() {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }

    /**
     * Opens download/sample_file plus the current extension from external storage through
     * FileOpen, only logging an IOException.
     */
    public void displayFromSdcard() {
        String path = "/download/sample_file." + fileExtention;
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
        try {
            FileOpen.openFile(ctx, file);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
