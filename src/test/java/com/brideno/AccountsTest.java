/*
 * Drives the app's account screens under Robolectric against the stub server, and checks the
 * sign-in state the app keeps in static fields, saved preferences and unlock broadcasts. Before
 * each test, newProcess resets that static state. Each test then starts the main screen through
 * TestApp, opens a screen, fills a form and taps. waitForDialog or waitUntil polls until the
 * server's asynchronous answer arrives. The helpers reach the current screen through
 * FullScreenNavigator's current fragment, so they only work once the navigator shows one.
 * unlockBroadcasts counts every ACTION_UNLOCK_VIDEO broadcast the application has recorded, so
 * tests can assert how many sign-ins and sign-outs changed what is unlocked.
 */
package com.brideno;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.TermsScreen;
import com.brideno.core.Utilities;
import com.brideno.core.WelcomeScreen;
import com.brideno.core.purchase_screen.OnBroadScreenWithoutBrowseButton;
import com.brideno.core.purchase_screen.PurchaseScreen;
import com.brideno.core.purchase_screen.PurchaseScreen2;
import com.brideno.helper.SharedPreferences;
import com.brideno.masterproject.LVAPasswordScreen;
import com.brideno.masterproject.LoginScreen;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AppDataEndpoints;
import stubserver.Json;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts through the app's screens against the stub server's customers: signing in, up and out,
 * the login and profile screen, terms, onboarding and welcome screens, buying (the billing
 * stand-in answers unpaid) and rentals.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Static fields live past a single test, so each test starts from the state newProcess gives
     * rather than whatever the previous test left.
     */
    @Before
    public void setUp() {
        newProcess();
    }

    /**
     * The app's static sign-in state as a new process starts with it: no form values, no product
     * being bought and nobody signed in.
     */
    public static void newProcess() {
        // Fields are blanked to empty strings, not null, because the tests and waitUntilSignedIn
        // compare the customer email with "" to mean nobody is signed in.
        LVATabUtilities.userEmailAddress = "";
        LVATabUtilities.userName = "";
        LVATabUtilities.userPassword = "";
        LVATabUtilities.productBeingPurchased = "";
        // Cleared so a customer id created while buying in an earlier test does not carry into
        // this one.
        PurchaseScreen2.newVidappCustomerId = "";
        Utilities.saveCustomerEmail("");
        // With isFirstLoad true, starting the main screen starts onboarding again, which the
        // onboarding test reads as the next started activity.
        OnBoardingActivity.isFirstLoad = true;
        // LoginScreen reads the main screen's preferences when it is first used.
        if (LVATabUtilities.mainActivity != null) {
            // If no main screen exists yet, these two flags are left untouched.
            LoginScreen.isEmailLoggedIn = false;
            LoginScreen.isFacebookLoggedIn = false;
        }
    }

    @Test
    public void signingInOnThePurchaseScreensLoginFormUnlocksTheVideo() {
        TestApp.startMainScreen();
        View purchase = openPurchaseScreen("Episode Two");

        // This link switches the purchase screen to its sign-in form; signIn then waits for that
        // form's Continue button.
        TestApp.tapText(purchase, "Already have an account? Sign in.");
        signIn("ann@example.com", "annpass");

        waitForDialog("Successful login!");
        // Only at least one broadcast is required here, not an exact count.
        assertTrue(unlockBroadcasts() > 0);
        assertEquals("ann@example.com", Utilities.getCustomerEmail());
        // A shown preview price means the video is still locked, so it must be hidden once Ann is
        // signed in.
        assertFalse("still locked", fullScreen().findViewById(R.id.fullScreenPreviewPrice).isShown());
    }

    @Test
    public void signingInOnTheSignInFormOfATabLockedUntilSignInUnlocksTheTab() {
        MainActivity main = TestApp.startMainScreen();
        openKids();
        // The Kids tab is locked until sign-in, so it shows a sign-in form with a Continue button
        // in place of its content.
        assertNotNull("no sign-in form", TestApp.findByText(TestApp.currentTabScreen(), "Continue"));

        signInInTab(main, "ann@example.com");

        waitForDialog("Successful login!");
        // Exactly one broadcast, from the sign-in; the sign-out test expects a second one.
        assertEquals(1, unlockBroadcasts());
        assertNull("the tab is still locked", TestApp.findByText(TestApp.currentTabScreen(), "Continue"));
    }

    @Test
    public void signingOutFromTheDrawerLocksTheTabsLockedUntilSignInAgain() {
        MainActivity main = TestApp.startMainScreen();
        openKids();
        signInInTab(main, "ann@example.com");
        waitForDialog("Successful login!");

        signOutFromTheDrawer(main);

        assertEquals("", Utilities.getCustomerEmail());
        // Two broadcasts in all: one from signing in, one from signing out.
        assertEquals(2, unlockBroadcasts());
        // The tab is rebuilt after sign-out, so the test waits for its form to come back rather
        // than checking at once.
        TestApp.idle(300);
        TestApp.waitForText(TestApp.currentTabScreen(), "Continue");
    }

    @Test
    public void theServerRefusesAnUnknownEmailAndAWrongPassword() {
        MainActivity main = TestApp.startMainScreen();
        openKids();
        // The tab form sends only an email, and the stub server has no customer with this one.
        signInInTab(main, "nobody@example.com");
        waitForDialog("No user found!");

        View purchase = openPurchaseScreen("Episode Two");
        TestApp.tapText(purchase, "Already have an account? Sign in.");
        // Ann's email with a wrong password: the server refuses and the app shows a dialog titled
        // Error.
        signIn("ann@example.com", "wrong");
        waitForDialog("Error");

        assertEquals("", Utilities.getCustomerEmail());
        // Neither refusal may send an unlock broadcast.
        assertEquals(0, unlockBroadcasts());
    }

    @Test
    public void theSignInFormsRefuseAnEmptyOrMalformedEmailThemselves() {
        MainActivity main = TestApp.startMainScreen();
        openKids();
        // The title is asserted at once, with no wait, so the tab form must refuse this address
        // itself without a server round trip.
        signInInTab(main, "ann@example");
        assertEquals("Please enter your email before proceeding!", TestApp.dialogTitle());

        View purchase = openPurchaseScreen("Episode Two");
        TestApp.tapText(purchase, "Already have an account? Sign in.");
        // The purchase screen's form likewise refuses an empty email before sending, with its own
        // wording.
        signIn("", "annpass");
        assertEquals("Please enter an email address!", TestApp.dialogTitle());

        // Half a second of idling gives any request that did go out time to sign someone in, so
        // the empty checks below mean something.
        TestApp.idle(500);
        assertEquals("", Utilities.getCustomerEmail());
        assertEquals("", LVATabUtilities.userEmailAddress);
    }

    /**
     * A signed-out buyer picks a product, is offered the create form, signs in instead, and the
     * purchase of that product goes to the billing service, which answers unpaid.
     */
    @Test
    public void buyingFromThePurchaseScreenGoesToTheBillingServiceAndLeavesTheVideoLocked() {
        TestApp.startMainScreen();
        View purchase = openPurchaseScreen("Episode Two");
        List<String> rows = TestApp.texts(purchase.findViewById(R.id.ll_purchase_button));
        // The purchase buttons' texts in layout order, each product's label line followed by its
        // price.
        assertEquals(Arrays.asList("per month (7-day free trial)\nMonthly", "$2.99", "Series pass", "$4.99"), rows);

        // Tapping a product while signed out first opens the create-account form.
        TestApp.tapText(purchase, "Series pass");
        TestApp.waitForText(fullScreen(), "Create Account");
        // Back returns from the create form to the purchase screen, where the sign-in link is
        // still offered.
        back();
        TestApp.tapText(fullScreen(), "Already have an account? Sign in.");
        signIn("bob@example.com", "bobpass");

        // Signing in with a product already chosen carries on to its purchase, which closes the
        // purchase screen.
        TestApp.waitUntil("the purchase screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LVATabUtilities.purchaseScreenAlreadyLoaded();
            }
        });
        TestApp.idle(500);
        assertEquals("bob@example.com", Utilities.getCustomerEmail());
        assertNull("not sent to the billing service", TestApp.dialogTitle());
        assertTrue("the video is unlocked", fullScreen().findViewById(R.id.fullScreenPreviewPrice).isShown());
        // Video 1004 is not recorded as purchased for Bob.
        assertFalse(Utilities.isItemPurchased("video", "1004"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePurchaseScreensCardKeepsItsMarginsOnAPhone() {
        MainActivity main = TestApp.startMainScreen();
        // The card must fit in the window less 15 dp on each side. At xhdpi, dpToPx(15) is 30 px
        // and a 360 dp wide window is 720 px, so the limit is 720 − 60 = 660 px.
        int widthWithinMargins = main.getWindow().getDecorView().getWidth() - 2 * LVATabUtilities.dpToPx(15);
        View card = openPurchaseScreen("Episode Two").findViewById(R.id.rlParent);
        assertTrue(card.getWidth() > 0 && card.getWidth() <= widthWithinMargins);
        back();
        // The welcome screen's sign-in opens the first purchase screen, which sizes its card alike.
        openWelcomeScreen();
        TestApp.click(fullScreen().findViewById(R.id.tv_sign_in));
        TestApp.waitForText(fullScreen(), "Already have an account? Sign in here.");
        card = fullScreen().findViewById(R.id.rlParent);
        assertTrue(card.getWidth() > 0 && card.getWidth() <= widthWithinMargins);
    }

    @Test
    public void theLoginScreenRegistersTheCustomerAtTheServer() {
        MainActivity main = TestApp.startMainScreen();
        // Starts the login screen class the app is configured with through LVATabUtilities, not
        // LoginScreen by name.
        Activity login = TestApp.startActivity(new Intent(main, LVATabUtilities.LoginScreenClass));

        ((EditText) login.findViewById(R.id.name)).setText("Eve New");
        ((EditText) login.findViewById(R.id.email)).setText("eve@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("evepass");
        TestApp.click(login.findViewById(R.id.emailButton));

        // Sending the form finishes the activity straight away; the server's answer arrives later
        // as the Success dialog.
        assertTrue(login.isFinishing());
        waitForDialog("Success");
        assertTrue(LoginScreen.isEmailLoggedIn);
        // The new customer can log in at the server, which reports a fresh registration as an
        // inactive user.
        assertEquals("vidapp_user_inactive", serverLogin("eve@example.com", "evepass"));
    }

    @Test
    public void theDrawersProfileOffersSignInAndThenShowsTheProfileWithLogOut() {
        MainActivity main = TestApp.startMainScreen();
        TestApp.click(main.findViewById(R.id.profile));
        // While signed out, the profile button opens the onboarding screen variant without a
        // browse button.
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof OnBroadScreenWithoutBrowseButton);
        assertFalse(fullScreen().findViewById(R.id.btnBrowse).isShown());
        TestApp.click(fullScreen().findViewById(R.id.btnLogin));
        signIn("bob@example.com", "bobpass");
        // Polls until the saved customer email is no longer empty.
        waitUntilSignedIn();

        TestApp.click(main.findViewById(R.id.profile));
        // Once signed in, the same button starts an activity instead: LoginScreen showing Bob's
        // email.
        Activity profile = TestApp.startNextActivity(main);
        assertEquals(LoginScreen.class, profile.getClass());
        assertNotNull(TestApp.findByText(profile.getWindow().getDecorView(), "bob@example.com"));

        TestApp.click(profile.findViewById(R.id.logoutButton));
        // Logging out finishes the profile activity and clears both the saved email and the
        // email-login flag.
        assertTrue(profile.isFinishing());
        assertEquals("", Utilities.getCustomerEmail());
        assertFalse(LoginScreen.isEmailLoggedIn);
    }

    @Test
    public void theLoginScreensFacebookButtonStartsFacebooksLogin() {
        MainActivity main = TestApp.startMainScreen();
        Activity login = TestApp.startActivity(new Intent(main, LVATabUtilities.LoginScreenClass));

        TestApp.click(login.findViewById(R.id.fbLoginButton));

        // Robolectric records started intents without running them, so the test only checks that
        // the recorded intent targets Facebook's login activity.
        Intent facebook = shadowOf(login).getNextStartedActivity();
        assertNotNull(facebook);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }

    @Test
    public void theTermsScreenOverThePurchaseScreenStoresAnAcceptAndGoesBackOnDecline() {
        // The app is launched only up to its password gate, so the sample app's data can be
        // replaced before the main screen first loads it.
        LVAPasswordScreen gate = TestApp.launch();
        serveSampleAppWith("CustomTermsURL", "http://app.example/sampleapp/terms.html");
        TestApp.startMainScreen(gate);

        openPurchaseScreen("Episode Two");
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof TermsScreen);
        WebView page = TestApp.find(fullScreen(), WebView.class);
        // The stub server localizes addresses, so the terms page loads from the server's url
        // followed by the original host and path.
        assertEquals(TestApp.server().url() + "/app.example/sampleapp/terms.html", shadowOf(page).getLastLoadedUrl());
        // Declining closes the purchase flow and stores no acceptance.
        TestApp.click(fullScreen().findViewById(R.id.decline));
        assertFalse(LVATabUtilities.purchaseScreenAlreadyLoaded());
        assertFalse(SharedPreferences.isCustomTermsAccepted());

        // Because the decline was not stored, tapping the picture again shows the terms once more.
        TestApp.click(fullScreen().findViewById(R.id.thumbnailLayout));
        TestApp.click(fullScreen().findViewById(R.id.accept));
        assertTrue(SharedPreferences.isCustomTermsAccepted());
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof PurchaseScreen2);

        // Once acceptance is stored, the terms are skipped and the picture opens the purchase
        // screen directly.
        back();
        TestApp.click(fullScreen().findViewById(R.id.thumbnailLayout));
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof PurchaseScreen2);
    }

    @Test
    public void theOnboardingScreensShowTheirImagesAndSkipCloses() {
        MainActivity main = TestApp.startMainScreen();

        // Starting the main screen on a first load starts onboarding; Robolectric keeps it as the
        // next started intent until the test starts it by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        Activity onboarding = TestApp.startActivity(next);
        // Two indicator dots, one for each onboarding page.
        assertEquals(2, ((ViewGroup) onboarding.findViewById(R.id.intro_indicator_list)).getChildCount());
        assertFalse(onboarding.findViewById(R.id.intro_btn_close).isShown());

        TestApp.click(onboarding.findViewById(R.id.intro_btn_skip));
        assertTrue(onboarding.isFinishing());
        // Skipping clears isFirstLoad, so onboarding is not started on the next start.
        assertFalse(OnBoardingActivity.isFirstLoad);
    }

    @Test
    public void theWelcomeScreenOpensRegistrationAndSignInAndCloses() {
        TestApp.startMainScreen();
        openWelcomeScreen();
        assertNotNull(TestApp.findByText(fullScreen(), "Talks and series to watch anywhere."));

        // Register opens the product list (PurchaseScreen2); the sign-in link below opens
        // PurchaseScreen with its sign-in text.
        TestApp.click(fullScreen().findViewById(R.id.bt_register));
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof PurchaseScreen2);
        TestApp.waitForText(fullScreen(), "per month (7-day free trial)\nMonthly");
        back();

        TestApp.click(fullScreen().findViewById(R.id.tv_sign_in));
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof PurchaseScreen);
        TestApp.waitForText(fullScreen(), "Already have an account? Sign in here.");
        back();

        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof WelcomeScreen);
        TestApp.click(fullScreen().findViewById(R.id.ivClose));
        // Closing removes the welcome screen, so it no longer counts as loaded.
        assertFalse(LVATabUtilities.welcomeScreenAlreadyLoaded());
    }

    @Test
    public void signingInReadsTheCustomersRentalsFromTheServer() {
        MainActivity main = TestApp.startMainScreen();
        // Before sign-in the rental is not owned, so the later true comes from the sign-in.
        assertFalse(Utilities.isIAPPurchased("com.NWChurch.Film"));

        signInFromTheDrawer(main, "ann@example.com", "annpass");

        // Rentals are read from the server after sign-in completes, so the test polls for them.
        TestApp.waitUntil("the rental", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Utilities.isIAPPurchased("com.NWChurch.Film");
            }
        });
        // The rental is also written to the PurchasesAlreadyMade preference, while Episode1 stays
        // unowned.
        assertTrue(TestApp.preferences().getString("PurchasesAlreadyMade", "").contains("com.nwchurch.film.3d"));
        assertFalse(Utilities.isIAPPurchased("com.NWChurch.Episode1"));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void theLoginScreenShowsARegistrationOfAHeldOrMalformedEmailAsFailed() {
        MainActivity main = TestApp.startMainScreen();
        // One address the server already holds and one with no dot after the @; each must end in a
        // Failed dialog.
        for (String email : new String[]{"ann@example.com", "jon@bars"}) {
            Activity login = TestApp.startActivity(new Intent(main, LVATabUtilities.LoginScreenClass));
            ((EditText) login.findViewById(R.id.name)).setText("Jon Bars");
            ((EditText) login.findViewById(R.id.email)).setText(email);
            ((EditText) login.findViewById(R.id.password)).setText("jonpass");
            TestApp.click(login.findViewById(R.id.emailButton));

            waitForDialog("Failed");
            // Dismissed because the second round waits for the same title, and without this it
            // could pass on the first round's dialog.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        assertFalse(LoginScreen.isEmailLoggedIn);
        assertEquals("", Utilities.getCustomerEmail());
    }

    @Test
    public void aServerFailureSignsNobodyIn() {
        MainActivity main = TestApp.startMainScreen();
        // From here on, every request to the customer-login script fails with HTTP 500.
        TestApp.server().handle("/appbuilder.example/manage_your_apps_dev/api2_customer_login.php", new TestApp.Failing(500));

        openKids();
        signInInTab(main, "ann@example.com");

        waitForDialog("Error");
        assertEquals("", Utilities.getCustomerEmail());
        // The failed sign-in leaves the tab's sign-in form in place.
        assertNotNull(TestApp.findByText(TestApp.currentTabScreen(), "Continue"));
    }

    // ---------------------------------------------------------------- helpers

    public static View fullScreen() {
        // Every helper that reads the current full screen goes through here, so it sees the
        // fragment on top after the last navigation.
        return FullScreenNavigator.getCurrentFragment().getView();
    }

    /**
     * Opens the video of the first series from the home tab and taps its picture, which opens the
     * purchase screen of a locked video.
     */
    public static View openPurchaseScreen(String title) {
        // Selecting HOME first lets this helper run from any tab.
        TestApp.tapText(TestApp.tabBar(), "HOME");
        // Opens the details of the title under First Series and taps its picture. When custom
        // terms are set and not yet accepted, the terms screen opens instead.
        TestApp.click(DetailsTest.tapToDetails("First Series", title).findViewById(R.id.thumbnailLayout));
        // Idle so the fragment transaction has run before the current fragment is read.
        TestApp.idle(300);
        return fullScreen();
    }

    private static void back() {
        // Goes through the activity's own back handling, which pops the top full screen; the idle
        // lets the pop finish.
        TestApp.main().onBackPressed();
        TestApp.idle(300);
    }

    private static void openKids() {
        // The Kids tab is reached through the MORE tab's list.
        TestApp.tapText(TestApp.tabBar(), "MORE");
        TestApp.tapText(TestApp.currentTabScreen(), "Kids");
        TestApp.idle(300);
    }

    private static void signInInTab(MainActivity main, String email) {
        ((EditText) main.findViewById(R.id.input_email)).setText(email);
        TestApp.click(main.findViewById(R.id.continue_button));
    }

    /**
     * Fills and sends the login form on the current full screen.
     */
    private static void signIn(String email, String password) {
        // Waiting for Continue ensures the form is showing before its fields are filled.
        TestApp.waitForText(fullScreen(), "Continue");
        // The fields are found by their hint text through field().
        field(fullScreen(), "Email").setText(email);
        field(fullScreen(), "Password").setText(password);
        TestApp.tapText(fullScreen(), "Continue");
    }

    /**
     * The drawer opens (its views are clicked directly: under Robolectric it doesn't show).
     */
    private static void signOutFromTheDrawer(MainActivity main) {
        main.openDrawerLayout();
        // The entry reads Sign Out only while someone is signed in, so this also checks the
        // precondition.
        assertEquals("Sign Out", ((TextView) main.findViewById(R.id.sign_out)).getText().toString());
        TestApp.click(main.findViewById(R.id.sign_out));
    }

    private static void signInFromTheDrawer(MainActivity main, String email, String password) {
        main.openDrawerLayout();
        // While signed out, the drawer's sign-in entry opens the login form on the full screen.
        TestApp.click(main.findViewById(R.id.tv_sign_in));
        signIn(email, password);
        waitUntilSignedIn();
    }

    private static void waitUntilSignedIn() {
        TestApp.waitUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Utilities.getCustomerEmail().equals("");
            }
        });
    }

    private static void openWelcomeScreen() {
        // The welcome screen is opened as under the Pivotshare data source. The finally restores
        // the previous source even if opening throws, so later steps see the app's own.
        String dataSource = LVATabUtilities.dataSource;
        LVATabUtilities.dataSource = "Pivotshare";
        try {
            LVATabUtilities.openWelcomeScreen();
        } finally {
            LVATabUtilities.dataSource = dataSource;
        }
        TestApp.idle(300);
    }

    public static EditText field(View root, String hint) {
        // Depth-first search: the root is checked first, then each child in order, so the first
        // EditText with that hint in layout order wins; null if none matches.
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = field(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void waitForDialog(final String title) {
        TestApp.waitUntil("the dialog \"" + title + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title is compared on each poll, so a dialog already showing with this title
                // satisfies the wait at once.
                return title.equals(TestApp.dialogTitle());
            }
        });
    }

    /**
     * The broadcasts sent so far that tell the screens what is unlocked has changed.
     */
    private static int unlockBroadcasts() {
        int sent = 0;
        // Robolectric keeps every broadcast sent since the application was created, so the count
        // is cumulative over the whole test.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (LVAConstants.ACTION_UNLOCK_VIDEO.equals(intent.getAction())) {
                sent++;
            }
        }
        return sent;
    }

    /**
     * The status the server's customer login answers for the credentials.
     */
    public static String serverLogin(String email, String password) {
        // A one-slot array lets the anonymous listener store the answer, since captured locals
        // must be final.
        final String[] answer = new String[1];
        // customerLogin takes no credentials as arguments, so they go into these static fields
        // first; they stay set after the call.
        LVATabUtilities.userEmailAddress = email;
        LVATabUtilities.userPassword = password;
        Utilities.customerLogin(new Utilities.ListenerResponse() {
            @Override
            public void success(String status) {
                answer[0] = status;
            }

            @Override
            public void fail(String message) {
                // A failure's message goes into the same slot, so the caller gets either a status
                // or an error text as one string.
                answer[0] = message;
            }
        });
        // Polls until either callback has stored something.
        TestApp.waitUntil("the server's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /**
     * From the next start on, the server sends the sample app with the app property set.
     */
    private static void serveSampleAppWith(String property, String value) {
        // Loads the stub server's app data and changes the sample app's property map in place, so
        // the handler below serves the changed copy.
        final Map<String, Object> app = AppDataEndpoints.loadApps().get("sampleapp");
        Json.object(app.get("appProperties")).put(property, value);
        TestApp.server().handle("/app.example/manage_your_apps_dev/get_app_data.php", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                // Each request writes the changed app to JSON and localizes its addresses to the
                // stub server, which is why the custom terms page loads from the server's url.
                return StubServer.Response.json(TestApp.server().localize(Json.write(app)));
            }
        });
    }
}
