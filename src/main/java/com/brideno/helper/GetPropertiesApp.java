package com.brideno.helper;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;

import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;

/**
 * Theme colours and drawer labels read from LVATabUtilities.appProperties, with defaults when a
 * property is missing.
 */
public class GetPropertiesApp {

    /**
     * True when the ColorScheme property is "Dark". Every getter below reads it again, so it
     * follows the properties once they have been loaded.
     */
    public static boolean isDark = readIsDark();

    /**
     * The app property, trimmed; "" when it is missing.
     */
    public static String property(String name) {
        if (LVATabUtilities.appProperties == null) {
            return "";
        }
        String value = LVATabUtilities.appProperties.get(name);
        return value == null ? "" : value.trim();
    }

    private static boolean readIsDark() {
        isDark = "Dark".equals(property("ColorScheme"));
        return isDark;
    }

    /**
     * Parses a colour property stored without '#', e.g. "2B8CCC"; a missing or malformed value
     * gives the fallback.
     */
    private static int hexProperty(String name, int fallback) {
        String hex = property(name);
        if (TextUtils.isEmpty(hex)) {
            return fallback;
        }
        try {
            return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * A custom label property when set, otherwise the localized form of the English default.
     */
    private static String label(String customProperty, String defaultLabel) {
        String custom = property(customProperty);
        if (!TextUtils.isEmpty(custom)) {
            return custom;
        }
        return LVATabUtilities.getLocalizedString(defaultLabel);
    }

    public static int getTextHighlight() {
        readIsDark();
        return hexProperty("HighlightHEX", Color.parseColor(LVAConstants.DefaultButtonHEX));
    }

    /**
     * Secondary text, such as subtitles and empty-state messages.
     */
    public static int getTextNormal() {
        return readIsDark() ? Color.LTGRAY : Color.GRAY;
    }

    /**
     * Main body text.
     */
    public static int getColorText() {
        return readIsDark() ? Color.WHITE : Color.BLACK;
    }

    public static int getBackground() {
        return readIsDark() ? Color.parseColor("#141414") : Color.WHITE;
    }

    /**
     * Separator lines and the light band behind lists.
     */
    public static int getSeparatorColor() {
        return readIsDark() ? Color.parseColor("#333333") : Color.parseColor("#F5F5F5");
    }

    /**
     * Icons and title on the navigation bar: the bar's title colour, else the highlight colour.
     */
    public static int getNavBarHighlight() {
        return hexProperty("NavBarTitleHEX", getTextHighlight());
    }

    public static String getWatchlistLabel() {
        return label("CustomWatchlistLabel", "Watchlist");
    }

    public static String getFavoritesLabel() {
        return label("CustomFavoritesLabel", "Favorites");
    }

    public static String getDownloadsLabel() {
        return label("CustomDownloadsLabel", "Downloads");
    }

    public static String getProfileLabel() {
        return label("CustomProfileLabel", "Profile");
    }

    public static String getFAQLabel() {
        return label("CustomFAQLabel", "FAQs");
    }

    public static String getSupportLabel() {
        return label("CustomSupportLabel", "Support");
    }

    /**
     * The support page: SidebarSupportURL when set, otherwise the app builder's support page.
     */
    public static String getUrlSupport() {
        String url = property("SidebarSupportURL");
        return TextUtils.isEmpty(url) ? Config.url("http://appbuilder.example/support") : url;
    }

    /**
     * The FAQ page: SidebarFAQURL when set, otherwise the app builder's FAQ page.
     */
    public static String getUrlFAQ() {
        String url = property("SidebarFAQURL");
        return TextUtils.isEmpty(url) ? Config.url("http://appbuilder.example/faq") : url;
    }

    /**
     * The installed version name, or null when it cannot be read.
     */
    public static String getVersionApp() {
        if (LVATabUtilities.context == null) {
            return null;
        }
        try {
            return LVATabUtilities.context.getPackageManager()
                    .getPackageInfo(LVATabUtilities.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The AndroidFeatureGraphic image, or null when none is set.
     */
    public static String getAndroidFeatureGraphicImage() {
        String image = property("AndroidFeatureGraphic");
        return TextUtils.isEmpty(image) ? null : image;
    }
}
