package com.brideno.core;

import java.util.HashMap;
import java.util.Map;

/**
 * An item of the Pivotshare home carousel: its title, its type ("media" for a video, whose id is
 * videoId) and its background images by size ("large" ...).
 */
public class Feature {

    String title = "";
    String featureType = "";
    int videoId;
    Map<String, Object> background = new HashMap<>();

    public String getTitle() {
        return title;
    }

    public String getFeatureType() {
        return featureType;
    }

    public int getVideoId() {
        return videoId;
    }

    public Map<String, Object> getBackground() {
        return background;
    }
}
