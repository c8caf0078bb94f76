/*
 * Builds a four-pane scrollable table from a JSON array of row objects: a corner cell (A), a
 * header that scrolls sideways (B), a first column that scrolls vertically (C), and a body that
 * scrolls both ways (D). Column names come from the keys of the JSON objects. The constructor
 * creates the panes, places them in this RelativeLayout, fills the header rows, measures the
 * header widths, then builds one C row and one D row per object and evens out row heights. Paired
 * scroll views copy each other's offsets so the header and first column stay aligned with the
 * body. Clicking a body row opens a fee screen, or a document viewer, download or delete dialog,
 * chosen by the list name, the user's role and the case status.
 */
package com.example.gumastha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RelativeLayout so the four panes can be positioned with RIGHT_OF and BELOW rules against
 * each other's ids.
 */
public class ListChildTable extends RelativeLayout {

    public final String TAG = "ListFeeDetails.java" ;

    /**
     * A holds the first header cell and B the remaining header cells; C holds the first column of
     * each data row and D the remaining columns. The rows of C and D at the same index come from
     * the same JSON object.
     */
    TableLayout tableA;
    TableLayout tableB;
    TableLayout tableC;
    TableLayout tableD;
    /**
     * B and D scroll sideways in step, and C and D scroll vertically in step, through the My*
     * subclasses below.
     */
    HorizontalScrollView horizontalScrollViewB;
    HorizontalScrollView horizontalScrollViewD;
    NestedScrollView scrollViewC;
    NestedScrollView scrollViewD;
    Context context;
    User user;
    CaseObject docObject;
    String listName;
    /**
     * Set by docHandling on each document click and read later by the dialog callbacks and the
     * delete request.
     */
    TableRow docTabrow;
    String docSlno;
    int screenWidthDp;
    List<JSONObject> dynObjects;
    /**
     * Keys of the last object in the array, in the order json.keys() returns them; index 0 is the
     * fixed first column.
     */
    String[] headers;
    /**
     * Unconstrained measured pixel width of each header cell, indexed like headers; body cells
     * take these widths so the columns line up.
     */
    int[] headerCellsWidth;

    /**
     * Order matters here: headers must be set before any row is built, and B, C and D must be
     * wrapped in their scroll views before addComponentToMainLayout. headerCellsWidth must also be
     * filled before generateTableC_AndTable_D reads it.
     */
    public ListChildTable(Context context, JSONArray jsonArray, String listName, CaseObject cobj ){
        super(context);

        this.context = context;
        user = SharedPrefManager.getInstance(context).getUser();

        docObject = cobj;
        this.listName = listName;
        this.dynObjects = dynObjects(jsonArray);
        this.screenWidthDp = getScreenWidthInDPs(context);
        try {
            // Each pass overwrites headers, so the columns shown are the keys of the last object
            // in the array.
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                // get length of json object
                Iterator<String> countKeys = json.keys();
                // A first pass over the key iterator counts the keys so the array can be sized
                // before the second pass fills it.
                int keyCount = 0;
                while (countKeys.hasNext()) {
                    keyCount++;
                    countKeys.next();
                }
                String[] arraystrs = new String[keyCount];
                // create array for json object
                Iterator<String> keys = json.keys();
                int k = 0;
                while (keys.hasNext()) {
                    String key = keys.next();
                    arraystrs[k] = key;
                    k++;
                }
                this.headers = arraystrs;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (this.headers == null) {
            return; // no rows: nothing to lay out
        }
        this.headerCellsWidth = new int[this.headers.length];
        initComponents();
        setComponentsId();
        setScrollViewAndHorizontalScrollViewTag();
        // D's horizontal scroll view sits inside a vertical scroll view so the body scrolls both
        // ways, while C scrolls only vertically and B only sideways.
        horizontalScrollViewB.addView(tableB);
        scrollViewC.addView(tableC);
        scrollViewD.addView(horizontalScrollViewD);
        horizontalScrollViewD.addView(tableD);
        addComponentToMainLayout();
        setBackgroundColor(this.getResources().getColor(R.color.background));
        // Header rows are added and height-matched before their widths are measured, because body
        // cells copy those widths.
        addTableRowToTableA();
        addTableRowToTableB();
        resizeHeaderHeight();
        getTableRowHeaderCellWidth();
        generateTableC_AndTable_D();
        resizeBodyTableRowHeight();
    }

    /**
     * Copies the array's elements into a list; an element that is not a JSONObject is printed and
     * skipped, so list positions can differ from array positions.
     */
    private List<JSONObject> dynObjects(JSONArray jsonArray) {
        List<JSONObject> dynObjects = new ArrayList<>();
        for(int i=0; i<=jsonArray.length()-1; i++) {
            try {
                dynObjects.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dynObjects;
    }

    private void initComponents(){
        tableA = new TableLayout(context);
        tableB = new TableLayout(context);
        tableC = new TableLayout(context);
        tableD = new TableLayout(context);
        // The custom subclasses are what link the scroll offsets; without them each pane would
        // scroll on its own.
        horizontalScrollViewB = new MyHorizontalScrollView(context);
        horizontalScrollViewD = new MyHorizontalScrollView(context);
        scrollViewC = new MyScrollView(context);
        scrollViewD = new MyScrollView(context);

        tableA.setBackgroundColor(getResources().getColor(R.color.tablescrollrow));
        horizontalScrollViewB.setBackgroundColor(getResources().getColor(R.color.tablescrollrow));
    }

    /**
     * Fixed ids 1 to 4 let the RelativeLayout rules refer to the panes; horizontalScrollViewD
     * needs none because it is nested inside scrollViewD.
     */
    private void setComponentsId() {
        tableA.setId(1);
        horizontalScrollViewB.setId(2);
        scrollViewC.setId(3);
        scrollViewD.setId(4);
    }

    /**
     * onScrollChanged reads these tags back to decide which partner to move, so a changed string
     * here must also change there.
     */
    private void setScrollViewAndHorizontalScrollViewTag() {
        horizontalScrollViewB.setTag("horizontal scroll view b");
        horizontalScrollViewD.setTag("horizontal scroll view d");
        scrollViewC.setTag("scroll view c");
        scrollViewD.setTag("scroll view d");
    }

    /**
     * Places A at top left, B to the right of A, C below A, and D to the right of C and below B.
     */
    private void addComponentToMainLayout() {
        // para b
        LayoutParams bParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bParam.addRule(RIGHT_OF, tableA.getId());

        // para c
        LayoutParams cParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cParam.addRule(BELOW, tableA.getId());

        // para d
        LayoutParams dParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dParam.addRule(RIGHT_OF, scrollViewC.getId());
        dParam.addRule(BELOW, horizontalScrollViewB.getId());

        // A is added without params, so it takes the default top-left position.
        this.addView(tableA);
        this.addView(horizontalScrollViewB, bParam);
        this.addView(scrollViewC, cParam);
        this.addView(scrollViewD, dParam);
    }

    private void addTableRowToTableA(){
        tableA.addView(componentATableRow());
    }

    private void addTableRowToTableB(){
        tableB.addView(componentBTableRow());
    }

    /**
     * Corner row with a single cell for headers[0].
     */
    TableRow componentATableRow() {
        TableRow tableRow = new TableRow(context);
        TextView textViewA_0 = headerTextView(this.headers[0]);
        textViewA_0.setBackgroundColor(getResources().getColor(R.color.tablefixheader));
        tableRow.addView(textViewA_0);
        return tableRow;
    }

    /**
     * Adds one cell per header after the first, so 5 headers give 4 cells for headers[1] to
     * headers[4]; a 2 px left margin on each cell separates the columns.
     */
    TableRow componentBTableRow() {
        TableRow tableRow = new TableRow(context);
        int lengthOfHeaders = this.headers.length;
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(2, 0, 0, 0);
        for (int i=0; i<lengthOfHeaders-1; i++) {
            TextView textViewB = headerTextView(headers[i+1]);
            textViewB.setBackgroundColor(getResources().getColor(R.color.tablescrollheader));
            textViewB.setLayoutParams(layoutParams);
            tableRow.addView(textViewB);
        }
        return tableRow;
    }

    /**
     * Rows are built in pairs so the i-th children of tableC and tableD come from the same object,
     * which resizeBodyTableRowHeight relies on.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void generateTableC_AndTable_D() {
        for (JSONObject dynObject : dynObjects) {
            TableRow tableRowC = tableRowForTableC(dynObject);
            TableRow tableRowD = tableRowForTableD(dynObject);
            tableRowC.setBackgroundColor(getResources().getColor(R.color.tablescrollrow));
            tableRowD.setBackgroundColor(getResources().getColor(R.color.tablescrollrow));
            tableC.addView(tableRowC);
            tableD.addView(tableRowD);
            // The C row's tag is its first-column value; each row's listener captures it and
            // passes it on as slno.
            String firstText = tableRowC.getTag().toString();

            // Only D rows are clickable; the click dispatches on listName, and any list name other
            // than the two cases does nothing.
            tableRowD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TableRow trow = (TableRow) v;

                    switch (listName) {

                        case "Fee Details":
                            feeHandling(trow, firstText);
                            break;

                        case "Document Details":
                           docHandling(trow, firstText);
                            break;
                    }
                }
            });
        }
    }

    // click to display list data
    Boolean feeHandling( TableRow trow, String slno ){

        // Reads D cells 0 to 8 by position, so a fee row needs at least nine cells after the first
        // column, in this fixed order; cell 0 here shows headers[1].
        String cat = ((TextView) trow.getChildAt(0)).getText().toString();
        String dsc = ((TextView) trow.getChildAt(1)).getText().toString();
        String ico = ((TextView) trow.getChildAt(2)).getText().toString();
        String ibd = ((TextView) trow.getChildAt(3)).getText().toString();
        String inf = ((TextView) trow.getChildAt(4)).getText().toString();
        String wof = ((TextView) trow.getChildAt(5)).getText().toString();
        String atl = ((TextView) trow.getChildAt(6)).getText().toString();
        String dtp = ((TextView) trow.getChildAt(7)).getText().toString();
        String amp = ((TextView) trow.getChildAt(8)).getText().toString();

        Intent actg = new Intent(this.context, AddFees.class);
        actg.putExtra("caseobject", docObject);
        actg.putExtra("slno", slno);
        actg.putExtra("category", cat);
        actg.putExtra("descr", dsc);
        actg.putExtra("incuron", ico);
        actg.putExtra("incurby", ibd);
        actg.putExtra("incurfee", inf);
        actg.putExtra("waiveoff", wof);
        actg.putExtra("actual", atl);
        actg.putExtra("paiddate", dtp);
        actg.putExtra("paidamt", amp);

        // A paid amount other than the exact string "0" opens read-only. An unpaid fee is editable
        // only for users whose role is not Client, on a case that is neither Completed nor
        // Cancelled.
        if(!amp.equals("0")) {
            // Paid case
            actg.putExtra("activity", "view");
        }
        else if(!user.getRole().equals("Client")) {
            // Unpaid case
            if (docObject.status.equals("Completed") || docObject.status.equals("Cancelled"))
                actg.putExtra("activity", "view");
            else
                actg.putExtra("activity", "edit");
        }
        else {
            actg.putExtra("activity", "view");
        }

        // Returns true in every case; the click listener does not read the value.
        context.startActivity(actg);
        return true;
    }

    /**
     * Extension of the most recently clicked document path; it is overwritten only when that path
     * contains a dot.
     */
    String fileExtention = "";

    Boolean docHandling( TableRow tablerow, String slno ){

        // Keeps the row and serial number in fields so the dialog callbacks and delDocument can
        // read them after this method returns.
        docTabrow = tablerow;
        // The full path is the tag of D cell 3, which tableRowForTableD sets for the "Document
        // Path" column; the cell itself shows only the file name.
        String fullurl = ((TextView) tablerow.getChildAt(3)).getTag().toString();  // DOC location
        docSlno = slno;

        if (fullurl != null && fullurl.length() > 0) {
            // The extension is the text after the last dot, so ".../scan.jpeg" gives "jpeg". The
            // matching below is case-sensitive, so "PDF" falls through to the download branch.
            int i = fullurl.lastIndexOf(".");
            if (i != -1) {
                fileExtention = fullurl.substring(i + 1, fullurl.length());
            }
        }

        // Clients, and any user on a Completed or Cancelled case, can only view; all other users
        // get a Delete or View dialog.
        if ( user.getRole().equals("Client") || docObject.status.equals("Completed") || docObject.status.equals("Cancelled") ) {
            if (fileExtention.equals("pdf")) {
                Intent vpfa = new Intent(this.context, PdfActivity.class);
                vpfa.putExtra("filename", fullurl);
                vpfa.putExtra("docslno", docSlno);
                vpfa.putExtra("caseobj", docObject);
                context.startActivity(vpfa);
            }
            else if (fileExtention.equals("gif") || fileExtention.equals("jpg") || fileExtention.equals("jpeg") || fileExtention.equals("png")) {
                Intent vpfa = new Intent(this.context, ViewFullImage.class);
                vpfa.putExtra("fullurl", fullurl);
                vpfa.putExtra("docslno", docSlno);
                vpfa.putExtra("caseobj", docObject);
                context.startActivity(vpfa);
            } else {
                // Other types are downloaded under a fixed name with the extension. The extension
                // is also stored on the hosting activity, so context must be an ExpandTable here.
                String fileName = "/download/sample_file." + fileExtention;
                ((ExpandTable) context).fileExtention = fileExtention;
                new DownloadFileTask(this.context, fullurl, fileName).startTask();
            }
        }
        else {

            // The negative button deletes; the positive button views, using the same three-way
            // choice as the branch above.
            new AlertDialog.Builder(this.context).setMessage("Do you want to Delete or View the Docuemnt?")
                    .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // When the request finishes, delDocument shows the response and
                            // reopens ExpandTable.
                            delDocument(fullurl);
                        }
                    })

                    .setPositiveButton("View", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (fileExtention.equals("pdf")) {
                                Intent vpfa = new Intent(context, PdfActivity.class);
                                vpfa.putExtra("filename", fullurl);
                                vpfa.putExtra("docslno", docSlno);
                                vpfa.putExtra("caseobj", docObject);
                                context.startActivity(vpfa);
                            }
                            else if (fileExtention.equals("gif") || fileExtention.equals("jpg") || fileExtention.equals("jpeg") || fileExtention.equals("png")) {
                                Intent vpfa = new Intent(context, ViewFullImage.class);
                                vpfa.putExtra("fullurl", fullurl);
                                vpfa.putExtra("docslno", docSlno);
                                vpfa.putExtra("caseobj", docObject);
                                context.startActivity(vpfa);
                            } else {
                                String fileName = "/download/sample_file." + fileExtention;
                                ((ExpandTable) context).fileExtention = fileExtention;
                                new DownloadFileTask(context, fullurl, fileName).startTask();
                            }
                        }
                    })
                    .create()
                    .show();
        }
        return true;
    }

    /**
     * The first-column cell takes the measured width of the corner header so C lines up with A,
     * and the row tag holds the same value for the click handlers. A missing headers[0] key is
     * printed and leaves the row without a cell.
     */
    TableRow tableRowForTableC(JSONObject dynObject) {
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(headerCellsWidth[0], TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 2, 0, 0);
        TableRow tableRow = new TableRow(context);
        try {
            TextView tVC0 = bodyTextView(dynObject.getString(headers[0]));
            tVC0.setBackgroundColor(getResources().getColor(R.color.tablescrollheader));
            tableRow.setTag(dynObject.getString(headers[0]));
            tableRow.addView(tVC0, layoutParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tableRow;
    }

    @SuppressLint("ClickableViewAccessibility")
    TableRow tableRowForTableD(JSONObject dynObject) {
        TableRow tableRow = new TableRow(context);
        TableRow tRB = (TableRow) tableB.getChildAt(0);
        int lengthOfRowBCells = tRB.getChildCount();
        // Values are fetched for every header, including index 0, which is shown in C; a missing
        // key is printed and leaves null in that slot.
        String[] dynDataArr = new String[this.headers.length];
        for (int i = 0; i < dynDataArr.length; i++) {
            try {
                dynDataArr[i] = dynObject.getString(this.headers[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tableRow.setTag(this.headers[1]);
        int j = 0;
        for(int i=0; i<lengthOfRowBCells; i++) {
            // j is pre-incremented, so it starts at 1 and skips headers[0].
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(headerCellsWidth[++j], TableRow.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(2, 2, 0, 0);
            // The Document Path cell shows only the text after the last slash, so "a/b/report.pdf"
            // shows "report.pdf"; the full path goes into the cell's tag for docHandling.
            if(this.headers[j].equals("Document Path")) {
                String filename = dynDataArr[j];
                int i1 = dynDataArr[j].lastIndexOf("/");
                if (i1 != -1)
                    filename = dynDataArr[j].substring(i1 + 1, dynDataArr[j].length());
                TextView tableTV = bodyTextView(filename);
                tableTV.setTag(dynDataArr[j]);
                tableRow.addView(tableTV, layoutParams);
            }
            else
                tableRow.addView(bodyTextView(dynDataArr[j]), layoutParams);
        }
        return tableRow;
    }

    /**
     * Body cells get the row colour; header cells start white and their callers set the final
     * colour.
     */
    TextView bodyTextView(String value) {
        TextView textView = new TextView(context);
        textView.setBackgroundColor(getResources().getColor(R.color.tablescrollrow));
        textView.setText(value);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(5, 5, 5, 5);
        return textView;
    }

    TextView headerTextView(String value) {
        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.WHITE);
        textView.setText(value);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(5, 5, 5, 5);
        return textView;
    }

    /**
     * Measures both header rows unconstrained and stretches the shorter to the taller. For heights
     * of 40 and 56 px, the A cell is set to 56 px minus its vertical margins.
     */
    void resizeHeaderHeight() {
        TableRow tableRowA = (TableRow) tableA.getChildAt(0);
        TableRow tableRowB = (TableRow) tableB.getChildAt(0);
        int rowAHeight = viewHeight(tableRowA);
        int rowBHeight = viewHeight(tableRowB);
        TableRow tableRow = rowAHeight < rowBHeight ? tableRowA : tableRowB;
        matchLayoutHeight(tableRow, rowAHeight >= rowBHeight ? rowAHeight : rowBHeight);
    }

    /**
     * Fills headerCellsWidth: index 0 from A's single cell and index i from B's cell i-1, so the
     * array length must equal the total header cell count.
     */
    void getTableRowHeaderCellWidth() {
        int tableRowACell = ((TableRow)tableA.getChildAt(0)).getChildCount();
        int tableRowBCell = ((TableRow)tableB.getChildAt(0)).getChildCount();
        int tableRowCdCell = tableRowACell + tableRowBCell;
        for(int i=0; i<tableRowCdCell; i++) {
            if(i == 0)
                headerCellsWidth[i] =  viewWidth(((TableRow)tableA.getChildAt(0)).getChildAt(i));
            else
                headerCellsWidth[i] =  viewWidth(((TableRow)tableB.getChildAt(0)).getChildAt(i-1));
        }
    }

    /**
     * Pairs the i-th rows of C and D and stretches the shorter to the taller, so both tables must
     * have the same number of rows in the same order.
     */
    void resizeBodyTableRowHeight() {
        int tableRowsC = tableC.getChildCount();
        for (int i = 0; i < tableRowsC; i++) {
            TableRow tableRowC = (TableRow) tableC.getChildAt(i);
            TableRow tableRowD = (TableRow) tableD.getChildAt(i);
            int rowCHeight = viewHeight(tableRowC);
            int rowDHeight = viewHeight(tableRowD);
            TableRow tableRow = rowCHeight < rowDHeight ? tableRowC : tableRowD;
            matchLayoutHeight(tableRow, rowCHeight >= rowDHeight ? rowCHeight : rowDHeight);
        }
    }

    /**
     * Changes only the cells' params.height. A one-cell row gets the target height minus its
     * vertical margins; in a row with several cells, every cell except the tallest gets it, and
     * the tallest keeps its measured size.
     */
    private void matchLayoutHeight(TableRow tableRow, int height) {
        int tableRowChildCount = tableRow.getChildCount();
        // if a TableRow has only 1 cell
        if(tableRow.getChildCount() == 1) {
            View view = tableRow.getChildAt(0);
            TableRow.LayoutParams params = (TableRow.LayoutParams) view.getLayoutParams();
            params.height = height - (params.bottomMargin + params.topMargin);
            return;
        }

        // if a TableRow has more than 1 cell
        for (int i = 0 ; i <tableRowChildCount; i++) {
            View view = tableRow.getChildAt(i);
            TableRow.LayoutParams params = (TableRow.LayoutParams) view.getLayoutParams();

            if (!isTheHighestLayout(tableRow, i)) {
                int rowHeight = height - (params.bottomMargin + params.topMargin);
                params.height = rowHeight;
            }
        }

    }

    /**
     * Returns true when layoutPosition is the first cell with the largest measured height. Ties go
     * to the earliest index, and a row whose cells all measure 0 matches no position.
     */
    private boolean isTheHighestLayout(TableRow tableRow, int layoutPosition) {
        int tableRowChildCount = tableRow.getChildCount();
        int heighestViewPosition = -1;
        int viewHeight = 0;

        for (int i = 0; i < tableRowChildCount; i++) {
            View view = tableRow.getChildAt(i);
            int height = viewHeight(view);

            if(viewHeight < height) {
                heighestViewPosition = i;
                viewHeight = height;
            }
        }

        return heighestViewPosition == layoutPosition;
    }

    /**
     * Measuring with UNSPECIFIED gives the view's natural size whatever its parent, so these
     * helpers work before the table is laid out on screen.
     */
    private int viewHeight(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }
    private int viewWidth(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    /**
     * Converts the pixel width to dp by dividing by density; 1080 px at density 2.75 gives 392.7,
     * which rounds to 393.
     */
    public static int getScreenWidthInDPs(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return Math.round(dm.widthPixels / dm.density);
    }

    /**
     * Sends its horizontal offset to its partner: B moves D, and any other tag moves B. The echo
     * ends because scrolling a view to the offset it already has does not change it.
     */
    class MyHorizontalScrollView extends HorizontalScrollView {

        public MyHorizontalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The tag must be set before the first scroll; the constructor does this through
            // setScrollViewAndHorizontalScrollViewTag.
            String tag = (String) this.getTag();
            if(tag.equalsIgnoreCase("horizontal scroll view b")) {
                horizontalScrollViewD.scrollTo(l, 0);
            } else {
                horizontalScrollViewB.scrollTo(l, 0);
            }
        }
    }

    /**
     * Same pairing for vertical scrolling: C moves D, and any other tag moves C.
     */
    class MyScrollView extends NestedScrollView{

        public MyScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            String tag = (String) this.getTag();
            if(tag.equalsIgnoreCase("scroll view c")) {
                scrollViewD.scrollTo(0, t);
            } else {
                scrollViewC.scrollTo(0, t);
            }
        }
    }

    /**
     * Runs the delete request off the main thread, then shows the server's reply as a toast and
     * starts ExpandTable for the same case.
     */
    private void delDocument(final String fullUrl) {

        class DelDocument extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();

                Intent gmdi = new Intent(context, ExpandTable.class );
                gmdi.putExtra("caseobject", docObject );
                context.startActivity( gmdi );
            }

            @Override
            protected String doInBackground(Void... v) {
                try {
                    // Waits two seconds on the background thread before building the request.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                RequestHandler requestHandler = new RequestHandler();

                HashMap<String, String> params = new HashMap<>();

                // Splits the stored path on slashes and uses segments 5, 7, 8 and 9 as client id,
                // user name, case number and file name, so the path needs at least ten segments in
                // that layout.
                String[] parts = fullUrl.split( "/" );
                String clientId = parts[5];
                String userName = parts[7];
                String caseNum = parts[8];
                String filename = parts[9];
                // build the delete request from the parts of the document URL
                params.put( "aclient", clientId );
                params.put( "aname", userName );
                params.put( "acase", caseNum );
                params.put( "aedit", "delete" );
                // docSlno is read when the task runs, so it holds the serial number of the row
                // last clicked.
                params.put( "aslno", docSlno );
                params.put( "apath", filename );

                // The response body returned here is what onPostExecute shows in the toast.
                return requestHandler.sendPostRequest( "https://casedesk.example/sendattach.php?", params );
            }
        }
        DelDocument getlst = new DelDocument();
        getlst.execute();

    }
}
