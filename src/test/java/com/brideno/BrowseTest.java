/*
 * Checks the details screen's watch-list and favourite buttons, the watch-list, favourites and
 * downloads pages the drawer opens, the comments tab under the VHX and Kajabi data sources, and
 * the drawer's FAQ and Support pages, all against the stub server. Most tests count as signed in
 * by saving a customer email directly. They then reach screens through DetailsTest helpers and
 * poll with TestApp.waitUntil, because buttons and pages load their state from the server
 * asynchronously. Several tests set the static LVATabUtilities.dataSource, and the @After method
 * clears it. Server failures are produced by swapping one script's handler under SCRIPTS for a
 * failing one.
 */
package com.brideno;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.NWChurch.NWChurch.R;
import com.brideno.browse.BrowseFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watch list, favourites and downloads from the details screen and the drawer, the comments of
 * the details screen, and the drawer's FAQ and Support pages.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Path prefix of the app's server scripts on the stub server, used when a test replaces one
     * script's handler.
     */
    private static final String SCRIPTS = "/app.example/manage_your_apps_dev/";

    @Test
    public void theDetailsScreenPutsAVideoOnAndOffTheWatchListAndFavourites() {
        // Saving the email is all these buttons need to treat Dee as signed in.
        Utilities.saveCustomerEmail("dee@example.com");
        View screen = DetailsTest.openDetails("Welcome");
        // toggle waits for the loaded state to be the opposite of the wanted one, taps, then waits
        // for the wanted one.
        toggle(screen, R.id.ivWatchList, true);
        toggle(screen, R.id.ivFavourites, true);

        // Reopening reloads the buttons from the server, so the checks see what the server stored,
        // not only the button's local state.
        screen = reopenDetails("Welcome");
        toggle(screen, R.id.ivWatchList, false);
        screen = reopenDetails("Welcome");
        assertFalse(DetailsTest.lit((ImageView) screen.findViewById(R.id.ivWatchList)));
        assertTrue(DetailsTest.lit((ImageView) screen.findViewById(R.id.ivFavourites)));
    }

    @Test
    public void theDrawersWatchListFavouritesAndDownloadsOpenTheirPageWithTheirVideos() {
        // Ann's stored lists hold Episode Two and Welcome on the watch list and Morning Talk among
        // the favourites.
        Utilities.saveCustomerEmail("ann@example.com");
        DetailsTest.openDetails("Welcome");
        // Downloading Welcome first gives the downloads page an entry to list.
        DetailsTest.downloadVideo();
        TestApp.main().onBackPressed();

        // The second argument is the page the browse screen must show: 0 for the watch list, 1 for
        // favourites, 2 for downloads.
        assertEquals(Arrays.asList("Episode Two", "Welcome"), rowTexts(openFromDrawer(R.id.watchlist, 0), R.id.tvTitle));
        View favourites = openFromDrawer(R.id.favourites, 1);
        assertEquals(Arrays.asList("Morning Talk"), rowTexts(favourites, R.id.tvTitle));
        assertFalse(seen(favourites.findViewById(R.id.text_no_video)));
        assertTrue(TestApp.listedTexts(openFromDrawer(R.id.downloads, 2)).contains("Welcome"));

        // Tapping a row opens that video's details; its title is polled because the details load
        // asynchronously.
        TestApp.tapText(openFromDrawer(R.id.watchlist, 0), "Episode Two");
        TestApp.waitUntil("the video's details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DetailsTest.text(DetailsTest.details().getView(), R.id.fullScreenPreviewVideoTitle).equals("Episode Two");
            }
        });
    }

    @Test
    public void anEmptyWatchListFavouritesOrDownloadsPageShowsItsMessage() {
        Utilities.saveCustomerEmail("dee@example.com");
        TestApp.startMainScreen();
        openFromDrawer(R.id.watchlist, 0);
        // The tab labels come from the app's properties, so they are read from there rather than
        // written out.
        String[] tabs = {GetPropertiesApp.getWatchlistLabel(), GetPropertiesApp.getFavoritesLabel(), GetPropertiesApp.getDownloadsLabel()};
        int[] messages = {R.string.no_watchlist, R.string.no_favourites, R.string.no_download};
        for (int page = 0; page < tabs.length; page++) {
            // waitForText returns the label's text view; its parent is the tab itself, which takes
            // the click.
            TestApp.click((View) TestApp.waitForText(FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.tab_layout), tabs[page]).getParent());
            TestApp.idle(500);
            View shown = shownPage();
            // Dee has nothing saved, so each page shows its own empty message instead of a list.
            assertEquals(message(messages[page]), DetailsTest.text(shown, R.id.text_no_video));
            assertTrue(seen(shown.findViewById(R.id.text_no_video)));
            // An empty page has no RecyclerView at all, not an empty one.
            assertNull(TestApp.find(shown, RecyclerView.class));
        }
    }

    @Test
    public void vhxCommentsTabListsTheVideosCommentsAndPostsANewOne() {
        // Signs Ann in at the VHX site under customer id 9001, which the stub server knows.
        signInAtVhx("ann@example.com", "9001");
        View screen = openDetailsFrom("VHX", "Welcome");
        assertEquals(Arrays.asList("Bob Stone", "Can't wait for part two", "Ann Walker", "Loved the intro"), comments(screen));

        EditText box = screen.findViewById(R.id.txtComment);
        // Spaces around the text are trimmed before posting, so the new comment reads "Great
        // start".
        box.setText("  Great start ");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForFirstComment(screen, "Great start");
        // A successful post clears the box.
        assertEquals("", box.getText().toString());
        screen = reopenDetails("Welcome");
        // The new comment comes first under Ann's name, followed by the two older ones.
        assertEquals(Arrays.asList("Ann Walker", "Great start", "Bob Stone", "Can't wait for part two", "Ann Walker", "Loved the intro"), comments(screen));
    }

    @Test
    public void kajabiCommentsTabListsTheCommentsWithTheirResponses() {
        View screen = openDetailsFrom("Kajabi", "Welcome");
        // Each comment is followed by its responses in the same list: Dev's question, then Carla's
        // comment with the replies from Coach and Dev.
        assertEquals(Arrays.asList("Dev Patel", "Which mat do you use?", "Carla Diaz", "Great class!", "Coach", "Thanks, Carla!", "Dev Patel", "Same here"), comments(screen));
        // Row 1 is Carla's comment, whose count reads "2 comments" for its two responses.
        assertEquals(Arrays.asList("2 comments"), TestApp.texts(((RecyclerView) DetailsTest.list(screen)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.amount_comment)));
        // Under Kajabi the comment box is hidden, so comments can't be posted.
        assertFalse(screen.findViewById(R.id.txtComment).isShown());

        // A post without comments gets no Comments tab.
        assertFalse(DetailsTest.tabs(reopenDetails("Morning Talk")).contains("COMMENTS"));
    }

    @Test
    public void kajabiCommentsWithoutANameOrTextShowNoneOfAnothers() {
        TestApp.startMainScreen();
        // The data source is set after the main screen starts but before the details open, so the
        // comments are read as Kajabi's.
        LVATabUtilities.dataSource = "Kajabi";
        TestApp.tapText(TestApp.tabBar(), "SERIES");
        List<String> shown = comments(DetailsTest.tapToDetails("Second Series", "Lesson 1"));
        // Rows 16 to 21 are three name/text pairs: one with no name, one with no text, and one
        // more with no name. Each missing value stays blank instead of taking a value from a
        // neighbouring row.
        assertEquals(Arrays.asList("", "Where are the notes?", "Eve Long", "", "", "Thanks!"), shown.subList(16, 22));
    }

    @Test
    public void theDrawersFaqAndSupportOpenTheirPages() {
        TestApp.startMainScreen();
        TestApp.click(TestApp.main().findViewById(R.id.faqs));
        // The FAQ screen's only texts are its Close button and the FAQs title.
        assertEquals(Arrays.asList("Close", "FAQs"), TestApp.texts(FullScreenNavigator.getCurrentFragment().getView()));
        // The stub server localizes addresses, so the page loads from its url followed by the
        // original host and path.
        assertEquals(TestApp.server().url() + "/appbuilder.example/faq", loadedPage());
        TestApp.tapText(FullScreenNavigator.getCurrentFragment().getView(), "Close");
        TestApp.idle(300);

        TestApp.click(TestApp.main().findViewById(R.id.support));
        assertEquals(TestApp.server().url() + "/appbuilder.example/support", loadedPage());
    }

    @Test
    public void signedOutTheWatchListAndFavouritesButtonsAskToSignIn() {
        View screen = DetailsTest.openDetails("Welcome");
        for (int id : new int[]{R.id.ivWatchList, R.id.ivFavourites}) {
            TestApp.click(screen.findViewById(id));
            // Signed out, each button asks for sign-in instead of sending a request.
            assertEquals("Sorry, you're not signed in!", TestApp.dialogTitle());
            // The negative button declines, leaving the button unlit.
            TestApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
            TestApp.idle(500);
            assertFalse(DetailsTest.lit((ImageView) screen.findViewById(id)));
        }
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void theButtonsShowOnlyTheUsersOwnEntriesAndAFailedAddLeavesThemOff() {
        Utilities.saveCustomerEmail("ann@example.com");
        View screen = DetailsTest.openDetails("Welcome");
        final ImageView watchList = screen.findViewById(R.id.ivWatchList);
        final ImageView favourites = screen.findViewById(R.id.ivFavourites);
        // The video is on Ann's watch list, so that button lights once the server's state has
        // loaded.
        TestApp.waitUntil("the watch list's entry of the video", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DetailsTest.lit(watchList);
            }
        });
        // Her one favourite is another video without a source id.
        assertFalse(DetailsTest.lit(favourites));

        // From here on, every add to the favourites fails with HTTP 500.
        TestApp.server().handle(SCRIPTS + "add_favourite.php", new TestApp.Failing(500));
        TestApp.click(favourites);
        // The button is not clickable while its request runs, so clickable again means the answer
        // has come.
        TestApp.waitUntil("the refused add", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favourites.isClickable();
            }
        });
        TestApp.idle(300);
        // A refused add must leave the button unlit.
        assertFalse(DetailsTest.lit(favourites));
    }

    @Test
    public void favouritesOfVideosTheAppLacksOrAFailedReadShowTheEmptyMessage() {
        // Cy's favourites are videos the app doesn't have, so the page has nothing to show.
        Utilities.saveCustomerEmail("cy@example.com");
        TestApp.startMainScreen();
        // The watch-list script now fails, so that page's read fails too.
        TestApp.server().handle(SCRIPTS + "get_watchlist.php", new TestApp.Failing(500));

        View favourites = openFromDrawer(R.id.favourites, 1);
        assertEquals(message(R.string.no_favourites), DetailsTest.text(favourites, R.id.text_no_video));
        assertTrue(seen(favourites.findViewById(R.id.text_no_video)));
        View watchList = openFromDrawer(R.id.watchlist, 0);
        assertEquals(message(R.string.no_watchlist), DetailsTest.text(watchList, R.id.text_no_video));
        assertTrue(seen(watchList.findViewById(R.id.text_no_video)));
    }

    @Test
    public void aBlankCommentPostsNothingAndARefusedOneShowsTheErrorAndKeepsItsText() {
        // No customer of the VHX site has this id.
        signInAtVhx("eve@example.com", "9099");
        View screen = openDetailsFrom("VHX", "Welcome");
        List<String> shown = comments(screen);
        EditText box = screen.findViewById(R.id.txtComment);

        // Whitespace only: trimmed to nothing, so no post is made and no dialog opens, though the
        // box is cleared.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.idle(1000);
        assertEquals("", box.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        box.setText("Hello");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The refused post opens a dialog with this error text, polled because the answer is
        // asynchronous.
        TestApp.waitUntil("the error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Something went wrong. Please try again later.") != null;
            }
        });
        // After a refusal the text stays in the box so it can be sent again.
        assertEquals("Hello", box.getText().toString());
        // The comments after reopening match those before, so neither attempt added one.
        assertEquals(shown, comments(reopenDetails("Welcome")));
    }

    @After
    public void backToTheAppsOwnSource() {
        // dataSource is static, so a value a test sets would otherwise carry into the next test.
        LVATabUtilities.dataSource = "";
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Starts the app, then sets the data source that the details screen reads (as the raw
     * datasource file would) and opens the video's details screen from the home tab.
     */
    private static View openDetailsFrom(String dataSource, String title) {
        TestApp.startMainScreen();
        // Set after the start, so the value read at startup is replaced for the details screen.
        LVATabUtilities.dataSource = dataSource;
        return DetailsTest.tapToDetails(title);
    }

    /**
     * The names and texts of the details screen's comments, from its Comments tab.
     */
    private static List<String> comments(View screen) {
        DetailsTest.selectTab(screen, "COMMENTS");
        // Each row gives its name and then its text, flattened into one list of pairs.
        return rowTexts(DetailsTest.list(screen), R.id.labelName, R.id.labelContent);
    }

    /**
     * The texts of the views with the ids in every row of the first list under the root,
     * scrolling it row by row.
     */
    static List<String> rowTexts(View root, int... ids) {
        // Only the first RecyclerView found under root is read.
        RecyclerView list = TestApp.find(root, RecyclerView.class);
        List<String> texts = new ArrayList<String>();
        // The count comes from the adapter, and TestApp.row reaches each position in turn, so rows
        // off screen are read too.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = TestApp.row(list, position);
            for (int id : ids) {
                // Texts are added in the order of ids within each row, so several ids give a flat
                // list of groups.
                texts.add(DetailsTest.text(row, id));
            }
        }
        return texts;
    }

    private static void waitForFirstComment(final View screen, final String text) {
        TestApp.waitUntil("the comment \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Position 0 is polled because a new comment is placed first.
                RecyclerView list = (RecyclerView) DetailsTest.list(screen);
                return DetailsTest.text(list.findViewHolderForAdapterPosition(0).itemView, R.id.labelContent).equals(text);
            }
        });
    }

    /**
     * Signs the customer in as the VHX sign-in of the onboarding screen does.
     */
    private static void signInAtVhx(String email, String customerId) {
        // Stores the VHX subscriber login and also writes VHXCustomerEmail, as the onboarding
        // sign-in does. commit writes synchronously, so the value is saved before the screen
        // opens.
        Utilities.saveSubscriberLogin(email, "VHX", customerId, "");
        TestApp.preferences().edit().putString("VHXCustomerEmail", email).commit();
    }

    /**
     * Taps the details screen's button and waits until it shows the video on (or off) its list.
     */
    private static void toggle(View screen, int id, final boolean on) {
        final ImageView button = screen.findViewById(id);
        // The first wait makes sure the tap flips the loaded state instead of racing the server's
        // initial load.
        TestApp.waitUntil("the button's state from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DetailsTest.lit(button) != on && button.isClickable();
            }
        });
        TestApp.click(button);
        // Clickable again means the server's answer to the tap has arrived.
        TestApp.waitUntil("the button " + (on ? "lit" : "unlit"), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DetailsTest.lit(button) == on && button.isClickable();
            }
        });
    }

    /**
     * Closes the details screen and opens it again from the home tab.
     */
    private static View reopenDetails(String title) {
        // Back closes the details screen before it is opened again from the home tab.
        TestApp.main().onBackPressed();
        View screen = DetailsTest.tapToDetails(title);
        // A second of idling lets the reopened screen load its state from the server.
        TestApp.idle(1000);
        return screen;
    }

    /**
     * Taps the drawer's entry and returns the page that the browse screen shows, once it has
     * loaded; checks that the page and its tab are the given one.
     */
    private static View openFromDrawer(int entry, final int page) {
        // An already shown browse screen is closed first, so the drawer entry opens a new one at
        // its own page.
        if (FullScreenNavigator.getCurrentFragment() instanceof BrowseFragment) {
            TestApp.main().onBackPressed();
            TestApp.idle(500);
        }
        TestApp.click(TestApp.main().findViewById(entry));
        TestApp.waitUntil("the browse page " + page, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = shownPage();
                // The page counts as loaded once it exists and its loading view is absent or
                // hidden.
                return page != null && (page.findViewById(R.id.loading) == null || !page.findViewById(R.id.loading).isShown());
            }
        });
        TestApp.idle(500);
        View browse = FullScreenNavigator.getCurrentFragment().getView();
        // Both the pager and the tab bar must be on the requested page.
        assertEquals(page, ((ViewPager) browse.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(page, ((TabLayout) browse.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        return shownPage();
    }

    /**
     * The view of the browse screen's current page.
     */
    private static View shownPage() {
        if (!(FullScreenNavigator.getCurrentFragment() instanceof BrowseFragment)) {
            return null;
        }
        Fragment browse = FullScreenNavigator.getCurrentFragment();
        ViewPager pager = browse.getView().findViewById(R.id.view_pager);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // current page's fragment is found by that tag; it is null before the page is created.
        Fragment page = browse.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
        return page == null ? null : page.getView();
    }

    /**
     * The address the shown web page was loaded from.
     */
    private static String loadedPage() {
        TestApp.idle(300);
        return shadowOf(TestApp.find(FullScreenNavigator.getCurrentFragment().getView(), WebView.class)).getLastLoadedUrl();
    }

    /**
     * Whether the view shows within its page (the pager itself only scrolls when drawn).
     */
    private static boolean seen(View view) {
        // A height of zero means the view has not been laid out, even if it and all its parents
        // are visible.
        return view.isShown() && view.getHeight() > 0;
    }

    static String message(int id) {
        // Html.fromHtml turns the string resource's markup into plain text, matching what the
        // empty page shows.
        return Html.fromHtml(TestApp.main().getString(id)).toString();
    }
}
