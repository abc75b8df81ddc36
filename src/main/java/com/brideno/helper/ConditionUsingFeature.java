package com.brideno.helper;

import android.text.TextUtils;

/**
 * Features that an app turns on through its app properties.
 */
public class ConditionUsingFeature {

    /**
     * True for "1", "true" or "yes" in any case; a missing property is off.
     */
    private static boolean isOn(String property) {
        return GetPropertiesApp.property(property).matches("(?i)1|true|yes");
    }

    /**
     * The app has its own terms page (CustomTermsURL) and the user has not accepted it yet.
     */
    public static boolean allowUseTermsScreen() {
        return !TextUtils.isEmpty(Config.getShowTermsLink()) && !SharedPreferences.isCustomTermsAccepted();
    }

    /**
     * Video rows get the same go-to arrow as collection rows (GoToButtonAllTheSame).
     */
    public static boolean isSetupGoToButtonAllTheSame() {
        return isOn("GoToButtonAllTheSame");
    }

    /**
     * Tablets may show up to eight main tabs along the bottom (TabletShowsEightMainTabs).
     */
    public static boolean isIncreaseMainTabsTo8OnTablet() {
        return isOn("TabletShowsEightMainTabs");
    }
}
