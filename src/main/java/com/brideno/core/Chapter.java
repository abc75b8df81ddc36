package com.brideno.core;

/**
 * A chapter of a video from the app's server data: a title, its place in the video's chapter list
 * ("1".."n") and the time at which playback of the chapter starts.
 */
public class Chapter {

    String title = "";
    String position = "";
    String videoEntryTime = "";

    /**
     * The video whose chapter list holds this chapter; set by that video when it builds the list,
     * and never read from or written to the server data.
     */
    transient Video video;

    public String getTitle() {
        return title;
    }

    public String getPosition() {
        return position;
    }

    public String getVideoEntryTime() {
        return videoEntryTime;
    }

    public Video getVideo() {
        return video;
    }
}
