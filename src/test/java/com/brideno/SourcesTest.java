/*
 * Runs the app in Robolectric against each non-default data source by setting the static
 * dataSource, appId and sourceChannelId of LVATabUtilities before launch. Each test then checks
 * the static caches the app fills (vhxItems, inAppPurchases, vidAppVideos, the Pivotshare media
 * lists) and the texts its screens show. Every test goes through start, which sets those statics,
 * launches the password gate, can install a stub-server handler for one path, and returns the main
 * screen. Failure cases swap in TestApp.Failing to count calls, or TestApp.Held to delay an
 * answer. The reset that runs before and after each test clears the same statics, so no test
 * inherits another's source or data.
 */
package com.brideno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.NWChurch.NWChurch.R;
import com.brideno.browse.AboutFragment;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.LVAInAppPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.LVAVideo;
import com.brideno.core.Utilities;
import com.brideno.masterproject.LVAPasswordScreen;
import com.brideno.masterproject.LoginScreen;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.brideno.TestApp.only;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other data sources (VHX, Pivotshare, YouTube, Kajabi), each switched on as the raw
 * datasource, appid and sourcechannelid files would, against the stub server's sample site of
 * that platform.
 */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {

    /**
     * Each test starts as a new process would and leaves the app's own source behind it.
     */
    @Before
    @After
    public void asAFreshProcess() {
        // Runs both before and after every test, so the statics below are empty whichever test ran
        // last; start sets them before launching, and StartTest sets none of them, so a value left
        // here would steer the next test's app.
        AccountsTest.newProcess();
        LVATabUtilities.dataSource = "";
        LVATabUtilities.appId = "";
        LVATabUtilities.sourceChannelId = "";
        // The VHX arrays and the purchase list are dropped, while vhxItems is emptied in place;
        // the lock and item assertions read these directly.
        LVATabUtilities.vhxCollections = null;
        LVATabUtilities.vhxCategories = null;
        LVATabUtilities.vhxItems.clear();
        LVATabUtilities.inAppPurchases = null;
        // The featured and latest Pivotshare lists are static too, and left filled they would put
        // a previous test's media on the home tab.
        IntegrationPivotshare.featureMedia.clear();
        IntegrationPivotshare.latestMedia.clear();
        // Sign-in tests must start with no e-mail match carried over from an earlier sign-in.
        OnBoardingActivity.isEmailMatch = false;
    }

    @Test
    public void vhxMainScreenListsTheProductsCollectionsAndItems() {
        // No channel id is needed for VHX; only the Pivotshare tests pass one.
        start("VHX", "vhxapp", "");
        // Items are kept per product ID, so asserting before both keys exist could see a partly
        // filled map.
        TestApp.waitUntil("the VHX products' items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LVATabUtilities.vhxItems.containsKey("VHXProduct3001") && LVATabUtilities.vhxItems.containsKey("VHXProduct3002");
            }
        });

        // Joining id and title into one string lets a single list assertion check order, IDs and
        // titles at once.
        List<String> products = new ArrayList<String>();
        for (LVAInAppPurchase product : LVATabUtilities.inAppPurchases) {
            products.add(product.getProductId() + " " + product.getTitle());
        }
        assertEquals(Arrays.asList("VHXProduct3001 All Access", "VHXProduct3002 Mountain Film"), products);
        assertEquals(Arrays.asList("Trail Series", "Stretching"), names(LVATabUtilities.vhxCollections));
        // Stretching is both a collection and the only category, so it shows up in both lists.
        assertEquals(Arrays.asList("Stretching"), names(LVATabUtilities.vhxCategories));
        // Product 3001's items span both collections: the two trail episodes and the stretch.
        assertEquals(Arrays.asList("Trail Episode 1", "Trail Episode 2", "Hamstring Stretch"),
                names(LVATabUtilities.vhxItems.get("VHXProduct3001")));

        // Only rows named in the second list are compared, in screen order, so other rows on the
        // tab don't break the assertion.
        assertEquals(Arrays.asList("Trail Series", "Stretching", "Mountain Film"),
                only(TestApp.listedTexts(TestApp.currentTabScreen()), "Trail Series", "Stretching", "Mountain Film"));
        // Scrolls back to the top and pauses before tapping, so the Trail Series row is on screen
        // to be found.
        TestApp.find(TestApp.currentTabScreen(), RecyclerView.class).scrollToPosition(0);
        TestApp.idle(TestApp.TAP_PAUSE_MS);
        TestApp.tapText(TestApp.currentTabScreen(), "Trail Series");
        assertEquals(Arrays.asList("Trail Episode 1", "Trail Episode 2"),
                only(TestApp.listedTexts(TestApp.currentTabScreen()), "Trail Episode 1", "Trail Episode 2"));
    }

    @Test
    public void vhxSignedInCustomersProductsUnlock() {
        OnBoardingActivity signIn = openOnboardingSignIn("VHX", "vhxapp");
        TestApp.idle(TestApp.TAP_PAUSE_MS);
        // Before anyone signs in, the stretch under Stretching must show its lock.
        TestApp.tapText(TestApp.currentTabScreen(), "Stretching");
        assertTrue(lockShown("Hamstring Stretch"));

        // The address is typed as is; signIn does not trim it.
        signIn(signIn, "ann@example.com");
        // Sign-in ends when product 3001 is marked purchased, which is the customer's product on
        // the stub server.
        TestApp.waitUntil("the customer's products", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LVATabUtilities.getIAP("VHXProduct3001").getPurchased();
            }
        });
        // Gives the lists time to redraw before the lock is checked again.
        TestApp.idle(500);

        assertEquals("9001", Utilities.getExternalCustomerID());
        assertEquals("ann@example.com", Utilities.getCustomerEmail());
        // The sign-in page now waits on the e-mailed link.
        TestApp.waitForText(signIn.getWindow().getDecorView(), "Check your inbox");
        assertFalse(lockShown("Hamstring Stretch"));
        // Only the customer's own product unlocks; 3002 stays unpurchased.
        assertFalse(LVATabUtilities.getIAP("VHXProduct3002").getPurchased());

        // The e-mailed link's status, asked while the link is still unopened, is asked again later.
        final TestApp.Failing pending = new TestApp.Failing(202);
        // Every status path under this prefix now answers 202 through a Failing handler, which
        // counts its calls.
        TestApp.server().handlePrefix("/www.vhx.tv/login/status/", pending);
        TestApp.click(signIn.findViewById(R.id.onboarding_login_button));
        TestApp.idle(1000);
        // A single tap gives exactly one status request at first.
        assertEquals(1, pending.calls);
        // The second request comes with no further tap, so the app asks again by itself while the
        // link stays unopened.
        TestApp.waitUntil("the status asked again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pending.calls == 2;
            }
        });
    }

    @Test
    public void vhxDownloadSavesTheFileThatVhxNames() throws Exception {
        MainActivity main = start("VHX", "vhxapp", "");
        // Opens the first trail episode's details through the Trail Series collection.
        DetailsTest.tapToDetails("Trail Series", "Trail Episode 1");

        DetailsTest.downloadVideo();
        // The file on disk is named 7001 and must hold exactly the bytes the stub server serves
        // for the 540p trail file.
        assertArrayEquals(DetailsTest.serverFile("cdn.example/vhxapp/trail1_540p.mp4"),
                Files.readAllBytes(new File(main.getFilesDir(), "7001").toPath()));
    }

    @Test
    public void pivotshareHomeShowsTheCarouselFeaturedCollectionsAndLatestVideosAndAVideoLoadsItsChaptersWhileShown() {
        // Pivotshare needs the channel id; it appears in the stub paths such as
        // /channels/yogaflow/features.
        start("Pivotshare", "pivotshareapp", "yogaflow");
        View home = TestApp.currentTabScreen();
        TestApp.waitForText(home, "New: Morning Flow");
        // Counted once the carousel's first page shows, so a later drop below this count means its
        // Timer thread has ended.
        final int timers = timerThreads();

        // Drafts is among the texts looked for but missing from the expected list, so no Drafts
        // row may show.
        assertEquals(Arrays.asList("New: Morning Flow", "Featured Collections", "Beginners", "Deep Stretch", "Latest Videos",
                        "Morning Flow", "Evening Unwind", "Strong Core", "Breath Basics"),
                only(TestApp.listedTexts(home), "New: Morning Flow", "Featured Collections", "Beginners", "Drafts", "Deep Stretch",
                        "Latest Videos", "Morning Flow", "Evening Unwind", "Strong Core", "Breath Basics"));
        // Passes only once fewer Timer- threads run than were counted while the carousel was
        // showing.
        TestApp.waitUntil("the carousel scrolled away to stop its timer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return timerThreads() < timers;
            }
        });

        // Scrolls to the latest videos before tapping Morning Flow.
        TestApp.find(home, RecyclerView.class).scrollToPosition(2);
        TestApp.idle(TestApp.TAP_PAUSE_MS);
        TestApp.tapText(home, "Morning Flow");
        TestApp.idle(500);
        // Details open in the full-screen navigator, not in the tab.
        View details = FullScreenNavigator.getCurrentFragment().getView();
        TestApp.waitForText(details, "Sun salutes");
        // The three chapters come from the media lookup made while the details show.
        assertEquals(Arrays.asList("Warm up", "Sun salutes", "Rest"), only(TestApp.texts(details), "Warm up", "Sun salutes", "Rest"));

        // The chapters that come after the user has left the screen change nothing.
        final TestApp.Held held = new TestApp.Held(StubServer.Response.json(
                "{\"media\": {\"chapters\": {\"1\": {\"title\": \"Warm up\", \"position\": \"1\"}}}}"));
        // From here, media 3101 is answered with one chapter, and only when the Held handler is
        // released.
        TestApp.server().handle("/api.pivotshare.com/v1/media/3101", held);
        TestApp.main().onBackPressed();
        TestApp.idle(TestApp.TAP_PAUSE_MS);
        // Opening the video again sends a fresh chapters request, which the Held handler keeps
        // waiting.
        TestApp.tapText(TestApp.currentTabScreen(), "Morning Flow");
        TestApp.waitUntil("the chapters asked for", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return held.asked();
            }
        });
        // Leaves the details before the answer is released, so it arrives with no details screen
        // shown.
        TestApp.main().onBackPressed();
        TestApp.idle(500);
        held.release();
        // The wait ends when the late answer has been stored in the video cache: one chapter where
        // three were before.
        TestApp.waitUntil("the late chapters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LVATabUtilities.vidAppVideos.get("3101").getChapters().size() == 1;
            }
        });
    }

    @Test
    public void youTubePlaylistsFillInTheVideosTitlesAndDurations() {
        // The YouTube sample runs under the VidApp data source name.
        start("VidApp", "youtubeapp", "");
        View watch = TestApp.currentTabScreen();
        TestApp.waitForText(watch, "Sunday Sermon");

        // Each playlist title comes first, then each video's duration before its title. Under an
        // hour the duration shows mm:ss (45 s gives 00:45); over an hour it shows hh:mm:ss (3725 s
        // gives 01:02:05).
        assertEquals(Arrays.asList("Worship", "04:05", "Amazing Grace (live)", "00:45", "Welcome Intro", "Sermons", "01:02:05", "Sunday Sermon"),
                only(TestApp.texts(watch), "Worship", "Amazing Grace (live)", "04:05", "Welcome Intro", "00:45", "Sermons", "Sunday Sermon", "01:02:05"));
    }

    @Test
    public void kajabiCustomerLookupSignsTheCustomerIn() {
        OnBoardingActivity signIn = openOnboardingSignIn("Kajabi", "kajabiapp");

        // The padded address is stored below without its spaces, so the app trims it.
        signIn(signIn, " carla@example.com ");
        // Sign-in is done when the onboarding activity finishes.
        TestApp.waitUntil("the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn.isFinishing();
            }
        });

        assertEquals("Success!", TestApp.dialogTitle());
        assertEquals("carla@example.com", Utilities.getCustomerEmail());
        // Kajabi's customer id from the stub server's lookup.
        assertEquals("88121", Utilities.getExternalCustomerID());
        assertTrue(LoginScreen.isEmailLoggedIn);
    }

    @Test
    public void pivotshareCollectionsCategoriesAndInstructorsShowTheirMedia() {
        MainActivity main = start("Pivotshare", "pivotshareapp", "yogaflow");
        // Position 1 holds the featured collections, including Beginners.
        TestApp.find(TestApp.currentTabScreen(), RecyclerView.class).scrollToPosition(1);
        TestApp.idle(TestApp.TAP_PAUSE_MS);
        TestApp.tapText(TestApp.currentTabScreen(), "Beginners");
        TestApp.waitForText(TestApp.currentTabScreen(), "Breath Basics");
        // Of the four media looked for, only the two in Beginners may show, in this order.
        assertEquals(Arrays.asList("Breath Basics", "Morning Flow"),
                only(TestApp.listedTexts(TestApp.currentTabScreen()), "Breath Basics", "Morning Flow", "Evening Unwind", "Strong Core"));
        // Goes back to home so the tab bar switches from the main screen.
        main.onBackPressed();

        TestApp.tapText(TestApp.tabBar(), "CATEGORIES");
        TestApp.waitForText(TestApp.currentTabScreen(), "Evening Unwind");
        // The Yoga category heads its own media on one screen.
        assertEquals(Arrays.asList("Yoga", "Morning Flow", "Evening Unwind"),
                only(TestApp.texts(TestApp.currentTabScreen()), "Yoga", "Morning Flow", "Evening Unwind"));

        TestApp.tapText(TestApp.tabBar(), "INSTRUCTORS");
        TestApp.idle(TestApp.TAP_PAUSE_MS);
        // An instructor's screen lists that instructor's media, found among the same four titles.
        TestApp.tapText(TestApp.currentTabScreen(), "Maya Lee");
        TestApp.waitForText(TestApp.currentTabScreen(), "Evening Unwind");
        assertEquals(Arrays.asList("Morning Flow", "Evening Unwind"),
                only(TestApp.listedTexts(TestApp.currentTabScreen()), "Breath Basics", "Morning Flow", "Evening Unwind", "Strong Core"));
    }

    @Test
    public void pivotshareDrawersAboutShowsTheChannelsDescriptions() {
        MainActivity main = start("Pivotshare", "pivotshareapp", "yogaflow");
        // The drawer's about entry is shown for Pivotshare.
        assertEquals(View.VISIBLE, main.findViewById(R.id.about).getVisibility());
        TestApp.click(main.findViewById(R.id.about));
        TestApp.idle(300);

        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof AboutFragment);
        View about = FullScreenNavigator.getCurrentFragment().getView();
        // Reads the HTML the about WebView was given through loadDataWithBaseURL.
        String page = shadowOf((WebView) about.findViewById(R.id.web_about)).getLastLoadDataWithBaseURL().data;
        // The page is passed as the failure message, so a failing run prints what was loaded.
        assertTrue(page, page.contains(">Yoga classes<") && page.contains("<p>All our classes, new every week.</p>"));
        // The about screen's own back button closes it.
        TestApp.click(about.findViewById(R.id.about_back));
        TestApp.idle(300);
        assertFalse(FullScreenNavigator.getCurrentFragment() instanceof AboutFragment);
    }

    @Test
    public void kajabiSignInRefusesAMalformedEmailAnUnknownMemberAndAFailedCheck() {
        OnBoardingActivity signIn = openOnboardingSignIn("Kajabi", "kajabiapp");

        // The malformed address is refused with a dialog; later only one server call is counted,
        // and that comes after the failing handler goes in.
        signIn(signIn, "carla@");
        assertEquals("Please enter your email address!", answerDialog());
        signIn(signIn, "nobody@example.com");
        TestApp.idle(500);
        // An address the lookup doesn't know gets its own message.
        assertEquals("Sorry, we couldn't find a user that matches your login details", answerDialog());
        TestApp.Failing failing = new TestApp.Failing(503);
        // Replaces Kajabi's customer lookup with a 503 that counts requests.
        TestApp.server().handle("/app.example/manage_your_apps_dev/get_kajabi_customer.php", failing);
        signIn(signIn, "carla@example.com");
        TestApp.idle(500);
        assertEquals("Sorry, we couldn't check your login details.", answerDialog());

        // The failed check is not retried.
        assertEquals(1, failing.calls);
        // After three refusals no one is signed in and the page stays open.
        assertEquals("", Utilities.getCustomerEmail());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void vhxSignInWithAnUnknownEmailOrAFailedCheckSignsNobodyInAndLetsTheUserTryAgain() {
        OnBoardingActivity signIn = openOnboardingSignIn("VHX", "vhxapp");

        signIn(signIn, "nobody@example.com");
        TestApp.idle(500);
        assertEquals("Sorry, we can't find a user with that email address.", answerDialog());
        // Every customer lookup under this prefix now fails with 500.
        TestApp.server().handlePrefix("/api.vhx.tv/customers", new TestApp.Failing(500));
        signIn(signIn, "ann@example.com");
        TestApp.idle(500);
        assertEquals("Sorry, we couldn't check your login details.", answerDialog());
        // The progress container is emptied after the failure, so no spinner is left.
        assertEquals(0, ((ViewGroup) signIn.findViewById(R.id.onboarding_login_progress)).getChildCount());

        assertEquals("", Utilities.getCustomerEmail());
        assertEquals("", Utilities.getExternalCustomerID());
        // The login button shows again so the user can retry.
        assertTrue(signIn.findViewById(R.id.onboarding_login_button).isShown());
    }

    @Test
    public void pivotshareShowsTheHomeTabWhenTheCarouselRequestFails() {
        TestApp.Failing failing = new TestApp.Failing(503);
        // Only the carousel's features request fails; the rest of home loads as usual.
        start("Pivotshare", "pivotshareapp", "yogaflow", "/api.pivotshare.com/v1/channels/yogaflow/features", failing);
        TestApp.waitForText(TestApp.currentTabScreen(), "Featured Collections");

        assertEquals(1, failing.calls);
        // Without the carousel, New: Morning Flow is missing, and the rest keeps its order.
        assertEquals(Arrays.asList("Featured Collections", "Beginners", "Deep Stretch", "Latest Videos", "Morning Flow", "Evening Unwind"),
                only(TestApp.listedTexts(TestApp.currentTabScreen()), "New: Morning Flow", "Featured Collections", "Beginners",
                        "Deep Stretch", "Latest Videos", "Morning Flow", "Evening Unwind"));
    }

    @Test
    public void pivotshareCategoriesShowOnceAFailedCategoryHasBeenAskedForOnce() {
        TestApp.Failing failing = new TestApp.Failing(503);
        // Only category 3's media request fails.
        start("Pivotshare", "pivotshareapp", "yogaflow", "/api.pivotshare.com/v1/categories/3/media", failing);
        TestApp.tapText(TestApp.tabBar(), "CATEGORIES");
        TestApp.waitUntil("the categories' list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.find(TestApp.currentTabScreen(), RecyclerView.class) != null;
            }
        });
        // Gives the app time to make any extra request before calls are counted.
        TestApp.idle(500);

        // Exactly one request: the failed category is not asked for again.
        assertEquals(1, failing.calls);
    }

    @Test
    public void youTubeVideosAreAskedForAgainAfterAFailedLookUpAndAfterARestart() {
        final TestApp.Failing failing = new TestApp.Failing(503);
        start("VidApp", "youtubeapp", "", "/www.googleapis.com/youtube/v3/videos", failing);
        // Waits until at least one videos look-up has failed.
        TestApp.waitUntil("a failed look-up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failing.calls > 0;
            }
        });
        // Without durations and titles from the look-up, the sermon's title doesn't show.
        assertNull(TestApp.findByText(TestApp.currentTabScreen(), "Sunday Sermon"));
        // After the stub server's handlers are reset, the app asks again by itself and the title
        // appears.
        TestApp.server().reset();
        TestApp.waitForText(TestApp.currentTabScreen(), "Sunday Sermon");

        // A second start makes its own look-up and shows the title too.
        start("VidApp", "youtubeapp", "");
        TestApp.waitForText(TestApp.currentTabScreen(), "Sunday Sermon");
    }

    /**
     * Starts the app from its launcher with the data source, app id and channel id that its raw
     * files would hold, and returns the main screen once it shows.
     */
    private static MainActivity start(String dataSource, String appId, String channelId) {
        // A null path installs no handler.
        return start(dataSource, appId, channelId, null, null);
    }

    /**
     * The same, with one address of the stub server answered by the given handler (a platform
     * that fails) when the path is not null.
     */
    private static MainActivity start(String dataSource, String appId, String channelId, String path, StubServer.Handler handler) {
        // Set before launch, these take the place of the values the raw files would give the app.
        LVATabUtilities.dataSource = dataSource;
        LVATabUtilities.appId = appId;
        LVATabUtilities.sourceChannelId = channelId;
        LVAPasswordScreen gate = TestApp.launch();
        // The handler is installed between launch and startMainScreen, so it already answers when
        // the main screen is started from the gate.
        if (path != null) {
            TestApp.server().handle(path, handler);
        }
        return TestApp.startMainScreen(gate);
    }

    /**
     * The first start shows the onboarding pages, which the user closes; the next start (the
     * password gate passed already) offers the sign-in page.
     */
    private static OnBoardingActivity openOnboardingSignIn(String dataSource, String appId) {
        // The first start opens the onboarding pages; closing them must finish the activity before
        // the second start.
        OnBoardingActivity onboarding = startedOnboarding(start(dataSource, appId, ""));
        TestApp.click(onboarding.findViewById(R.id.intro_btn_close));
        assertTrue(onboarding.isFinishing());
        // The second start's onboarding is the sign-in page.
        OnBoardingActivity signIn = startedOnboarding(start(dataSource, appId, ""));
        TestApp.waitForText(signIn.getWindow().getDecorView(), "Sign in");
        return signIn;
    }

    private static OnBoardingActivity startedOnboarding(MainActivity main) {
        Intent intent;
        // Goes through every activity the main screen started and skips the rest until the
        // onboarding; it fails if none was started.
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(OnBoardingActivity.class.getName())) {
                Activity activity = TestApp.startActivity(intent);
                // Lets the onboarding lay out before it is used.
                TestApp.idle(200);
                return (OnBoardingActivity) activity;
            }
        }
        throw new AssertionError("the onboarding did not open");
    }

    /**
     * Taps the button of the dialog shown last and returns its title.
     */
    private static String answerDialog() {
        // Takes the title before the tap, while the dialog is still the latest one.
        String title = TestApp.dialogTitle();
        assertNotNull("no dialog", title);
        // Closes the dialog with its positive button so the next sign-in attempt can start.
        TestApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        return title;
    }

    private static void signIn(OnBoardingActivity signIn, String email) {
        View page = signIn.getWindow().getDecorView();
        ((EditText) page.findViewById(R.id.onboarding_login_email)).setText(email);
        // Taps login once per call, so each call makes one attempt.
        TestApp.click(page.findViewById(R.id.onboarding_login_button));
    }

    /**
     * Whether the row of the current tab's list that shows the text has its lock showing.
     */
    private static boolean lockShown(String text) {
        RecyclerView list = TestApp.find(TestApp.currentTabScreen(), RecyclerView.class);
        assertNotNull("no list on screen", list);
        // Checks the first row showing the text, then returns; a row without a symbolLock view
        // counts as unlocked.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = TestApp.row(list, position);
            if (TestApp.findByText(row, text) != null) {
                View lock = row.findViewById(R.id.symbolLock);
                return lock != null && lock.isShown();
            }
        }
        // A text not on the list fails the test instead of counting as unlocked.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * The running threads of java.util.Timer, which the carousel's page turns use.
     */
    private static int timerThreads() {
        int timers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer- followed by a number; this counts every
            // such thread in the JVM, not only the carousel's.
            timers += thread.getName().startsWith("Timer-") ? 1 : 0;
        }
        return timers;
    }

    private static List<String> names(LVAVideo[] videos) {
        List<String> names = new ArrayList<String>();
        // Keeps the array's order; the array must not be null.
        for (LVAVideo video : videos) {
            names.add(video.getDisplayName());
        }
        return names;
    }
}
