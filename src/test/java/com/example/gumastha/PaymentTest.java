package com.example.gumastha;

import static com.example.gumastha.FeeTest.drawer;
import static com.example.gumastha.FeeTest.go;
import static com.example.gumastha.FeeTest.header;
import static com.example.gumastha.FeeTest.lines;
import static com.example.gumastha.FeeTest.loaded;
import static com.example.gumastha.FeeTest.openCase;
import static com.example.gumastha.FeeTest.section;
import static com.example.gumastha.FeeTest.signIn;
import static com.example.gumastha.FeeTest.text;
import static com.example.gumastha.FeeTest.views;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** Paying a case's balance online (PayMentGateWay) and the lawyer's payout of registration fees (PayOut). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @BeforeClass
    public static void backend() {
        StandIn.restart();
    }

    @Test
    public void clientPaysBalanceOnlineAndFailedPaymentRecordsNothing() throws Exception {
        ExpandTable e = openCase("ravi", "ravi123", R.id.Opencases, "OS101-2024");
        // The paid-line count is taken before paying, so the later checks compare against it
        // rather than against a fixed number.
        int payments = lines(e, FeeTest.PAID).size();
        assertEquals("3000", header(e, "Balance:"));
        // Section 0's lbl_more is the pay button; it is enabled here for the client with a 3000
        // balance.
        assertTrue(section(e, 0).findViewById(R.id.lbl_more).isEnabled());

        // The office's payment service: a recorder in front of the stored clientpayurl (the stand-in's page, which answers unpaid)
        ClientObject office = SharedPrefManager.getInstance(e).getClient();
        assertEquals("http://lawdesk.example/pay/paygate.php", office.clientpayurl);
        // A one-element array lets the server's lambda store the captured body; a plain local
        // would have to be effectively final.
        String[] request = {null};
        // Port 0 lets the system choose a free port, which is read back from getAddress() when the
        // replacement pay URL is built.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", x -> {
            byte[] body = x.getRequestBody().readAllBytes();
            request[0] = new String(body, UTF_8);
            HttpURLConnection c = (HttpURLConnection) new URL(office.clientpayurl).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setDoOutput(true);
            c.getOutputStream().write(body);
            // String.valueOf turns a missing Location header into the text "null" rather than
            // passing null to set().
            x.getResponseHeaders().set("Location", String.valueOf(c.getHeaderField("Location")));
            // A length of -1 means the response has no body.
            x.sendResponseHeaders(c.getResponseCode(), -1);
            x.close();
        });
        recorder.start();
        // Stores a copy of the client details that differs only in the pay URL, which now points
        // at the recorder; the finally block puts the original object back for later tests.
        SharedPrefManager.getInstance(e).clientDetail(new ClientObject(office.clientid, office.clientname, office.clientweb, office.clientlogo,
                office.clientaccount, office.clientkey, office.clientsalt,
                "http://127.0.0.1:" + recorder.getAddress().getPort() + "/pay/paygate.php", office.processdate));
        try {
            PayMentGateWay g = go(section(e, 0).findViewById(R.id.lbl_more)::performClick, PayMentGateWay.class);
            // After the failed payment the gateway starts the case screen again; next() waits for
            // that intent and consumes it, so it can be reopened below.
            Intent caseAgain = next(ExpandTable.class);
            assertEquals(1, views(g.getWindow().getDecorView(), TextView.class, t -> "Payment failed".contentEquals(t.getText())).size());
            assertTrue(ShadowToast.showedToast("Payment failed"));
            assertTrue(g.isFinishing());
            // The posted form carries the whole 3000 balance and the office key, and its success
            // and failure URLs sit in the same folder as the stored pay URL.
            Map<String, String> sent = form(request[0]);
            assertEquals("3000", sent.get("amount"));
            assertEquals("1", sent.get("udf1"));
            assertEquals("1", sent.get("udf2"));
            assertEquals("KEY1001", sent.get("key"));
            assertEquals("http://lawdesk.example/pay/mobsuccess.php", sent.get("surl"));
            assertEquals("http://lawdesk.example/pay/mobfailure.php", sent.get("furl"));

            // Reopening from the same intent shows that the failed attempt left the balance at
            // 3000 and added no paid line.
            ExpandTable after = loaded(StandIn.open(ExpandTable.class, caseAgain));
            assertEquals("3000", header(after, "Balance:"));
            assertEquals(payments, lines(after, FeeTest.PAID).size());

            // Only test code plays the payment service's paid answer: what the app sent would then be recorded
            assertEquals("Payment successful", FeeTest.post(sent.get("surl"), request[0]));
            // After the replayed success the balance goes from 3000 to 0 and there is one more
            // paid line, so the pay button is disabled.
            ExpandTable paid = loaded(StandIn.open(ExpandTable.class, caseAgain));
            assertEquals("0", header(paid, "Balance:"));
            assertEquals(payments + 1, lines(paid, FeeTest.PAID).size());
            assertFalse(section(paid, 0).findViewById(R.id.lbl_more).isEnabled());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            recorder.stop(0);
            SharedPrefManager.getInstance(e).clientDetail(office);
        }
    }

    @Test
    public void payButtonOnlyForClientWithBalance() {
        // Both stay disabled: the client's other case, and the lawyer viewing the same case that
        // the client paid above.
        assertFalse(section(openCase("ravi", "ravi123", R.id.Opencases, "CC202-2024"), 0).findViewById(R.id.lbl_more).isEnabled());
        assertFalse(section(openCase("arjun", "arjun123", R.id.Opencases, "OS101-2024"), 0).findViewById(R.id.lbl_more).isEnabled());
    }

    @Test
    public void lawyerPaysOutRegistrationFeesFromDrawer() {
        ProfileActivity home = signIn("arjun", "arjun123");
        PayOut p = payout(go(() -> home.onMenuItemClick(drawer(home).findItem(R.id.payout)), PayOut.class));
        assertEquals("Total: 1000", text(p, R.id.textView));
        // Dates are relative to today, so the expected rows are built with LocalDate.now(). In
        // each row the validity date is 30 days after the incurred date (200 - 170 = 90 - 60 =
        // 30), and the two 500 rows add up to the 1000 total.
        assertEquals("arjun|OS101-2024|" + LocalDate.now().minusDays(200) + "|500|" + LocalDate.now().minusDays(170)
                + "\narjun|CC202-2024|" + LocalDate.now().minusDays(90) + "|500|" + LocalDate.now().minusDays(60), rows(p));
        assertTrue(p.findViewById(R.id.bPayout).isEnabled());

        // Pay opens the gateway with the total as the amount and PAYOUT instead of a case number.
        PayMentGateWay g = go(p.findViewById(R.id.bPayout)::performClick, PayMentGateWay.class);
        assertEquals("1000", g.getIntent().getStringExtra("BALANCE_AMT"));
        assertEquals("PAYOUT", g.getIntent().getStringExtra("SLNO"));
        assertEquals("arjun", g.getIntent().getStringExtra("INCUREDBY"));
        // The gateway finishes with a failure toast and starts no other screen.
        StandIn.waitFor(g::isFinishing);
        assertTrue(ShadowToast.showedToast("Payment failed"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        PayOut again = payout(go(() -> home.onMenuItemClick(drawer(home).findItem(R.id.payout)), PayOut.class));
        assertEquals("Total: 1000", text(again, R.id.textView));
        // The child count minus the header row is still 2, so the failed payout cleared nothing.
        assertEquals(2, ((TableLayout) again.findViewById(R.id.tableLayout)).getChildCount() - 1);
    }

    @Test
    public void reminderDialogOpensPayoutAndCancelCloses() {
        ProfileActivity home = signIn("arjun", "arjun123");
        ListTable list = go(() -> home.onMenuItemClick(drawer(home).findItem(R.id.Opencases)), ListTable.class);
        // Opening the lawyer's open cases brings up a reminder dialog, which may appear only after
        // the list screen has started.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        PayOut p = payout(go(d.getButton(DialogInterface.BUTTON_POSITIVE)::performClick, PayOut.class));
        // The dialog's positive button opens payout and also finishes the list screen behind it.
        assertTrue(list.isFinishing());
        assertEquals("Total: 1000", text(p, R.id.textView));
        p.findViewById(R.id.bPayoutcancel).performClick();
        assertTrue(p.isFinishing());

        // A lawyer with no registration fees gets a zero total, no rows and a disabled payout
        // button.
        ProfileActivity kavya = signIn("kavya", "kavya123");
        PayOut none = payout(go(() -> kavya.onMenuItemClick(drawer(kavya).findItem(R.id.payout)), PayOut.class));
        assertEquals("Total: 0", text(none, R.id.textView));
        assertEquals("", rows(none));
        assertFalse(none.findViewById(R.id.bPayout).isEnabled());
    }

    /**
     * Splits a form-encoded body on & and each pair on its first =, decoding both sides, so
     * amount=3000&key=KEY1001 gives amount→3000 and key→KEY1001. A repeated key keeps its last
     * value. A pair without =, including the one piece of an empty body, throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) m.put(URLDecoder.decode(kv.split("=", 2)[0], UTF_8), URLDecoder.decode(kv.split("=", 2)[1], UTF_8));
        return m;
    }

    static PayOut payout(PayOut p) {
        StandIn.waitFor(() -> !p.mProgressBar.isShowing()); // the list has arrived (the layout already shows "Total: 0")
        return p;
    }

    /** The payout rows below the table's header row, one "user|case|incurred on|balance|valid" line each. */
    static String rows(PayOut p) {
        TableLayout t = p.findViewById(R.id.tableLayout);
        StringBuilder b = new StringBuilder();
        // Starting at 1 skips the header row, and newlines go only between rows, so a table with
        // just the header gives "".
        for (int i = 1; i < t.getChildCount(); i++) b.append(i == 1 ? "" : "\n").append(FeeTest.cells((TableRow) t.getChildAt(i)));
        return b.toString();
    }

    /**
     * Waits until the next started activity targets the given class, then takes it off the queue
     * with getNextStartedActivity so it is not seen again. An earlier queued intent for another
     * class keeps the wait going.
     */
    static Intent next(Class<?> type) {
        StandIn.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(type.getName());
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
