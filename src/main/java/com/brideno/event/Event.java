package com.brideno.event;

/**
 * A scheduled or tracked event of the user on an item ("watched", "scheduled" ...), from the app's
 * server data: the item's id, type and data source, and the date of the event, which starts
 * with its "yyyy-MM-dd" day.
 */
public class Event {

    int itemId;
    String itemType = "";
    String dataSource = "";
    String eventType = "";
    String eventDate = "";

    public int getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventDate() {
        return eventDate;
    }
}
