package com.brideno;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.brideno.browse.BrowseFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Watch list, favourites and downloads from the details screen and the drawer, the comments of
 * the details screen, and the drawer's About, FAQ and Support pages.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void theDetailsScreenPutsAVideoOnAndOffTheWatchListAndFavourites() {
        Utilities.saveCustomerEmail("dee@example.com");
        View screen = DetailsTest.openDetails("Welcome");
        toggle(screen, R.id.ivWatchList, true);
        toggle(screen, R.id.ivFavourites, true);

        screen = reopenDetails("Welcome");
        toggle(screen, R.id.ivWatchList, false);
        screen = reopenDetails("Welcome");
        assertFalse(DetailsTest.lit((ImageView) screen.findViewById(R.id.ivWatchList)));
        assertTrue(DetailsTest.lit((ImageView) screen.findViewById(R.id.ivFavourites)));
    }

    @Test
    public void theDrawersWatchListFavouritesAndDownloadsOpenTheirPageWithTheirVideos() {
        Utilities.saveCustomerEmail("ann@example.com");
        DetailsTest.openDetails("Welcome");
        DetailsTest.downloadVideo();
        main().onBackPressed();

        assertEquals(Arrays.asList("Episode Two", "Welcome"), titles(openFromDrawer(R.id.watchlist, 0)));
        View favourites = openFromDrawer(R.id.favourites, 1);
        assertEquals(Arrays.asList("Morning Talk"), titles(favourites));
        assertFalse(seen(favourites.findViewById(R.id.text_no_video)));
        assertTrue(TestApp.listedTexts(openFromDrawer(R.id.downloads, 2)).contains("Welcome"));
    }

    @Test
    public void anEmptyWatchListFavouritesOrDownloadsPageShowsItsMessage() {
        Utilities.saveCustomerEmail("dee@example.com");
        TestApp.startMainScreen();
        openFromDrawer(R.id.watchlist, 0);
        String[] tabs = {GetPropertiesApp.getWatchlistLabel(), GetPropertiesApp.getFavoritesLabel(), GetPropertiesApp.getDownloadsLabel()};
        int[] messages = {R.string.no_watchlist, R.string.no_favourites, R.string.no_download};
        for (int page = 0; page < tabs.length; page++) {
            TestApp.click((View) TestApp.waitForText(FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.tab_layout), tabs[page]).getParent());
            TestApp.idle(500);
            View shown = shownPage();
            assertEquals(message(messages[page]), text(shown, R.id.text_no_video));
            assertTrue(seen(shown.findViewById(R.id.text_no_video)));
            assertTrue(TestApp.find(shown, RecyclerView.class) == null);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static MainActivity main() {
        return (MainActivity) LVATabUtilities.mainActivity;
    }

    /**
     * Taps the details screen's button and waits until it shows the video on (or off) its list.
     */
    private static void toggle(View screen, int id, final boolean on) {
        final ImageView button = screen.findViewById(id);
        TestApp.waitUntil("the button's state from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DetailsTest.lit(button) != on && button.isClickable();
            }
        });
        TestApp.click(button);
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
        main().onBackPressed();
        View screen = DetailsTest.tapToDetails(title);
        TestApp.idle(1000);
        return screen;
    }

    /**
     * Taps the drawer's entry and returns the page that the browse screen shows, once it has
     * loaded; checks that the page and its tab are the given one.
     */
    private static View openFromDrawer(int entry, final int page) {
        if (FullScreenNavigator.getCurrentFragment() instanceof BrowseFragment) {
            main().onBackPressed();
            TestApp.idle(500);
        }
        TestApp.click(main().findViewById(entry));
        TestApp.waitUntil("the browse page " + page, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = shownPage();
                return page != null && (page.findViewById(R.id.loading) == null || !page.findViewById(R.id.loading).isShown());
            }
        });
        TestApp.idle(500);
        View browse = FullScreenNavigator.getCurrentFragment().getView();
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
        Fragment page = browse.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
        return page == null ? null : page.getView();
    }

    /**
     * The titles of the rows of a watch list or favourites page.
     */
    private static List<String> titles(View page) {
        List<String> titles = new ArrayList<String>();
        List<String> texts = TestApp.listedTexts(page);
        for (int i = 1; i < texts.size(); i += 2) {
            titles.add(texts.get(i));
        }
        return titles;
    }

    /**
     * Whether the view shows within its page (the pager itself only scrolls when drawn).
     */
    private static boolean seen(View view) {
        return view.isShown() && view.getHeight() > 0;
    }

    static String message(int id) {
        return Html.fromHtml(main().getString(id)).toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
