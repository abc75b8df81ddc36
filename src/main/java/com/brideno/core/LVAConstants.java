/*
 * Holds values shared across the app. These are the layout-style names matched as exact text,
 * fixed ids for views built in code, intent extra keys, a broadcast action, and numeric codes for
 * group orientation and for a video's download and embed status. Two mutable tab-icon limits, one
 * for phones and one for tablets, feed getMaxNumberOfTabIconsDisplaydAlongBottom. That method
 * picks the tablet limit only when both the feature flag and the tablet check pass.
 */
package com.brideno.core;

import com.brideno.helper.ConditionUsingFeature;
import com.brideno.refactor.tablet.UtilityTablet;

public class LVAConstants {


    /**
     * These strings are compared by exact text. VIDEOS_HORIZONTAL_VERTICAL keeps the literal
     * "&amp;", so it only equals strings carrying that same form.
     */
    public static final String VIDEOS_HORIZONTAL_SCROLL = "Videos (Horizontal Scroll)";
    public static final String VIDEOS_BASIC_THUMBNAILS = "Videos (Basic Thumbnails)";
    public static final String VIDEOS_HORIZONTAL_VERTICAL = "Videos (Horizontal &amp; Vertical Scroll)";
    public static final String VIDEOS_BASIC_THUMBNAILS_WITH_BUTTON = "Videos (Basic Thumbnails With Button)";
    public static final String VIDEOS_LARGE_THUMBNAILS_WITH_BUTTON = "Videos (Large Thumbnails With Button)";
    public static final String VIDEOS_LARGE_THUMBNAILS_TRANSPARENT_LABEL = "Videos (Large Thumbnails Transparent Label)";
    public static final String VIDEOS_LARGE_THUMBNAILS_NO_BUTTON = "Videos (Large Thumbnails No Button)";
    public static final String VIDEOS_LARGE_THUMBNAILS = "Videos (Large Thumbnails)";
    public static final String VIDEOS_LARGE_THUMBNAILS_TOP_TITLE = "Videos (Large Thumbnails Top Title)";
    public static final String VIDEOS_SMALL_THUMBNAILS = "Videos (Small Thumbnails)";
    public static final String VIDEOS_COLLECTION_DETAILS_LARGE_THUMBNAIL_WITH_BUTTON = "Videos (Collection Details Large Thumbnail With Button)";
    public static final String VIDEO_COLLECTION_DETAILS_LARGE_THUMBNAIL_NO_BUTTON = "Videos (Collection Details Large Thumbnail No Button)";
    public static final String VIDEO_COLLECTION_DETAILS_SMALL_THUMBNAIL = "Videos (Collection Details Small Thumbnail)";
    public static final String VIDEO_COLLECTION_DETAILS_HORIZONTAL_SCROLL = "Videos (Collection Details Horizontal Scroll)";

    // fixed ids for dynamically built views, chosen high so they do not interfere with other ids
    public static final int FRAGMENT_CONTAINER = 999991000; // id for a container for a fragment
    /**
     * Every fixed view id in this class must stay distinct from the others, because a view lookup
     * by id returns the first match it finds in the hierarchy.
     */
    public static final int BACKGROUND_IMAGE = 999999984;
    public static final int HIGHLIGHTED_EXTRA_ITEM = 999999985;
    public static final int GRID_VIEW = 999999986;
    public static final int LIST_VIEW = 999999987;
    /**
     * Kept as "#RRGGBB" text, the form Color.parseColor accepts.
     */
    public static final String DefaultButtonHEX = "#2B8CCC";

    /**
     * Not final, so it can be assigned while the app runs; whatever reads it sees the latest
     * assignment.
     */
    public static String PACKAGE = "";


    /**
     * Intent extra keys. Sender and receiver must both use these constants, because only the exact
     * key text links a put to a get.
     */
    public static final String EXTRA_PACKAGE = "com.brideno.EXTRA_PACKAGE";
    public static final String EXTRA_TAB = "com.brideno.EXTRA_TAB";
    public static final String EXTRA_CALLING_CLASS = "com.brideno.EXTRA_CALLING_CLASS";
    /**
     * The stored key text differs in spelling from the constant's name; only the text matters for
     * matching.
     */
    public static final String EXTRA_TYPE_OF_SECONDARY_SCREEN  = "com.brideno.EXTRA_TYPE_OF_SECONDAY_SCREEN";
    public static final String EXTRA_PRODUCT_ID = "com.brideno.EXTRA_PRODUCT_ID";
    public static final String EXTRA_VIDEO_ID = "com.brideno.EXTRA_VIDEO_ID";
    public static final String EXTRA_VIDEO_TITLE = "com.brideno.EXTRA_VIDEO_TITLE";
    public static final String EXTRA_VIDEO_SUB_TITLE = "com.brideno.EXTRA_VIDEO_SUB_TITLE";
    public static final String EXTRA_VIDEO_THUMBNAIL = "com.brideno.EXTRA_VIDEO_THUMBNAIL";
    public static final String EXTRA_VIDEO_TITLE_LD = "com.brideno.EXTRA_VIDEO_TITLE_LD";
    public static final String EXTRA_VIDEO_TITLE_SD = "com.brideno.EXTRA_VIDEO_TITLE_SD";
    public static final String EXTRA_VIDEO_TITLE_HD = "com.brideno.EXTRA_VIDEO_TITLE_HD";
    public static final String EXTRA_RESOURCE_ID = "com.brideno.EXTRA_RESOURCE_ID";
    public static final String EXTRA_VIDEO_IN_TIME = "com.brideno.EXTRA_VIDEO_IN_TIME";

    /**
     * Request code paired with the result of the overlay permission request.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1;
    /**
     * Both limits are non-final and are read each time the method below runs, so a change takes
     * effect on its next call.
     */
    public static int MAX_NUMBER_OF_TAB_ICONS_DISPLAYED_ALONG_BOTTOM_PHONE = 5;
    public static int MAX_NUMBER_OF_TAB_ICONS_DISPLAYED_ALONG_BOTTOM_TABLET = 8;
    /**
     * Action string for unlocking videos; any matching sender and receiver must use this exact
     * text.
     */
    public final static String ACTION_UNLOCK_VIDEO = "com.brideno.core.UNLOCKVIDEOS";

    /**
     * Returns 8 only when the feature flag is on and UtilityTablet.isTablet reports a tablet;
     * otherwise it returns 5. Because && short-circuits, the tablet check on
     * LVATabUtilities.mainActivity runs only when the flag is on.
     */
    public static int getMaxNumberOfTabIconsDisplaydAlongBottom() {
        if (ConditionUsingFeature.isIncreaseMainTabsTo8OnTablet() && UtilityTablet.isTablet(LVATabUtilities.mainActivity))
            return LVAConstants.MAX_NUMBER_OF_TAB_ICONS_DISPLAYED_ALONG_BOTTOM_TABLET;
        else
            return LVAConstants.MAX_NUMBER_OF_TAB_ICONS_DISPLAYED_ALONG_BOTTOM_PHONE;
    }

    /**
     * Orientation codes for button groups: horizontal is 1 and vertical is 2.
     */
    public static final int VERTICAL_GROUP = 2;
    public static final int HORIZONTAL_GROUP = 1;
    public static final int BOTTOM_BUTTON = 999998885;
    public static final int CANCEL_BUTTON = 999999990;

    public static final int MEDIA_CONTROLLER = 999999988;
    public static final int PREVIEW_IMAGE = 999999989;

    public static final int DOWNLOADING_LABEL = 999999992;
    public static final int PROGRESS_BAR = 999999993;
    public static final int PROGRESS_VIEW = 999999994;
    public static final int PREVIEW_INDICATOR_VIEW = 999999995;

    /**
     * Status codes are matched by equality only; their numeric order carries no meaning. The
     * adapters treat VIDEO_DOWNLOADED as "play from file", and VIDEO_DOWNLOADING or any other
     * value as "download".
     */
    public static final int VIDEO_NEVER_DOWNLOADED = 3; // video has never been downloaded
    public static final int VIDEO_DOWNLOADED = 2; // video has been downloaded
    public static final int VIDEO_DOWNLOADING = 4; // video is in the process of being downloaded
    public static final int VIDEO_NOT_EMBEDDED = 5; // video is not embedded
    /**
     * Embed codes share the 1–5 range with the download codes, and all five values differ.
     */
    public static final int VIDEO_EMBEDDED = 1; // video is embedded

    public static final int VIDEO_VIEW_BACKGROUND_ID = 999999999;

    /**
     * Ids for the button bar of a tabbed view; the relative layout below wraps this linear layout.
     */
    public static final int BUTTON_GROUP_LINEAR_LAYOUT_ID = 999999997; // the horizontal linear layout that hold the buttons in a tabbed view
    public static final int BUTTON_GROUP_RELATIVE_LAYOUT_ID= 999999998; // relative layout that contains the horizontal linear layout
    public static final int PANE_ID = 999999996;



}
