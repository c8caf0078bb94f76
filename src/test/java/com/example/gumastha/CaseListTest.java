/*
 * Signs in as a lawyer or client of a seeded office through StandIn and opens drawer filters from
 * ProfileActivity with list(), which waits for the ListTable's newest TableMainLayout. cases()
 * then reads the case numbers in row order. Other tests click a row into ExpandTable, or open
 * CaseDetail straight from an Intent, and check section titles, row counts and which buttons are
 * enabled for each role and case status. StandIn.restart runs once for the whole class, not per
 * test, so anything a test adds stays visible to later tests; the search test removes the case it
 * posts in a finally block.
 */
package com.example.gumastha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Case lists by drawer filter, search, case details (ExpandTable) and CaseDetail, on the seed data. */
@RunWith(RobolectricTestRunner.class)
public class CaseListTest {

    /**
     * Office name picked at sign-in by most tests; only the client test also signs into a second
     * office.
     */
    static final String SHARMA = "Sharma & Associates";

    @BeforeClass
    public static void backend() {
        // Called once before all tests of the class, so the tests share whatever state the
        // previous ones leave behind.
        StandIn.restart();
    }

    @Test
    public void lawyerSeesAssignedCasesPerFilterAndTheFeeReminder() {
        // The lawyer account's filters, each compared as an ordered list, so a change in sort
        // order fails these assertions too.
        ProfileActivity home = StandIn.signIn(SHARMA, "arjun", "arjun123");
        ListTable l = list(home, R.id.ltseven);
        assertEquals("Gumastha(ltseven)", l.getTitle().toString());
        assertEquals(Arrays.asList("OS101-2024"), cases(l));
        // The cast throws ClassCastException unless the most recent dialog is an androidx
        // AlertDialog, so opening the seven-day list must raise the fee reminder for this account.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reminder's positive button does not start PayOut at once, so the test polls until an
        // activity start is recorded before handing it to StandIn.next.
        StandIn.waitFor(() -> shadowOf(l).peekNextStartedActivity() != null);
        StandIn.next(l, PayOut.class);

        // Each list() call reopens a fresh ListTable from the same ProfileActivity, so earlier
        // screens do not affect later filters.
        assertEquals(Arrays.asList("OS101-2024", "CC202-2024"), cases(list(home, R.id.ltfourteen)));
        assertEquals(Arrays.asList("OS101-2024", "CC202-2024"), cases(list(home, R.id.Opencases)));
        ListTable closed = list(home, R.id.Closedcases);
        // The title carries a filter key ("allclosed") that differs from the drawer item id
        // Closedcases.
        assertEquals("Gumastha(allclosed)", closed.getTitle().toString());
        assertEquals(Arrays.asList("BA505-2024"), cases(closed));
        // Only the lawyer reaches the unassigned filter; the client test checks that this drawer
        // item is hidden.
        assertEquals(Arrays.asList("OS404-2025"), cases(list(home, R.id.notassign)));
        assertEquals(Arrays.asList("OS101-2024"), cases(list(home, R.id.feenotpaid)));
    }

    @Test
    public void clientSeesOwnCasesPerFilterWithoutReminder() {
        ProfileActivity home = StandIn.signIn(SHARMA, "ravi", "ravi123");
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // A client's drawer hides both the unassigned-cases and payout items.
        assertFalse(nav.getMenu().findItem(R.id.notassign).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.payout).isVisible());
        assertEquals(Arrays.asList("OS101-2024"), cases(list(home, R.id.ltseven)));
        // instanceof is false for null too, so this holds both when no dialog was shown and when
        // the latest one is of another type.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(Arrays.asList("OS101-2024", "CC202-2024"), cases(list(home, R.id.ltfourteen)));
        ListTable open = list(home, R.id.Opencases);
        assertEquals("Gumastha(allopen)", open.getTitle().toString());
        assertEquals(Arrays.asList("OS101-2024", "CC202-2024"), cases(open));
        // The client's closed list holds a different case from the lawyer's, so closed cases are
        // filtered per user and not shared across the office.
        assertEquals(Arrays.asList("MC303-2023"), cases(list(home, R.id.Closedcases)));
        assertEquals(Arrays.asList("OS101-2024"), cases(list(home, R.id.feenotpaid)));

        // the other office, chosen in LoginActivity's office list
        home = StandIn.signIn("Rao Legal Chambers", "suresh", "suresh123");
        // After signing into the other office only its own open case appears, none of the first
        // office's.
        assertEquals(Arrays.asList("OS707-2024"), cases(list(home, R.id.Opencases)));
    }

    @Test
    public void searchNarrowsTheListToOneUsersRows() throws Exception {
        // Adds a third open case for the lawyer under a different client name, so a search can
        // tell the two clients' rows apart.
        String added = post("sendins.php", "iclient", "1", "iname", "meena", "ilawyer", "arjun", "icat", "Civil",
                "isubcat", "Recovery Suit", "idesc", "Search probe", "ifees", "0");
        // The case number is taken as the second space-separated word of the reply; a reply
        // without a space would throw ArrayIndexOutOfBoundsException here.
        String num = added.split(" ")[1];
        try {
            ListTable l = list(StandIn.signIn(SHARMA, "arjun", "arjun123"), R.id.Opencases);
            // The new case lists after the two seeded ones.
            assertEquals(Arrays.asList("OS101-2024", "CC202-2024", num), cases(l));
            // The search view appears only after the screen builds its menu, so the test waits for
            // the field to be set.
            StandIn.waitFor(() -> l.searchView != null);
            l.searchView.setQuery("mee", false);
            assertEquals(Collections.singletonList(num), cases(l));
            // Rows in the fixed column C are tagged with the row's user name, whereas the rows of
            // tableD carry case numbers (see details()).
            assertEquals("meena", table(l).tableC.getChildAt(0).getTag());
            // "av" matches the seeded client's rows but not the new case's client, so exactly the
            // two seeded cases return.
            l.searchView.setQuery("av", false);
            assertEquals(Arrays.asList("OS101-2024", "CC202-2024"), cases(l));
            l.searchView.setQuery("", false);
            assertEquals(Arrays.asList("OS101-2024", "CC202-2024", num), cases(l));
            // After three queries the stub still holds a single child.
            assertEquals(1, ((ViewGroup) l.findViewById(R.id.view_stub)).getChildCount()); // each search replaces the table
        } finally {
            // rec_id is the number after the last '-' in the case number, parsed and reprinted, so
            // a suffix "-007" is sent as "7"; a non-numeric suffix would throw
            // NumberFormatException and leave the case behind.
            post("admin/mobdelete.php", "rec_field", "slno", "rec_id", String.valueOf(Integer.parseInt(num.substring(num.lastIndexOf('-') + 1))),
                    "clientid", "1");
        }
    }

    @Test
    public void clientOpensCaseDetailsWithPayButtonAndNoAdds() {
        // Child 0 of tableLayout is the case header and children 1 to 8 are the sections, in the
        // order sections() reports them.
        ExpandTable e = details(list(StandIn.signIn(SHARMA, "ravi", "ravi123"), R.id.Opencases), "OS101-2024");
        assertEquals("OS101-2024", e.getTitle().toString());
        View header = e.tableLayout.getChildAt(0);
        List<String> h = texts(header);
        assertTrue(h.toString(), h.containsAll(Arrays.asList("Case Details", "ravi", "arjun", "Ravi Kumar", "Mohan Das", "3000",
                "KABUBLR01|City Civil Court", "Boundary dispute over the Jayanagar plot")));
        // For a client the header's more button is enabled and its add button disabled; the lawyer
        // test expects the reverse.
        assertTrue(header.findViewById(R.id.lbl_more).isEnabled());
        assertFalse(header.findViewById(R.id.lbl_add).isEnabled());
        // A title gets a "(n)" suffix for its row count; the client sees two documents where the
        // lawyer sees three.
        assertEquals(Arrays.asList("Hearing Details(2)", "Document Details(2)", "Email Details(1)", "Fee Details(2)",
                "Fee Paid Details(1)", "Notes Details(1)", "Phone Call Details(1)", "SMS sent Details(1)"), sections(e));
        List<String> docs = texts(e.tableLayout.getChildAt(2));
        // The client's document section omits the memo that the lawyer's view and CaseDetail both
        // list.
        assertTrue(docs.contains("Plaint copy") && docs.contains("Site photograph") && !docs.contains("Internal strategy memo"));
        assertTrue(texts(e.tableLayout.getChildAt(4)).contains("Court fee on plaint"));
        // No section lets a client add records.
        for (int k = 1; k <= 8; k++) assertFalse(e.tableLayout.getChildAt(k).findViewById(R.id.lbl_add).isEnabled());

        View hearing = e.tableLayout.getChildAt(1);
        View body = hearing.findViewById(R.id.secondLayout);
        // A section body starts collapsed, and each click on more flips it between GONE and
        // VISIBLE.
        assertEquals(View.GONE, body.getVisibility());
        hearing.findViewById(R.id.lbl_more).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        hearing.findViewById(R.id.lbl_more).performClick();
        assertEquals(View.GONE, body.getVisibility());
    }

    @Test
    public void lawyerCaseDetailsFollowRoleAndStatus() {
        ProfileActivity home = StandIn.signIn(SHARMA, "arjun", "arjun123");
        // The same case opened by the lawyer shows hidden records in the counts: three documents
        // and two notes.
        ExpandTable e = details(list(home, R.id.Opencases), "OS101-2024");
        View header = e.tableLayout.getChildAt(0);
        assertFalse(header.findViewById(R.id.lbl_more).isEnabled());
        assertTrue(header.findViewById(R.id.lbl_add).isEnabled());
        assertEquals("Document Details(3)", sections(e).get(1));
        assertEquals("Notes Details(2)", sections(e).get(5));
        for (int k = 1; k <= 8; k++) assertTrue(e.tableLayout.getChildAt(k).findViewById(R.id.lbl_add).isEnabled());

        // For a closed case every add button is disabled even for the lawyer, and sections with no
        // rows show no count.
        e = details(list(home, R.id.Closedcases), "BA505-2024");
        assertEquals(Arrays.asList("Hearing Details(1)", "Document Details", "Email Details", "Fee Details(1)",
                "Fee Paid Details(1)", "Notes Details", "Phone Call Details", "SMS sent Details"), sections(e));
        for (int k = 1; k <= 8; k++) assertFalse(e.tableLayout.getChildAt(k).findViewById(R.id.lbl_add).isEnabled());
    }

    @Test
    public void caseDetailScreenShowsTheSectionRows() {
        ListTable l = list(StandIn.signIn(SHARMA, "arjun", "arjun123"), R.id.Opencases);
        // CaseDetail is opened directly with the first listed case object while casenum selects
        // which case's rows load; the next test sends an unknown number through the same extras.
        Intent intent = new Intent(l, CaseDetail.class)
                .putExtra("caseobject", table(l).caseObjects.get(0)).putExtra("username", "ravi").putExtra("casenum", "OS101-2024");
        CaseDetail c = StandIn.open(CaseDetail.class, intent);
        assertEquals("OS101-2024", c.getTitle().toString());
        TableLayout part = c.findViewById(R.id.scrollable_part);
        // Rows arrive after a background load, so the test waits for the first child.
        StandIn.waitFor(() -> part.getChildCount() > 0);
        List<String> t = texts(part);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Hearing Details", "Adjourned for evidence", "Document Details",
                "Internal strategy memo", "Fee Details", "Court fee on plaint", "Fee Paid Details", "Cash receipt 101",
                "Notes Details", "Phone Call Details", "Told client about evidence stage", "SMS sent Details", "Next hearing in 7 days",
                "Email Details", "Evidence stage begins soon")));
        // Child 0 is a section's title row and child 1 its column row; a click on the title hides
        // the column row.
        View title = part.getChildAt(0), columns = part.getChildAt(1);
        assertEquals(View.VISIBLE, columns.getVisibility());
        title.performClick();
        assertEquals(View.GONE, columns.getVisibility());
    }

    @Test
    public void unknownCaseAndEmptySectionShowNoRows() throws Exception {
        ListTable l = list(StandIn.signIn(SHARMA, "arjun", "arjun123"), R.id.Opencases);
        CaseDetail c = StandIn.open(CaseDetail.class, new Intent(l, CaseDetail.class)
                .putExtra("caseobject", table(l).caseObjects.get(0)).putExtra("username", "ravi").putExtra("casenum", "XX999-2024"));
        // An unknown case number yields this toast, and the progress dialog must be closed
        // afterwards.
        StandIn.waitFor(() -> "Case Details Retrieve failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.mProgressBar.isShowing());
        // An empty JSONArray builds a ListChildTable with no child views.
        assertEquals(0, new ListChildTable(l, new JSONArray(), "Notes Details", table(l).caseObjects.get(0)).getChildCount());
    }

    // ---------- helpers ----------

    /** Opens the case list of a drawer item and waits for its table. */
    static ListTable list(AppBaseActivity from, int item) {
        // Calls onMenuItemClick with the drawer's MenuItem directly instead of opening the drawer
        // and tapping it.
        NavigationView nav = from.findViewById(R.id.navigation_view);
        from.onMenuItemClick(nav.getMenu().findItem(item));
        ListTable l = StandIn.next(from, ListTable.class);
        // The table is added to view_stub only after the list data arrives; table() returns null
        // until then, which is what this wait relies on.
        StandIn.waitFor(() -> table(l) != null);
        return l;
    }

    /** Clicks the row of a case and waits for ExpandTable. */
    static ExpandTable details(ListTable l, String casenum) {
        // Clicks each row of tableD whose tag equals the case number; if none matches, nothing is
        // clicked and expanded() gets no ExpandTable.
        TableLayout d = table(l).tableD;
        for (int i = 0; i < d.getChildCount(); i++) {
            if (casenum.equals(d.getChildAt(i).getTag())) d.getChildAt(i).performClick();
        }
        return expanded(l);
    }

    /** Opens the ExpandTable that a screen started and waits for its header and sections. */
    static ExpandTable expanded(Activity from) {
        ExpandTable e = StandIn.next(from, ExpandTable.class);
        // Nine children are the header plus the eight sections, so the wait ends only when every
        // section has been built.
        StandIn.waitFor(() -> e.tableLayout != null && e.tableLayout.getChildCount() == 9);
        // Without this, later peekNextStartedActivity checks would see ExpandTable's own start
        // instead of the test's clicks.
        shadowOf(e).clearNextStartedActivities(); // its storage permission request
        return e;
    }

    static TableMainLayout table(Activity a) {
        ViewGroup stub = a.findViewById(R.id.view_stub);
        // Scans from the last child back, so after repeated searches the newest TableMainLayout
        // wins.
        for (int i = stub.getChildCount() - 1; i >= 0; i--) {
            if (stub.getChildAt(i) instanceof TableMainLayout) return (TableMainLayout) stub.getChildAt(i);
        }
        return null;
    }

    /** The case numbers in the table's fixed column C. */
    static List<String> cases(Activity a) {
        List<String> l = new ArrayList<>();
        TableLayout c = table(a).tableC;
        for (int i = 0; i < c.getChildCount(); i++) {
            // Reads the first TextView of each TableRow; any other layout in column C throws
            // ClassCastException.
            l.add(((TextView) ((TableRow) c.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return l;
    }

    static List<String> sections(ExpandTable e) {
        List<String> l = new ArrayList<>();
        for (int k = 1; k < e.tableLayout.getChildCount(); k++) {
            // Only the lbl_name text of each section row after the header, e.g. "Hearing
            // Details(2)".
            l.add(((TextView) e.tableLayout.getChildAt(k).findViewById(R.id.lbl_name)).getText().toString());
        }
        return l;
    }

    static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        // Depth-first in child order, so texts come out in the order the views are laid out in the
        // tree.
        if (v instanceof TextView) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return l;
    }

    /** A form POST to the stand-in, as the app sends it; returns the answer. */
    static String post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        // kv holds key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException; values
        // are URL-encoded, turning "Recovery Suit" into "Recovery+Suit".
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://lawdesk.example/" + path).openConnection();
        // Writing to the output stream makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(b.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a failing server call fails the
        // test instead of returning text.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
