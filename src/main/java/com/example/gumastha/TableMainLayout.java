/*
 * Builds a frozen-pane table of cases from a JSON array. Table A is the fixed corner header, B is
 * the header row that scrolls sideways, C is the first column of case numbers that scrolls
 * vertically, and D is the body that scrolls both ways. The constructor first builds and measures
 * the headers and stores their widths in headerCellsWidth. It then creates C and D rows at those
 * widths, and finally makes each header pair and each C/D row pair the same height. Two
 * scroll-view subclasses copy each other's offsets (B with D horizontally, C with D vertically),
 * and tapping a D row opens ExpandTable with that row's case.
 */
package com.example.gumastha;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableMainLayout extends RelativeLayout {

    public final String TAG = "TableMainLayout.java";

    Context context;
    List<CaseObject> caseObjects;
    TableLayout tableA, tableB, tableC, tableD;
    /**
     * horizontalScrollViewD sits inside scrollViewD, so the body table scrolls on both axes while
     * B and C each scroll on one.
     */
    HorizontalScrollView horizontalScrollViewB, horizontalScrollViewD;
    ScrollView scrollViewC, scrollViewD;
    /**
     * headers[0] labels table A and the rest label B in order. caseStrings in tableRowForTableD
     * must follow headers[1..]. The trailing spaces widen the measured header cells, and those
     * widths set the body column widths.
     */
    String[] headers = {"Case#                :", "Description           ", "User Name      ",
            "Category       ", "Staus    ", "Court                 ",
            "Petitioner", "Respondent", "Lawyer          ",
            "Nxt Hearing"};
    /**
     * Index 0 holds the width of A's cell and indexes 1 and up hold B's cells. The array stays all
     * zero until getTableRowHeaderCellWidth runs, and body rows read it when they are built.
     */
    int[] headerCellsWidth = new int[headers.length];

    public TableMainLayout(Context context, JSONArray jsonArray) {
        super(context);

        caseObjects = caseObjects(jsonArray);

        this.context = context;
        initComponents();
        setComponentsId();
        setScrollViewAndHorizontalScrollViewTag();
        // Nesting must be set before addComponentToMainLayout places the outer views. tableD goes
        // inside horizontalScrollViewD, which goes inside scrollViewD.
        horizontalScrollViewB.addView(tableB);
        scrollViewC.addView(tableC);
        scrollViewD.addView(horizontalScrollViewD);
        horizontalScrollViewD.addView(tableD);
        addComponentToMainLayout();

        setBackgroundColor(getResources().getColor(R.color.background));

        // This order is required. Headers must exist before they are measured, widths must be
        // stored before C and D rows are sized from them, and body rows must exist before their
        // heights are matched.
        addTableRowToTableA();
        addTableRowToTableB();
        resizeHeaderHeight();
        getTableRowHeaderCellWidth();
        generateTableC_AndTable_D();
        resizeBodyTableRowHeight();
    }

    /**
     * Each element must contain every listed key with a compatible type. If a key is missing or
     * malformed, a JSONException is thrown, the stack trace is printed, and only that element is
     * skipped. An empty array yields an empty list and an empty body.
     */
    private List<CaseObject> caseObjects(JSONArray jsonArray){

        List<CaseObject> lst = new ArrayList<>();
        for(int i = 0;i<= jsonArray.length()-1;i++){
            try {
                JSONObject output = jsonArray.getJSONObject(i);
                lst.add(new CaseObject(
                        output.getString("clientid"),
                        output.getInt("slno"),
                        output.getString("username"),
                        output.getString("casenum"),
                        output.getString("cat"),
                        output.getString("subcat"),
                        output.getString("status"),
                        output.getString("descr"),
                        output.getString("regdate"),
                        output.getString("enddate"),
                        output.getString("feepaid"),
                        output.getString("paiddate"),
                        output.getInt("paidamt"),
                        output.getInt("fees"),
                        output.getInt("balance"),
                        output.getString("winloss"),
                        output.getString("court"),
                        output.getString("pet"),
                        output.getString("resp"),
                        output.getString("lawer"),
                        output.getString("reference"),
                        output.getString("survey"),
                        output.getString("complex"),
                        output.getString("workload"),
                        output.getString("comment"),
                        output.getString("fullname"),
                        output.getString("email"),
                        output.getString("phone"),
                        output.getString("lsthearing"),
                        output.getString("nxthearing"),
                        output.getString("order"),
                        output.getString("advice"),
                        output.getString("attend")
                        ));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    private void initComponents(){
        tableA = new TableLayout(context);
        tableB = new TableLayout(context);
        tableC = new TableLayout(context);
        tableD = new TableLayout(context);
        // The custom subclasses are used so that scrolling one view scrolls its partner.
        horizontalScrollViewB = new MyHorizontalScrollView(context);
        horizontalScrollViewD = new MyHorizontalScrollView(context);
        scrollViewC = new MyScrollView(context);
        scrollViewD = new MyScrollView(context);

        tableA.setBackgroundColor(getResources().getColor(R.color.tablescrollheader));
        horizontalScrollViewB.setBackgroundColor(Color.LTGRAY);

    }

    /**
     * RelativeLayout rules refer to siblings by id, so these ids must be set before
     * addComponentToMainLayout reads them. tableB, tableC, tableD and horizontalScrollViewD are
     * never the target of a rule.
     */
    private void setComponentsId(){
        tableA.setId(1);
        horizontalScrollViewB.setId(2);
        scrollViewC.setId(3);
        scrollViewD.setId(4);
    }

    /**
     * onScrollChanged casts these tags to String and compares them ignoring case, so every synced
     * scroll view needs a tag that matches these strings.
     */
    private void setScrollViewAndHorizontalScrollViewTag(){
        horizontalScrollViewB.setTag("horizontal scroll view b");
        horizontalScrollViewD.setTag("horizontal scroll view d");
        scrollViewC.setTag("scroll view c");
        scrollViewD.setTag("scroll view d");
    }

    /**
     * Places A at the top left, B to the right of A, C below A, and D to the right of C and below
     * B, so headers line up with the body.
     */
    private void addComponentToMainLayout(){
        LayoutParams componentB_Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        componentB_Params.addRule(RelativeLayout.RIGHT_OF, tableA.getId());

        LayoutParams componentC_Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        componentC_Params.addRule(RelativeLayout.BELOW, tableA.getId());

        LayoutParams componentD_Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        componentD_Params.addRule(RelativeLayout.RIGHT_OF, scrollViewC.getId());
        componentD_Params.addRule(RelativeLayout.BELOW, horizontalScrollViewB.getId());

        addView(tableA);
        addView(horizontalScrollViewB, componentB_Params);
        addView(scrollViewC, componentC_Params);
        addView(scrollViewD, componentD_Params);
    }

    private void addTableRowToTableA(){
        tableA.addView(componentATableRow());
    }

    private void addTableRowToTableB(){
        tableB.addView(componentBTableRow());
    }

    TableRow componentATableRow(){
        TableRow tableRow = new TableRow(context);
        TextView headerTextView = headerTextView(headers[0]);

        headerTextView.setBackgroundColor(getResources().getColor(R.color.tablefixheader));
        tableRow.addView(headerTextView);
        return tableRow;
    }

    /**
     * Adds headers.length - 1 cells, using headers[1] onward; with ten headers that is nine. All
     * cells share one params object, so a height later set on one cell's params applies to every B
     * cell.
     */
    TableRow componentBTableRow(){
        TableRow row = new TableRow(this.context);
        int rowWidth = headers.length;

        TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMargins(2,0,0,0);

        for (int i=0; i< rowWidth-1; i++){
            TextView textView = headerTextView(headers[i+1]);
            textView.setBackgroundColor(getResources().getColor(R.color.tablescrollheader));
            textView.setLayoutParams(params);
            row.addView(textView);
        }
        return row;
    }

    /**
     * Logs the stored widths, then appends one C row and one D row per case, keeping both tables
     * at the same row index for resizeBodyTableRowHeight.
     */
    private void generateTableC_AndTable_D(){
        for(int i=0;i<headerCellsWidth.length; i++){
            Log.v(TAG, headerCellsWidth[i]+"");
        }
        for (final CaseObject caseObject : caseObjects) {

            TableRow rowC = tableRowForTableC(caseObject);
            TableRow rowD = tableRowForTableD(caseObject);
            rowC.setBackgroundColor(Color.LTGRAY);
            rowD.setBackgroundColor(Color.LTGRAY);
            tableC.addView(rowC);
            tableD.addView(rowD);

            // Only the D row gets a click listener; the captured final caseObject is the one
            // passed to ExpandTable.
            rowD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ExpandTable.class);
                    intent.putExtra("caseobject",caseObject);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * The cell takes the corner header's measured width. Its 2-pixel top margin matches the D
     * cells' top margin, so the two columns stay vertically aligned.
     */
    TableRow tableRowForTableC(CaseObject ca){
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(headerCellsWidth[0], LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 2, 0, 0);
        TableRow tableRow = new TableRow(context);
        TextView textView = bodyTextView(ca.casenumber);
        textView.setBackgroundColor(getResources().getColor(R.color.tablefixrow));
        tableRow.setTag(ca.username);
        tableRow.addView(textView, layoutParams);
        return tableRow;
    }

    /**
     * The cell count is read from B's header row, and caseStrings must have at least that many
     * entries in header order. headerCellsWidth[i+1] sizes each cell to the header above it.
     */
    TableRow tableRowForTableD(CaseObject ca){
        TableRow row = new TableRow(this.context);
        TableRow tR = (TableRow) tableB.getChildAt(0);
        int rowWidth = tR.getChildCount();

        String[] caseStrings = {ca.descr, ca.username,
        ca.category, ca.status,
        ca.court.substring(ca.court.lastIndexOf("|")+1),
        ca.petitioner, ca.respondent, ca.lawyer, ca.nexthearing};

        row.setTag(ca.casenumber);
        for (int i=0; i< rowWidth; i++){
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(headerCellsWidth[i+1], LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(2, 2, 0,0);
            TextView tv = bodyTextView(caseStrings[i]);
            row.addView(tv,layoutParams);
        }
        return row;
    }

    /**
     * Same styling as headerTextView except for the background color.
     */
    TextView bodyTextView(String text){
        TextView tv = new TextView(context);
        tv.setBackgroundColor(getResources().getColor(R.color.tablescrollrow));
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(5, 5, 5, 5);
        return tv;
    }

    TextView headerTextView(String text){
        TextView tv = new TextView(context);
        tv.setBackgroundColor(getResources().getColor(R.color.tablefixrow));
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(5, 5, 5, 5);
        return tv;
    }

    /**
     * Measures both header rows unconstrained and stretches the shorter one to the taller height.
     * For example, if A is 40 and B is 60, A's row is set to 60. On a tie, B's row is chosen and
     * set to its own height.
     */
    void resizeHeaderHeight(){
        TableRow tableRow1 = (TableRow)tableA.getChildAt(0);
        TableRow tableRow2 = (TableRow)tableB.getChildAt(0);

        int rowAHeight = viewHeight(tableRow1);
        int rowBHeight = viewHeight(tableRow2);

        TableRow tableRow = rowAHeight < rowBHeight ? tableRow1 : tableRow2;

        int finalHeight =  rowAHeight > rowBHeight ? rowAHeight : rowBHeight;

        matchLayoutHeight(tableRow, finalHeight);
    }

    /**
     * Measures each header cell at its natural width, which is the text plus 5 pixels of padding
     * on each side. Cell 0 comes from A, and cell x from B's child x-1.
     */
    void getTableRowHeaderCellWidth(){
        int rowACellCount = ((TableRow)tableA.getChildAt(0)).getChildCount();
        int rowBCellCount = ((TableRow)tableB.getChildAt(0)).getChildCount();
        int bothRow = rowACellCount + rowBCellCount;
        for (int x =0; x < bothRow; x++){
            if (x == 0){
                TableRow row = (TableRow) tableA.getChildAt(0);
                View cell = row.getChildAt(x);
                int cellWidth = viewWidth(cell);
                headerCellsWidth[x] = cellWidth;

            } else {
                TableRow row = (TableRow) tableB.getChildAt(0);
                View cell = row.getChildAt(x-1);
                int cellWidth = viewWidth(cell);
                headerCellsWidth[x] = cellWidth;
            }
        }
    }

    /**
     * Pairs C and D rows by index and raises the shorter row of each pair to the taller height.
     */
    void resizeBodyTableRowHeight(){
        int tableC_RowCount = tableC.getChildCount();

        for(int x =0; x<tableC_RowCount; x++){
            TableRow tableRowC = (TableRow) tableC.getChildAt(x);
            TableRow tableRowD = (TableRow) tableD.getChildAt(x);
            int rowCHeight = viewHeight(tableRowC);
            int rowDHeight = viewHeight(tableRowD);
            TableRow tableRow = rowCHeight < rowDHeight ? tableRowC : tableRowD;
            int finalHeight = rowCHeight > rowDHeight ? rowCHeight : rowDHeight;

            matchLayoutHeight(tableRow, finalHeight);
        }
    }

    /**
     * Raises a row by setting one cell's height, less that cell's vertical margins; a TableRow is
     * as tall as its tallest cell. For example, a C cell with a 2-pixel top margin and a target of
     * 60 gets height 58.
     */
    private void matchLayoutHeight(TableRow tableRow, int height){
        int tableRowChildCount = tableRow.getChildCount();
        // Rows with a single cell, such as A's header and every C row, take this branch.
        if (tableRow.getChildCount() == 1){
            View view = tableRow.getChildAt(0);
            TableRow.LayoutParams params = (TableRow.LayoutParams) view.getLayoutParams();
            params.height = height - (params.bottomMargin + params.topMargin);
            return;
        }
        for(int x = 0; x< tableRowChildCount; x++){
            View view = tableRow.getChildAt(x);
            TableRow.LayoutParams params = (TableRow.LayoutParams) view.getLayoutParams();

            // Sets only the first cell that is not the tallest, then returns. If every measured
            // height is 0, isTheHighestLayout is false at index 0, so cell 0 is set.
            if (!isTheHighestLayout(tableRow, x)){
                params.height = height - (params.bottomMargin + params.topMargin);
                return;
            }
        }
    }

    /**
     * Returns true only for the index of the first cell with the greatest measured height; ties go
     * to the lower index. For example, heights 30, 50, 50 give index 1. If all heights are 0, the
     * index stays -1 and every position returns false.
     */
    private boolean isTheHighestLayout(TableRow tableRow, int layoutPosition){
        int tableRowChildCount = tableRow.getChildCount();
        int heightMeasure = 0;
        int viewPositionIndex = -1;

        for (int x = 0; x < tableRowChildCount; x++){
            View view = tableRow.getChildAt(x);
            int height = viewHeight(view);

            if (heightMeasure < height){
                heightMeasure = height;
                viewPositionIndex = x;
            }
        }
        return viewPositionIndex == layoutPosition;
    }

    /**
     * UNSPECIFIED has mode bits of zero, so passing it alone acts as a spec with no size limit.
     * The result is the view's natural size, independent of its parent.
     */
    private int viewHeight(View view){
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    private int viewWidth(View view){
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    class MyHorizontalScrollView extends HorizontalScrollView{
        public MyHorizontalScrollView(Context context) {
            super(context);
        }

        /**
         * Scrolling B moves D to the same x, and any other instance (D) moves B. scrollTo on an
         * unchanged position does not call onScrollChanged again, so the mirroring does not loop.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (((String)getTag()).equalsIgnoreCase("horizontal scroll view b")){
                horizontalScrollViewD.scrollTo(l, 0);
            } else {
                horizontalScrollViewB.scrollTo(l, 0);
            }
        }
    }

    class MyScrollView extends ScrollView{

        public MyScrollView(Context context) {
            super(context);
        }

        /**
         * Scrolling C moves D to the same y, and any other instance (D) moves C, keeping the
         * case-number column beside its row.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (((String)getTag()).equalsIgnoreCase("scroll view c")){
                scrollViewD.scrollTo(0, t);
            } else {
                scrollViewC.scrollTo(0, t);
            }
        }
    }
}
