package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the BugSense crash-report library, which no registry serves: it keeps the
 * session's extra data and writes reports to the log instead of sending them.
 */
public class BugSenseHandler {

    private static final String TAG = "BugSense";
    private static final Map<String, String> extraData = new HashMap<String, String>();

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started for " + context.getPackageName());
    }

    public static void addCrashExtraData(String key, String value) {
        extraData.put(key, value);
    }

    public static void sendExceptionMessage(String key, String value, Exception exception) {
        Log.e(TAG, key + ": " + value + " " + extraData, exception);
    }
}
