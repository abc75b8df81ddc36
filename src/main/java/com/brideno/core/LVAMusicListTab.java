package com.brideno.core;

/**
 * The music list screen of the older tabs; the file name of the track now playing marks its row,
 * "" when none plays.
 */
public class LVAMusicListTab {

    public static String trackCurrentlyPlaying = "";
}
