/*
 * Opens every activity the manifest registers, each with the extras its callers send, and checks
 * that none is destroyed on start. A lawyer signs in and opens a case from the all-open list to
 * get a real CaseObject for the case screens' extras. After all the intents are opened, the
 * activities the package manager reports are checked against the set of opened class names, so a
 * registered screen with no intent here fails the test.
 */
package com.example.gumastha;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void backend() {
        StandIn.start();
    }

    // Every activity the manifest registers opens with the extras its callers send
    @Test
    public void everyRegisteredScreenOpens() throws Exception {
        ProfileActivity home = StandIn.signIn("Sharma & Associates", "arjun", "arjun123");
        ListTable list = StandIn.open(ListTable.class, new Intent(home, ListTable.class).putExtra("listparm", "allopen"));
        // A view with id 1 appears once the list has loaded; its parent is the TableMainLayout
        // that holds the case rows.
        StandIn.waitFor(() -> list.findViewById(1) != null);
        TableMainLayout table = (TableMainLayout) list.findViewById(1).getParent();
        ((ViewGroup) table.tableD).getChildAt(0).performClick();
        ExpandTable details = StandIn.next(list, ExpandTable.class);
        CaseObject c = (CaseObject) details.getIntent().getSerializableExtra("caseobject");
        String pdf = "http://lawdesk.example/admin/uploads/1/docs/ravi/OS101-2024/plaint.pdf";

        Intent[] intents = {
                new Intent().setClass(home, LoginActivity.class),
                new Intent().setClass(home, MainActivity.class),
                new Intent().setClass(home, ForgotPassword.class),
                new Intent().setClass(home, ChangePassword.class).putExtra("curract", "ProfileActivity"),
                new Intent().setClass(home, UpdProfilePic.class).putExtra("curract", "ProfileActivity"),
                new Intent().setClass(home, CaseDetail.class).putExtra("caseobject", c).putExtra("username", c.username).putExtra("casenum", c.casenumber),
                new Intent().setClass(home, AddCase.class).putExtra("curract", "ProfileActivity"),
                new Intent().setClass(home, UpdCase.class).putExtra("caseobject", c),
                new Intent().setClass(home, AddHistory.class).putExtra("caseobject", c),
                new Intent().setClass(home, AddDocs.class).putExtra("caseobject", c),
                new Intent().setClass(home, AddEmail.class).putExtra("caseobject", c),
                new Intent().setClass(home, AddFees.class).putExtra("caseobject", c).putExtra("activity", "add"),
                new Intent().setClass(home, AddNotes.class).putExtra("caseobject", c),
                new Intent().setClass(home, AddPhone.class).putExtra("caseobject", c),
                new Intent().setClass(home, AddSms.class).putExtra("caseobject", c),
                new Intent().setClass(home, PayFees.class).putExtra("caseobject", c),
                new Intent().setClass(home, PdfActivity.class).putExtra("filename", pdf).putExtra("docslno", "1").putExtra("caseobj", c),
                new Intent().setClass(home, ViewFullImage.class).putExtra("fullurl", pdf.replace("plaint.pdf", "site.png")).putExtra("docslno", "2").putExtra("caseobj", c),
                new Intent().setClass(home, PrintCase.class).putExtra("client", c.client).putExtra("userid", c.username).putExtra("case", c.casenumber),
                new Intent().setClass(home, PayOut.class),
                new Intent().setClass(home, PayMentGateWay.class).putExtra("BALANCE_AMT", "1000").putExtra("SLNO", "PAYOUT").putExtra("CALLFROM", "PAYOUT"),
                new Intent().setClass(home, AddClientProfile.class).putExtra("curract", "ProfileActivity"),
                new Intent().setClass(home, UpdClientProfile.class).putExtra("curract", "ProfileActivity"),
                new Intent().setClass(home, AddUserprofile.class).putExtra("curract", "ProfileActivity"),
                new Intent().setClass(home, UpdUserProfile.class).putExtra("curract", "ProfileActivity"),
                new Intent().setClass(home, LawyerList.class),
                new Intent().setClass(home, UserReview.class).putExtra("username", "arjun").putExtra("clientid", "1"),
        };
        // The three screens already reached while signing in and opening the case count as opened.
        Set<String> opened = new HashSet<>();
        opened.add(ProfileActivity.class.getName());
        opened.add(ListTable.class.getName());
        opened.add(ExpandTable.class.getName());
        for (Intent intent : intents) {
            // The class comes from the intent's component name; asSubclass fails at once if that
            // class is not an Activity.
            Activity screen = StandIn.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            assertNotNull(screen.getWindow().getDecorView());
            // The short class name is the failure message, so a screen that closes itself on start
            // is named in the report.
            assertFalse(intent.getComponent().getShortClassName(), screen.isDestroyed());
            opened.add(intent.getComponent().getClassName());
        }
        // GET_ACTIVITIES fills activities with every activity the manifest registers for the app's
        // package.
        ActivityInfo[] registered = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.example.gumastha", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : registered) {
            // The message names any registered activity that no intent in the array opened.
            assertTrue(info.name + " was not opened", opened.contains(info.name));
        }
    }
}
