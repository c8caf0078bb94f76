package com.example.gumastha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: runs the backend stand-in (stubs/Backend.java) in its own JVM and drives screens. */
final class StandIn {

    private static Process process;

    private StandIn() {
    }

    /** Starts the stand-in with its seed data once for this JVM. */
    static synchronized void start() {
        if (process == null) {
            launch();
        }
    }

    /** A fresh stand-in, back at its seed data. */
    static synchronized void restart() {
        stop();
        launch();
    }

    /** The backend goes away: every call of the app fails to connect. */
    static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void launch() {
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            process = new ProcessBuilder(java, "stubs/Backend.java").redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = out.readLine()) != null && !line.equals("Backend ready")) {
                System.out.println("stand-in: " + line);
            }
            if (line == null) {
                fail("the stand-in stopped before it was ready");
            }
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) { }
                } catch (Exception ignored) { }
            });
            drain.setDaemon(true);
            drain.start();
            Process started = process;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds, as the app's background tasks finish. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for the screen");
    }

    /** Lets answers still on their way land, as a user would before the next choice. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs in through LoginActivity and returns the ProfileActivity it opens. */
    static ProfileActivity signIn(String office, String username, String password) {
        resetSession();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner spinner = login.findViewById(R.id.spClient);
        waitFor(() -> spinner.getCount() > 0);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(office)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens of earlier sign-ins
        }
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, ProfileActivity.class);
    }

    /** SharedPrefManager keeps the first test's application context in a static; each test has its own application. */
    static void resetSession() {
        ReflectionHelpers.setStaticField(SharedPrefManager.class, "mInstance", null);
    }

    /** Opens the activity that the given screen started last, as the app would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity(); // a permission request
        }
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return open(type, intent);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
