package com.brideno.refactor.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen-size helpers: whether the device is a tablet and how many 300dp columns a list gets.
 */
public class UtilityTablet {

    private static final int COLUMN_WIDTH_DP = 300;
    private static final int TABLET_LONGEST_SIDE_DP = 800;

    /**
     * Kept until resetNumberOfColumns; 0 means not worked out yet.
     */
    private static int numberOfColumns = 0;

    /**
     * A longest screen side above 800dp counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longestSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        return longestSide / metrics.density > TABLET_LONGEST_SIDE_DP;
    }

    /**
     * The screen side across the current orientation divided by 300dp, at least 1. For example
     * 1080x1920 px at density 3 gives 1 column in portrait and 2 in landscape.
     */
    public static int calculateNumberOfColumns(Resources resources) {
        if (numberOfColumns == 0) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int columnWidth = (int) (COLUMN_WIDTH_DP * metrics.density);
            int across;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                across = Math.min(metrics.widthPixels, metrics.heightPixels);
            } else {
                across = Math.max(metrics.widthPixels, metrics.heightPixels);
            }
            numberOfColumns = Math.max(1, across / Math.max(1, columnWidth));
        }
        return numberOfColumns;
    }

    /**
     * Forgets the column count, e.g. after a rotation, so the next call works it out again.
     */
    public static void resetNumberOfColumns() {
        numberOfColumns = 0;
    }
}
