/*
 * Talks to the app's server about the signed-in user's favourites and watch list. The static
 * methods go through the shared Volley queue: reads are GETs with the user's email and app id in
 * the query, adds are POSTs of form parameters, and all of them answer with the whole list as JSON
 * parsed by GsonRequest. Only the reads are tagged, so the cancel methods drop pending reads and
 * leave adds alone. An instance holds one video id and deletes that video through a Retrofit
 * service shared by all instances, whose callbacks run on the main thread.
 */
package com.brideno.watchlistAndFavorites;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.GsonRequest;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.helper.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * The signed-in user's favourites and watch list on the app's server: reads and adds go through
 * Volley, removals of this repository's video through Retrofit.
 */
public class BrowseRepository {

    private static final String SERVER = "http://app.example/";
    private static final String SCRIPTS = SERVER + "manage_your_apps_dev/";
    /**
     * Volley tags: every request added under a tag is cancelled together by cancelAll.
     */
    private static final String FAVOURITES_TAG = "Favourites";
    private static final String WATCHLIST_TAG = "WatchList";

    private static BrowseService service;
    /**
     * The base URL the cached service was built for, compared on each use to notice a change in
     * Config.url.
     */
    private static String serviceBaseUrl;

    /**
     * The only video that deleteFavourites and deleteWatchList act on.
     */
    private final String videoId;

    public BrowseRepository(String videoId) {
        this.videoId = videoId;
    }

    public static void getFavourites(Response.Listener<FavouritesResponse> listener, Response.ErrorListener errorListener) {
        GsonRequest<FavouritesResponse> request = new GsonRequest<>(Request.Method.GET, listUrl("get_favourites.php"),
                FavouritesResponse.class, null, listener, errorListener);
        request.setTag(FAVOURITES_TAG);
        LVATabUtilities.volleyRequestQueue.add(request);
    }

    public static void getWatchList(Response.Listener<WatchlistResponse> listener, Response.ErrorListener errorListener) {
        GsonRequest<WatchlistResponse> request = new GsonRequest<>(Request.Method.GET, listUrl("get_watchlist.php"),
                WatchlistResponse.class, null, listener, errorListener);
        request.setTag(WATCHLIST_TAG);
        LVATabUtilities.volleyRequestQueue.add(request);
    }

    /**
     * Adds the video to the favourites; the answer is the user's whole list afterwards.
     */
    public static void putFavourites(String videoId, Response.Listener<FavouritesResponse> listener, Response.ErrorListener errorListener) {
        LVATabUtilities.volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, Config.url(SCRIPTS + "add_favourite.php"),
                FavouritesResponse.class, videoParams(videoId), listener, errorListener));
    }

    /**
     * Adds the video to the watch list; the answer is the user's whole list afterwards.
     */
    public static void putWatchList(String videoId, Response.Listener<WatchlistResponse> listener, Response.ErrorListener errorListener) {
        LVATabUtilities.volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, Config.url(SCRIPTS + "add_watchlist.php"),
                WatchlistResponse.class, videoParams(videoId), listener, errorListener));
    }

    /**
     * Drops the favourites reads still waiting for an answer.
     */
    public static void cancelFavourites() {
        // The queue is checked for null here, unlike in the request methods, so cancelling before
        // the queue exists does nothing.
        if (LVATabUtilities.volleyRequestQueue != null) {
            LVATabUtilities.volleyRequestQueue.cancelAll(FAVOURITES_TAG);
        }
    }

    /**
     * Drops the watch list reads still waiting for an answer.
     */
    public static void cancelWatchList() {
        if (LVATabUtilities.volleyRequestQueue != null) {
            LVATabUtilities.volleyRequestQueue.cancelAll(WATCHLIST_TAG);
        }
    }

    public void deleteFavourites(Callback<ResponseBody> callback) {
        // The request body is read as a raw ResponseBody, which Retrofit can return without a
        // converter.
        service().deleteFavourite(Utilities.getCustomerEmail(), LVATabUtilities.getAppId(), videoId).enqueue(callback);
    }

    public void deleteWatchList(Callback<ResponseBody> callback) {
        service().deleteWatchList(Utilities.getCustomerEmail(), LVATabUtilities.getAppId(), videoId).enqueue(callback);
    }

    /**
     * The Retrofit service, built once and built again only when Config.url sends the server elsewhere.
     */
    private static synchronized BrowseService service() {
        String baseUrl = Config.url(SERVER);
        if (service == null || !baseUrl.equals(serviceBaseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build()
                    .create(BrowseService.class);
            serviceBaseUrl = baseUrl;
        }
        return service;
    }

    private static String listUrl(String script) {
        // Email and app id are URI-encoded, so characters such as "+" or "@" in an email reach the
        // server intact.
        return Config.url(SCRIPTS + script)
                + "?user_email=" + Uri.encode(Utilities.getCustomerEmail())
                + "&app_id=" + Uri.encode(LVATabUtilities.getAppId());
    }

    private static Map<String, String> videoParams(String videoId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_email", Utilities.getCustomerEmail());
        params.put("app_id", LVATabUtilities.getAppId());
        params.put("video_id", videoId);
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        // An unknown video or missing source id is sent as an empty source_video_id; the data
        // source falls back to the app's default as in ScheduleAndTrackHandler.
        params.put("source_video_id", video != null && video.getSourceId() != null ? video.getSourceId() : "");
        params.put("data_source", video != null && video.getDataSource() != null ? video.getDataSource() : LVATabUtilities.getDataSource());
        return params;
    }
}
