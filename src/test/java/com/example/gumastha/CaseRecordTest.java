/*
 * Drives the add, view and delete flows of a case's ExpandTable sections the way a user would.
 * openCase signs in and opens the case, add() presses a section's add button to reach the form
 * activity, and submitted() waits for the form to reopen ExpandTable so the new rows can be read
 * through rows(). Server state is set or checked directly: hearingHeld posts through
 * RequestHandler, fetch and status read uploaded files over HTTP, and outbox() reads the file
 * where sent email and SMS land. Picker is registered during upload() so AddDocs's chooser and
 * path lookup resolve to a file the test wrote. StandIn.restart runs before and after the class;
 * tests within it see each other's additions, so counts are taken before adding and messages carry
 * nanoTime values.
 */
package com.example.gumastha;

import static com.example.gumastha.FeeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import net.gotev.uploadservice.UploadService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Issue 6: a case's records (hearing, documents, email, note, phone call, SMS, print) from ExpandTable. */
@RunWith(RobolectricTestRunner.class)
public class CaseRecordTest {

    static final String SHARMA = "Sharma & Associates";
    /**
     * Files are addressed as office id / docs / client user / case number / file name.
     */
    static final String UPLOADS = "http://lawdesk.example/admin/uploads/";
    /**
     * Integer tags of ExpandTable's section rows, read by section(); 4 and 5, the two fee
     * sections, are not used here.
     */
    static final int HEAR = 1, DOCS = 2, EMAIL = 3, NOTES = 6, PHONE = 7, SMS = 8;
    /**
     * The same message covers both a last hearing that is not over and a next date that is not in
     * the future.
     */
    static final String REFUSED = "Last hearing not over/Next hearing should be future date";

    @BeforeClass
    public static void backend() {
        // Restarting before and after confines this class's added records to the class itself.
        StandIn.restart();
    }

    @AfterClass
    public static void reseed() {
        StandIn.restart();
    }

    // ---------- hearing ----------

    @Test
    public void lawyerAddsHearingThatBecomesNextHearing() {
        // The case's hearing is marked as held yesterday, so AddHistory shows it as last hearing
        // and accepts a date a week ahead; the new record then becomes the header's Next Hearing
        // and Order.
        LocalDate held = LocalDate.now().minusDays(1), next = LocalDate.now().plusDays(7);
        hearingHeld("OS101-2024", held);
        ExpandTable e = openCase(SHARMA, "arjun", "arjun123", "OS101-2024");
        // Counted first because other tests in the class may already have added hearings to this
        // case.
        int before = rows(e, HEAR).size();
        AddHistory a = add(e, HEAR, AddHistory.class);
        assertEquals(held.toString(), text(a, R.id.tvLastHearing));
        pick(a, next);
        assertEquals(next.toString(), text(a, R.id.evNextHearing));
        fill(a, R.id.evOrder, "Evidence recorded", R.id.evAdvice, "Bring two witnesses", R.id.evAppear, "arjun");
        a.findViewById(R.id.bAddHist).performClick();
        e = submitted(a, "Hearing added successfully");
        List<List<String>> hear = rows(e, HEAR);
        assertEquals(before + 1, hear.size());
        assertEquals(Arrays.asList(held.toString(), next.toString(), "Evidence recorded", "Bring two witnesses", "arjun"),
                hear.get(hear.size() - 1));
        assertEquals(next.toString(), header(e, "Next Hearing:"));
        assertEquals("Evidence recorded", header(e, "Order:"));
    }

    @Test
    public void hearingRefusesEarlyDatesAndEmptyFields() {
        // CC202-2024's hearing (+10 days) is not over yet: no next date can be recorded
        ExpandTable e = openCase(SHARMA, "arjun", "arjun123", "CC202-2024");
        // The first click has no date yet and fails on that; a date at +12 days is then refused
        // because the +10 hearing has not passed.
        AddHistory a = add(e, HEAR, AddHistory.class);
        fill(a, R.id.evOrder, "o", R.id.evAdvice, "a", R.id.evAppear, "arjun");
        a.findViewById(R.id.bAddHist).performClick();
        assertEquals("Please enter Next hearing date", error(a, R.id.evNextHearing));
        pick(a, LocalDate.now().plusDays(12));
        refused(a, R.id.evNextHearing, REFUSED);

        // once it is held, the next date must lie in the future, after it, and order, advice and appeared-by are needed
        LocalDate held = LocalDate.now().minusDays(1);
        hearingHeld("CC202-2024", held);
        // A fresh ExpandTable built from the same caseObject reloads the case after hearingHeld
        // changed it on the server.
        e = shown(StandIn.open(ExpandTable.class, new Intent(e, ExpandTable.class).putExtra("caseobject", e.caseObject)));
        a = add(e, HEAR, AddHistory.class);
        assertEquals(held.toString(), text(a, R.id.tvLastHearing));
        fill(a, R.id.evOrder, "o", R.id.evAdvice, "a", R.id.evAppear, "arjun");
        // Today and the day before the held hearing are both refused with the same message.
        pick(a, LocalDate.now());
        refused(a, R.id.evNextHearing, REFUSED);
        pick(a, held.minusDays(1));
        refused(a, R.id.evNextHearing, REFUSED);
        // With a valid date, each field in turn is emptied and then refilled with "x", so only one
        // field is empty at each attempt and each error is checked alone.
        pick(a, LocalDate.now().plusDays(5));
        int[] fields = {R.id.evOrder, R.id.evAdvice, R.id.evAppear};
        String[] errors = {"Please enter Court Order", "Please enter lawyer Advice", "Please enter Appeared By"};
        for (int i = 0; i < fields.length; i++) {
            fill(a, fields[i], "");
            refused(a, fields[i], errors[i]);
            fill(a, fields[i], "x");
        }
    }

    // ---------- documents ----------

    @Test
    public void lawyerUploadsPdfThenImage() throws Exception {
        ExpandTable e = openCase(SHARMA, "arjun", "arjun123", "OS101-2024");
        // The fixture PDF and PNG are re-uploaded under new names, so the uploaded content is a
        // real PDF and image and can be compared byte for byte.
        byte[] pdf = fetch(UPLOADS + "1/docs/ravi/OS101-2024/plaint.pdf"), png = fetch(UPLOADS + "1/docs/ravi/OS101-2024/site.png");
        // Type index 1 and 2 pick "Affidavit" and "Evidence" from the list that upload() checks.
        e = upload(e, "affidavit.pdf", pdf, 1, "N", "Sworn affidavit");
        e = upload(e, "gate.png", png, 2, "Y", "Gate photograph");
        // The lawyer saw three documents before, so two uploads give five.
        assertEquals("Document Details(5)", title(e, DOCS));
        // A document row reads type, subject, display flag and file name.
        assertEquals(Arrays.asList("Affidavit", "Sworn affidavit", "N", "affidavit.pdf"), rowTexts(docRow(e, "affidavit.pdf")));
        assertEquals(Arrays.asList("Evidence", "Gate photograph", "Y", "gate.png"), rowTexts(docRow(e, "gate.png")));
        // Column 3 carries the document's full URL as its tag.
        assertEquals(UPLOADS + "1/docs/ravi/OS101-2024/gate.png", docRow(e, "gate.png").getChildAt(3).getTag());
        assertArrayEquals(pdf, fetch(UPLOADS + "1/docs/ravi/OS101-2024/affidavit.pdf"));
        assertArrayEquals(png, fetch(UPLOADS + "1/docs/ravi/OS101-2024/gate.png"));
    }

    @Test
    public void lawyerOpensPdfImageAndOtherDocument() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();   // the device's Download folder
        ExpandTable e = openCase(SHARMA, "arjun", "arjun123", "OS101-2024");
        // In the lawyer's dialog the positive button views the document; by file type this opens
        // PdfActivity, ViewFullImage or a content intent.
        choose(e, "plaint.pdf", DialogInterface.BUTTON_POSITIVE);
        assertPdfShown(StandIn.next(e, PdfActivity.class));
        // a document the office no longer has: the last download is not shown in its place
        PdfActivity gone = StandIn.open(PdfActivity.class, new Intent(e, PdfActivity.class)
                .putExtra("caseobj", e.caseObject).putExtra("filename", UPLOADS + "1/docs/ravi/OS101-2024/gone.pdf"));
        StandIn.waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download the page view stays empty instead of showing an earlier file.
        assertNull(((ImageView) gone.findViewById(R.id.pdfView)).getDrawable());
        choose(e, "site.png", DialogInterface.BUTTON_POSITIVE);
        assertImageShown(StandIn.next(e, ViewFullImage.class));
        choose(e, "memo.txt", DialogInterface.BUTTON_POSITIVE);
        ExpandTable from = e;
        StandIn.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent view = shadowOf(e).getNextStartedActivity();
        // A text file goes to an external viewer through ACTION_VIEW with a content URI that this
        // test can read back.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        try (InputStream in = e.getContentResolver().openInputStream(view.getData())) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Internal strategy memo"));
        }
    }

    @Test
    public void clientOnlyViewsDocumentsShownToClient() {
        ExpandTable e = openCase(SHARMA, "ravi", "ravi123", "OS101-2024");
        assertEquals("Document Details(2)", title(e, DOCS));
        assertNull(docRow(e, "memo.txt"));
        // A client's click opens the viewer directly, with no View/Delete dialog.
        docRow(e, "site.png").performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertImageShown(StandIn.next(e, ViewFullImage.class));
        docRow(e, "plaint.pdf").performClick();
        assertPdfShown(StandIn.next(e, PdfActivity.class));
    }

    @Test
    public void lawyerDeletesDocument() throws Exception {
        String url = UPLOADS + "2/docs/suresh/OS707-2024/family.txt";
        // The file exists before the delete and returns 404 afterwards, so the delete reached the
        // server's stored copy.
        assertEquals(200, status(url));
        ExpandTable e = openCase("Rao Legal Chambers", "priya", "priya123", "OS707-2024");
        // The negative button in the lawyer's dialog deletes the document.
        choose(e, "family.txt", DialogInterface.BUTTON_NEGATIVE);
        e = submitted(e, "Document deleted successfully");
        assertEquals("Document Details(2)", title(e, DOCS));
        assertNull(docRow(e, "family.txt"));
        assertEquals(404, status(url));
    }

    // ---------- email, note, phone call, SMS ----------

    @Test
    public void lawyerSendsEmail() throws Exception {
        // A nanoTime subject keeps the outbox match specific to this run.
        String subject = "Hearing " + System.nanoTime();
        ExpandTable e = openCase(SHARMA, "arjun", "arjun123", "OS101-2024");
        int before = rows(e, EMAIL).size();
        AddEmail a = add(e, EMAIL, AddEmail.class);
        // The form is prefilled with the client's address and empty fields are refused one at a
        // time: subject first, then message.
        assertEquals("ravi@example.com", text(a, R.id.tvEmail));
        refused(a, R.id.evEmailSubject, "Please enter Subject", R.id.bAddEmail);
        fill(a, R.id.evEmailSubject, subject);
        refused(a, R.id.evEmailMessage, "Please enter Message to email", R.id.bAddEmail);
        fill(a, R.id.evEmailMessage, "Please bring the sale deed");
        a.findViewById(R.id.bAddEmail).performClick();
        e = submitted(a, "Email sent successfully");
        // Outbox lines are written as recipient|subject|message.
        assertTrue(outbox().contains("ravi@example.com|" + subject + "|Please bring the sale deed"));
        List<List<String>> mails = rows(e, EMAIL);
        assertEquals(before + 1, mails.size());
        // The new row holds today's date, recipient, subject, message and the sending lawyer.
        assertEquals(Arrays.asList(LocalDate.now().toString(), "ravi@example.com", subject, "Please bring the sale deed", "arjun"),
                mails.get(mails.size() - 1));
    }

    @Test
    public void lawyerAddsNotesAndClientSeesOnlyShownOnes() {
        // Two distinct messages, one shown to the client and one hidden.
        String shown = "Shown " + System.nanoTime(), hidden = "Hidden " + System.nanoTime();
        ExpandTable e = openCase(SHARMA, "arjun", "arjun123", "OS101-2024");
        AddNotes a = add(e, NOTES, AddNotes.class);
        refused(a, R.id.evMessage, "Please enter Message", R.id.bAddNotes);
        e = note(a, "Y", shown);
        e = note(add(e, NOTES, AddNotes.class), "N", hidden);
        assertTrue(rows(e, NOTES).contains(Arrays.asList(LocalDate.now().toString(), shown, "Y", "arjun")));
        assertTrue(rows(e, NOTES).contains(Arrays.asList(LocalDate.now().toString(), hidden, "N", "arjun")));

        List<String> seen = new ArrayList<>();
        // The client's view of the same case may list only rows flagged "Y".
        for (List<String> r : rows(openCase(SHARMA, "ravi", "ravi123", "OS101-2024"), NOTES)) {
            assertEquals("Y", r.get(2));
            seen.add(r.get(1));
        }
        assertTrue(seen.contains(shown));
        assertFalse(seen.contains(hidden));
    }

    @Test
    public void lawyerLogsPhoneCall() {
        ExpandTable e = openCase(SHARMA, "arjun", "arjun123", "OS101-2024");
        int before = rows(e, PHONE).size();
        AddPhone a = add(e, PHONE, AddPhone.class);
        // The form shows the client's phone number; subject and then message are required.
        assertEquals("9000000001", text(a, R.id.tvPhonenum));
        refused(a, R.id.evPhoneSubject, "Please enter phone subject", R.id.bAddPhone);
        fill(a, R.id.evPhoneSubject, "Witness list");
        refused(a, R.id.evPhoneMessage, "Please enter message", R.id.bAddPhone);
        fill(a, R.id.evPhoneMessage, "Asked for two witnesses");
        a.findViewById(R.id.bAddPhone).performClick();
        e = submitted(a, "Phone call logged successfully");
        List<List<String>> calls = rows(e, PHONE);
        assertEquals(before + 1, calls.size());
        assertEquals(Arrays.asList(LocalDate.now().toString(), "9000000001", "Witness list", "Asked for two witnesses", "arjun"),
                calls.get(calls.size() - 1));
    }

    @Test
    public void lawyerSendsSms() throws Exception {
        String message = "Hearing moved " + System.nanoTime();
        ExpandTable e = openCase(SHARMA, "arjun", "arjun123", "OS101-2024");
        int before = rows(e, SMS).size();
        AddSms a = add(e, SMS, AddSms.class);
        // The SMS form uses the same phone number and requires only the message.
        assertEquals("9000000001", text(a, R.id.tvSmsnum));
        refused(a, R.id.evSmsMessage, "Please enter SMS message", R.id.bAddSms);
        fill(a, R.id.evSmsMessage, message);
        a.findViewById(R.id.bAddSms).performClick();
        e = submitted(a, "SMS sent successfully");
        // SMS lines use "SMS" in the subject position.
        assertTrue(outbox().contains("9000000001|SMS|" + message));
        List<List<String>> sms = rows(e, SMS);
        assertEquals(before + 1, sms.size());
        assertEquals(Arrays.asList(LocalDate.now().toString(), "9000000001", message, "arjun"), sms.get(sms.size() - 1));
    }

    // ---------- print ----------

    @Test
    public void lawyerPrintsCase() throws Exception {
        ExpandTable e = openCase(SHARMA, "arjun", "arjun123", "OS101-2024");
        // The print button sits in the case header (child 0).
        e.tableLayout.getChildAt(0).findViewById(R.id.lbl_print).performClick();
        PrintCase p = StandIn.next(e, PrintCase.class);
        assertEquals("Print Case(OS101-2024)", p.getTitle().toString());
        assertPdfShown(p);
        // ISO-8859-1 maps each byte to one char, so plain text can be searched inside the raw PDF
        // bytes.
        String printed = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "download/printcase.pdf").toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(printed.contains("Case OS101-2024"));
        assertTrue(printed.contains("Boundary dispute over the Jayanagar plot"));
    }

    // ---------- helpers ----------

    /** Signs in, opens "Open cases" from the drawer and clicks the case's row, as the user does. */
    static ExpandTable openCase(String office, String user, String password, String casenum) {
        // Mirrors the user's path through the drawer's Open cases item, unlike CaseListTest.list,
        // and finds the table by searching the window's views.
        ProfileActivity home = StandIn.signIn(office, user, password);
        NavigationView nav = home.findViewById(R.id.navigation_view);
        home.onMenuItemClick(nav.getMenu().findItem(R.id.Opencases));
        ListTable list = StandIn.next(home, ListTable.class);
        View root = list.getWindow().getDecorView();
        StandIn.waitFor(() -> find(root, TableMainLayout.class) != null);
        TableMainLayout cases = find(root, TableMainLayout.class);
        for (int i = 0; i < cases.tableC.getChildCount(); i++) {
            // Column C and column D rows line up by index, so the case number is matched in C and
            // the row at the same index in D is clicked.
            if (rowTexts((TableRow) cases.tableC.getChildAt(i)).get(0).equals(casenum)) cases.tableD.getChildAt(i).performClick();
        }
        return shown(StandIn.next(list, ExpandTable.class));
    }

    static ExpandTable shown(ExpandTable e) {
        StandIn.waitFor(() -> e.tableLayout != null);
        // Drops ExpandTable's own started activity so later checks see only what the test starts.
        shadowOf(e).clearNextStartedActivities();   // its storage permission request
        return e;
    }

    static <T extends Activity> T add(ExpandTable e, int section, Class<T> type) {
        View button = section(e, section).findViewById(R.id.lbl_add);
        // Fails here if the section's add button is disabled for this role or status, instead of
        // waiting for a form that never opens.
        assertTrue(button.isEnabled());
        button.performClick();
        return StandIn.next(e, type);
    }

    /** Waits for the form to reopen ExpandTable, checks the stand-in's message and returns the reloaded case. */
    static ExpandTable submitted(Activity form, String message) {
        // The form reopens ExpandTable only after the server replies, so the wait comes before
        // reading the toast.
        StandIn.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        return shown(StandIn.next(form, ExpandTable.class));
    }

    static ExpandTable note(AddNotes a, String display, String message) {
        Spinner show = a.findViewById(R.id.evDisplay);
        // Position 0 of the display spinner is "Y" and position 1 is "N".
        show.setSelection(display.equals("Y") ? 0 : 1);
        fill(a, R.id.evMessage, message);
        a.findViewById(R.id.bAddNotes).performClick();
        return submitted(a, "Note added successfully");
    }

    static void refused(Activity a, int field, String error, int button) {
        a.findViewById(button).performClick();
        // Runs pending main-thread work so that validation results are visible before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(error, error(a, field));
        // A refused submit must start no activity and must leave the button enabled for another
        // try.
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertTrue(a.findViewById(button).isEnabled());
    }

    static void refused(AddHistory a, int field, String error) {
        ((EditText) a.findViewById(field)).setError(null);
        refused(a, field, error, R.id.bAddHist);
    }

    static String error(Activity a, int field) {
        CharSequence error = ((TextView) a.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    static void pick(AddHistory a, LocalDate date) {
        a.showDatePicker(a.findViewById(R.id.evNextHearing));
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a DialogFragment under the tag "date picker"; the idle above lets its
        // transaction commit so it can be found.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("date picker");
        DatePickerDialog dialog = (DatePickerDialog) f.getDialog();
        // DatePicker months start at 0, so LocalDate month 3 is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scheduled hearing of a case took place on that day (set at the stand-in, as another device would). */
    static void hearingHeld(String casenum, LocalDate day) {
        HashMap<String, String> p = new HashMap<>();
        // Posts a hearing whose next date is the given day and whose last date is ten days
        // earlier, so the server takes the given day as the latest hearing.
        String[] kv = {"hclient", "1", "hname", "ravi", "hcase", casenum, "hlast", day.minusDays(10).toString(), "hnext", day.toString(),
                "horder", "Adjourned", "hadvice", "Be present", "happear", "arjun"};
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        assertEquals("Hearing added successfully", new RequestHandler().sendPostRequest("https://lawdesk.example/sendhear.php", p));
    }

    /** Adds a document through AddDocs: the chooser returns the file, then the upload service sends it. */
    static ExpandTable upload(ExpandTable e, String name, byte[] content, int type, String display, String subject) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        Picker.picked = new File(dir, name);
        Files.write(Picker.picked.toPath(), content);
        // Registers Picker under both authorities that AddDocs queries: the documents URI from the
        // chooser and the media file table.
        Robolectric.setupContentProvider(Picker.class, "com.android.providers.media.documents");
        Robolectric.setupContentProvider(Picker.class, "media");

        AddDocs a = add(e, DOCS, AddDocs.class);
        Spinner types = a.findViewById(R.id.evDocType);
        StandIn.waitFor(() -> types.getAdapter() != null);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < types.getCount(); i++) offered.add(types.getItemAtPosition(i).toString());
        assertEquals(Arrays.asList("Petition", "Affidavit", "Evidence", "Order Copy", "Other"), offered);
        a.findViewById(R.id.bAddDoc).performClick();
        // Pressing add before a file is chosen only toasts and sends nothing.
        assertEquals("Please choose the document type and file", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bDocFile).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The returned URI's id "document%3A42" is the URL-encoded form of "document:42", the id
        // Picker's documents cursor returns.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/document%3A42")));
        types.setSelection(type);
        ((Spinner) a.findViewById(R.id.evDocDisplay)).setSelection(display.equals("Y") ? 0 : 1);
        fill(a, R.id.evDocMessage, subject);
        // Lets the selections and text settle before the add click reads them.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.bAddDoc).performClick();
        assertEquals("Document uploaded", ShadowToast.getTextOfLatestToast());

        // The app only queues an UploadService intent; the test runs the service itself and then
        // polls until the server serves the file.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
        String url = UPLOADS + "1/docs/ravi/" + e.casenum + "/" + name;
        StandIn.waitFor(() -> status(url) == 200);
        return shown(StandIn.next(a, ExpandTable.class));
    }

    /** The chooser's document and MediaStore's file table (with another file of its name), as AddDocs.getPath reads them. */
    public static class Picker extends ContentProvider {
        /**
         * Set by upload() before the provider is queried; every query and openFile reads it.
         */
        static File picked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The media table lists an unrelated file, the picked file, and another path with the
            // same display name, so the upload succeeds only if the picked file's path is the one
            // used.
            if (uri.getAuthority().equals("media")) {
                MatrixCursor files = new MatrixCursor(new String[]{"_data", "_display_name"});
                files.addRow(new Object[]{"/storage/emulated/0/Download/other.pdf", "other.pdf"});
                files.addRow(new Object[]{picked.getAbsolutePath(), picked.getName()});
                files.addRow(new Object[]{"/storage/emulated/0/Old/" + picked.getName(), picked.getName()});
                return files;
            }
            MatrixCursor doc = new MatrixCursor(new String[]{"document_id", "_display_name", "_size"});
            doc.addRow(new Object[]{"document:42", picked.getName(), picked.length()});
            return doc;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the picked file read-only, whatever the URI.
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Clicks a document row as a lawyer and picks View (positive) or Delete (negative) in the dialog. */
    static void choose(ExpandTable e, String file, int button) {
        docRow(e, file).performClick();
        // The dialog is expected to be androidx's AlertDialog; any other latest dialog throws
        // ClassCastException.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertPdfShown(PdfActivity p) {
        ImageView page = p.findViewById(R.id.pdfView);
        StandIn.waitFor(() -> page.getDrawable() != null);
        Bitmap b = ((BitmapDrawable) page.getDrawable()).getBitmap();
        int width = p.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, b.getWidth());
        // Height is width*842/595 with integer division; a width of 320 gives 452.
        assertEquals(width * 842 / 595, b.getHeight());
    }

    static void assertImageShown(ViewFullImage v) {
        ImageView image = v.findViewById(R.id.imageViewFull);
        StandIn.waitFor(() -> image.getDrawable() != null);
        // The shown image must decode to a bitmap 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    static TableRow section(ExpandTable e, int k) {
        // k is boxed to Integer and matched by equals against each view's tag.
        return e.tableLayout.findViewWithTag(k);
    }

    static String title(ExpandTable e, int k) {
        return ((TextView) section(e, k).findViewById(R.id.lbl_name)).getText().toString();
    }

    /** The body rows of a section (without the serial column). */
    static List<List<String>> rows(ExpandTable e, int k) {
        List<List<String>> out = new ArrayList<>();
        for (TableRow r : bodyRows(e, k)) out.add(rowTexts(r));
        return out;
    }

    static List<TableRow> bodyRows(ExpandTable e, int k) {
        List<TableRow> out = new ArrayList<>();
        // The holder's first child is the section's ListChildTable; a section without one yields
        // an empty list, not an exception.
        TableLayout holder = section(e, k).findViewById(R.id.lbl_surname);
        if (holder != null && holder.getChildCount() > 0) {
            TableLayout body = ((ListChildTable) holder.getChildAt(0)).tableD;
            for (int i = 0; i < body.getChildCount(); i++) out.add((TableRow) body.getChildAt(i));
        }
        return out;
    }

    static TableRow docRow(ExpandTable e, String file) {
        // Column 3 holds the file name; a file not listed returns null.
        for (TableRow r : bodyRows(e, DOCS)) if (rowTexts(r).get(3).equals(file)) return r;
        return null;
    }

    static List<String> rowTexts(ViewGroup row) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) out.add(((TextView) row.getChildAt(i)).getText().toString());
        return out;
    }

    /** The value shown after a label in the case header. */
    static String header(ExpandTable e, String label) {
        List<String> texts = new ArrayList<>();
        collect(e.tableLayout.getChildAt(0), texts);
        // The value is the text right after the label in a depth-first walk of the header.
        return texts.get(texts.indexOf(label) + 1);
    }

    static void collect(View v, List<String> texts) {
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        // Depth-first in child order, the same walk as CaseListTest.texts.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Returns the first match in a depth-first search, or null.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static void fill(Activity a, Object... idsAndTexts) {
        // Takes pairs of id and text; "" empties a field.
        for (int i = 0; i < idsAndTexts.length; i += 2) ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    static String outbox() throws Exception {
        // A path relative to the working directory, where sent email and SMS are appended.
        return new String(Files.readAllBytes(Paths.get("target/stub/outbox.txt")), StandardCharsets.UTF_8);
    }

    static int status(String url) {
        try {
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (Exception e) {
            // Any failure to connect is reported as -1 instead of throwing, so polling with
            // status() can simply retry.
            return -1;
        }
    }

    static byte[] fetch(String url) throws Exception {
        // Reads the whole response; an error status throws from openStream.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
