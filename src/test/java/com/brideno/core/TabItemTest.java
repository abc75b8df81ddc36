/*
 * Checks the name and the label that each TabItem shows. Each item is read from JSON with a fixed
 * tab item id, tab and position; only its type and child id change. The videos and collection "11"
 * that an item points at are registered first in the app-wide maps through Models, and
 * Models.reset() clears those maps and the properties before every test, so registrations from one
 * test do not reach another.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TabItem's labels: the name and the running time or count shown under each item. */
@RunWith(RobolectricTestRunner.class)
public class TabItemTest {

    @Before
    public void setUp() {
        Models.reset();
    }

    private static TabItem item(String type, String childId) {
        return Models.read("{'tabItemId': '501', 'tabId': '10', 'type': '" + type + "', 'childId': '" + childId + "', 'position': '1'}",
                TabItem.class);
    }

    private static String label(String type, String childId) {
        return item(type, childId).getRunningTimeOrNumberOfItemsInSubTabs();
    }

    /** A collection "11" holding the given tab items (JSON map entries). */
    private static void collection(String extraKeys, String tabItems) {
        // extraKeys is placed just before 'tabItems', so a non-empty value has to end with a
        // comma.
        Models.tab("{'tabId': '11', 'name': 'Series', " + extraKeys + " 'tabItems': {" + tabItems + "}}");
    }

    private static final String TWO_VIDEOS = "'1': {'childId': '1001', 'type': 'video', 'position': '1'},"
            + " '2': {'childId': '1002', 'type': 'video', 'position': '2'}";

    @Test
    public void nameIsTheVideoTitleOrTheTabName() {
        Models.video("{'videoId': '1001', 'title': 'Welcome'}");
        collection("", "");

        assertEquals("Welcome", item("video", "1001").getItemNameOrTitle());
        assertEquals("Series", item("collection", "11").getItemNameOrTitle());
    }

    @Test
    public void aVideoShowsItsMinutesSingularForOne() {
        // 125 seconds is 2 whole minutes, and a third minute is added (see VideoTest), so the
        // label is "3 MINS"; 30 seconds is 0 + 1 = 1, so the label is the singular "1 MIN".
        Models.video("{'videoId': '1001', 'durationSeconds': '125'}");
        Models.video("{'videoId': '1002', 'durationSeconds': '30'}");

        assertEquals("3 MINS", label("video", "1001"));
        assertEquals("1 MIN", label("video", "1002"));
    }

    @Test
    public void aVideoWithoutWholeSecondsShowsNoMinutes() {
        // "blank" is not a number of seconds, so the count is 0 and the label uses the plural
        // form.
        Models.video("{'videoId': '1001', 'durationSeconds': 'blank'}");

        assertEquals("0 MINS", label("video", "1001"));
    }

    @Test
    public void aCollectionNotLoadedYetIsNoWebPage() {
        // Tab "11" is not registered in this test, since set-up has cleared the map.
        assertFalse(item("collection", "11").isWebViewCollection());
    }

    @Test
    public void aDocumentShowsNoRunningTime() {
        // The upper-case ".PDF" extension still marks the video as a document, and its 125 seconds
        // are not shown.
        Models.video("{'videoId': '1001', 'originalFilename': 'Notes.PDF', 'durationSeconds': '125'}");

        assertEquals("", label("video", "1001"));
    }

    @Test
    public void aCollectionCountsItsVideos() {
        collection("", TWO_VIDEOS);

        assertEquals("2 VIDEOS", label("collection", "11"));
    }

    @Test
    public void aCustomVideosLabelIsPluralAndDropsItsLastLetterForOne() {
        LVATabUtilities.appProperties.put("CustomCollectionVideosLabel", "Sermons");
        collection("", "'1': {'childId': '1001', 'type': 'video', 'position': '1'}");

        // The plural custom label "Sermons" loses its last letter for a count of one, giving
        // "Sermon".
        assertEquals("1 Sermon", label("collection", "11"));
    }

    @Test
    public void aCollectionOfCollectionsCountsCollections() {
        // With isItems set, isContainVideo false and two collection children, the count is
        // labelled COLLECTIONS.
        collection("'isItems': true, 'isContainVideo': false,",
                "'1': {'childId': '12', 'type': 'collection', 'position': '1'}, '2': {'childId': '13', 'type': 'collection', 'position': '2'}");

        assertEquals("2 COLLECTIONS", label("collection", "11"));
    }

    @Test
    public void aCollectionWithADocumentCountsItems() {
        // Only video 1002 is registered, and as an mp3 file it changes the collection's label from
        // VIDEOS to ITEMS; 1001 stays unregistered.
        Models.video("{'videoId': '1002', 'originalFilename': 'talk.mp3'}");
        collection("", TWO_VIDEOS);

        assertEquals("2 ITEMS", label("collection", "11"));
    }

    @Test
    public void aVhxCollectionShowsTheItemCountVhxGave() {
        collection("'dataSource': 'VHX',", TWO_VIDEOS);
        // The item carries its own vhxItemsCount of 5, and that count is shown rather than the two
        // items collection "11" holds.
        TabItem item = Models.read("{'type': 'collection', 'childId': '11', 'vhxItemsCount': '5'}", TabItem.class);

        assertEquals("5 ITEMS", item.getRunningTimeOrNumberOfItemsInSubTabs());
    }
}
