/*
 * Drives the fee screens of a case through Robolectric against a backend that StandIn restarts
 * once for the class. Each test signs in, opens a case's ExpandTable through the drawer list, and
 * taps a section's add button or one of its lines to reach AddFees or PayFees. It then fills or
 * checks the form and submits, and reads the reloaded ExpandTable back as pipe-joined cell strings
 * and header numbers. Tests compare counts and totals with values read just before acting, so
 * earlier tests' records don't upset them. The static helpers are shared with PaymentTest.
 */
package com.example.gumastha;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Fee lines (AddFees) and recording a fee payment (PayFees), from sign-in through ExpandTable. */
@RunWith(RobolectricTestRunner.class)
public class FeeTest {

    /**
     * Child indexes in the case's TableLayout: row 4 holds the fee lines and row 5 the payments,
     * while row 0 is the header read by header().
     */
    static final int FEES = 4, PAID = 5;

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class, so records added by one test stay visible to the tests
        // that run after it.
        StandIn.restart();
    }

    @Test
    public void lawyerAddsFeeLine() {
        ExpandTable e = openCase("arjun", "arjun123", R.id.Opencases, "OS101-2024");
        // Counts and totals are captured first so later checks are relative; Fees and Balance
        // should both rise by the new line's actual amount.
        int lines = lines(e, FEES).size(), fees = num(header(e, "Fees:")), balance = num(header(e, "Balance:"));
        AddFees f = go(addButton(e, FEES)::performClick, AddFees.class);
        assertEquals("Add Fees(OS101-2024)", f.getTitle().toString());
        Spinner cat = f.findViewById(R.id.evFeeCategory);
        StandIn.waitFor(() -> cat.getCount() > 0);
        assertEquals(5, cat.getCount());
        assertEquals("Professional Fee", cat.getSelectedItem());
        assertEquals(View.INVISIBLE, f.findViewById(R.id.bdelFees).getVisibility());
        type(f, R.id.evFeeDescr, "Affidavit typing");
        // The picker month is zero-based, so month 2 shows as March: 2024, 2, 5 gives
        // "2024-03-05".
        assertEquals("2024-03-05", pick(f, R.id.evFeeIncurredOn, 2024, 2, 5));
        type(f, R.id.evFeeIncurredBy, "arjun");
        type(f, R.id.evFees, "1200");
        // The actual amount is recomputed whenever fees or waive-off changes: 1200 alone gives
        // 1200, minus 200 gives 1000, and raising fees to 1500 gives 1500 - 200 = 1300.
        assertEquals("1200", text(f, R.id.evFeeActual));
        type(f, R.id.evFeeWaiveoff, "200");
        assertEquals("1000", text(f, R.id.evFeeActual));
        type(f, R.id.evFees, "1500");
        assertEquals("1300", text(f, R.id.evFeeActual));

        ExpandTable back = loaded(go(() -> f.findViewById(R.id.bAddFees).performClick(), ExpandTable.class));
        assertTrue(ShadowToast.showedToast("Fee added successfully"));
        assertEquals("Fee Details(" + (lines + 1) + ")", title(back, FEES));
        TableRow line = line(back, FEES, "Affidavit typing");
        // Nine cells: category, description, date, incurred by, fees 1500, waive-off 200, actual
        // 1300, an empty cell, then 0.
        assertEquals("Professional Fee|Affidavit typing|2024-03-05|arjun|1500|200|1300||0", cells(line));
        assertEquals(fees + 1300, num(header(back, "Fees:")));
        assertEquals(balance + 1300, num(header(back, "Balance:")));
    }

    @Test
    public void lawyerEditsAndDeletesUnpaidLine() throws Exception {
        // Creates the line through the backend directly rather than through the form, so this test
        // has its own line to edit and delete: 800 fees, 0 waive-off, 800 actual.
        post("http://lawdesk.example/sendfees.php", "FEclient=1&FEname=ravi&FEcase=CC202-2024&FEcat=Travel&FEdesc=Trip+to+Mysuru"
                + "&FEincurredon=2024-05-01&FEincurredby=arjun&FEfees=800&FEwaiveoff=0&FEactual=800&FEedit=add&FEslno=0");
        ExpandTable e = openCase("arjun", "arjun123", R.id.Opencases, "CC202-2024");
        int balance = num(header(e, "Balance:")), lines = lines(e, FEES).size();

        AddFees f = go(() -> line(e, FEES, "Trip to Mysuru").performClick(), AddFees.class);
        assertEquals("Change Fees(CC202-2024)", f.getTitle().toString());
        assertEquals("Update", text(f, R.id.bAddFees));
        assertEquals(View.VISIBLE, f.findViewById(R.id.bdelFees).getVisibility());
        assertEquals("2024-05-01", text(f, R.id.evFeeIncurredOn));
        Spinner cat = f.findViewById(R.id.evFeeCategory);
        StandIn.waitFor(() -> cat.getCount() > 0);
        assertEquals("Travel", cat.getSelectedItem());
        // Clearing waive-off blocks the delete button as well as update; the field error is
        // checked before any request is made.
        type(f, R.id.evFeeWaiveoff, "");
        refused(f, R.id.bdelFees, R.id.evFeeWaiveoff, "Please enter waive off amout"); // a refused delete, then an update
        type(f, R.id.evFeeWaiveoff, "300");
        // 800 fees minus 300 waive-off leaves 500 actual, so the balance drops by the 300 now
        // waived.
        assertEquals("500", text(f, R.id.evFeeActual));
        ExpandTable edited = loaded(go(() -> f.findViewById(R.id.bAddFees).performClick(), ExpandTable.class));
        assertTrue(ShadowToast.showedToast("Fee updated successfully"));
        assertEquals("Travel|Trip to Mysuru|2024-05-01|arjun|800|300|500||0", cells(line(edited, FEES, "Trip to Mysuru")));
        // The balance is compared with its value before the edit: 800 actual became 500, a fall of
        // 300.
        assertEquals(balance - 300, num(header(edited, "Balance:")));

        AddFees g = go(() -> line(edited, FEES, "Trip to Mysuru").performClick(), AddFees.class);
        Spinner cat2 = g.findViewById(R.id.evFeeCategory);
        // Waits for the category spinner to fill before deleting, as the earlier opening of this
        // form did before acting.
        StandIn.waitFor(() -> cat2.getCount() > 0);
        ExpandTable deleted = loaded(go(() -> g.findViewById(R.id.bdelFees).performClick(), ExpandTable.class));
        assertTrue(ShadowToast.showedToast("Fee deleted successfully"));
        assertEquals(lines - 1, lines(deleted, FEES).size());
        assertTrue(lines(deleted, FEES).stream().noneMatch(r -> cells(r).contains("Trip to Mysuru")));
        // Deleting removes the remaining 500 on top of the 300 already waived, 800 below the
        // starting balance in all.
        assertEquals(balance - 800, num(header(deleted, "Balance:")));
    }

    @Test
    public void paidLineClientAndClosedCaseOpenForViewOnly() throws Exception {
        ExpandTable e = openCase("arjun", "arjun123", R.id.Opencases, "OS101-2024");
        // The seeded line opened from an open case by the lawyer still opens read-only, unlike the
        // line edited in the test above.
        assertViewOnly(go(() -> line(e, FEES, "Drafting and filing").performClick(), AddFees.class), "OS101-2024", "Drafting and filing");

        // Seeds an unpaid line on a closed case, so the view-only result there comes from the case
        // being closed rather than from payment.
        post("http://lawdesk.example/sendfees.php", "FEclient=1&FEname=meena&FEcase=BA505-2024&FEcat=Travel&FEdesc=Unpaid+trip"
                + "&FEincurredon=2024-05-01&FEincurredby=arjun&FEfees=400&FEwaiveoff=0&FEactual=400&FEedit=add&FEslno=0");
        ExpandTable closed = openCase("arjun", "arjun123", R.id.Closedcases, "BA505-2024");
        assertFalse(addButton(closed, FEES).isEnabled());
        assertViewOnly(go(() -> line(closed, FEES, "Unpaid trip").performClick(), AddFees.class), "BA505-2024", "Unpaid trip");

        // Signing in as the client on the same open case gives a disabled add button and read-only
        // lines.
        ExpandTable client = openCase("ravi", "ravi123", R.id.Opencases, "OS101-2024");
        assertFalse(addButton(client, FEES).isEnabled());
        assertViewOnly(go(() -> line(client, FEES, "Court fee on plaint").performClick(), AddFees.class), "OS101-2024", "Court fee on plaint");
    }

    @Test
    public void emptyFeeFieldsAreRefused() {
        ExpandTable e = openCase("arjun", "arjun123", R.id.Opencases, "OS101-2024");
        AddFees f = go(addButton(e, FEES)::performClick, AddFees.class);
        f.findViewById(R.id.bAddFees).performClick();
        // Submitting before the categories arrive only shows a toast; no field is checked yet.
        assertEquals("Please wait for the fee types to load", ShadowToast.getTextOfLatestToast());
        Spinner cat = f.findViewById(R.id.evFeeCategory);
        StandIn.waitFor(() -> cat.getCount() > 0);
        // The chain shows the order of checks: description, incurred date, incurred by, fees, then
        // waive-off; each field is filled before the next refusal is checked.
        refused(f, R.id.bAddFees, R.id.evFeeDescr, "Please enter description of fees");
        type(f, R.id.evFeeDescr, "Copies");
        refused(f, R.id.bAddFees, R.id.evFeeIncurredOn, "Please enter fee incurred date");
        pick(f, R.id.evFeeIncurredOn, 2024, 0, 10);
        refused(f, R.id.bAddFees, R.id.evFeeIncurredBy, "Please enter fee incurred By");
        type(f, R.id.evFeeIncurredBy, "arjun");
        type(f, R.id.evFees, "");
        refused(f, R.id.bAddFees, R.id.evFees, "Please enter fees");
        type(f, R.id.evFees, "100");
        type(f, R.id.evFeeWaiveoff, "");
        refused(f, R.id.bAddFees, R.id.evFeeWaiveoff, "Please enter waive off amout");
    }

    @Test
    public void lawyerRecordsFeePayment() {
        ExpandTable e = openCase("arjun", "arjun123", R.id.Opencases, "OS101-2024");
        int payments = lines(e, PAID).size(), paid = num(header(e, "Paid Amt:")), balance = num(header(e, "Balance:"));
        PayFees p = go(addButton(e, PAID)::performClick, PayFees.class);
        // The payment form opens with the case's current balance filled in.
        assertEquals(String.valueOf(balance), text(p, R.id.evFeeBalance));
        type(p, R.id.evPaidAmt, "500");
        String date = pick(p, R.id.evPaidDate, 2025, 0, 15);
        type(p, R.id.evPaidBy, "ravi");
        type(p, R.id.evReference, "Cheque 5512");
        type(p, R.id.evCollectedBy, "arjun");
        ExpandTable back = loaded(go(() -> p.findViewById(R.id.bPayFees).performClick(), ExpandTable.class));
        assertTrue(ShadowToast.showedToast("Payment recorded"));
        assertEquals("Fee Paid Details(" + (payments + 1) + ")", title(back, PAID));
        // A payment line has five cells: date, amount, paid by, reference and collected by; it is
        // found by its reference.
        assertEquals(date + "|500|ravi|Cheque 5512|arjun", cells(line(back, PAID, "Cheque 5512")));
        assertEquals(paid + 500, num(header(back, "Paid Amt:")));
        // Paid Amt rises by 500 and Balance falls by 500.
        assertEquals(balance - 500, num(header(back, "Balance:")));
    }

    @Test
    public void emptyPaymentAmountOrDateRefused() {
        ExpandTable e = openCase("arjun", "arjun123", R.id.Opencases, "OS101-2024");
        PayFees p = go(addButton(e, PAID)::performClick, PayFees.class);
        // The amount is checked before the date, so the date error appears only once an amount is
        // typed.
        refused(p, R.id.bPayFees, R.id.evPaidAmt, "Please enter paid amount");
        type(p, R.id.evPaidAmt, "100");
        refused(p, R.id.bPayFees, R.id.evPaidDate, "Please enter paid date");
    }

    // ---------- helpers (PaymentTest uses them too) ----------

    /** Signs in, opens the drawer list and taps the case's row: the ExpandTable it opens, loaded. */
    static ExpandTable openCase(String user, String password, int drawerItem, String casenum) {
        // Opens the drawer list screen chosen by drawerItem, such as open or closed cases.
        ProfileActivity home = signIn(user, password);
        ListTable list = go(() -> home.onMenuItemClick(drawer(home).findItem(drawerItem)), ListTable.class);
        List<TableRow> row = new ArrayList<>();
        // Case rows carry the case number as their tag; addAll returns true only once a matching
        // row has been added, which ends the wait.
        StandIn.waitFor(() -> row.addAll(views(list.getWindow().getDecorView(), TableRow.class, r -> casenum.equals(r.getTag()))));
        return loaded(go(row.get(0)::performClick, ExpandTable.class));
    }

    /** Signs in to the first office. */
    static ProfileActivity signIn(String user, String password) {
        // The office name is passed on unchanged to StandIn.signIn.
        return StandIn.signIn("Sharma & Associates", user, password);
    }

    static android.view.Menu drawer(Activity a) {
        // The drawer's items are reached through the NavigationView's menu.
        return ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu();
    }

    /** Runs the action and opens the screen of that type that it started. */
    static <T extends Activity> T go(Runnable action, Class<T> type) {
        // Drains activities started by earlier steps so a leftover intent cannot satisfy the wait
        // below.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        action.run();
        StandIn.waitFor(() -> {
            android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // Peeks without consuming, so the matching intent is still queued for StandIn.open to
            // take.
            return i != null && i.getComponent().getClassName().equals(type.getName());
        });
        return StandIn.open(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static ExpandTable loaded(ExpandTable e) {
        // The table counts as loaded once all nine section rows exist; sections 4 and 5 are read
        // by index, so the count must be complete before use.
        StandIn.waitFor(() -> e.findViewById(R.id.table) != null && ((TableLayout) e.findViewById(R.id.table)).getChildCount() == 9);
        return e;
    }

    static TableRow section(ExpandTable e, int k) {
        return (TableRow) ((TableLayout) e.findViewById(R.id.table)).getChildAt(k);
    }

    static View addButton(ExpandTable e, int k) {
        // The add button is disabled for closed cases and for a client's sign-in.
        return section(e, k).findViewById(R.id.lbl_add);
    }

    static String title(ExpandTable e, int k) {
        // The section title carries the line count, for example "Fee Details(3)".
        return ((TextView) section(e, k).findViewById(R.id.lbl_name)).getText().toString();
    }

    static List<TableRow> lines(ExpandTable e, int k) {
        // Only rows with click listeners count, which leaves out the title and column-heading rows
        // of the section.
        return views(section(e, k), TableRow.class, View::hasOnClickListeners);
    }

    static TableRow line(ExpandTable e, int k, String cell) {
        // Wrapping both sides in pipes matches whole cells only, so "Copies" will not match a cell
        // "Copies x2"; get() throws if no line matches.
        return lines(e, k).stream().filter(r -> ("|" + cells(r) + "|").contains("|" + cell + "|")).findFirst().get();
    }

    static String cells(TableRow r) {
        StringBuilder b = new StringBuilder();
        // Every child is cast to TextView; an empty cell still adds its separator, giving "||" in
        // the joined string.
        for (int i = 0; i < r.getChildCount(); i++) b.append(i == 0 ? "" : "|").append(((TextView) r.getChildAt(i)).getText());
        return b.toString();
    }

    /** The value shown right of a label in the case header ("Balance:", "Fees:", "Paid Amt:"). */
    static String header(ExpandTable e, String label) {
        // Searches only section 0, and takes the value from the sibling directly after the label
        // in the same parent.
        TextView l = views(section(e, 0), TextView.class, t -> label.contentEquals(t.getText())).get(0);
        ViewGroup row = (ViewGroup) l.getParent();
        return ((TextView) row.getChildAt(row.indexOfChild(l) + 1)).getText().toString();
    }

    static <V extends View> List<V> views(View root, Class<V> type, Predicate<V> p) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root) && p.test(type.cast(root))) out.add(type.cast(root));
        // Depth-first, with a parent listed before its children, so results follow the on-screen
        // order.
        if (root instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) out.addAll(views(g.getChildAt(i), type, p));
        return out;
    }

    static int num(String s) {
        // Trims first, so surrounding spaces are fine; any non-integer text throws
        // NumberFormatException.
        return Integer.parseInt(s.trim());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Taps a date field and picks the date in its picker; returns what the field then shows. */
    static String pick(AppCompatActivity a, int id, int year, int month, int day) {
        a.findViewById(id).performClick();
        // Idling the main looper lets the click show the picker fragment before it is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("date picker");
        DatePickerDialog d = (DatePickerDialog) f.getDialog();
        d.updateDate(year, month, day);
        // Confirming with the positive button runs the field's date handler, and the second idle
        // lets it write the text before it is read.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text(a, id);
    }

    /** Taps the submit button: the field shows its error and nothing is sent (no screen started, button still enabled). */
    static void refused(Activity a, int button, int field, String error) {
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing error into "null", so the comparison fails clearly
        // instead of throwing.
        assertEquals(error, String.valueOf(((EditText) a.findViewById(field)).getError()));
        assertTrue(a.findViewById(button).isEnabled());
        // No queued activity confirms that the form started no screen after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ((EditText) a.findViewById(field)).setError(null);
    }

    static void assertViewOnly(AddFees f, String casenum, String descr) {
        // View-only forms show the case number in a "View Fees" title.
        assertEquals("View Fees(" + casenum + ")", f.getTitle().toString());
        assertEquals(descr, text(f, R.id.evFeeDescr));
        assertEquals(View.INVISIBLE, f.findViewById(R.id.bAddFees).getVisibility());
        assertEquals(View.INVISIBLE, f.findViewById(R.id.bdelFees).getVisibility());
        // Both buttons are hidden and the description and fees fields are disabled, which together
        // mark the form as read-only.
        assertFalse(f.findViewById(R.id.evFeeDescr).isEnabled() || f.findViewById(R.id.evFees).isEnabled());
    }

    /** A form POST from test code straight to the stand-in (setting up a record, or the payment service's answer). */
    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(UTF_8));
        // Reading the input stream sends the request and returns the response body decoded as
        // UTF-8.
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }
}
