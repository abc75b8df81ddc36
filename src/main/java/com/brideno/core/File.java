package com.brideno.core;

/**
 * One rendition of a video from the app's server data: its type (a height such as "360", or
 * "HLS") and the address of the file.
 */
public class File {

    String type = "";
    String url = "";

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
