package com.brideno.core.api;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.CommentsRepository;
import com.brideno.helper.Config;

/**
 * Reads the comments of a Kajabi post from the Kajabi host.
 */
public class KajabiRespository {

    private static final String COMMENTS_TAG = "KajabiComments";

    /**
     * Asks for the comments of the app's video videoId; the Kajabi host knows the post by the
     * video's source id.
     */
    public static void getCommentsApi(String videoId, Response.Listener<CommentsRepository> listener, Response.ErrorListener errorListener) {
        String url = Config.url("http://kajabi.example/api/comments")
                + "?app_id=" + Uri.encode(LVATabUtilities.getAppId())
                + "&post_id=" + Uri.encode(Video.sourceIdOf(videoId));
        GsonRequest<CommentsRepository> request = new GsonRequest<>(Request.Method.GET, url,
                CommentsRepository.class, null, listener, errorListener);
        request.setTag(COMMENTS_TAG);
        LVATabUtilities.volleyRequestQueue.add(request);
    }

    public static void cancelCommentAPI() {
        if (LVATabUtilities.volleyRequestQueue != null) {
            LVATabUtilities.volleyRequestQueue.cancelAll(COMMENTS_TAG);
        }
    }
}
