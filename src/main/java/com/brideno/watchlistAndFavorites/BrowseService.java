package com.brideno.watchlistAndFavorites;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit calls on the app's server that take a video off the user's favourites or watch list.
 */
interface BrowseService {

    @FormUrlEncoded
    @POST("manage_your_apps_dev/delete_favourite.php")
    Call<ResponseBody> deleteFavourite(@Field("user_email") String userEmail, @Field("app_id") String appId,
                                       @Field("video_id") String videoId);

    @FormUrlEncoded
    @POST("manage_your_apps_dev/delete_watchlist.php")
    Call<ResponseBody> deleteWatchList(@Field("user_email") String userEmail, @Field("app_id") String appId,
                                       @Field("video_id") String videoId);
}
