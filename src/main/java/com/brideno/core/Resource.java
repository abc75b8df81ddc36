package com.brideno.core;

/**
 * A file attached to a video (pdf, png, mp3 or zip) from the app's server data. Its url is the
 * file name in the app's storage bucket; whether it is the audio now playing is kept only here.
 */
public class Resource {

    String resourceId = "";
    String title = "";
    String type = "";
    String url = "";

    private transient boolean resourcePlaying = false;

    public String getResourceId() {
        return resourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The address of the file in the app's storage bucket, built as the PDF addresses are.
     */
    public String getFullUrl() {
        return LVATabUtilities.getUrlPDF(url);
    }

    public boolean isResourcePlaying() {
        return resourcePlaying;
    }

    public void setResourcePlaying(boolean resourcePlaying) {
        this.resourcePlaying = resourcePlaying;
    }
}
