/*
 * Checks the order and content of Tab.getItemList for each kind of tab: plain tabs sorted by
 * position, playlist tabs, the search screen, the Pivotshare home tab and the VHX browse and
 * downloads tabs. Each test registers tabs, videos or search and Pivotshare results in the
 * app-wide collections through Models and then reads the child ids of the list. Set-up clears
 * those collections first, so each test builds its tabs from nothing.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab.getItemList's order for each kind of tab. */
@RunWith(RobolectricTestRunner.class)
public class TabTest {

    @Before
    public void setUp() {
        Models.reset();
    }

    /**
     * getItemList is called again on each use, so calling this twice checks that the list comes
     * out the same on a repeated call.
     */
    private static List<String> childIds(Tab tab) {
        List<String> ids = new ArrayList<String>();
        for (TabItem item : tab.getItemList()) {
            ids.add(item.getChildId());
        }
        return ids;
    }

    /** A plain tab whose video items have these child ids, at the position after each. */
    private static Tab tabAt(String... childIdsAndPositions) {
        StringBuilder items = new StringBuilder();
        // The argument list alternates child id and position, so i steps by two; item keys come
        // out as '500', '502', '504' and so on, joined by commas.
        for (int i = 0; i < childIdsAndPositions.length; i += 2) {
            items.append(i == 0 ? "" : ",").append("'50").append(i).append("': {'childId': '").append(childIdsAndPositions[i])
                    .append("', 'type': 'video', 'position': '").append(childIdsAndPositions[i + 1]).append("'}");
        }
        return Models.tab("{'tabId': '10', 'dataSource': 'VidApp', 'tabItems': {" + items + "}}");
    }

    @Test
    public void itemsFollowTheirNumericPositionOnEveryCall() {
        Tab tab = tabAt("ten", "10", "two", "2", "one", "1");

        // Positions compare as numbers: "10" comes after "2", where plain text order would put it
        // first.
        assertEquals(Arrays.asList("one", "two", "ten"), childIds(tab));
        assertEquals(Arrays.asList("one", "two", "ten"), childIds(tab));
    }

    @Test
    public void anItemWithoutANumericPositionComesLast() {
        assertEquals(Arrays.asList("one", "two", "odd"), childIds(tabAt("odd", "x", "two", "2", "one", "1")));

        // Many of them keep their given order after the numbered ones.
        String[] items = new String[64];
        List<String> expected = new ArrayList<String>();
        // There are 32 pairs, which fill the 64 slots.
        for (int i = 0; i < 32; i++) {
            items[2 * i] = "c" + i;
            // Even i gets position i/2+1, so c0 is 1, c2 is 2 and so on up to c30 at 16; odd i
            // gets the unreadable position "x".
            items[2 * i + 1] = i % 2 == 0 ? String.valueOf(i / 2 + 1) : "x";
            // The expected list is c0, c2 … c30 in position order, then the unnumbered c1, c3 …
            // c31 in their given order; for example, index 17 expects c3.
            expected.add(i < 16 ? "c" + 2 * i : "c" + (2 * (i - 16) + 1));
        }
        assertEquals(expected, childIds(tabAt(items)));
    }

    @Test
    public void aChildCollectionNotLoadedYetIsStillLoadingAndSearchedNoFurther() {
        Tab tab = Models.tab("{'tabId': '12', 'templateId': '3', 'dataSource': 'VidApp', 'properties': {'PlaylistIds': 'PL1'}}");
        // getItemList is called first to build the playlist items, and only then are the loading
        // state and the search checked.
        tab.getItemList();

        assertFalse(tab.allYouTubeInformationIsLoaded());
        assertFalse(tab.includesItem("video", "1001", true));
    }

    @Test
    public void aPlaylistsTabListsItsPlaylistsInTheirGivenOrder() {
        Tab tab = Models.tab("{'tabId': '12', 'templateId': '3', 'dataSource': 'VidApp',"
                + " 'properties': {'PlaylistIds': 'PL2,PL1,PL3'}}");

        // The playlist ids come in the order the PlaylistIds property lists them, not sorted.
        assertEquals(Arrays.asList("PL2", "PL1", "PL3"), childIds(tab));
        assertEquals("collection", tab.getItemList().get(0).getType());
    }

    @Test
    public void searchListsMatchingTabsBeforeVideosAndOnlyTheLatestSearch() {
        Tab search = Models.tab("{'tabId': 'SearchScreen', 'dataSource': 'VidApp'}");
        LVATabUtilities.videoSearchResults.add(Models.video("{'videoId': 'old'}"));
        // This first listing holds "old"; the assertion below shows that a second call lists only
        // what the result lists hold at that time.
        search.getItemList();

        LVATabUtilities.videoSearchResults.clear();
        LVATabUtilities.videoSearchResults.add(Models.video("{'videoId': 'v1'}"));
        LVATabUtilities.videoSearchResults.add(Models.video("{'videoId': 'v2'}"));
        LVATabUtilities.tabSearchResults.add(Models.tab("{'tabId': 't1'}"));

        // Matching tabs come before matching videos.
        assertEquals(Arrays.asList("t1", "v1", "v2"), childIds(search));
    }

    @Test
    public void pivotshareHomeShowsCarouselThenFeaturedCollectionsThenLatestVideos() {
        LVATabUtilities.appProperties.put("show_index_collections", "true");
        LVATabUtilities.appProperties.put("show_index_top_collections", "true");
        IntegrationPivotshare.featureMedia.add(Models.read(
                "{'title': 'New series', 'featureType': 'media', 'videoId': 3101, 'background': {'large': 'https://cdn.example/f.jpg'}}",
                Feature.class));
        IntegrationPivotshare.latestMedia.put("3102", Models.video("{'videoId': '3102', 'tabItemPosition': '2'}"));
        // 3102 is put in before 3101, yet their tabItemPosition values 1 and 2 place 3101 first in
        // the list.
        IntegrationPivotshare.latestMedia.put("3101", Models.video("{'videoId': '3101', 'tabItemPosition': '1'}"));
        Models.tab("{'tabId': 'ps-col-7', 'pivotShareType': 'collection', 'tabItemPosition': '1', 'thumbnailSource': 'https://cdn.example/c7.jpg'}");
        Tab home = Models.tab("{'tabId': '20', 'isMainTab': '1', 'dataSource': 'Pivotshare', 'sourceId': 'home'}");

        assertEquals(Arrays.asList("featuredMediaTab", "featuredCollectionsTab", "3101", "3102"), childIds(home));
        // Reading the home list has registered "featuredCollectionsTab" in vidAppTabs, and the
        // collection tab ps-col-7 sits under it.
        assertEquals(Arrays.asList("ps-col-7"), childIds(LVATabUtilities.vidAppTabs.get("featuredCollectionsTab")));
    }

    @Test
    public void vhxBrowseTabListsMoviesBeforeSeries() {
        Models.tab("{'tabId': 'VHXSeries', 'tabItems': {'1': {'childId': 's1', 'position': '1'}}}");
        // m2 is given before m1, but their positions sort the movies to m1, m2, and the series
        // follow them.
        Models.tab("{'tabId': 'VHXMovies', 'tabItems': {"
                + "'2': {'childId': 'm2', 'position': '2'}, '1': {'childId': 'm1', 'position': '1'}}}");
        Tab browse = Models.tab("{'tabId': '30', 'dataSource': 'VHX',"
                + " 'properties': {'VHXShowSeries': 'true', 'VHXShowMovies': 'true', 'VHXShowCategories': 'false'}}");

        assertEquals(Arrays.asList("m1", "m2", "s1"), childIds(browse));
    }

    @Test
    public void vhxDownloadsTabListsOnlyDownloadedVideos() throws IOException {
        // 7001 has a recorded size and a file of that size on disk; 7002 has a size but no file,
        // so only 7001 is listed.
        Models.video("{'videoId': '7001'}").setFileSize(10);
        Models.writeDownload("7001", 10);
        Models.video("{'videoId': '7002'}").setFileSize(10);
        Tab downloads = Models.tab("{'tabId': '31', 'name': 'Downloads', 'isMainTab': '1', 'dataSource': 'VHX',"
                + " 'properties': {'VHXTabType': 'Downloads'}}");

        assertEquals(Arrays.asList("7001"), childIds(downloads));
        // This tab has no VHXTabType, yet as a main VHX tab named Downloads it lists the same
        // videos.
        Tab named = Models.tab("{'tabId': '32', 'name': 'Downloads', 'isMainTab': '1', 'dataSource': 'VHX'}");
        assertEquals(Arrays.asList("7001"), childIds(named));
    }
}
