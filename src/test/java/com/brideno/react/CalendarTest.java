/*
 * Runs the calendar app on Robolectric and drives its React screens from Java. Each test starts a
 * debuggable build with appId set to the calendar app and taps the CALENDAR tab. It finds the
 * NativeComponent module by name in the calendar fragment's ReactInstanceManager and calls its
 * methods the way the bridge would, on a separate thread named mqt_native_modules, then idles the
 * main looper before asserting. The tests cover the video lookup answered through a Callback,
 * opening and dismissing the video details and day screens, reloading both React roots, and the
 * back and menu keys. The calendar is always taken as fragment index 2 of the tab layout.
 */
package com.brideno.react;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.brideno.TestApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.react.nativeModule.NativeComponent;
import com.brideno.react.nativeModule.NativeComponentPackage;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar app: its React calendar tab, and NativeComponent called as the calendar's
 * JavaScript calls it, through the React Native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private MainActivity main;

    /**
     * Starts a debug build of the app whose raw appid names the calendar app, and opens its
     * calendar tab.
     */
    @Before
    public void startCalendarApp() {
        // The flag is set on the running application's info, so it stays set across tests unless
        // the @After method clears it; the menu-key test expects developer options in this
        // debuggable build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Assigned before startMainScreen so that the main screen starts under this app id.
        LVATabUtilities.appId = "ClientStudioApp";
        main = TestApp.startMainScreen();
        TestApp.tapText(TestApp.tabBar(), "CALENDAR");
    }

    @After
    public void backToTheRawAppId() {
        LVATabUtilities.appId = "";
        // &= ~FLAG_DEBUGGABLE clears only the debuggable bit and leaves every other flag as it
        // was.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void calendarTabRunsTheCalendarWithNativeComponentRegistered() {
        // The tap in the @Before method must have selected tab index 2, and that fragment's root
        // view must run the CalendarView JavaScript module.
        CalendarFragment calendar = (CalendarFragment) TabLayoutNavigator.getFragmentCurrentIndex();
        assertSame(TabLayoutNavigator.getFragments()[2], calendar);
        assertEquals("CalendarView", rootView(calendar).getJSModuleName());

        boolean registered = false;
        for (ReactPackage reactPackage : calendar.getReactInstanceManager().getPackages()) {
            // |= keeps registered true once any package matches, so the loop checks every package
            // without an early break.
            registered |= reactPackage instanceof NativeComponentPackage;
        }
        assertTrue("NativeComponentPackage not in the instance manager", registered);
        // Registration alone is not enough: the module must also exist under the name
        // NativeComponentManager, and the instance manager makes modules only when it creates its
        // context.
        assertNotNull(nativeComponent(calendar));
    }

    @Test
    public void getVideoObjectsForIdsAnswersEachVideosIdTitleAndThumbnail() {
        final NativeComponent module = nativeComponent(calendar());
        final Object[][] answer = new Object[1][];
        callFromJavaScript(new Runnable() {
            @Override
            public void run() {
                // The ids go in reverse order, and the answer is expected in that same order
                // rather than sorted.
                module.getVideoObjectsForIds(array("2002", "2001"), new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        answer[0] = args;
                    }
                });
            }
        });

        // The first callback argument is expected to be an empty string, and the second the array
        // of videos.
        assertEquals("", answer[0][0]);
        WritableNativeArray videos = (WritableNativeArray) answer[0][1];
        assertEquals(2, videos.size());
        // Thumbnail URLs are expected on the test server, under a path that contains the
        // ClientStudioApp app id set before the test.
        String images = TestApp.server().url() + "/media-cdn.example/ClientStudioApp/images/";
        assertVideo(videos, 0, "2002", "Strength Basics", images + "strength.png");
        assertVideo(videos, 1, "2001", "Morning Flow", images + "flow_medium.png");
    }

    @Test
    public void loadVideoDetailsVCOpensTheDetailsAndDismissModalVCGoesBack() {
        final NativeComponent module = nativeComponent(calendar());

        callFromJavaScript(new Runnable() {
            @Override
            public void run() {
                module.loadVideoDetailsVC("2001");
            }
        });
        // After the call and the idle, the full-screen navigator's current fragment must be the
        // details screen for the same id.
        VideoDetailScreen2 details = (VideoDetailScreen2) FullScreenNavigator.getCurrentFragment();
        assertEquals("2001", details.getVideoId());
        TestApp.waitForText(details.getView(), "Morning Flow");

        callFromJavaScript(new Runnable() {
            @Override
            public void run() {
                module.dismissModalVC();
            }
        });
        assertBackOnTheCalendar(details);
    }

    @Test
    public void loadDayVCOpensTheDayReloadReactStartsItAndTheCalendarAgainDismissModalVCCloses() {
        // The events are a JSON string that must reach the day screen's launch options unchanged,
        // both before and after the reload.
        final String events = "[{\"itemId\":2001,\"eventType\":\"scheduled\",\"eventDate\":\"2026-03-14\"}]";
        final NativeComponent module = nativeComponent(calendar());

        DayFragment day = openDay(module, "2026-03-14", events);
        assertEquals("DayView", rootView(day).getJSModuleName());
        assertDayProperties(day, "2026-03-14", events);

        // A root view's tag identifies its current run; a reload must give both roots new tags,
        // which shows that each was started again.
        int calendarRun = rootView(calendar()).getRootViewTag();
        int dayRun = rootView(day).getRootViewTag();
        callFromJavaScript(new Runnable() {
            @Override
            public void run() {
                module.reloadReact();
            }
        });
        assertNotEquals("calendar not started again", calendarRun, rootView(calendar()).getRootViewTag());
        assertEquals("CalendarView", rootView(calendar()).getJSModuleName());
        assertNotEquals("day not started again", dayRun, rootView(day).getRootViewTag());
        // The day's launch options must survive the restart unchanged.
        assertDayProperties(day, "2026-03-14", events);

        callFromJavaScript(new Runnable() {
            @Override
            public void run() {
                module.dismissModalVC();
            }
        });
        assertBackOnTheCalendar(day);
    }

    @Test
    public void backKeyOnTheDayGoesThroughReactToTheCalendarAndMenuKeyOffersDeveloperReload() {
        // An empty JSON array is enough here, because only navigation is checked.
        DayFragment day = openDay(nativeComponent(calendar()), "2026-03-15", "[]");

        // With no JavaScript to take the press, ReactInstanceManager hands back to the host's
        // default handling, which must close the day screen and not finish the activity.
        pressKey(KeyEvent.KEYCODE_BACK);
        assertBackOnTheCalendar(day);

        // The instance manager shows this dialog only with developer support on and a resumed
        // activity registered, and its only item must be Reload.
        pressKey(KeyEvent.KEYCODE_MENU);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no developer options", options);
        assertTrue(options.isShowing());
        assertEquals(Arrays.asList("Reload"), Arrays.asList(shadowOf(options).getItems()));
    }

    /**
     * Calls loadDayVC from the modules thread, then checks that a fragment tagged DayFragment was
     * added and is the one now shown full screen.
     */
    private DayFragment openDay(final NativeComponent module, final String date, final String events) {
        callFromJavaScript(new Runnable() {
            @Override
            public void run() {
                module.loadDayVC(date, events);
            }
        });
        DayFragment day = (DayFragment) main.getSupportFragmentManager().findFragmentByTag("DayFragment");
        assertNotNull("no day screen", day);
        assertSame(day, FullScreenNavigator.getCurrentFragment());
        return day;
    }

    private static void assertDayProperties(DayFragment day, String date, String events) {
        Bundle properties = rootView(day).getLaunchOptions();
        // Compares date and events as one list, so a failure shows both values.
        assertEquals(Arrays.asList(date, events), Arrays.asList(properties.getString("date"), properties.getString("events")));
    }

    /**
     * The last check catches a back press that finished the activity instead of closing only the
     * screen.
     */
    private void assertBackOnTheCalendar(Fragment closed) {
        assertFalse(closed.isAdded());
        assertTrue(FullScreenNavigator.isRootFragmentVisible());
        assertSame(calendar(), TabLayoutNavigator.getFragmentCurrentIndex());
        assertFalse(main.isFinishing());
    }

    /**
     * Calls a module method as the bridge does: on its own native modules thread, not the main
     * one; then lets the main looper run.
     */
    private static void callFromJavaScript(final Runnable call) {
        // A one-element holder carries any throwable out of the thread; an exception there would
        // otherwise end only that thread and never fail the test.
        final Throwable[] failure = new Throwable[1];
        Thread modulesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        }, "mqt_native_modules");
        modulesThread.start();
        try {
            // join returns only after the module method has returned, so the checks below see its
            // effects.
            modulesThread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            // The throwable is kept as the cause, so the report shows where the module failed.
            throw new AssertionError("failed on the native modules thread", failure[0]);
        }
        // Lets the main looper run what the module posted to it; every assertion after
        // callFromJavaScript depends on this.
        TestApp.idle(500);
    }

    private static CalendarFragment calendar() {
        // Reads tab index 2 rather than the current tab, so it still finds the calendar while
        // another screen is shown full screen.
        return (CalendarFragment) TabLayoutNavigator.getFragments()[2];
    }

    private static ReactRootView rootView(ReactFragment fragment) {
        // Expects the fragment's view to be the ReactRootView itself, and the cast fails
        // otherwise.
        return (ReactRootView) fragment.getView();
    }

    /**
     * The module as the JavaScript finds it: by its name among the instance manager's modules.
     */
    private static NativeComponent nativeComponent(ReactFragment fragment) {
        ReactInstanceManager manager = fragment.getReactInstanceManager();
        for (NativeModule module : manager.getNativeModules()) {
            // Matches on getName, as the JavaScript side finds modules, rather than on class.
            if (module.getName().equals("NativeComponentManager")) {
                return (NativeComponent) module;
            }
        }
        fail("no NativeComponentManager among " + manager.getNativeModules());
        // fail always throws, so this return is never reached.
        return null;
    }

    private static WritableNativeArray array(String... values) {
        // Pushes the strings in argument order, as the bridge would pass a JavaScript array.
        WritableNativeArray array = new WritableNativeArray();
        for (String value : values) {
            array.pushString(value);
        }
        return array;
    }

    private static void assertVideo(WritableNativeArray videos, int index, String id, String title, String thumbnail) {
        WritableNativeMap video = (WritableNativeMap) videos.getMap(index);
        // Compares the three fields of one video as a list, so a failure shows all of them.
        assertEquals(Arrays.asList(id, title, thumbnail),
                Arrays.asList(video.getString("VideoId"), video.getString("Title"), video.getString("ThumbnailURL")));
    }

    private void pressKey(int keyCode) {
        long now = SystemClock.uptimeMillis();
        // A down and an up event with the same timestamp form one press; the idle after them lets
        // the handling posted to the main looper run.
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        TestApp.idle(500);
    }
}
