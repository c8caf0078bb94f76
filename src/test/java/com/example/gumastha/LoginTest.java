package com.example.gumastha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void backend() {
        StandIn.start();
    }

    @Test
    public void clientSignsInAndSeesHome() {
        ProfileActivity home = StandIn.signIn("Sharma & Associates", "ravi", "ravi123");
        assertEquals("ravi", ((TextView) home.findViewById(R.id.textViewUsername)).getText().toString());
        assertEquals("Client", SharedPrefManager.getInstance(home).getUser().getRole());
        assertEquals("Sharma & Associates", SharedPrefManager.getInstance(home).getClient().clientname);
        // Only the key's absence is checked here, so this test fails if sign-in stores the
        // password under this key in this preferences file.
        assertFalse(home.getSharedPreferences("gumasthasharedpref", Context.MODE_PRIVATE).contains("keypassword"));
    }
}
