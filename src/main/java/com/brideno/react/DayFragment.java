package com.brideno.react;

import android.os.Bundle;

/**
 * One day of the calendar, opened full screen from the calendar's JavaScript: the React Native day
 * component, given the day and that day's events as its initial properties.
 */
public class DayFragment extends ReactFragment {

    private String date;
    private String events;

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The events as the JavaScript sent them (a JSON string), passed back to it unparsed.
     */
    public void setEvents(String events) {
        this.events = events;
    }

    @Override
    protected String getMainComponentName() {
        return "DayView";
    }

    @Override
    protected Bundle getLaunchOptions() {
        Bundle launchOptions = new Bundle();
        launchOptions.putString("date", date);
        launchOptions.putString("events", events);
        return launchOptions;
    }
}
