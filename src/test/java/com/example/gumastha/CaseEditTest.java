/*
 * Robolectric tests of a lawyer editing cases: adding one from the list's options menu, updating
 * one with the location cascade, waive-off and closing rules, deleting only after confirmation, a
 * refused update and behaviour while the backend is stopped. Screens are reached through
 * CaseListTest helpers, form fields are set directly through the activities' fields, and each
 * result is checked on screen and again through stored, which asks the backend for the case as it
 * now holds it. Tests that change a case create it first with newCase, so they do not disturb the
 * seeded cases others rely on. StandIn is restarted once before the class, and the backend-down
 * test stops it and restarts it in finally.
 */
package com.example.gumastha;

import static com.example.gumastha.CaseListTest.SHARMA;
import static com.example.gumastha.CaseListTest.cases;
import static com.example.gumastha.CaseListTest.details;
import static com.example.gumastha.CaseListTest.expanded;
import static com.example.gumastha.CaseListTest.list;
import static com.example.gumastha.CaseListTest.post;
import static com.example.gumastha.CaseListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Add, update and delete a case as a lawyer; each test writes only its own case. */
@RunWith(RobolectricTestRunner.class)
public class CaseEditTest {

    /**
     * Option-item ids clicked through shadowOf(...).clickMenuItem after the menu is rebuilt.
     */
    private static final int MENU_ADD = 6;
    private static final int MENU_REVERT = 7;

    @BeforeClass
    public static void backend() {
        // Runs once before the first test; later tests expect the seeded cases, users and courts.
        StandIn.restart();
    }

    @Test
    public void lawyerAddsCaseFromOptionsMenu() throws Exception {
        ListTable l = list(StandIn.signIn(SHARMA, "arjun", "arjun123"), R.id.Opencases);
        // Rebuilds the options menu before its item is clicked.
        l.invalidateOptionsMenu();
        shadowOf(l).clickMenuItem(MENU_ADD);
        AddCase a = StandIn.next(l, AddCase.class);
        // All three spinners fill asynchronously; the test cannot select until their adapters
        // exist.
        StandIn.waitFor(() -> a.caseUser.getAdapter() != null && a.caseLawyer.getAdapter() != null && a.caseSubcat.getAdapter() != null);
        assertEquals(Arrays.asList("ravi", "meena"), items(a.caseUser));
        assertEquals(Arrays.asList("arjun", "kavya"), items(a.caseLawyer));
        assertEquals(Arrays.asList("Civil", "Criminal", "Family", "Corporate"), items(a.caseCategory));
        select(a.caseUser, "meena");
        select(a.caseCategory, "Family");
        // Choosing a category reloads the subcategories from the backend, so the test waits for
        // the new entry.
        StandIn.waitFor(() -> items(a.caseSubcat).contains("Custody"));
        select(a.caseSubcat, "Custody");
        // Picking the subcategory fills its fee, 3500, into the fees field.
        assertEquals("3500", a.caseFees.getText().toString());

        // Each click stops at the first missing field in order: fee description, first payment
        // amount, first payment date.
        a.addButton.performClick();
        assertEquals("Please enter description of fees", a.caseDescr.getError());
        a.caseDescr.setText("Maintenance claim");
        a.addButton.performClick();
        assertTrue(a.caseFPamt.getError() != null);
        a.caseFPamt.setText("500");
        a.addButton.performClick();
        assertTrue(a.caseFPdate.getError() != null);
        // DatePicker months start at 0, so month 0 gives January and the field reads "2025-01-15";
        // picking also clears the earlier error.
        pickDate(a, () -> a.showDatePicker(a.caseFPdate), 2025, 0, 15);
        assertEquals("2025-01-15", a.caseFPdate.getText().toString());
        assertNull(a.caseFPdate.getError());
        assertNull(shadowOf(a).peekNextStartedActivity());

        a.addButton.performClick();
        // The started list screen marks that the add request finished.
        StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.endsWith("added successfully"));
        // The case number is the second word of the toast, e.g. "Case X added successfully" gives
        // X.
        String num = toast.split(" ")[1];
        ListTable after = StandIn.next(a, ListTable.class);
        StandIn.waitFor(() -> CaseListTest.table(after) != null);
        assertTrue(cases(after).containsAll(Arrays.asList("OS101-2024", num)));
        JSONObject k = stored(num, "meena");
        assertEquals("Custody", k.getString("subcat"));
        assertEquals("arjun", k.getString("lawer"));
        // Balance is the fee minus the first payment: 3500 - 500 = 3000.
        assertEquals(3000, k.getInt("balance"));
    }

    @Test
    public void lawyerUpdatesCaseAndRevertReloadsTheList() throws Exception {
        ExpandTable e = details(list(StandIn.signIn(SHARMA, "kavya", "kavya123"), R.id.Opencases), "FC606-2025");
        UpdCase u = edit(e);
        assertEquals("FC606-2025", u.caseNum.getText().toString());
        assertEquals("meena", u.caseUser.getText().toString());
        assertEquals("Custody of minor child", u.caseDescr.getText().toString());
        // Values follow the order of the spinners passed: status, subcategory, lawyer, complex,
        // state, district, city, court.
        assertEquals(Arrays.asList("Active", "Custody", "kavya", "High", "Karnataka", "Bengaluru Urban", "Bengaluru", "Family Court Bengaluru"),
                selected(u.caseStatus, u.caseSubcat, u.caseLawyer, u.caseComplex, u.caseState, u.caseDistrict, u.caseCity, u.caseCourt));

        select(u.caseState, "Maharashtra");
        // Each choice in the cascade reloads the next lists: state gives districts, district gives
        // city and court.
        StandIn.waitFor(() -> items(u.caseDistrict).equals(Arrays.asList("Mumbai", "Pune")));
        select(u.caseDistrict, "Pune");
        StandIn.waitFor(() -> items(u.caseCity).equals(Arrays.asList("Pune")) && items(u.caseCourt).equals(Arrays.asList("Pune District Court")));
        u.caseNum.setText("FC606-2025A");
        select(u.caseStatus, "New");
        u.casePetitioner.setText("Meena R Iyer");
        u.caseRespondent.setText("Raghav K Iyer");
        // Month 1 is February, stored below as "2025-02-03".
        pickDate(u, () -> u.showDatePicker(u.caseStartDate), 2025, 1, 3);
        u.addButton.performClick();
        StandIn.waitFor(() -> shadowOf(u).peekNextStartedActivity() != null);
        assertEquals("Case FC606-2025A updated successfully", ShadowToast.getTextOfLatestToast());

        // After the update the detail screen reopens with the new number as title and the court
        // shown as code and name.
        ExpandTable again = expanded(u);
        assertEquals("FC606-2025A", again.getTitle().toString());
        assertTrue(texts(again.tableLayout.getChildAt(0)).containsAll(Arrays.asList("MHPUPNQ01|Pune District Court", "Meena R Iyer", "Raghav K Iyer")));
        JSONObject k = stored("FC606-2025A", "meena");
        assertEquals("New", k.getString("status"));
        assertEquals("2025-02-03", k.getString("regdate"));

        again.invalidateOptionsMenu();
        // Revert after a number change opens a fresh list containing the renamed case.
        shadowOf(again).clickMenuItem(MENU_REVERT);
        ListTable l = StandIn.next(again, ListTable.class);
        StandIn.waitFor(() -> CaseListTest.table(l) != null);
        assertEquals(Arrays.asList("FC606-2025A"), cases(l));
        assertTrue(again.isFinishing());
    }

    @Test
    public void waiveOffAndClosingRules() throws Exception {
        // A fee of 2000 and no payment, so the balance starts at 2000.
        String num = newCase("Waive probe", "2000");
        ExpandTable e = details(list(StandIn.signIn(SHARMA, "arjun", "arjun123"), R.id.Opencases), num);
        UpdCase u = edit(e);

        // a waive-off on an open case asks first; Cancel sends nothing, OK lets it through
        u.caseWOamt.setText("500");
        select(u.caseLawyer, "kavya");
        u.addButton.performClick();
        // Cancel sends nothing: no screen starts and the stored balance is still 2000.
        answer(u, "do you want to waive off ?", DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(u).peekNextStartedActivity());
        assertEquals(2000, stored(num, "meena").getInt("balance"));
        u.addButton.performClick();
        // OK only answers the question; the next click sends the update without asking again.
        answer(u, "do you want to waive off ?", DialogInterface.BUTTON_POSITIVE);
        u.addButton.performClick();
        StandIn.waitFor(() -> shadowOf(u).peekNextStartedActivity() != null);
        ExpandTable e2 = expanded(u);
        // The header now shows the new lawyer and a balance of 2000 - 500 = 1500.
        assertTrue(texts(e2.tableLayout.getChildAt(0)).containsAll(Arrays.asList("kavya", "1500")));

        // closing with a balance asks to waive it; closing with a lawyer without profile is refused
        UpdCase u2 = edit(e2);
        select(u2.caseStatus, "Completed");
        u2.addButton.performClick();
        // Completing with a balance asks to waive it; OK fills the waive-off with the whole
        // balance.
        answer(u2, "Balance fee to be paid, do you want to waive off ?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("1500", u2.caseWOamt.getText().toString());
        u2.addButton.performClick();
        // The chosen lawyer has no profile, so closing is refused and the stored status stays
        // "New".
        answer(u2, "Please add lawyer profile, before closing the case", DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(u2).peekNextStartedActivity());
        assertEquals("New", stored(num, "meena").getString("status"));
        // Switching to the lawyer who does have a profile lets the closing through.
        select(u2.caseLawyer, "arjun");
        u2.addButton.performClick();
        StandIn.waitFor(() -> shadowOf(u2).peekNextStartedActivity() != null);
        ExpandTable e3 = expanded(u2);
        JSONObject k = stored(num, "meena");
        assertEquals("Completed", k.getString("status"));
        // The whole balance was waived, leaving 0, and a completed case can no longer be edited.
        assertEquals(0, k.getInt("balance"));
        assertFalse(e3.tableLayout.getChildAt(1).findViewById(R.id.lbl_add).isEnabled());

        // the case number did not change: Revert only closes the screen
        e3.invalidateOptionsMenu();
        shadowOf(e3).clickMenuItem(MENU_REVERT);
        assertNull(shadowOf(e3).peekNextStartedActivity());
        assertTrue(e3.isFinishing());
    }

    @Test
    public void lawyerDeletesCaseOnlyAfterOk() throws Exception {
        String num = newCase("Delete probe", "0");
        ExpandTable e = details(list(StandIn.signIn(SHARMA, "arjun", "arjun123"), R.id.Opencases), num);
        View delete = e.tableLayout.getChildAt(0).findViewById(R.id.lbl_del);
        delete.performClick();
        // Delete asks first; Cancel must leave the case stored and the screen open.
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete the case ?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(e).peekNextStartedActivity());
        assertFalse(stored(num, "meena") == null);

        delete.performClick();
        // OK deletes it, returns to the list and removes it from the backend.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> shadowOf(e).peekNextStartedActivity() != null);
        assertEquals("Case " + num + " deleted successfully", ShadowToast.getTextOfLatestToast());
        ListTable l = StandIn.next(e, ListTable.class);
        StandIn.waitFor(() -> CaseListTest.table(l) != null);
        assertTrue(cases(l).contains("OS101-2024") && !cases(l).contains(num));
        assertNull(stored(num, "meena"));
    }

    @Test
    public void refusedUpdateStaysOnTheFormAndAnEmptyWaiveOffIsSent() throws Exception {
        String num = newCase("Refusal probe", "0");
        UpdCase u = edit(details(list(StandIn.signIn(SHARMA, "arjun", "arjun123"), R.id.Opencases), num));
        // An empty waive-off is still sent, and the duplicate case number makes the backend refuse
        // it.
        u.caseWOamt.setText("");
        u.caseNum.setText("OS101-2024");
        u.addButton.performClick();
        // The button comes back enabled once the reply arrives, which marks the end of the
        // request.
        StandIn.waitFor(u.addButton::isEnabled);
        assertEquals("Case number OS101-2024 already exists", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(u).peekNextStartedActivity());
        // A refused update keeps the case object's original number.
        assertEquals(num, u.caseObject.casenumber);
    }

    @Test
    public void formsStayAndDialogsCloseWhenTheBackendIsDown() throws Exception {
        ListTable l = list(StandIn.signIn(SHARMA, "arjun", "arjun123"), R.id.Opencases);
        ExpandTable e = details(l, "OS101-2024");
        UpdCase u = edit(e);
        l.invalidateOptionsMenu();
        shadowOf(l).clickMenuItem(MENU_ADD);
        AddCase a = StandIn.next(l, AddCase.class);
        a.addButton.performClick();
        // Clicking before the lists load is caught on the form.
        assertEquals("Please wait for the lists to load", ShadowToast.getTextOfLatestToast());
        StandIn.waitFor(() -> a.caseLawyer.getAdapter() != null && a.caseSubcat.getAdapter() != null);
        a.caseDescr.setText("Probe");
        a.caseFPamt.setText("0");
        a.caseFPdate.setText("2025-01-15");
        // From here every request fails; finally restarts StandIn so later tests get a running
        // backend even if an assertion fails.
        StandIn.stop();
        try {
            select(a.caseCategory, "Family");
            // A failing category reload still shows the progress dialog and then dismisses it.
            StandIn.waitFor(a.mProgressBar::isShowing);
            StandIn.waitFor(() -> !a.mProgressBar.isShowing());
            // Both forms must stay open and re-enable their add button after a failed send.
            for (Activity form : Arrays.asList(a, u)) {
                View add = form == a ? a.addButton : u.addButton;
                add.performClick();
                StandIn.waitFor(add::isEnabled);
                assertNull(shadowOf(form).peekNextStartedActivity());
            }
            assertEquals("OS101-2024", u.caseObject.casenumber);

            // Each screen opened while the backend is down must still dismiss its progress dialog.
            ExpandTable e2 = StandIn.open(ExpandTable.class, new Intent(e, ExpandTable.class).putExtra("caseobject", e.caseObject));
            StandIn.waitFor(() -> !e2.mProgressBar.isShowing());
            CaseDetail c = StandIn.open(CaseDetail.class, new Intent(e, CaseDetail.class)
                    .putExtra("caseobject", e.caseObject).putExtra("username", "ravi").putExtra("casenum", "OS101-2024"));
            StandIn.waitFor(() -> !c.mProgressBar.isShowing());
            e.tableLayout.getChildAt(0).findViewById(R.id.lbl_add).performClick();
            UpdCase u2 = StandIn.next(e, UpdCase.class);
            StandIn.waitFor(() -> !u2.mProgressBar.isShowing());

            AddDocs d = StandIn.open(AddDocs.class, new Intent(e, AddDocs.class).putExtra("caseobject", e.caseObject));
            // AddDocs reports the failed type load, and its add button then refuses without a type
            // and file.
            StandIn.waitFor(() -> ShadowToast.showedToast("Doctype Retrieve failed"));
            d.findViewById(R.id.bAddDoc).performClick();
            assertEquals("Please choose the document type and file", ShadowToast.getTextOfLatestToast());
            AddClientProfile p = StandIn.open(AddClientProfile.class, new Intent(e, AddClientProfile.class));
            StandIn.waitFor(() -> !p.mProgressBar.isShowing());
            p.findViewById(R.id.bAddClientProfile).performClick();
            // The profile form refuses when no location could be loaded.
            assertEquals("Please select State, District and City", ShadowToast.getTextOfLatestToast());
        } finally {
            StandIn.restart();
        }
    }

    // ---------- helpers ----------

    /** A case of meena's assigned to arjun, made at the stand-in for one test; returns its number. */
    static String newCase(String descr, String fees) throws Exception {
        // Posts the form fields for the new case; the reply's second word is the new case number.
        return post("sendins.php", "iclient", "1", "iname", "meena", "ilawyer", "arjun", "icat", "Civil",
                "isubcat", "Recovery Suit", "idesc", descr, "ifees", fees).split(" ")[1];
    }

    /** The case as the stand-in now holds it, or null. */
    static JSONObject stored(String casenum, String user) throws Exception {
        JSONObject o = new JSONObject(post("mob/GetCasedet.php", "clientid", "1", "username", user, "userrole", "Consultant", "casenum", casenum));
        // An error reply means the case is not held, giving null; otherwise the first detail
        // entry.
        return o.getBoolean("error") ? null : o.getJSONArray("detail").getJSONObject(0);
    }

    /** Clicks edit on the case header and waits for UpdCase's lists, cascade and court. */
    static UpdCase edit(ExpandTable e) {
        // The edit label sits on the first table row, the case header.
        e.tableLayout.getChildAt(0).findViewById(R.id.lbl_add).performClick();
        UpdCase u = StandIn.next(e, UpdCase.class);
        // Waiting for the court adapter too means the location cascade has finished.
        StandIn.waitFor(() -> u.caseLawyer.getAdapter() != null && u.caseSubcat.getAdapter() != null && u.caseCourt.getAdapter() != null);
        return u;
    }

    static void answer(Activity a, String message, int button) {
        // Idles so the dialog is showing before it is read, and again after the click so its
        // handler runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickDate(FragmentActivity a, Runnable open, int y, int m, int d) {
        open.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The date dialog is found through its fragment's tag, "date picker".
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("date picker")).getDialog();
        dialog.updateDate(y, m, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> items(Spinner s) {
        List<String> l = new java.util.ArrayList<>();
        // Gives an empty list while the spinner has no adapter, so waitFor conditions simply stay
        // false.
        for (int i = 0; s.getAdapter() != null && i < s.getCount(); i++) l.add(s.getItemAtPosition(i).toString());
        return l;
    }

    static List<String> selected(Spinner... spinners) {
        List<String> l = new java.util.ArrayList<>();
        // String.valueOf turns a missing selection into "null" instead of throwing.
        for (Spinner s : spinners) l.add(String.valueOf(s.getSelectedItem()));
        return l;
    }

    static void select(Spinner s, String item) {
        // Settles pending work first so a selection is not overwritten by a list still loading.
        StandIn.settle();
        s.setSelection(items(s).indexOf(item), false); // as a user's pick: one selection callback, at layout
        // The 100 ms idle gives the listener time to run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(item, s.getSelectedItem());
    }
}
