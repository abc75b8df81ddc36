/*
 * Keeps the signed-in user's schedule and workout tracking in step with the app's server for one
 * video at a time. getInstance binds the shared instance to a video id and two image buttons and
 * tints them from cached state. A tap on either button sends a save or delete request. Every
 * answer from the server replaces the static LVATabUtilities.currentMonthEvents list and retints
 * the buttons. The button being changed stays unclickable from the request until its answer or
 * error arrives, so repeated taps can't stack requests.
 */
package com.brideno.scheduleAndTrack;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.GsonRequest;
import com.brideno.event.Event;
import com.brideno.helper.SignInState;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.watchlistAndFavorites.WatchlistAndFavoritesHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's schedule and workout tracking on the app's server. Keeps the user's events
 * of the current month in LVATabUtilities.currentMonthEvents, and drives the details screen's
 * add-to-schedule and mark-as-complete buttons. A single shared instance: each getInstance call
 * rebinds it to the latest video and buttons.
 */
public class ScheduleAndTrackHandler {

    private static final String SCRIPTS = "http://app.example/manage_your_apps_dev/";
    private static final String EVENT_WATCHED = "watched";
    private static final String EVENT_SCHEDULED = "scheduled";
    private static final String ITEM_TYPE_VIDEO = "video";

    /**
     * One instance for the whole app, made lazily and never cleared; the static fetch reaches it
     * through this field.
     */
    private static ScheduleAndTrackHandler instance;
    private String videoId;
    /**
     * The buttons are held weakly, so the long-lived instance doesn't keep a closed screen's views
     * alive; every use checks for a cleared reference.
     */
    private WeakReference<ImageView> scheduleButton;
    private WeakReference<ImageView> completeButton;

    private ScheduleAndTrackHandler() {
    }

    /**
     * Called each time a details screen binds its buttons; it replaces the video id and both click
     * listeners, so earlier screens' requests act on the latest video.
     */
    public static ScheduleAndTrackHandler getInstance(String videoId, ImageView schedule, ImageView complete) {
        if (instance == null) {
            instance = new ScheduleAndTrackHandler();
        }
        instance.videoId = videoId;
        instance.setScheduleButton(schedule);
        instance.setCompleteButton(complete);
        // Tints the new buttons at once from whatever events and video state are already cached,
        // before any server answer.
        instance.refreshButtons();
        return instance;
    }

    /**
     * Reloads the user's events of the current month from the server into
     * LVATabUtilities.currentMonthEvents, and updates the bound buttons.
     */
    public static void getWatchedAndScheduledEvents() {
        // The month parameter is "yyyy-MM" of the device clock, so only that calendar month's
        // events come back.
        String url = Config.url(SCRIPTS + "get_events.php")
                + "?user_email=" + Uri.encode(Utilities.getCustomerEmail())
                + "&app_id=" + Uri.encode(LVATabUtilities.getAppId())
                + "&month=" + currentMonth();
        LVATabUtilities.volleyRequestQueue.add(new GsonRequest<>(Request.Method.GET, url, EventsResponse.class, null,
                new Response.Listener<EventsResponse>() {
                    @Override
                    public void onResponse(EventsResponse response) {
                        setCurrentMonthEvents(response);
                        if (instance != null) {
                            instance.refreshButtons();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the cached events stay as they were.
                        Log.e("BRIDENO", "getWatchedAndScheduledEvents: " + error);
                    }
                }));
    }

    private void setScheduleButton(ImageView schedule) {
        scheduleButton = new WeakReference<>(schedule);
        schedule.setClickable(true);
        schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users get the sign-in prompt and nothing is sent.
                if (!SignInState.loggedIn()) {
                    WatchlistAndFavoritesHandler.showSignInRequest();
                    return;
                }
                // The button toggles: an upcoming scheduled event is deleted by its day, otherwise
                // a date is asked for.
                Event scheduled = upcomingScheduledEvent();
                if (scheduled != null) {
                    changeEvent("delete_event.php", EVENT_SCHEDULED, day(scheduled.getEventDate()), scheduleButton, false);
                } else {
                    pickScheduleDate();
                }
            }
        });
    }

    private void setCompleteButton(ImageView complete) {
        completeButton = new WeakReference<>(complete);
        complete.setClickable(true);
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SignInState.loggedIn()) {
                    WatchlistAndFavoritesHandler.showSignInRequest();
                    return;
                }
                // Whether the video is complete comes from the Video object, not from the cached
                // events. A complete video gets its "watched" event for today deleted; any other
                // gets one saved.
                Video video = LVATabUtilities.vidAppVideos.get(videoId);
                boolean complete = video != null && video.markedAsComplete();
                changeEvent(complete ? "delete_event.php" : "save_event.php", EVENT_WATCHED, today(), completeButton, false);
            }
        });
    }

    /**
     * Asks for the day to schedule the video on, from today on.
     */
    private void pickScheduleDate() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, so month index 0 becomes "01"; the zero
                        // padding keeps the day string in the same fixed "yyyy-MM-dd" form that
                        // today() gives.
                        String date = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                        changeEvent("save_event.php", EVENT_SCHEDULED, date, scheduleButton, true);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is one second before now, so the current day stays selectable while earlier
        // days are not.
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
        dialog.show();
    }

    /**
     * Saves or deletes one event of the bound video on the server. The answer is the user's events
     * of the current month, which replace currentMonthEvents. The button stays disabled until the
     * answer comes. A saved schedule shows on its button even when it falls in a later month.
     */
    private void changeEvent(String script, String eventType, String date, final WeakReference<ImageView> button,
                             final boolean scheduledAdded) {
        // Captured so that, when the answer comes, the code can tell whether getInstance has since
        // rebound the handler to another video.
        final String boundVideoId = videoId;
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        Map<String, String> params = new HashMap<>();
        params.put("user_email", Utilities.getCustomerEmail());
        params.put("app_id", LVATabUtilities.getAppId());
        params.put("item_id", videoId);
        params.put("item_type", ITEM_TYPE_VIDEO);
        // The video's own data source wins; the app's default is used when the video isn't cached
        // or has none.
        params.put("data_source", video != null && video.getDataSource() != null ? video.getDataSource() : LVATabUtilities.getDataSource());
        params.put("event_type", eventType);
        params.put("event_date", date);
        params.put("month", currentMonth());

        setButtonClickable(button, false);
        LVATabUtilities.volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, Config.url(SCRIPTS + script),
                EventsResponse.class, params, new Response.Listener<EventsResponse>() {
                    @Override
                    public void onResponse(EventsResponse response) {
                        setCurrentMonthEvents(response);
                        setButtonClickable(button, true);
                        refreshButtons();
                        // The answer holds only the current month, so a schedule saved for a later
                        // month wouldn't be found by upcomingScheduledEvent; this tints the button
                        // anyway, but only if the same video is still bound.
                        if (scheduledAdded && boundVideoId.equals(videoId)) {
                            showChecked(scheduleButton, true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("BRIDENO", "changeEvent: " + error);
                        setButtonClickable(button, true);
                    }
                }));
    }

    private static void setCurrentMonthEvents(EventsResponse response) {
        // Cleared and refilled in place, so holders of this shared list see the new contents. A
        // null event list in the answer leaves it empty, and null entries are skipped.
        LVATabUtilities.currentMonthEvents.clear();
        if (response.events != null) {
            for (Event event : response.events) {
                if (event != null) {
                    LVATabUtilities.currentMonthEvents.add(event);
                }
            }
        }
    }

    private void refreshButtons() {
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        showChecked(completeButton, video != null && video.markedAsComplete());
        showChecked(scheduleButton, upcomingScheduledEvent() != null);
    }

    /**
     * The bound video's first "scheduled" event dated today or later, or null.
     */
    private Event upcomingScheduledEvent() {
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        String today = today();
        for (Event event : LVATabUtilities.currentMonthEvents) {
            // The numeric item id is compared as text, so item 42 matches video id "42" but not
            // "042". Because both days are fixed-width "yyyy-MM-dd" strings, string comparison
            // orders them by date, and an event dated today still counts as upcoming.
            if (Integer.toString(event.getItemId()).equals(videoId)
                    && ITEM_TYPE_VIDEO.equals(event.getItemType())
                    && (video == null || event.getDataSource().equals(video.getDataSource()))
                    && EVENT_SCHEDULED.equals(event.getEventType())
                    && day(event.getEventDate()).compareTo(today) >= 0) {
                return event;
            }
        }
        return null;
    }

    private static void showChecked(WeakReference<ImageView> button, boolean checked) {
        if (button != null && button.get() != null) {
            // Checked buttons take the app's highlight colour; unchecked ones are tinted white.
            button.get().setColorFilter(checked ? GetPropertiesApp.getTextHighlight() : Color.WHITE);
        }
    }

    private static void setButtonClickable(WeakReference<ImageView> button, boolean clickable) {
        if (button != null && button.get() != null) {
            button.get().setClickable(clickable);
        }
    }

    /**
     * The "yyyy-MM-dd" day an event date starts with.
     */
    private static String day(String eventDate) {
        // A missing date gives an empty string, which sorts before every real day and so never
        // counts as upcoming.
        if (eventDate == null) {
            return "";
        }
        // A date with a time after the day, of 19 characters for instance, keeps only its first
        // 10; one of 10 or fewer is returned whole.
        return eventDate.length() > 10 ? eventDate.substring(0, 10) : eventDate;
    }

    private static String today() {
        return DateFormat.format("yyyy-MM-dd", new Date()).toString();
    }

    private static String currentMonth() {
        return DateFormat.format("yyyy-MM", new Date()).toString();
    }

    /**
     * The server's answer: the user's events of one month.
     */
    static class EventsResponse {
        /**
         * Starts as an empty list, and setCurrentMonthEvents also checks for null before reading
         * it.
         */
        List<Event> events = new ArrayList<>();
    }
}
