package com.brideno.core;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Builds models as the app does, with Gson from the server's JSON (written here with ' for "),
 * writes a video's download file, and clears the app-wide maps that the models read.
 */
final class Models {

    private Models() {
    }

    static <T> T read(String json, Class<T> type) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    static Video video(String json) {
        Video video = read(json, Video.class);
        LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
        return video;
    }

    static Tab tab(String json) {
        Tab tab = read(json, Tab.class);
        LVATabUtilities.vidAppTabs.put(tab.getTabId(), tab);
        return tab;
    }

    /** A download file of that many bytes where the app keeps a video's download. */
    static void writeDownload(String videoId, int bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(new java.io.File(LVATabUtilities.context.getFilesDir(), videoId));
        out.write(new byte[bytes]);
        out.close();
    }

    static void reset() {
        LVATabUtilities.vidAppVideos.clear();
        LVATabUtilities.vidAppTabs.clear();
        LVATabUtilities.videoSearchResults.clear();
        LVATabUtilities.tabSearchResults.clear();
        LVATabUtilities.appProperties = new HashMap<String, String>();
        IntegrationPivotshare.featureMedia.clear();
        IntegrationPivotshare.latestMedia.clear();
    }
}
