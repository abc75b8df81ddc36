package com.brideno.react;

/**
 * The calendar tab: the React Native calendar component of the app's JavaScript bundle.
 */
public class CalendarFragment extends ReactFragment {

    @Override
    protected String getMainComponentName() {
        return "CalendarView";
    }
}
