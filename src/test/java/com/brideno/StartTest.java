/*
 * Drives the stub server's sample app through its own screens in Robolectric: the password gate,
 * the main screen's tabs and their items, the overflow tab, the about and web tabs, collections,
 * previews, details, search and chapter playback. Most tests begin with TestApp.startMainScreen
 * and then assert on the texts shown, on fragments being added or removed, or on the Intent the
 * screen starts. For playback the Intent's extras are checked first, then the player activity is
 * started from it.
 */
package com.brideno;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.VideoView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.WebTab;
import com.brideno.masterproject.LVAPasswordScreen;
import com.brideno.masterproject.LVASplashScreen;
import com.brideno.masterproject.LVAWatchVideo2;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.brideno.TestApp.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the password gate, the main screen from the stub server's sample app, its tabs,
 * collections, details, search and playback, each through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void passwordGateRefusesAWrongPasswordAndLetsTheRightOneOn() {
        LVAPasswordScreen gate = TestApp.launch();

        // A wrong password shows a refusal and starts nothing.
        TestApp.enterPassword(gate, "wrong");
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry, wrong password", TestApp.dialogTitle());
        assertNull(shadowOf(gate).getNextStartedActivity());

        TestApp.click(refusal.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming the refusal clears the password field.
        assertEquals("", ((EditText) gate.findViewById(R.id.editText1)).getText().toString());
        TestApp.enterPassword(gate, TestApp.password());
        Intent next = shadowOf(gate).getNextStartedActivity();
        // The right password moves on to the splash screen.
        assertEquals(LVASplashScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheServersMainTabsInPositionOrderWithTheirItems() {
        TestApp.startMainScreen();

        // MORE is the overflow tab that holds the tabs past the bar's fifth.
        assertEquals(Arrays.asList("HOME", "SERIES", "ABOUT", "WEB", "MORE"), TestApp.texts(TestApp.tabBar()));
        assertEquals(Arrays.asList("Welcome", "First Series", "Morning Talk"),
                only(TestApp.listedTexts(TestApp.currentTabScreen()), "Welcome", "First Series", "Morning Talk"));

        TestApp.tapText(TestApp.tabBar(), "SERIES");
        assertEquals(Arrays.asList("First Series", "Second Series"),
                only(TestApp.listedTexts(TestApp.currentTabScreen()), "First Series", "Second Series"));
    }

    @Test
    public void moreTabsThanTheBarHoldsBringTheOverflowTab() {
        TestApp.startMainScreen();

        TestApp.tapText(TestApp.tabBar(), "MORE");
        // The overflow tab lists the tabs that didn't fit on the bar.
        assertEquals(Arrays.asList("Notes", "Music", "Kids"), TestApp.texts(TestApp.currentTabScreen()));

        TestApp.tapText(TestApp.currentTabScreen(), "Music");
        // Music loads its content after the tap, so the test waits for it.
        TestApp.waitForText(TestApp.currentTabScreen(), "Theme Song");
    }

    @Test
    public void aboutAndWebTabsShowTheirContent() {
        TestApp.startMainScreen();

        TestApp.tapText(TestApp.tabBar(), "ABOUT");
        WebView about = TestApp.find(TestApp.currentTabScreen(), WebView.class);
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("<h2>About us</h2>"));
        View socialButtons = ((ViewGroup) TestApp.currentTabScreen().findViewById(R.id.socialButtonsRL)).getChildAt(0);
        // The social buttons row must be no wider than the screen in pixels.
        assertTrue(socialButtons.getLayoutParams().width <= about.getResources().getDisplayMetrics().widthPixels);

        TestApp.tapText(TestApp.tabBar(), "WEB");
        WebView web = TestApp.find(TestApp.currentTabScreen(), WebView.class);
        // The web tab loads a page on the stub server, not inline HTML.
        assertEquals(TestApp.server().url() + "/app.example/sampleapp/news.html", shadowOf(web).getLastLoadedUrl());

        WebTab again = new WebTab();
        again.setTabId("40");
        // Replaces the fragment at index 3 (WEB) with a new WebTab; notifying the adapter must add
        // it to the pager.
        TabLayoutNavigator.getFragments()[3] = again;
        LVATabUtilities.viewPager.getAdapter().notifyDataSetChanged();
        TestApp.idle(300);
        assertTrue(again.isAdded());
    }

    @Test
    public void openingACollectionListsItsVideos() {
        TestApp.startMainScreen();
        TestApp.idle(TestApp.TAP_PAUSE_MS);

        TestApp.tapText(TestApp.currentTabScreen(), "First Series");
        assertEquals(Arrays.asList("Episode One", "Episode Two"),
                only(TestApp.listedTexts(TestApp.currentTabScreen()), "Welcome", "Episode One", "Episode Two"));

        Fragment collection = TabLayoutNavigator.getCurrentFragment();
        // Removing from the current tab must detach the collection fragment that was opened.
        LVATabUtilities.removeFragmentFromCurrentViewPagerTab();
        TestApp.idle(300);
        assertFalse(collection.isAdded());
    }

    @Test
    public void aCollectionsPreviewBadgePlaysItsPreviewVideoFromTheStart() {
        TestApp.startMainScreen();
        TestApp.idle(TestApp.TAP_PAUSE_MS);

        // Row 1 holds the collection whose PREVIEW badge is tapped.
        TestApp.tapText(TestApp.row(TestApp.find(TestApp.currentTabScreen(), RecyclerView.class), 1), "PREVIEW");
        Intent play = shadowOf(TestApp.main()).getNextStartedActivity();
        assertNotNull("nothing played", play);
        assertEquals(LVAWatchVideo2.class.getName(), play.getComponent().getClassName());
        // EXTRA_VIDEO_TITLE carries the video's address, and the in-time of 0 starts the preview
        // from the beginning.
        assertEquals(TestApp.server().url() + "/cdn.example/sampleapp/talk_360.mp4", play.getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE));
        assertEquals("0", play.getStringExtra(LVAConstants.EXTRA_VIDEO_IN_TIME));
    }

    @Test
    public void tappingAVideoOpensItsDetails() {
        DetailsTest.openDetails("Welcome");

        TestApp.waitForText(DetailsTest.details().getView(), "Welcome");
        // Welcome's details belong to video 1001.
        assertEquals("1001", DetailsTest.details().getVideoId());
    }

    @Test
    public void searchFromTheToolbarListsMatchesAndOpensNothingWhenNoneMatch() {
        MainActivity main = TestApp.startMainScreen();
        EditText search = main.findViewById(R.id.search);
        View home = TestApp.currentTabScreen();

        TestApp.click(main.findViewById(R.id.search_button));
        search.setText("zebra");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle(500);
        // With no match the tab screen stays the same and the search field stays open.
        assertSame(home, TestApp.currentTabScreen());
        assertTrue(search.isShown());

        search.setText("episode");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle(500);
        // Episode matches only the two episodes, in list order.
        assertEquals(Arrays.asList("Episode One", "Episode Two"),
                only(TestApp.listedTexts(TestApp.currentTabScreen()), "Welcome", "Episode One", "Episode Two", "Morning Talk"));
    }

    @Test
    public void playingAChapterStartsThePlayerWithTheVideosAddressAndEntryTime() {
        DetailsTest.openDetails("Welcome");

        TestApp.tapText(DetailsTest.details().getView(), "The app");
        Intent play = shadowOf(TestApp.main()).getNextStartedActivity();
        assertNotNull("nothing played", play);
        assertEquals(LVAWatchVideo2.class.getName(), play.getComponent().getClassName());
        String address = TestApp.server().url() + "/cdn.example/sampleapp/welcome.m3u8";
        assertEquals(address, play.getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE));
        // The chapter The app starts at 60 seconds.
        assertEquals("60", play.getStringExtra(LVAConstants.EXTRA_VIDEO_IN_TIME));

        VideoView player = TestApp.startActivity(play).findViewById(R.id.watch_video_view);
        // Only the start of the address is checked, so the player need not load the .m3u8 itself.
        assertTrue(shadowOf(player).getVideoURIString().startsWith(TestApp.server().url() + "/cdn.example/sampleapp/welcome"));
        // 60 seconds times 1000 gives 60000 ms, so the player starts at the chapter's entry time.
        assertEquals(60000, player.getCurrentPosition());
    }
}
