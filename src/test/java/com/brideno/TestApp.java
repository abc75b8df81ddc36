package com.brideno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.masterproject.LVAPasswordScreen;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /**
     * Rows ignore taps for two seconds after their screen is made.
     */
    public static final long TAP_PAUSE_MS = 2100;

    private static final long TIMEOUT_MS = 30000;
    private static final long STEP_MS = 20;

    private TestApp() {
    }

    /**
     * Starts the stub server (once) and points the app at it.
     */
    public static StubServer server() {
        return StubServer.start();
    }

    /**
     * The password of the app's gate (raw properties_app).
     */
    public static String password() {
        return LVATabUtilities.readPropertiesFile("properties_app").get("Password");
    }

    /**
     * Starts the launcher activity from the launcher's intent, against a stub server with fresh
     * state.
     */
    public static LVAPasswordScreen launch() {
        server().reset();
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
        return startMainScreen(launch());
    }

    /**
     * Passes the launched gate with the right password (a later start skips the gate), follows it
     * through the splash screen and returns the main screen once its tabs show.
     */
    public static MainActivity startMainScreen(LVAPasswordScreen gate) {
        if (gate.findViewById(R.id.editText1) != null) {
            enterPassword(gate, password());
        }
        Activity splash = startNextActivity(gate);
        MainActivity main = (MainActivity) startNextActivity(splash);
        waitUntil("the main screen's tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabBar().getChildCount() > 0 && LVATabUtilities.viewPager != null && currentTabScreen().isShown();
            }
        });
        idle(500);
        return main;
    }

    /**
     * The main screen started last.
     */
    public static MainActivity main() {
        return LVATabUtilities.mainActivity;
    }

    /**
     * The main screen's bar of tabs.
     */
    public static ViewGroup tabBar() {
        return main().findViewById(R.id.slidingTabLayoutContainer);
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
     * The first shown view under the root whose text is the given text, or null.
     */
    public static View findByText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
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

    /**
     * Waits until a view with the text shows under the root, and returns it.
     */
    public static View waitForText(final View root, final String text) {
        waitUntil("\"" + text + "\" on screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findByText(root, text) != null;
            }
        });
        return findByText(root, text);
    }

    /**
     * Taps the text where a user would: the nearest view around it that takes clicks.
     */
    public static void tapText(View root, String text) {
        View view = waitForText(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle(0);
                return;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("nothing to tap at \"" + text + "\"", view);
        click(view);
    }

    /**
     * What the current tab of the main screen shows: the screen on top of its stack, else its
     * root screen.
     */
    public static View currentTabScreen() {
        Fragment top = TabLayoutNavigator.getCurrentFragment();
        return top != null && top.getView() != null ? top.getView() : TabLayoutNavigator.getFragmentCurrentIndex().getView();
    }

    /**
     * The first shown view of the type under the root, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (!root.isShown()) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of every row of the first list under the root, scrolling it row by row as a
     * user would.
     */
    public static List<String> listedTexts(View root) {
        RecyclerView list = find(root, RecyclerView.class);
        assertNotNull("no list on screen", list);
        List<String> texts = new ArrayList<String>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            texts.addAll(texts(row(list, position)));
        }
        return texts;
    }

    /**
     * Scrolls the list to the row at the position as a user would, and returns the row's view.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(60);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", row);
        return row.itemView;
    }

    /**
     * The texts shown under the root, in view order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The texts that are among the wanted ones, in the order shown.
     */
    public static List<String> only(List<String> texts, String... wanted) {
        List<String> found = new ArrayList<String>();
        for (String text : texts) {
            if (Arrays.asList(wanted).contains(text)) {
                found.add(text);
            }
        }
        return found;
    }

    /**
     * The title of the alert dialog shown last, or null when none shows.
     */
    public static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /**
     * The app's preferences file, which it opens by its package name.
     */
    public static SharedPreferences preferences() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * A server answer that fails with the HTTP status; counts the requests it answers.
     */
    public static final class Failing implements StubServer.Handler {

        private final int status;
        public volatile int calls;

        public Failing(int status) {
            this.status = status;
        }

        @Override
        public StubServer.Response handle(StubServer.Request request) {
            calls++;
            return StubServer.Response.status(status, "Failed on purpose");
        }
    }

    /**
     * A server answer held back until the test releases it (20 seconds at most); tells whether it
     * has been asked for.
     */
    public static final class Held implements StubServer.Handler {

        private final StubServer.Response response;
        private final CountDownLatch asked = new CountDownLatch(1);
        private final CountDownLatch released = new CountDownLatch(1);

        public Held(StubServer.Response response) {
            this.response = response;
        }

        public boolean asked() {
            return asked.getCount() == 0;
        }

        public void release() {
            released.countDown();
        }

        @Override
        public StubServer.Response handle(StubServer.Request request) throws Exception {
            asked.countDown();
            released.await(20, TimeUnit.SECONDS);
            return response;
        }
    }
}
