/*
 * Sends the video-comment requests to the VHX API and passes catalogue requests on to
 * LVATabUtilities. postComment and getCommentVideo each build a VHXRequest, which adds the app's
 * credentials from the app properties and routes a network error to the listener's fail(). Their
 * success handlers parse the answer with Gson and call either success or fail, so a completed
 * request always ends in one of the two.
 */
package com.brideno.core;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brideno.helper.Config;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the VHX API (api.vhx.tv): the catalogue and purchase requests, which
 * LVATabUtilities makes and parses, and the comments of a video.
 */
public class IntegrationVHX {

    /**
     * Comments fetched per call. Callers reach older comments by passing the next page number.
     */
    private static final int COMMENTS_PER_PAGE = 50;

    /**
     * Answer of a VHX request: the parsed result, or fail() when the request or its parsing failed.
     */
    public interface ListenerResponse<T> {
        void success(T result);

        void fail();
    }

    public static void getVHXData(String typeOfRequest) {
        LVATabUtilities.getVHXData(typeOfRequest);
    }

    /**
     * Posts a comment on the video as the signed-in VHX customer; the comment VHX created is
     * handed back.
     */
    public static void postComment(String videoId, final String text, final ListenerResponse<Comment> listener) {
        // The comment is posted under this customer id. Without a signed-in customer nothing is
        // sent, and the listener fails at once.
        final String customerId = Utilities.getExternalCustomerID();
        if (TextUtils.isEmpty(customerId)) {
            Log.e("BRIDENO", "postComment - no VHX customer is signed in");
            listener.fail();
            return;
        }
        // Final because getParams, which Volley calls later, builds the form body from it. The
        // video and the customer are both sent as full API addresses.
        final String videoHref = "https://api.vhx.tv/videos/" + Video.sourceIdOf(videoId);

        StringRequest request = new VHXRequest(Request.Method.POST, Config.url("https://api.vhx.tv/comments"), "postComment", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Comment comment;
                try {
                    comment = new Gson().fromJson(response, Comment.class);
                } catch (Exception e) {
                    Log.e("BRIDENO", "postComment - could not read the comment");
                    e.printStackTrace();
                    listener.fail();
                    return;
                }
                if (comment == null) {
                    listener.fail();
                } else {
                    listener.success(comment);
                }
            }
        }, listener) {
            // Volley form-encodes these parameters as the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("video", videoHref);
                params.put("content", text);
                params.put("customer", "https://api.vhx.tv/customers/" + customerId);
                return params;
            }
        };
        LVATabUtilities.volleyRequestQueue.add(request);
    }

    /**
     * Reads one page of the video's comments, newest first; a null page means the first.
     */
    public static void getCommentVideo(String videoId, String page, final ListenerResponse<Comments> listener) {
        String videoHref = "https://api.vhx.tv/videos/" + Video.sourceIdOf(videoId);
        // For example, a null page gives "page=1&per_page=50". The video address is encoded
        // because it sits inside the query string.
        String url = Config.url("https://api.vhx.tv/comments?video=" + Uri.encode(videoHref)
                + "&page=" + (TextUtils.isEmpty(page) ? "1" : page)
                + "&per_page=" + COMMENTS_PER_PAGE);

        StringRequest request = new VHXRequest(Request.Method.GET, url, "getCommentVideo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Comments comments;
                try {
                    // The comments list sits under "_embedded". An answer without that object
                    // reads as no comments, while text that is not a JSON object goes to fail().
                    JsonObject root = JsonParser.parseString(response).getAsJsonObject();
                    JsonElement embedded = root.get("_embedded");
                    if (embedded != null && embedded.isJsonObject()) {
                        comments = new Gson().fromJson(embedded, Comments.class);
                    } else {
                        comments = new Comments();
                    }
                } catch (Exception e) {
                    Log.e("BRIDENO", "getCommentVideo - could not read the comments");
                    e.printStackTrace();
                    listener.fail();
                    return;
                }
                // success never receives a null list, so callers can iterate over it straight
                // away.
                if (comments.comments == null) {
                    comments.comments = new ArrayList<Comment>();
                }
                listener.success(comments);
            }
        }, listener);
        // Comments are always fetched fresh, so a comment just posted shows on the next load.
        request.setShouldCache(false);
        LVATabUtilities.volleyRequestQueue.add(request);
    }

    /**
     * A request to the VHX API with the app's credentials; a failed request tells the listener
     * fail().
     */
    private static class VHXRequest extends Utf8StringRequest {

        /**
         * name only labels log lines. listener may be of any result type, because the error path
         * calls only fail().
         */
        VHXRequest(int method, String url, final String name, Response.Listener<String> onText, final ListenerResponse<?> listener) {
            super(method, url, onText, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("BRIDENO", name + " - request failed");
                    error.printStackTrace();
                    listener.fail();
                }
            });
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // These are the only headers this request sends, and every VHX call in this class
            // carries the same Authorization value.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));
            return headers;
        }
    }
}
