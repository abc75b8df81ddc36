/*
 * Loads a Pivotshare channel's data into shared static stores. At start, getChannelData fires four
 * GETs that fill LVATabUtilities.appProperties, featureMedia, latestMedia and vidAppTabs, and it
 * counts the answers in numberOfResponsesReceived until all four are back. Later, getMedia and
 * getListMedia fetch one video's details or one list's videos on demand. Every video passes
 * through storeVideo, so vidAppVideos holds one object per id, and detail loads land on the object
 * that lists and tabs already point to. All requests go through get(), which hands the body or the
 * error text to a ListenerResponse.
 */
package com.brideno.core;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brideno.helper.Config;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pivotshare channel data: the channel's settings, its home carousel (featureMedia), its latest
 * videos (latestMedia), its collections, categories and authors (as tabs in vidAppTabs), the
 * videos of each of those, and the details of one video.
 */
public class IntegrationPivotshare {

    /**
     * The data source written on videos and tabs that arrive without one. IntegrationVidApp
     * compares the app's data source against it to decide whether to load channel data.
     */
    public static final String PIVOT_SHARE = "Pivotshare";
    public static final String SUBSCRIPTION = "subscription";

    private static final String API = "https://api.pivotshare.com/v1/";

    /**
     * featureMedia is cleared and refilled rather than replaced, so anyone holding this reference
     * sees the new contents.
     */
    public static List<Feature> featureMedia = new ArrayList<Feature>();
    /**
     * Keyed by video id. LinkedHashMap keeps insertion order, so iteration follows the order in
     * which the server listed the videos.
     */
    public static Map<String, Video> latestMedia = new LinkedHashMap<String, Video>();

    /**
     * The app is shown once the channel requests made at start have all answered.
     */
    public static int numberOfResponsesReceived = 0;
    /**
     * Must equal the number of get() calls in getChannelData. With a larger number the listener is
     * never called, and with a smaller one it is called before every answer has arrived.
     */
    public static int numberOfResponsesRequired = 4;

    /**
     * success receives the response body, or "" for the combined answer at start; fail receives an
     * error text.
     */
    public interface ListenerResponse {
        void success(String response);

        void fail(String response);
    }

    /**
     * The four nested classes below are Gson targets. Each declares only the field read from its
     * JSON, so other keys in an answer are ignored.
     */
    static class Channel {
        Map<String, String> properties;
    }

    static class FeatureList {
        List<Feature> features;
    }

    static class MediaList {
        List<Video> media;
    }

    static class MediaDetails {
        Video media;
    }

    static class ChannelLists {
        List<Tab> lists;
    }

    /**
     * The start's four requests: channel settings, carousel, latest videos and lists. Failed
     * answers count too; the listener hears once all have answered, fail if any failed.
     */
    static void getChannelData(final ListenerResponse listener) {
        // The channel id is URL-encoded once here, and all four addresses are built from it.
        final String channel = API + "channels/" + Uri.encode(LVATabUtilities.getSourceChannelId());
        // Shared by the four listeners and read only when the last answer arrives, where
        // responseReceived builds the fail text from it.
        final List<String> failedRequests = new ArrayList<String>();
        // Reset so that a second start counts its answers from zero.
        numberOfResponsesReceived = 0;

        get(channel, new StartRequestListener("channel", failedRequests, listener) {
            @Override
            void read(String response) {
                Channel channelData = new Gson().fromJson(response, Channel.class);
                if (channelData != null && channelData.properties != null) {
                    // putAll merges: channel properties replace same-named ones already loaded and
                    // leave the other properties in place.
                    LVATabUtilities.appProperties.putAll(channelData.properties);
                }
            }
        });

        get(channel + "/features", new StartRequestListener("features", failedRequests, listener) {
            @Override
            void read(String response) {
                FeatureList featureList = new Gson().fromJson(response, FeatureList.class);
                // Cleared before the null check, so an answer with no features leaves the carousel
                // empty rather than holding the previous items.
                featureMedia.clear();
                if (featureList != null && featureList.features != null) {
                    for (Feature feature : featureList.features) {
                        if (feature != null) {
                            featureMedia.add(feature);
                        }
                    }
                }
            }
        });

        get(channel + "/media?order=latest", new StartRequestListener("latest media", failedRequests, listener) {
            @Override
            void read(String response) {
                MediaList mediaList = new Gson().fromJson(response, MediaList.class);
                latestMedia.clear();
                if (mediaList != null && mediaList.media != null) {
                    // position counts only non-null videos, so the first kept video is "1" even
                    // when nulls come before it. A position the server already sent is kept as it
                    // is.
                    int position = 1;
                    for (Video video : mediaList.media) {
                        if (video == null) {
                            continue;
                        }
                        if (TextUtils.isEmpty(video.getTabItemPosition())) {
                            video.setTabItemPosition(String.valueOf(position));
                        }
                        // If the id is already stored, the existing object goes into latestMedia
                        // rather than this newly parsed one.
                        Video storedVideo = storeVideo(video);
                        latestMedia.put(storedVideo.getVideoId(), storedVideo);
                        position++;
                    }
                }
            }
        });

        get(channel + "/lists", new StartRequestListener("lists", failedRequests, listener) {
            @Override
            void read(String response) {
                // Unlike the other stores, vidAppTabs is not cleared here. The lists are added
                // beside the tabs from the app data and replace any tab with the same id.
                ChannelLists channelLists = new Gson().fromJson(response, ChannelLists.class);
                if (channelLists != null && channelLists.lists != null) {
                    int position = 1;
                    for (Tab tab : channelLists.lists) {
                        if (tab == null) {
                            continue;
                        }
                        if (TextUtils.isEmpty(tab.getDataSource())) {
                            tab.setDataSource(PIVOT_SHARE);
                        }
                        // Same numbering as latestMedia: positions start at 1 for the first
                        // non-null list and skip nothing else.
                        if (TextUtils.isEmpty(tab.getTabItemPosition())) {
                            tab.setTabItemPosition(String.valueOf(position));
                        }
                        LVATabUtilities.vidAppTabs.put(tab.getTabId(), tab);
                        position++;
                    }
                }
            }
        });
    }

    /**
     * Answer to one of the start's requests: read() takes in the body; a failed request, or a body
     * that read() cannot take in, adds the request's name to failedRequests. Either way the answer
     * counts as received.
     */
    private abstract static class StartRequestListener implements ListenerResponse {

        private final String name;
        private final List<String> failedRequests;
        private final ListenerResponse listener;

        StartRequestListener(String name, List<String> failedRequests, ListenerResponse listener) {
            this.name = name;
            this.failedRequests = failedRequests;
            this.listener = listener;
        }

        abstract void read(String response);

        /**
         * Reading the body inside success means a malformed answer is recorded as a failure of
         * this request instead of escaping the Volley callback, and it still counts as received.
         */
        @Override
        public void success(String response) {
            try {
                read(response);
            } catch (Exception e) {
                e.printStackTrace();
                failedRequests.add(name);
            }
            responseReceived(listener, failedRequests);
        }

        @Override
        public void fail(String response) {
            failedRequests.add(name);
            responseReceived(listener, failedRequests);
        }
    }

    /**
     * The listener hears once, on the answer that brings the count to numberOfResponsesRequired.
     * For example, if features fails and the other three succeed, the fourth answer to arrive
     * calls fail with "Failed Pivotshare requests: [features]". Names appear in the order their
     * answers arrived.
     */
    private static void responseReceived(ListenerResponse listener, List<String> failedRequests) {
        numberOfResponsesReceived++;
        Log.d("BRIDENO", "Pivotshare responses received - " + numberOfResponsesReceived + " of " + numberOfResponsesRequired);
        if (numberOfResponsesReceived == numberOfResponsesRequired) {
            if (failedRequests.isEmpty()) {
                listener.success("");
            } else {
                listener.fail("Failed Pivotshare requests: " + failedRequests);
            }
        }
    }

    /**
     * Loads the details of one video (chapters, files, resources, preview) into its entry in
     * vidAppVideos.
     */
    public static void getMedia(final String id, final ListenerResponse listener) {
        get(API + "media/" + Uri.encode(Video.sourceIdOf(id)), new ListenerResponse() {
            @Override
            public void success(String response) {
                MediaDetails mediaDetails;
                try {
                    // A body Gson cannot read, or one with no "media" object, ends in fail, and
                    // vidAppVideos is left untouched.
                    mediaDetails = new Gson().fromJson(response, MediaDetails.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.fail("Could not read the details of media " + id);
                    return;
                }
                if (mediaDetails == null || mediaDetails.media == null) {
                    listener.fail("No details for media " + id);
                    return;
                }
                Video details = mediaDetails.media;
                // The lookup uses the app's id, not the source id sent to the server. A video not
                // yet stored is given that id so that later lookups find it.
                Video video = LVATabUtilities.vidAppVideos.get(id);
                if (video == null) {
                    details.setVideoId(id);
                    video = storeVideo(details);
                } else {
                    // Each field is copied only when the details carry it, so an empty list or
                    // blank text never wipes data the stored entry already holds.
                    if (details.getChapters() != null && !details.getChapters().isEmpty()) {
                        video.setChapters(details.getChapters());
                    }
                    if (details.getFiles() != null && !details.getFiles().isEmpty()) {
                        video.setFiles(details.getFiles());
                    }
                    if (details.getResources() != null && !details.getResources().isEmpty()) {
                        video.setResources(details.getResources());
                    }
                    if (!TextUtils.isEmpty(details.getDescription())) {
                        video.setDescription(details.getDescription());
                    }
                    if (!TextUtils.isEmpty(details.getDurationSeconds())) {
                        video.setDurationSeconds(details.getDurationSeconds());
                    }
                    if (!TextUtils.isEmpty(details.getPivotsharePreviewVideoUrl())) {
                        video.setPivotsharePreviewVideoUrl(details.getPivotsharePreviewVideoUrl());
                    }
                }
                // The raw body goes to the listener, and callers find the merged result in
                // vidAppVideos.
                listener.success(response);
            }

            @Override
            public void fail(String response) {
                listener.fail(response);
            }
        });
    }

    public static void getCollectionMedia(String tabId) {
        getListMedia(tabId, "collections", null);
    }

    public static void getAuthorMedia(String tabId) {
        getListMedia(tabId, "authors", null);
    }

    /**
     * Only the categories call takes a listener. Collections and authors load silently, and their
     * failures only reach the log.
     */
    public static void getCategoryMedia(String tabId, ListenerResponse listener) {
        getListMedia(tabId, "categories", listener);
    }

    /**
     * Loads the videos of a collection, category or author tab into vidAppVideos and makes them
     * the tab's items, in the order the server lists them. The tab's own Pivotshare type, when
     * set, picks the address.
     */
    private static void getListMedia(final String tabId, String defaultKind, final ListenerResponse listener) {
        final Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
        // A tab id unknown to vidAppTabs sends no request; the caller, if it passed a listener,
        // hears fail at once.
        if (tab == null) {
            Log.e("BRIDENO", "Pivotshare - no tab " + tabId);
            if (listener != null) {
                listener.fail("No tab " + tabId);
            }
            return;
        }
        // defaultKind applies only when the tab's Pivotshare type is none of the three. For
        // example, getAuthorMedia on a tab typed "collection" asks for collections/<id>/media.
        String kind = defaultKind;
        if (tab.getPivotshareType().equals("collection")) {
            kind = "collections";
        } else if (tab.getPivotshareType().equals("category")) {
            kind = "categories";
        } else if (tab.getPivotshareType().equals("author")) {
            kind = "authors";
        }
        // A tab may carry its own source id. Without one, the tab id itself names the list on the
        // server.
        String listId = TextUtils.isEmpty(tab.getSourceId()) ? tabId : tab.getSourceId();

        get(API + kind + "/" + Uri.encode(listId) + "/media", new ListenerResponse() {
            @Override
            public void success(String response) {
                MediaList mediaList;
                try {
                    mediaList = new Gson().fromJson(response, MediaList.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.fail("Could not read the media of tab " + tabId);
                    }
                    return;
                }
                // A new map replaces the old one, so a screen reading the tab's items meanwhile
                // never sees the map change under it.
                Map<String, TabItem> tabItems = new HashMap<String, TabItem>();
                if (mediaList != null && mediaList.media != null) {
                    // Positions count non-null videos from 1 in server order. The HashMap keeps no
                    // order, so order survives only in each item's position. A repeated video id
                    // keeps the position of its last occurrence.
                    int position = 1;
                    for (Video video : mediaList.media) {
                        if (video == null) {
                            continue;
                        }
                        Video storedVideo = storeVideo(video);
                        TabItem tabItem = new TabItem();
                        tabItem.setTabId(tabId);
                        tabItem.setChildId(storedVideo.getVideoId());
                        tabItem.setType("video");
                        tabItem.setDataSource(PIVOT_SHARE);
                        tabItem.setPosition(String.valueOf(position));
                        tabItems.put(storedVideo.getVideoId(), tabItem);
                        position++;
                    }
                }
                // The items are replaced even when the list came back empty, so a list emptied on
                // the server empties the tab.
                tab.setTabItems(tabItems);
                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void fail(String response) {
                if (listener != null) {
                    listener.fail(response);
                }
            }
        });
    }

    /**
     * Puts a video from the channel into vidAppVideos, unless an entry is there already, which
     * may hold details already loaded; returns the entry kept.
     */
    private static Video storeVideo(Video video) {
        // Returning the stored object keeps one instance per id, so a later list load cannot drop
        // chapters or files that getMedia already added.
        Video storedVideo = LVATabUtilities.vidAppVideos.get(video.getVideoId());
        if (storedVideo != null) {
            return storedVideo;
        }
        if (TextUtils.isEmpty(video.getDataSource())) {
            video.setDataSource(PIVOT_SHARE);
        }
        LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
        return video;
    }

    private static void get(String address, final ListenerResponse listener) {
        // Failures reach the listener as the text of the VolleyError.
        StringRequest request = new Utf8StringRequest(Request.Method.GET, Config.url(address), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.success(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "Pivotshare request failed");
                error.printStackTrace();
                listener.fail(String.valueOf(error));
            }
        });
        LVATabUtilities.volleyRequestQueue.add(request);
    }
}
