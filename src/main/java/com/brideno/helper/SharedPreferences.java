/*
 * Stores two boolean flags, custom terms accepted and onboarding shown, in the app's preference
 * file named after the package with mode 0 (private). Keys come from private methods. Writes use
 * apply(), which updates memory at once and writes to disk in the background. Reads take the name
 * from context but the prefs from mainActivity; both report the same package, so they use the same
 * file.
 */
package com.brideno.helper;

import com.brideno.core.LVATabUtilities;

public class SharedPreferences {
    private static String CUSTOM_TERMS_ACCEPTED()
    {
        return "custom_terms_accepted";
    }

    private static String SHOW_ONBOARDSCREEN_FIRST_TIME(){
        return "show_onboardscreen_first_time";
    }

    public static boolean isCustomTermsAccepted()
    {
        return getBoolean(CUSTOM_TERMS_ACCEPTED());
    }


    private static void storeBoolean(String key, boolean value){
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), 0)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    private static void storeString(String key, String value){
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), 0)
                .edit()
                .putString(key, value)
                .apply();
    }

    /**
     * A key never stored reads as "".
     */
    private static String getString(String key){
        return LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0).getString(key, "");
    }

    private static void storeInt(String key, int value){
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), 0)
                .edit()
                .putInt(key, value)
                .apply();
    }

    /**
     * A key never stored reads as 0.
     */
    private static int getInt(String key){
        return LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0).getInt(key, 0);
    }

    /**
     * A key never stored reads as false, so a fresh install counts as terms not accepted and
     * onboarding not shown.
     */
    private static boolean getBoolean(String key){
        return LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0).getBoolean(key, false);
    }

    public static void setCustomTermAccepted(boolean value){
        storeBoolean(CUSTOM_TERMS_ACCEPTED(), value);
    }

    public static void setShowedOnBoardScreenFirstTime(boolean value){
        storeBoolean(SHOW_ONBOARDSCREEN_FIRST_TIME(), value);
    }

    public static boolean isShowedOnBoardScreenFirstTime(){
        return getBoolean(SHOW_ONBOARDSCREEN_FIRST_TIME());
    }
}
