package com.example.gumastha;

import static com.example.gumastha.AccountTest.SHARMA;
import static com.example.gumastha.AccountTest.get;
import static com.example.gumastha.AccountTest.options;
import static com.example.gumastha.AccountTest.pixel;
import static com.example.gumastha.AccountTest.pixelOf;
import static com.example.gumastha.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Profile and lawyer jobs (issue 8): own profile for clients and lawyers, lawyer list and search, reviews. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Menu.FIRST + 2 is the id clickMenuItem uses for the profile entry. Its title reads Add
     * Profile before a profile exists and Edit Profile after one is saved.
     */
    static final int MENU_PROF = Menu.FIRST + 2;
    /**
     * Set in backend() and cleared in seedAgain(), so the real spinner selection applies only
     * while this class runs.
     */
    static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    @BeforeClass
    public static void backend() {
        // Robolectric's spinner shadow calls the listener at once on setSelection(int) and Android calls it again
        // on layout: the profile screens' cascades would load each list twice. Here a spinner selects as on a device.
        System.setProperty(REAL_SPINNER, "true");
        StandIn.restart();
    }

    @AfterClass
    public static void seedAgain() {
        System.clearProperty(REAL_SPINNER);
        StandIn.restart(); // meena and kavya got profiles here: later classes get the seed back
    }

    @Before
    public void freshSession() throws Exception {
        // Each test signs in its own user, so the previous test's session is cleared first.
        StandIn.resetSession();
    }

    @Test
    public void clientAddsProfileThenEditsIt() throws Exception {
        ProfileActivity home = StandIn.signIn(SHARMA, "meena", "meena123");
        assertTrue(options(home).contains("|Add Profile|"));
        shadowOf(home).clickMenuItem(MENU_PROF);
        AddClientProfile add = StandIn.next(home, AddClientProfile.class);
        assertEquals("meena", text(add, R.id.evUserId));
        assertEquals("Meena Iyer", text(add, R.id.evUserName));
        // Each pick loads the next level: the state fills the district spinner, and the district
        // fills the city spinner.
        choose(add, R.id.evUserResState, "Maharashtra");
        StandIn.waitFor(() -> "Mumbai|Pune".equals(items(add, R.id.evUserResDist))); // the districts of the chosen state
        choose(add, R.id.evUserResDist, "Pune");
        StandIn.waitFor(() -> "Pune".equals(items(add, R.id.evUserResCity)));
        choose(add, R.id.evUserResCity, "Pune");
        // The picker's month is zero-based, so 6 becomes July and the field shows 1988-07-09.
        assertEquals("1988-07-09", pickDate(add, 1988, 6, 9));
        choose(add, R.id.evUserEducation, "Graduate");
        fill(add, "12", "Teacher", "Consumer disputes", "Runs a tuition centre");
        add.findViewById(R.id.bAddClientProfile).performClick();
        StandIn.waitFor(() -> "Profile added successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The stored user's profile flag turns to Y on save, and the menu below then offers Edit
        // Profile.
        assertEquals("Y", SharedPrefManager.getInstance(add).getUser().getProf());

        ProfileActivity again = StandIn.next(add, ProfileActivity.class);
        assertTrue(options(again).contains("|Edit Profile|"));
        shadowOf(again).clickMenuItem(MENU_PROF);
        UpdClientProfile upd = StandIn.next(again, UpdClientProfile.class);
        // The edit screen restores the spinners one level at a time, so the wait is on the last
        // one, city, before all four are read.
        StandIn.waitFor(() -> "Pune".equals(selected(upd, R.id.evUserResCity)));
        assertEquals("Maharashtra|Pune|Pune|Graduate", selected(upd, R.id.evUserResState) + "|" + selected(upd, R.id.evUserResDist)
                + "|" + selected(upd, R.id.evUserResCity) + "|" + selected(upd, R.id.evUserEducation));
        assertEquals("1988-07-09|12|Teacher|Consumer disputes|Runs a tuition centre", fields(upd));
        // District comes before city because choosing the district reloads the city list.
        choose(upd, R.id.evUserResDist, "Mumbai");
        choose(upd, R.id.evUserResCity, "Mumbai");
        fill(upd, "13", "Retired teacher", "Consumer disputes", "Tutors at home");
        upd.findViewById(R.id.bAddClientProfile).performClick();
        StandIn.waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.next(upd, ProfileActivity.class);
        JSONObject stored = profile("1", "meena");
        assertEquals("Maharashtra|Mumbai|Mumbai|1988-07-09|13|Retired teacher|Tutors at home|Graduate", stored.getString("resstate") + "|"
                + stored.getString("resdistrict") + "|" + stored.getString("rescity") + "|" + stored.getString("dob") + "|"
                + stored.getString("totexp") + "|" + stored.getString("job") + "|" + stored.getString("aboutyou") + "|"
                + stored.getString("education"));
    }

    @Test
    public void clientProfileRefusesEmptyFields() throws Exception {
        ProfileActivity home = StandIn.signIn(AccountTest.RAO, "suresh", "suresh123");
        shadowOf(home).clickMenuItem(MENU_PROF);
        AddClientProfile add = StandIn.next(home, AddClientProfile.class);
        // The first save waits until the chained loads have filled the city spinner.
        StandIn.waitFor(() -> ((Spinner) add.findViewById(R.id.evUserResCity)).getCount() > 0);
        // The three calls follow the screen's check order: each fills the field it tested, so the
        // next save stops at the next empty field. For this client screen the job field's error
        // reads Please enter Education Details.
        refuse(add, R.id.bAddClientProfile, R.id.evExpertCases, "Please enter Experience", "Partition");
        refuse(add, R.id.bAddClientProfile, R.id.evAboutU, "Please enter something about you", "Farmer");
        refuse(add, R.id.bAddClientProfile, R.id.evUserJob, "Please enter Education Details", "Farming");
        assertNull(shadowOf(add).peekNextStartedActivity());
        // profile() returns null, so nothing was stored for this user.
        assertNull(profile("2", "suresh"));
    }

    @Test
    public void lawyerAddsProfileThenEditsItAndIsListed() throws Exception {
        ProfileActivity home = StandIn.signIn(SHARMA, "kavya", "kavya123");
        shadowOf(home).clickMenuItem(MENU_PROF);
        AddUserprofile add = StandIn.next(home, AddUserprofile.class);
        choose(add, R.id.evUserResState, "Karnataka");
        choose(add, R.id.evUserResDist, "Mysuru");
        choose(add, R.id.evUserResCity, "Mysuru");
        choose(add, R.id.evUserPrefState, "Karnataka");
        choose(add, R.id.evUserPrefDist, "Bengaluru Urban");
        choose(add, R.id.evUserPrefCity, "Bengaluru");
        // The court list depends on the preferred city, and the subcategory list (362) depends on
        // the category, so each is waited for before choosing.
        StandIn.waitFor(() -> "City Civil Court|Family Court Bengaluru".equals(items(add, R.id.evUserPrefCourt)));
        choose(add, R.id.evUserPrefCourt, "Family Court Bengaluru");
        choose(add, R.id.evUserPrefCat, "Family");
        StandIn.waitFor(() -> "Divorce|Custody".equals(items(add, R.id.evUserPrefSubcat)));
        choose(add, R.id.evUserPrefSubcat, "Custody");
        choose(add, R.id.evUserEducation, "Post Graduate");
        // Month 11 is December in the zero-based picker.
        assertEquals("1985-12-01", pickDate(add, 1985, 11, 1));
        fill(add, "8", "Advocate", "Custody and divorce", "Family lawyer in Mysuru");
        add.findViewById(R.id.bAddProf).performClick();
        StandIn.waitFor(() -> "Profile added successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Y", SharedPrefManager.getInstance(add).getUser().getProf());

        ProfileActivity again = StandIn.next(add, ProfileActivity.class);
        shadowOf(again).clickMenuItem(MENU_PROF);
        UpdUserProfile upd = StandIn.next(again, UpdUserProfile.class);
        // The three deepest spinners of the two chains are waited for; the rest are then read in
        // one pass.
        StandIn.waitFor(() -> "Custody".equals(selected(upd, R.id.evUserPrefSubcat))
                && "Family Court Bengaluru".equals(selected(upd, R.id.evUserPrefCourt)) && "Mysuru".equals(selected(upd, R.id.evUserResCity)));
        int[] ids = {R.id.evUserResState, R.id.evUserResDist, R.id.evUserPrefState, R.id.evUserPrefDist, R.id.evUserPrefCity,
                R.id.evUserPrefCat, R.id.evUserEducation};
        List<String> shown = new ArrayList<>();
        for (int id : ids) shown.add(selected(upd, id));
        assertEquals("Karnataka|Mysuru|Karnataka|Bengaluru Urban|Bengaluru|Family|Post Graduate", String.join("|", shown));
        assertEquals("1985-12-01|8|Advocate|Custody and divorce|Family lawyer in Mysuru", fields(upd));
        fill(upd, "9", "Advocate", "Custody and divorce", "Family and custody lawyer");
        upd.findViewById(R.id.bAddProf).performClick();
        StandIn.waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        ProfileActivity back = StandIn.next(upd, ProfileActivity.class);
        // The preferred court chosen on the add screen survived the edit.
        assertEquals("Family Court Bengaluru", profile("1", "kavya").getString("prefcourt"));

        LawyerList list = lawyers(back);
        TableRow kavya = row(list, "Kavya Nair");
        // The list shows the edited experience and about text, 9 years instead of 8.
        assertEquals("Residing: Karnataka|Mysuru|Mysuru|Experiance: 9Years|Custody and divorce|Family and custody lawyer",
                String.join("|", text(kavya, R.id.lawstate), text(kavya, R.id.lawdist), text(kavya, R.id.lawcity),
                        text(kavya, R.id.lawexp), text(kavya, R.id.lawexpert), text(kavya, R.id.lawabout)));
    }

    @Test
    public void lawyerProfileRefusesEmptyFields() throws Exception {
        ProfileActivity home = StandIn.signIn(SHARMA, "arjun", "arjun123");
        shadowOf(home).clickMenuItem(MENU_PROF);
        // This lawyer already has a profile, so the profile entry opens the edit screen directly.
        UpdUserProfile upd = StandIn.next(home, UpdUserProfile.class);
        StandIn.waitFor(() -> "Property Dispute".equals(selected(upd, R.id.evUserPrefSubcat))
                && "Bengaluru".equals(selected(upd, R.id.evUserResCity)) && "City Civil Court".equals(selected(upd, R.id.evUserPrefCourt)));
        assertEquals("1980-04-12|15|Advocate|Civil and property matters|Practising at Bengaluru courts since 2009", fields(upd));
        // All three fields are emptied, then refused one by one in the screen's check order.
        for (int id : new int[]{R.id.evExpertCases, R.id.evAboutU, R.id.evUserJob}) ((EditText) upd.findViewById(id)).setText("");
        refuse(upd, R.id.bAddProf, R.id.evExpertCases, "Please enter Experience", "Civil");
        refuse(upd, R.id.bAddProf, R.id.evAboutU, "Please enter something about you", "Senior");
        refuse(upd, R.id.bAddProf, R.id.evUserJob, "Please enter Job Details", "Advocate");
        assertNull(shadowOf(upd).peekNextStartedActivity());
        assertEquals("Civil and property matters", profile("1", "arjun").getString("expcase"));
    }

    @Test
    public void lawyerListShowsOfficeLawyersAndSearches() throws Exception {
        LawyerList list = lawyers(StandIn.signIn(SHARMA, "ravi", "ravi123"));
        assertEquals(2, rows(list).size());
        TableRow arjun = row(list, "Arjun Rao");
        assertEquals("Residing: Karnataka|Bengaluru Urban|Bengaluru|Experiance: 15Years|Civil and property matters"
                        + "|Practising at Bengaluru courts since 2009|Workload: 2|2",
                String.join("|", text(arjun, R.id.lawstate), text(arjun, R.id.lawdist), text(arjun, R.id.lawcity),
                        text(arjun, R.id.lawexp), text(arjun, R.id.lawexpert), text(arjun, R.id.lawabout),
                        text(arjun, R.id.lawworkload), text(arjun, R.id.lawreviewcount)));
        // The expected picture pixel comes from fetching the same image the row loads, and the
        // row's image may arrive after the list, hence the wait.
        assertEquals(4.5f, ((RatingBar) arjun.findViewById(R.id.lawstar)).getRating(), 0.01);
        int pic = pixel(get("http://lawportal.example/admin/uploads/1/profile/arjun.png"));
        StandIn.waitFor(() -> pixelOf(arjun.findViewById(R.id.lawpic)) == pic);
        TableRow kavya = row(list, "Kavya Nair");
        assertEquals("Workload: 1", text(kavya, R.id.lawworkload));
        assertEquals("0", text(kavya, R.id.lawreviewcount));
        // A lawyer with 0 reviews gets a disabled count, so only a lawyer with reviews can be
        // clicked through to them.
        assertFalse(kavya.findViewById(R.id.lawreviewcount).isEnabled());
        assertTrue(arjun.findViewById(R.id.lawreviewcount).isEnabled());

        // Rebuilding the options menu is what creates searchView, so the test waits for it to be
        // set.
        list.invalidateOptionsMenu();
        StandIn.waitFor(() -> list.searchView != null);
        // Each query adds a new table, and rows() reads the newest one: "arj" leaves one lawyer,
        // and an empty query brings back both.
        list.searchView.setQuery("arj", false);
        assertEquals(1, rows(list).size());
        assertEquals("Arjun Rao", text(rows(list).get(0), R.id.lawername));
        list.searchView.setQuery("", false);
        assertEquals(2, rows(list).size());
    }

    @Test
    public void reviewsOfALawyer() throws Exception {
        LawyerList list = lawyers(StandIn.signIn(SHARMA, "meena", "meena123"));
        row(list, "Arjun Rao").findViewById(R.id.lawreviewcount).performClick();
        UserReview reviews = StandIn.next(list, UserReview.class);
        TableLayout table = reviews.findViewById(R.id.revtablayout);
        StandIn.waitFor(() -> table.getChildCount() == 2);
        TableRow first = (TableRow) table.getChildAt(0);
        // The first review's date is 15 days before today, so it is computed rather than written
        // out.
        assertEquals("ravi|" + LocalDate.now().minusDays(15) + "|Case: OS101-2024|Civil|Clear advice and well prepared",
                String.join("|", text(first, R.id.reviewername), text(first, R.id.reviewdate), text(first, R.id.reviewcase),
                        text(first, R.id.reviewcat), text(first, R.id.revcomments)));
        assertEquals(4.5f, ((RatingBar) first.findViewById(R.id.reviewstar)).getRating(), 0.01);
        TableRow second = (TableRow) table.getChildAt(1);
        assertEquals("meena|Case: BA505-2024|Quick response",
                String.join("|", text(second, R.id.reviewername), text(second, R.id.reviewcase), text(second, R.id.revcomments)));
        int ravi = pixel(get("http://lawportal.example/admin/uploads/1/profile/ravi.png"));
        // The second reviewer has no picture of their own, so the default image's pixel is
        // expected.
        int none = pixel(get("http://lawportal.example/admin/uploads/1/profile/default.png"));
        StandIn.waitFor(() -> pixelOf(first.findViewById(R.id.reviewerpic)) == ravi
                && pixelOf(second.findViewById(R.id.reviewerpic)) == none);
    }

    // ---------- helpers ----------

    /** Waits until the spinner's list (from the stand-in) holds the item, selects it and lets the cascade run. */
    static void choose(Activity a, int id, String item) {
        Spinner spinner = a.findViewById(id);
        // Padding both sides with | makes the match whole-item, so Pune is found in Mumbai|Pune
        // but not inside a longer name.
        StandIn.waitFor(() -> ("|" + items(a, id) + "|").contains("|" + item + "|"));
        StandIn.settle();
        // If the item appears more than once, the last matching position ends up selected.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        // Idling the main looper runs the selection listener now, which starts the next level's
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, selected(a, id));
    }

    static String items(Activity a, int id) {
        Spinner spinner = a.findViewById(id);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) l.add(spinner.getItemAtPosition(i).toString());
        // An empty spinner gives "".
        return String.join("|", l);
    }

    static String selected(Activity a, int id) {
        Object item = ((Spinner) a.findViewById(id)).getSelectedItem();
        // Returns null when nothing is selected, for example while the spinner is still empty.
        return item == null ? null : item.toString();
    }

    /** Taps the date of birth field and sets a date in its picker; returns what the field then shows. */
    static String pickDate(androidx.fragment.app.FragmentActivity a, int year, int month, int day) {
        a.findViewById(R.id.evDOB).performClick();
        // Idling lets the fragment transaction run, so the dialog fragment tagged "date picker"
        // can be found.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("date picker")).getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text(a, R.id.evDOB);
    }

    static void fill(Activity a, String years, String job, String expert, String about) {
        // The order is years, job, expert cases, about; fields() reads the same order after the
        // date, so fill's arguments can be compared with its result.
        int[] ids = {R.id.evNOYExp, R.id.evUserJob, R.id.evExpertCases, R.id.evAboutU};
        String[] values = {years, job, expert, about};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
    }

    static String fields(Activity a) {
        return String.join("|", text(a, R.id.evDOB), text(a, R.id.evNOYExp), text(a, R.id.evUserJob), text(a, R.id.evExpertCases),
                text(a, R.id.evAboutU));
    }

    /** Saves with the field empty: its error shows and nothing is sent; then fills it for the next check. */
    static void refuse(Activity a, int button, int field, String error, String value) {
        // Clearing toasts first lets the null check below show that this save produced no toast.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText e = a.findViewById(field);
        // A missing error becomes null, so the assert reports the expected message rather than
        // throwing.
        assertEquals(error, e.getError() == null ? null : e.getError().toString());
        // A hidden progress bar shows that no request was started.
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        e.setText(value);
    }

    /** Drawer "Lawyers" → LawyerList, once its rows have come. */
    static LawyerList lawyers(Activity home) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.lawyerlist, 0);
        // waitFor on rows means callers see the loaded table, not an empty screen.
        LawyerList list = StandIn.next(home, LawyerList.class);
        StandIn.waitFor(() -> !rows(list).isEmpty());
        return list;
    }

    /** Rows of the lawyer table shown last (each load or search adds a ListLawyer over the one before). */
    static List<TableRow> rows(LawyerList list) {
        ViewGroup stub = list.findViewById(R.id.view_stub);
        // Each load or search adds a view on top, so the last child is the newest. If it is not a
        // ListLawyer, no table has loaded yet and the list is empty.
        View top = stub.getChildAt(stub.getChildCount() - 1);
        List<TableRow> rows = new ArrayList<>();
        if (top instanceof ListLawyer) {
            TableLayout table = top.findViewById(R.id.lawtablayout);
            for (int i = 0; i < table.getChildCount(); i++) rows.add((TableRow) table.getChildAt(i));
        }
        return rows;
    }

    static TableRow row(LawyerList list, String name) {
        for (TableRow r : rows(list)) if (text(r, R.id.lawername).equals(name)) return r;
        // Throwing makes the test fail with the missing name.
        throw new AssertionError("no lawyer " + name);
    }

    /** The stand-in's stored profile of a user (mob/GetProfile.php), or null when there is none. */
    static JSONObject profile(String client, String user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/mob/GetProfile.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The values are written without URL encoding, which works only for plain ids and
            // usernames.
            out.write(("clientid=" + client + "&username=" + user).getBytes(StandardCharsets.UTF_8));
        }
        JSONObject o = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return o.getBoolean("error") ? null : o.getJSONObject("profile");
    }
}
