/*
 * Keeps one shared handler that binds a video's watchlist and favorites icon buttons to the
 * server's lists. Each getInstance call rebinds it to the given video and buttons, attaches click
 * listeners and fetches both lists to set the starting icons; when the data source is "Pivotshare"
 * it hides both buttons instead. A click toggles membership: removals go through the per-video
 * repository with Retrofit callbacks, and additions go through static repository calls with Volley
 * listeners. The isAdd flags, changed only by the check and uncheck helpers, decide which request
 * a click sends, and the static instance holds the buttons only through weak references.
 */
package com.brideno.watchlistAndFavorites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.NWChurch.NWChurch.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.helper.SignInState;
import com.brideno.helper.GetPropertiesApp;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;

public class WatchlistAndFavoritesHandler {

    /**
     * Shared by every caller; each getInstance call overwrites the fields below, so they always
     * describe the most recently bound video.
     */
    private static WatchlistAndFavoritesHandler instance;
    private String videoId;
    private WeakReference<ImageView> watchListButton;
    private WeakReference<ImageView> favoritesButton;
    /**
     * True while the video is shown as in the watchlist; the click listener reads it to choose
     * between delete and put. It stays at its previous value until the fetch in setupButton
     * answers.
     */
    private boolean isAddWatchList;
    private boolean isAddFavorites;
    /**
     * Built per video in getInstance and used here only for the delete requests.
     */
    private BrowseRepository repository;

    private WatchlistAndFavoritesHandler(){}

    public static WatchlistAndFavoritesHandler getInstance(String videoId,ImageView watchListButton,ImageView favoritesButton) {
        if (instance == null) {
            instance = new WatchlistAndFavoritesHandler();
        }
        // The comparison ignores case, so "pivotshare" also hides both buttons; in that branch the
        // instance is still returned, with whatever state it held before.
        if (!LVATabUtilities.getDataSource().equalsIgnoreCase("Pivotshare")) {
            instance.setVideoId(videoId);
            instance.setFavoritesButton(favoritesButton);
            instance.setWatchListButton(watchListButton);
            // Video id, buttons and repository are set before setupButton because the fetch
            // callbacks and flag helpers read these fields.
            instance.setRepository(new BrowseRepository(videoId));
            instance.setupButton();
        }else {
            watchListButton.setVisibility(View.GONE);
            favoritesButton.setVisibility(View.GONE);
        }
        return instance;
    }

    public void setRepository(BrowseRepository repository) {
        this.repository = repository;
    }

    /**
     * Sends two independent requests, so the two icons may update in either order. In each
     * response an entry matches on either the numeric video id or the source id stored in
     * vidAppVideos. The first match checks the icon and stops; no match, or an error, unchecks it.
     * Example: videoId "42" and an entry whose videoId is 42 leads to checkFavorite.
     */
    private void setupButton() {
        BrowseRepository.getFavourites(new Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {
                // videoId must be a numeric string for this parse to succeed.
                int vidId = Integer.valueOf(videoId);
                for (BrowseResponse model : response.responses) {
                    // vidId+"" turns the parsed id back into the string key used by vidAppVideos.
                    if (vidId == model.videoId || LVATabUtilities.vidAppVideos.get(vidId+"").getSourceId().equals(model.sourceVideoId + "")) {
                        checkFavorite();
                        return;
                    }
                }
                uncheckFavorite();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Handler", "onErrorResponse: " + error);
                uncheckFavorite();
            }
        });
        BrowseRepository.getWatchList(new Response.Listener<WatchlistResponse>() {
            @Override
            public void onResponse(WatchlistResponse response) {
                int vidId = Integer.valueOf(videoId);
                for (BrowseResponse model : response.responses) {
                    if (vidId == model.videoId || LVATabUtilities.vidAppVideos.get(vidId+"").getSourceId().equals(model.sourceVideoId + "")) {
                        checkWatchList();
                        return;
                    }

                }
                uncheckWatchList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Handler", "onErrorResponse: " + error);
                uncheckWatchList();
            }
        });

    }

    private void setVideoId(String videoId){
        this.videoId = videoId;
    }

    private void setWatchListButton(ImageView watchlist){
        watchListButton = new WeakReference<>(watchlist);
        watchListButton.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out user gets the dialog, no request is sent, and the button keeps its
                // clickable state.
                if (!SignInState.loggedIn()){showSignInRequest();return;}
                // Blocks repeat clicks while a request is in flight; every success and failure
                // path below re-enables the button if the view still exists.
                watchListButton.get().setClickable(false);
                if (isAddWatchList){
                    repository.deleteWatchList(new Callback(){
                        @Override
                        public void onResponse(Call call, retrofit2.Response response) {
                            uncheckWatchList();
                            if (watchListButton.get() != null) watchListButton.get().setClickable(true);
                        }
                        @Override
                        public void onFailure(Call call, Throwable e) {
                            if (watchListButton.get() != null) watchListButton.get().setClickable(true);
                        }
                    });
                }else {
                    BrowseRepository.putWatchList(videoId, new Response.Listener<WatchlistResponse>() {
                        @Override
                        public void onResponse(WatchlistResponse response) {
                            checkWatchList();
                            if (watchListButton.get() != null) watchListButton.get().setClickable(true);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (watchListButton.get() != null) watchListButton.get().setClickable(true);
                        }
                    });
                }
            }
        });

    }

    /**
     * Static, so it needs no bound video; it uses LVATabUtilities.mainActivity as the dialog's
     * context, and the OK button only dismisses the dialog.
     */
    public static void showSignInRequest(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setTitle("Sorry, you're not signed in!");
        alertDialog.setMessage("Please subscribe or login to schedule and track your workouts");
        alertDialog.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    private void setFavoritesButton(ImageView favorites){
        favoritesButton = new WeakReference<>(favorites);
        // Same flow as the watchlist listener: sign-in check, disable, then delete or add
        // according to isAddFavorites, and re-enable in every callback.
        favoritesButton.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SignInState.loggedIn()){showSignInRequest();return;}
                favoritesButton.get().setClickable(false);
                if (isAddFavorites){
                    repository.deleteFavourites(new Callback(){
                        @Override
                        public void onResponse(Call call, retrofit2.Response response) {
                            uncheckFavorite();
                            if (favoritesButton.get() != null) favoritesButton.get().setClickable(true);
                        }
                        @Override
                        public void onFailure(Call call, Throwable e) {
                            if (favoritesButton.get() != null) favoritesButton.get().setClickable(true);
                        }
                    });
                }else {
                    BrowseRepository.putFavourites(videoId, new Response.Listener<FavouritesResponse>() {
                        @Override
                        public void onResponse(FavouritesResponse response) {
                            checkFavorite();
                            if (favoritesButton.get() != null) favoritesButton.get().setClickable(true);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (favoritesButton.get() != null) favoritesButton.get().setClickable(true);
                        }
                    });

                }
            }
        });
    }

    /**
     * The flag is set even when the view has been collected, so a later rebinding starts from this
     * state until its own fetch answers.
     */
    private void checkWatchList() {
        isAddWatchList = true;
        if (watchListButton.get() != null) {
            watchListButton.get().setImageResource(R.drawable.in_watchlist);
            // Checked icons take the app's highlight colour as a tint, and unchecked ones are
            // tinted white.
            watchListButton.get().setColorFilter(GetPropertiesApp.getTextHighlight());
        }
    }

    private void uncheckWatchList() {
        isAddWatchList = false;
        if (watchListButton.get() != null) {
            watchListButton.get().setImageResource(R.drawable.watchlist);
            watchListButton.get().setColorFilter(Color.WHITE);
        }
    }

    /**
     * Called from the favorites fetch and from a successful add; the flag makes the next click
     * send a delete.
     */
    private void checkFavorite() {
        isAddFavorites = true;
        if (favoritesButton.get() != null){
            favoritesButton.get().setImageResource(R.drawable.in_favourites);
            favoritesButton.get().setColorFilter(GetPropertiesApp.getTextHighlight());
        }
    }

    /**
     * Called on a fetch with no match, on a fetch error and on a successful delete, so the next
     * click sends an add.
     */
    private void uncheckFavorite() {
        isAddFavorites = false;
        if (favoritesButton.get() != null) {
            favoritesButton.get().setImageResource(R.drawable.favourites);
            favoritesButton.get().setColorFilter(Color.WHITE);
        }
    }
}
