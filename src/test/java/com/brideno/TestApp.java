package com.brideno;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.masterproject.LVAPasswordScreen;
import com.brideno.refactor.navigator.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test set-up: the stub server, the start through the launcher as a user makes it, and
 * waiting on the main looper while the app's network answers come in.
 */
public final class TestApp {

    private static final long TIMEOUT_MS = 30000;
    private static final long STEP_MS = 20;

    private TestApp() {
    }

    /**
     * Starts the stub server (once), points the app at it and gives it fresh state.
     */
    public static StubServer server() {
        StubServer server = StubServer.start();
        server.reset();
        return server;
    }

    /**
     * The password of the app's gate (raw properties_app).
     */
    public static String password() {
        return LVATabUtilities.readPropertiesFile("properties_app").get("Password");
    }

    /**
     * Starts the launcher activity from the launcher's intent.
     */
    public static LVAPasswordScreen launch() {
        server();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", intent);
        assertEquals(LVAPasswordScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LVAPasswordScreen.class, intent).setup().get();
    }

    /**
     * Types the password into the gate and taps its button.
     */
    public static void enterPassword(LVAPasswordScreen gate, String password) {
        ((EditText) gate.findViewById(R.id.editText1)).setText(password);
        click(gate.findViewById(R.id.button1));
    }

    /**
     * Launches the app, passes the gate with the right password, follows it through the splash
     * screen and returns the main screen once its tabs show.
     */
    public static MainActivity startMainScreen() {
        LVAPasswordScreen gate = launch();
        enterPassword(gate, password());
        Activity splash = startNextActivity(gate);
        final MainActivity main = (MainActivity) startNextActivity(splash);
        waitUntil("the main screen's tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup tabBar = main.findViewById(R.id.slidingTabLayoutContainer);
                return tabBar.getChildCount() > 0 && LVATabUtilities.viewPager != null;
            }
        });
        idle(500);
        return main;
    }

    /**
     * Creates and shows the activity that the given one started last, with that intent.
     */
    public static Activity startNextActivity(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        return startActivity(intent);
    }

    /**
     * Creates and shows the activity that the intent names.
     */
    @SuppressWarnings("unchecked")
    public static Activity startActivity(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(View view) {
        assertNotNull("no view to click", view);
        view.performClick();
        idle(0);
    }

    /**
     * Runs the main looper while the time passes, so that network answers and delayed work arrive.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper until the condition holds; fails after 30 seconds.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            step();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The first view under the root whose text is the given text.
     */
    public static View findByText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())
                && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
