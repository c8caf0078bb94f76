/*
 * Robolectric tests that drive the account screens as a user would: sign in, register, reset a
 * forgotten password, read the home screen and its menus, log out, change the password and replace
 * or remove the display picture. Each test either builds LoginActivity or signs in through
 * StandIn.signIn, types into fields and clicks buttons, then polls with StandIn.waitFor for the
 * toast, started activity or loaded image that marks the end of a request. StandIn.next then
 * carries the flow to the next screen. StandIn is restarted around the class and its session reset
 * before each test. Tests read back what the backend holds, either by signing in again or by
 * fetching files over HTTP.
 */
package com.example.gumastha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Account jobs (issue 4): sign in, register, forgot password, home and log out, change password, display picture. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Exact spinner labels of the two offices; pick matches items by full text, so any difference
     * in spelling makes the selection assertion fail.
     */
    static final String SHARMA = "Sharma & Associates", RAO = "Rao Legal Chambers";
    /**
     * Options-menu item ids passed to clickMenuItem: the first opens UpdProfilePic, the second
     * ChangePassword, and Menu.FIRST + 3 is the log-out item that assertLoggedOut checks.
     */
    static final int MENU_DP = Menu.FIRST, MENU_PASS = Menu.FIRST + 1, MENU_EXIT = Menu.FIRST + 3;

    @BeforeClass
    public static void backend() {
        // Runs once before the first test, so the accounts and passwords used below start from the
        // state these tests expect.
        StandIn.restart();
    }

    @AfterClass
    public static void seedAgain() {
        StandIn.restart(); // passwords and pictures changed here: later classes get the seed back
    }

    @Before
    public void freshSession() throws Exception {
        // Runs before every test; several tests assert on isLoggedIn or sign in afresh, so no
        // session may carry over from the previous test.
        StandIn.resetSession();
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner offices = login.findViewById(R.id.spClient);
        // The office list arrives asynchronously after setup, so its count is only checked once it
        // is nonzero.
        StandIn.waitFor(() -> offices.getCount() > 0);
        assertEquals(2, offices.getCount());
        assertEquals(SHARMA, offices.getItemAtPosition(0).toString());
        assertEquals(RAO, offices.getItemAtPosition(1).toString());

        EditText user = login.findViewById(R.id.editTextUsername), pass = login.findViewById(R.id.editTextPassword);
        View bar = login.findViewById(R.id.progressBar);
        // Only the password is filled, so the click must stop at the empty username and set its
        // error.
        pass.setText("ravi123");
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Please enter your username", user.getError().toString());
        user.setText("ravi");
        pass.setText("");
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Please enter your password", pass.getError().toString());
        // The progress bar still being GONE shows that neither blank-field click started a
        // request.
        assertEquals(View.GONE, bar.getVisibility()); // nothing was sent
        // Drains queued main-thread work so a toast posted late would be seen before asserting
        // there is none.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Last, a wrong password for an existing user, which must be refused by the backend rather
        // than by the form.
        refused(SHARMA, "ravi", "ravi12");
    }

    @Test
    public void consultantSignsInWithOffice() {
        ProfileActivity home = StandIn.signIn(RAO, "priya", "priya123");
        User user = SharedPrefManager.getInstance(home).getUser();
        assertEquals("priya", user.getUsername());
        assertEquals("Consultant", user.getRole());
        // The chosen office is stored as its id: the second spinner entry gives "2" both in the
        // user record and in the saved client.
        assertEquals("2", user.getClient());
        assertEquals("2", SharedPrefManager.getInstance(home).getClient().clientid);
        // The home screen shows the office's name, not the id stored above.
        assertEquals(RAO, text(home, R.id.textViewClient));
        assertEquals("Consultant", text(home, R.id.textViewRole));
    }

    @Test
    public void registerNewUserThenSignIn() {
        MainActivity reg = register(new String[]{"Neha Joshi", "neha", "neha@example.com", "9000000077", "Tamil", "neha123"}, 1);
        StandIn.waitFor(() -> "User registered successfully".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.next(reg, LoginActivity.class);
        // Signing in with the new credentials proves the registration was stored, not just
        // acknowledged by a toast.
        ProfileActivity home = StandIn.signIn(SHARMA, "neha", "neha123");
        assertEquals("Neha Joshi", text(home, R.id.textViewName));
        assertEquals("neha@example.com", text(home, R.id.textViewEmail));
        assertEquals("9000000077", text(home, R.id.textViewPhone));
        assertEquals("Tamil", text(home, R.id.textViewLang));
        assertEquals("Consultant", text(home, R.id.textViewRole));
    }

    @Test
    public void registerRefusesEmptyFieldsAndTakenUserName() {
        // The username here already exists, so the first send is refused by the backend and the
        // loop below reuses these values as valid field contents.
        String[] values = {"Ravi Again", "ravi", "ravi2@example.com", "9000000099", "English", "pw123"};
        int[] ids = {R.id.editTextName, R.id.editTextUsername, R.id.editTextEmail, R.id.editTextPhone, R.id.editTextLang, R.id.editTextPassword};
        String[] errors = {"Please enter your name", "Please enter username", "Please enter your email", "Please enter your phone",
                "Please enter your language", "Please enter a password"};
        MainActivity reg = register(values, 0);
        StandIn.waitFor(() -> "Username already exists".equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration must not leave the form.
        assertNull(shadowOf(reg).peekNextStartedActivity());
        // Blanks one field at a time, clicks, checks that field's own error, then restores it, so
        // each click fails on exactly one field; ids, errors and values are matched by index.
        for (int i = 0; i < ids.length; i++) {
            EditText field = reg.findViewById(ids[i]);
            field.setText("");
            reg.findViewById(R.id.buttonRegister).performClick();
            assertEquals(errors[i], field.getError().toString());
            field.setText(values[i]);
        }
        assertNull(shadowOf(reg).peekNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsNewPassword() throws Exception {
        ForgotPassword forgot = forgot(RAO, "suresh@example.com", "9000000005");
        StandIn.waitFor(() -> "New password sent to your email please re-login".equals(ShadowToast.getTextOfLatestToast()));
        // The backend appends each sent mail as a line of the outbox file; the newest line is the
        // reset mail, laid out as address, subject and body separated by "|".
        List<String> lines = Files.readAllLines(Paths.get("target/stub/outbox.txt"), StandardCharsets.UTF_8);
        String mail = lines.get(lines.size() - 1);
        assertTrue(mail, mail.startsWith("suresh@example.com|Password reset|") && mail.contains("user suresh"));
        // The new password is taken as the text after the last space of the mail line.
        String fresh = mail.substring(mail.lastIndexOf(' ') + 1);
        StandIn.next(forgot, LoginActivity.class); // back to sign in
        // After a reset the old password must be refused, and only the mailed one accepted.
        refused(RAO, "suresh", "suresh123");
        ProfileActivity home = StandIn.signIn(RAO, "suresh", fresh);
        assertEquals("suresh", text(home, R.id.textViewUsername));
    }

    @Test
    public void forgotPasswordRefusesEmptyAndUnknown() {
        ForgotPassword forgot = forgot(SHARMA, "", "9000000001");
        assertEquals("Please enter registered email", ((EditText) forgot.findViewById(R.id.etfEmail)).getError().toString());
        ((EditText) forgot.findViewById(R.id.etfEmail)).setText("ravi@example.com");
        ((EditText) forgot.findViewById(R.id.etfPhone)).setText("");
        forgot.findViewById(R.id.btnForgotPaswd).performClick();
        assertEquals("Please enter registered phone", ((EditText) forgot.findViewById(R.id.etfPhone)).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        // ravi's email and phone are not registered at the other office; an unknown email isn't anywhere
        for (String[] c : new String[][]{{RAO, "ravi@example.com", "9000000001"}, {SHARMA, "nobody@example.com", "9000000001"}}) {
            // Cleared each round so waitFor sees this attempt's toast and not the previous one.
            ShadowToast.reset();
            forgot(c[0], c[1], c[2]);
            StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Email or phone not registered", ShadowToast.getTextOfLatestToast());
        }
        // The failed resets must leave the account's original password working.
        assertEquals("ravi", text(StandIn.signIn(SHARMA, "ravi", "ravi123"), R.id.textViewUsername));
    }

    @Test
    public void homeShowsUserDrawerAndMenu() {
        ProfileActivity home = StandIn.signIn(SHARMA, "ravi", "ravi123");
        // Expected texts line up by index with the view ids below: id, username, name, email,
        // phone, language, role, office.
        String[] shown = {"1", "ravi", "Ravi Kumar", "ravi@example.com", "9000000001", "English", "Client", SHARMA};
        int[] ids = {R.id.textViewId, R.id.textViewUsername, R.id.textViewName, R.id.textViewEmail, R.id.textViewPhone,
                R.id.textViewLang, R.id.textViewRole, R.id.textViewClient};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(home, ids[i]));
        assertEquals("Ravi Kumar", text(((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0), R.id.textViewUser));
        // Only visible drawer items count, so this pins which entries a client sees.
        assertEquals("Next 7 days|Next 14 days|Open cases|Closed cases|Fee not paid|Lawyers|Report|Exit", drawer(home));
        assertEquals("Change DP|Change Pswd|Edit Profile|Log Out|Add|Revert", options(home));

        ProfileActivity lawyer = StandIn.signIn(SHARMA, "kavya", "kavya123");
        // A lawyer sees two more drawer entries, "Not assigned" and "Payout", and the options menu
        // offers "Add Profile" instead of "Edit Profile".
        assertEquals("Next 7 days|Next 14 days|Open cases|Closed cases|Not assigned|Fee not paid|Lawyers|Payout|Report|Exit", drawer(lawyer));
        assertEquals("Change DP|Change Pswd|Add Profile|Log Out|Add|Revert", options(lawyer));
    }

    @Test
    public void logOutFromOptionsMenuAndDrawer() {
        ProfileActivity home = StandIn.signIn(SHARMA, "ravi", "ravi123");
        // Log out is checked twice, once from the options menu and once from the drawer's exit
        // item, each ending on LoginActivity.
        shadowOf(home).clickMenuItem(MENU_EXIT);
        assertLoggedOut(home);
        ProfileActivity again = StandIn.signIn(SHARMA, "ravi", "ravi123");
        ((NavigationView) again.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.exit, 0);
        assertLoggedOut(again);
    }

    @Test
    public void changePasswordThenSignInWithIt() {
        ProfileActivity home = StandIn.signIn(RAO, "priya", "priya123");
        ChangePassword change = changePassword(home, "priya123", "priya456", "priya456");
        StandIn.waitFor(() -> "Password changed successfully please re-login".equals(ShadowToast.getTextOfLatestToast()));
        // A successful change finishes the screen and clears the session, forcing a fresh sign-in.
        assertTrue(change.isFinishing());
        assertFalse(SharedPrefManager.getInstance(change).isLoggedIn());
        StandIn.next(change, LoginActivity.class);
        // The old password is refused and the new one accepted, so the change reached the backend.
        refused(RAO, "priya", "priya123");
        assertEquals("priya", text(StandIn.signIn(RAO, "priya", "priya456"), R.id.textViewUsername));
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOld() {
        ProfileActivity home = StandIn.signIn(SHARMA, "arjun", "arjun123");
        ShadowToast.reset();
        // The new and re-entered passwords differ, so the form sets an error on the new field and
        // sends nothing.
        ChangePassword change = changePassword(home, "arjun123", "new1", "new2");
        assertEquals("New password does not match re-entered. Please correct",
                ((EditText) change.findViewById(R.id.etNewPaswd)).getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.etOldPaswd)).setText("arjun999");
        ((EditText) change.findViewById(R.id.etReenterPaswd)).setText("new1");
        change.findViewById(R.id.btnChangePaswd).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Old password is wrong", ShadowToast.getTextOfLatestToast());
        // A refused change keeps the screen open and the user signed in, and the original password
        // still works.
        assertFalse(change.isFinishing());
        assertTrue(SharedPrefManager.getInstance(change).isLoggedIn());
        assertEquals("arjun", text(StandIn.signIn(SHARMA, "arjun", "arjun123"), R.id.textViewUsername));
    }

    @Test
    public void changeDisplayPictureThenDelete() throws Exception {
        ProfileActivity home = StandIn.signIn(SHARMA, "ravi", "ravi123");
        shadowOf(home).clickMenuItem(MENU_DP);
        UpdProfilePic pic = StandIn.next(home, UpdProfilePic.class);
        ImageView shown = pic.findViewById(R.id.imageView);
        // The current picture is fetched from the backend and its top-left pixel compared with the
        // ImageView's, since both are decoded from the same file.
        int ravi = pixel(get("http://lawportal.example/admin/uploads/1/profile/ravi.png"));
        StandIn.waitFor(() -> pixelOf(shown) == ravi); // the current picture

        pic.findViewById(R.id.buttonChoose).performClick();
        // Choose starts a chooser for a result; the test answers it directly instead of launching
        // a picker.
        Intent chooser = shadowOf(pic).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // An 8x8 PNG filled with 0x12ab34; read back through Android or ImageIO it becomes opaque
        // ARGB 0xff12ab34.
        byte[] png = png(0x12ab34);
        Uri uri = Uri.parse("content://com.example.test/images/me.png");
        // Registers the PNG bytes under the content URI so the activity can open the chosen image
        // through its ContentResolver.
        shadowOf(pic.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        shadowOf(pic).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The preview changes as soon as the result arrives, before anything is uploaded.
        assertEquals(0xff12ab34, pixelOf(shown));
        pic.findViewById(R.id.buttonUpload).performClick();
        StandIn.waitFor(() -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast()));
        String stored = SharedPrefManager.getInstance(pic).getUser().getProfPic();
        // The stored file name is the username, an underscore, something variable and ".png", so
        // only its ends are checked.
        assertTrue(stored, stored.startsWith("ravi_") && stored.endsWith(".png"));
        // The uploaded file served by the backend has the chosen colour, so the bytes reached it
        // unchanged.
        assertEquals(0xff12ab34, pixel(get("http://lawportal.example/admin/uploads/1/profile/" + stored)));
        ProfileActivity after = StandIn.next(pic, ProfileActivity.class);
        ImageView header = ((NavigationView) after.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.imageView);
        // The drawer header of the next home screen loads the new picture asynchronously.
        StandIn.waitFor(() -> pixelOf(header) == 0xff12ab34);

        shadowOf(after).clickMenuItem(MENU_DP);
        UpdProfilePic del = StandIn.next(after, UpdProfilePic.class);
        del.findViewById(R.id.buttonDelImage).performClick();
        StandIn.waitFor(() -> "Profile picture removed".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting leaves an empty picture name in the saved user, and the header then shows the
        // backend's default picture.
        assertEquals("", SharedPrefManager.getInstance(del).getUser().getProfPic());
        ProfileActivity plain = StandIn.next(del, ProfileActivity.class);
        ImageView header2 = ((NavigationView) plain.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.imageView);
        int grey = pixel(get("http://lawportal.example/admin/uploads/1/profile/default.png"));
        StandIn.waitFor(() -> pixelOf(header2) == grey);
        // The earlier uploaded file is no longer served, so delete removed it at the backend too.
        assertNull(get("http://lawportal.example/admin/uploads/1/profile/" + stored));
    }

    // ---------- helpers ----------

    static String text(Activity a, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass such as EditText.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Signs in through LoginActivity with a password the stand-in refuses: the screen says so and stays. */
    static void refused(String office, String user, String password) {
        // Cleared first so waitFor below sees this attempt's toast, not an earlier one.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pick(login.findViewById(R.id.spClient), office);
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // A refused sign-in starts no activity, keeps the login screen and saves no session.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(SharedPrefManager.getInstance(login).isLoggedIn());
    }

    static void pick(Spinner spinner, String item) {
        // Items load asynchronously, so the loop waits for at least one before searching.
        StandIn.waitFor(() -> spinner.getCount() > 0);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every item is checked; with duplicate labels the last match wins, and with none the
            // selection stays and the assertion below fails.
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        }
        // Lets the selection listener run, as some screens load data when the office changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    /** Opens registration from the login screen's link, fills it (role by index) and sends it. */
    static MainActivity register(String[] values, int role) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textViewRegister).performClick();
        // The register link finishes the login screen as it opens registration.
        assertTrue(login.isFinishing());
        MainActivity reg = StandIn.next(login, MainActivity.class);
        pick(reg.findViewById(R.id.spClient), SHARMA);
        int[] ids = {R.id.editTextName, R.id.editTextUsername, R.id.editTextEmail, R.id.editTextPhone, R.id.editTextLang, R.id.editTextPassword};
        for (int i = 0; i < ids.length; i++) ((EditText) reg.findViewById(ids[i])).setText(values[i]);
        // Any role other than 0 selects "Consultant".
        pick(reg.findViewById(R.id.spRole), role == 0 ? "Client" : "Consultant");
        reg.findViewById(R.id.buttonRegister).performClick();
        return reg;
    }

    /** Opens ForgotPassword from the login screen's link, fills it and sends it. */
    static ForgotPassword forgot(String office, String email, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textViewForgot).performClick();
        ForgotPassword forgot = StandIn.next(login, ForgotPassword.class);
        pick(forgot.findViewById(R.id.spClient), office);
        ((EditText) forgot.findViewById(R.id.etfEmail)).setText(email);
        ((EditText) forgot.findViewById(R.id.etfPhone)).setText(phone);
        forgot.findViewById(R.id.btnForgotPaswd).performClick();
        return forgot;
    }

    static ChangePassword changePassword(Activity home, String old, String fresh, String again) {
        shadowOf(home).clickMenuItem(MENU_PASS);
        ChangePassword change = StandIn.next(home, ChangePassword.class);
        ((EditText) change.findViewById(R.id.etOldPaswd)).setText(old);
        ((EditText) change.findViewById(R.id.etNewPaswd)).setText(fresh);
        ((EditText) change.findViewById(R.id.etReenterPaswd)).setText(again);
        change.findViewById(R.id.btnChangePaswd).performClick();
        return change;
    }

    static String drawer(Activity a) {
        // Only visible items are collected, so items a role hides do not appear.
        Menu menu = ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle().toString());
        return String.join("|", titles);
    }

    static String options(Activity a) {
        // A fresh menu filled only by onPrepareOptionsMenu; hidden items are kept here, unlike in
        // drawer.
        RoboMenu menu = new RoboMenu(a);
        a.onPrepareOptionsMenu(menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return String.join("|", titles);
    }

    static void assertLoggedOut(Activity from) {
        assertTrue(from.isFinishing());
        assertFalse(SharedPrefManager.getInstance(from).isLoggedIn());
        // Logging out also clears the saved user, so its username reads back as null.
        assertNull(SharedPrefManager.getInstance(from).getUser().getUsername());
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Takes the started LoginActivity so later steps continue from it.
        StandIn.next(from, LoginActivity.class);
    }

    static int pixelOf(ImageView view) {
        // Returns 0 while no bitmap is shown, so waitFor comparisons keep polling during loading.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b == null ? 0 : b.getPixel(0, 0);
    }

    /** The stand-in's file at that URL, or null when it serves none. */
    static byte[] get(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() != 200) return null;
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static int pixel(byte[] image) throws Exception {
        // Decodes with ImageIO and returns the top-left pixel as ARGB, comparable with
        // Bitmap.getPixel.
        return ImageIO.read(new ByteArrayInputStream(image)).getRGB(0, 0);
    }

    static byte[] png(int rgb) throws Exception {
        // TYPE_INT_RGB has no alpha channel, so every pixel reads back opaque.
        BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
