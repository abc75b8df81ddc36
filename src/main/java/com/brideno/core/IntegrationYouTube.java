/*
 * Looks up the YouTube videos that tabs list and fills in their missing titles, descriptions,
 * thumbnails and durations from the YouTube Data API. loadDurationsAndTitles hands the work to the
 * main thread. requestMissingVideos then scans LVATabUtilities.vidAppTabs for video items in
 * YouTube tabs, or items that are YouTube themselves, whose Video in vidAppVideos is absent or
 * lacks a title or duration. It sends those ids out in batches through requestVideos. Each
 * response passes its items to storeVideo, which fills only empty fields and converts the duration
 * with durationInSeconds. requestedIds is shared by the scan and the callbacks, so an id already
 * sent is not sent again.
 */
package com.brideno.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideno.helper.Config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills in the YouTube videos that tabs list (their titles, descriptions, durations and
 * thumbnails) from the YouTube Data API.
 */
public class IntegrationYouTube {

    /**
     * Batch size: 120 missing ids become requests of 50, 50 and 20, and the same number is sent as
     * maxResults.
     */
    private static final int MAX_IDS_PER_REQUEST = 50;
    /**
     * Groups 1 to 5 capture weeks, days, hours, minutes and seconds, and each one is optional, so
     * even "P" or "PT" matches; only whole numbers match, so "PT1.5S" does not.
     */
    private static final Pattern ISO_8601_DURATION = Pattern.compile("P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    /**
     * Ids already asked for since the app data was last loaded; touched on the main thread only.
     * A failed request gives its ids back.
     */
    static final Set<String> requestedIds = new HashSet<String>();

    /**
     * May be called from any thread, and repeatedly: each YouTube video is asked for once.
     */
    public static void loadDurationsAndTitles() {
        // Posting keeps every scan and every change to requestedIds on the main thread; even a
        // call made from the main thread runs later, not inline.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestMissingVideos();
            }
        });
    }

    private static void requestMissingVideos() {
        List<String> missingIds = new ArrayList<String>();
        for (Tab tab : LVATabUtilities.vidAppTabs.values()) {
            if (tab.getTabItems() == null) {
                continue;
            }
            // A tab counts as YouTube by its own data source or by its "DataSource" property, and
            // then every video item in it qualifies.
            boolean youTubeTab = isYouTube(tab.getDataSource())
                    || (tab.getProperties() != null && isYouTube(tab.getProperties().get("DataSource")));
            for (TabItem tabItem : tab.getTabItems().values()) {
                // In other tabs a video item qualifies only when its own data source is YouTube.
                if (!tabItem.getType().equals("video") || !(youTubeTab || isYouTube(tabItem.getDataSource()))) {
                    continue;
                }
                String youTubeId = tabItem.getChildId();
                // Skips empty ids, ids already sent (still in flight or already answered), and ids
                // found twice in this same scan.
                if (TextUtils.isEmpty(youTubeId) || requestedIds.contains(youTubeId) || missingIds.contains(youTubeId)) {
                    continue;
                }
                Video video = LVATabUtilities.vidAppVideos.get(youTubeId);
                // A video that already has both a title and a duration is never requested, and it
                // is not added to requestedIds either.
                if (video == null || TextUtils.isEmpty(video.getTitle()) || TextUtils.isEmpty(video.getDurationSeconds())) {
                    missingIds.add(youTubeId);
                }
            }
        }
        for (int start = 0; start < missingIds.size(); start += MAX_IDS_PER_REQUEST) {
            // The copy gives each request its own list, since subList is only a view over
            // missingIds.
            requestVideos(new ArrayList<String>(missingIds.subList(start, Math.min(start + MAX_IDS_PER_REQUEST, missingIds.size()))));
        }
    }

    private static boolean isYouTube(String dataSource) {
        return "YouTube".equals(dataSource);
    }

    private static void requestVideos(final List<String> youTubeIds) {
        // Ids are marked before the request goes out, so a scan made while it is in flight skips
        // them. After a success they stay marked even if the response left some of them out.
        requestedIds.addAll(youTubeIds);
        List<String> encodedIds = new ArrayList<String>();
        for (String youTubeId : youTubeIds) {
            // Each id is encoded on its own and the ids are joined with bare commas, so the commas
            // still separate ids.
            encodedIds.add(Uri.encode(youTubeId));
        }
        String url = Config.url("https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails"
                + "&id=" + TextUtils.join(",", encodedIds)
                + "&maxResults=" + MAX_IDS_PER_REQUEST
                + "&key=" + Uri.encode(LVATabUtilities.getAppProperty("YouTubeAPIKey")));

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // With no items nothing is stored, and the ids stay marked as requested.
                JSONArray items = response.optJSONArray("items");
                if (items == null) {
                    return;
                }
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    // Items without an id are skipped, because storeVideo keys the video by that
                    // id.
                    if (item != null && !item.optString("id", "").equals("")) {
                        storeVideo(item);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "loadDurationsAndTitles - request failed");
                error.printStackTrace();
                // Unmarking the batch lets the next loadDurationsAndTitles ask for these ids
                // again.
                requestedIds.removeAll(youTubeIds);
            }
        });
        LVATabUtilities.volleyRequestQueue.add(request);
    }

    /**
     * Fills the video's empty fields from one YouTube item, adding the video to vidAppVideos when
     * it is not there yet.
     */
    private static void storeVideo(JSONObject item) {
        String youTubeId = item.optString("id");
        Video video = LVATabUtilities.vidAppVideos.get(youTubeId);
        // A new Video goes into vidAppVideos only at the end, once it has been filled in.
        boolean newVideo = video == null;
        if (newVideo) {
            video = new Video();
            video.setVideoId(youTubeId);
            video.setSourceId(youTubeId);
            video.setDataSource("YouTube");
        }

        // Guarantees a map, so the isEmpty and get calls below cannot meet null.
        if (video.getThumbnails() == null) {
            video.setThumbnails(new HashMap<String, String>());
        }
        JSONObject snippet = item.optJSONObject("snippet");
        if (snippet != null) {
            if (TextUtils.isEmpty(video.getTitle())) {
                video.setTitle(snippet.optString("title", ""));
            }
            if (TextUtils.isEmpty(video.getDescription())) {
                video.setDescription(snippet.optString("description", ""));
            }
            JSONObject thumbnails = snippet.optJSONObject("thumbnails");
            // Thumbnails are copied only into an empty map, under the app's own keys: "default"
            // becomes small, "medium" stays medium and "high" becomes large.
            if (thumbnails != null && video.getThumbnails().isEmpty()) {
                Map<String, String> videoThumbnails = video.getThumbnails();
                putThumbnail(videoThumbnails, "small", thumbnails.optJSONObject("default"));
                putThumbnail(videoThumbnails, "medium", thumbnails.optJSONObject("medium"));
                putThumbnail(videoThumbnails, "large", thumbnails.optJSONObject("high"));
            }
            // Prefers the large image, then the medium one. The small one is never used as the
            // thumbnail source.
            if (TextUtils.isEmpty(video.getThumbnailSource())) {
                if (video.getThumbnails().get("large") != null) {
                    video.setThumbnailSource(video.getThumbnails().get("large"));
                } else if (video.getThumbnails().get("medium") != null) {
                    video.setThumbnailSource(video.getThumbnails().get("medium"));
                }
            }
        }

        JSONObject contentDetails = item.optJSONObject("contentDetails");
        // An unreadable duration is stored as "" and stays empty, but its id remains in
        // requestedIds, so later scans do not ask for it again.
        if (contentDetails != null && TextUtils.isEmpty(video.getDurationSeconds())) {
            video.setDurationSeconds(durationInSeconds(contentDetails.optString("duration", "")));
        }

        if (newVideo) {
            LVATabUtilities.vidAppVideos.put(youTubeId, video);
        }
    }

    private static void putThumbnail(Map<String, String> videoThumbnails, String key, JSONObject thumbnail) {
        if (thumbnail != null && !thumbnail.optString("url", "").equals("")) {
            videoThumbnails.put(key, thumbnail.optString("url"));
        }
    }

    /**
     * An ISO 8601 duration such as "PT1H2M5S" as whole seconds ("3725"), the form durationSeconds
     * holds; "" when it cannot be read.
     */
    static String durationInSeconds(String isoDuration) {
        Matcher matcher = ISO_8601_DURATION.matcher(isoDuration);
        // matches() must cover the whole string, and the length test rejects "" and "P". "PT"
        // still passes, with every group null, and gives "0".
        if (isoDuration.length() < 2 || !matcher.matches()) {
            return "";
        }
        // Indexed by group - 1. For "P1W2DT3M": 604800 + 2*86400 + 3*60 = 777780.
        long[] unitSeconds = {7 * 86400L, 86400L, 3600L, 60L, 1L};
        long seconds = 0;
        for (int group = 1; group <= 5; group++) {
            if (matcher.group(group) != null) {
                seconds += Long.parseLong(matcher.group(group)) * unitSeconds[group - 1];
            }
        }
        return String.valueOf(seconds);
    }
}
