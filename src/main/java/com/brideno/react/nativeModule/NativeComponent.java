/*
 * Exposes native operations to React Native JavaScript under the module name
 * NativeComponentManager. JavaScript can turn video ids into plain maps of id, title and medium
 * thumbnail URL returned through a callback. It can also open the native details screen for a
 * video or a full-screen day view built from a date and an events string, refresh the calendar and
 * day fragments, or close the top screen. Video lookups use the shared static map
 * LVATabUtilities.vidAppVideos, so that map must already be filled when JavaScript calls in.
 */
package com.brideno.react.nativeModule;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.react.DayFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.util.HashMap;
import java.util.Map;

public class NativeComponent extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    public NativeComponent(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        // No constants are exported, so JavaScript sees an empty constants object.
        final Map<String, Object> constants = new HashMap<>();

        return constants;
    }

    @ReactMethod
    public void getVideoObjectsForIds(ReadableArray videoIds, Callback callback) {
        Log.e("VIDAPP", "getVideoObjectsForIds");
        WritableArray videoArray = new WritableNativeArray();

        // Each id is resolved in the shared video map and appended in input order, so index i of
        // the result matches index i of videoIds.
        for (int i = 0; i < videoIds.size(); i++) {
            Log.e("VIDAPP", "Video ID - " + videoIds.getString(i));

            Video video = LVATabUtilities.vidAppVideos.get(videoIds.getString(i));

            WritableMap videoObject = new WritableNativeMap();
            videoObject.putString("VideoId", video.getVideoId());
            videoObject.putString("Title", video.getTitle());
            videoObject.putString("ThumbnailURL", video.getThumbnailURI("medium"));

            videoArray.pushMap(videoObject);
        }

        // The result array goes to the callback as its second argument, after an empty string.
        callback.invoke("", videoArray);

    }

    @ReactMethod
    public void loadVideoDetailsVC(String videoId) {

        // A Tab is built only to carry a tab id for showDetailsScreen, which here gets null and -1
        // for its last two arguments.
        Tab tab = new Tab();
        tab.setTabId("2222222222222222");
        Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get(videoId), tab, null, -1);
    }

    @ReactMethod
    public void loadDayVC(String date, String strEvents) {
        Log.e("VIDAPP", "loadDayVC");
        Log.e("VIDAPP", "day - " + date);
        Log.e("VIDAPP", "dayEvents - " + strEvents.toString());

        DayFragment dayVC = new DayFragment();

        dayVC.setDate(date);
        dayVC.setEvents(strEvents);

        FullScreenNavigator.open(dayVC, "DayFragment");


    }

    @ReactMethod
    public void reloadReact() {
        // Refreshes the calendar and day fragments
        Utilities.updateCalendarFragment();
        Utilities.updateDayFragment();
    }

    @ReactMethod
    public void dismissModalVC() {
        // React methods run off the main thread, so the back press is posted to the activity's UI
        // thread.
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LVATabUtilities.mainActivity.onBackPressed();
            }
        });
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.NativeComponentManager.
        return "NativeComponentManager";
    }

}
