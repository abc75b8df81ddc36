/*
 * Shows the server's watch list through the list screen it inherits. requestList asks
 * BrowseRepository for the watch list and repackages its entries as a FavouritesResponse, so the
 * parent handles the answer as it does for favourites. cancelRequest, the empty-list text and the
 * picture are the watch-list versions of the parent's hooks.
 */
package com.brideno.browse;

import android.os.Bundle;

import com.NWChurch.NWChurch.R;
import com.android.volley.Response;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.watchlistAndFavorites.BrowseRepository;

/**
 * The user's watch list from the server, shown as FavouritesFragment shows the favourites: the
 * entries that match videos known locally.
 */
public class WatchlistFragment extends FavouritesFragment {

    public static WatchlistFragment newInstance() {
        Bundle args = new Bundle();
        WatchlistFragment fragment = new WatchlistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void requestList(final Response.Listener<FavouritesResponse> listener, Response.ErrorListener errorListener) {
        // Only the responses list is carried over into the FavouritesResponse, and any other field
        // of the watch-list answer is dropped. Errors go straight to the parent's error listener.
        BrowseRepository.getWatchList(new Response.Listener<WatchlistResponse>() {
            @Override
            public void onResponse(WatchlistResponse response) {
                FavouritesResponse entries = new FavouritesResponse();
                entries.responses = response.responses;
                listener.onResponse(entries);
            }
        }, errorListener);
    }

    @Override
    protected void cancelRequest() {
        BrowseRepository.cancelWatchList();
    }

    @Override
    protected int getTextNoVideo() {
        return R.string.no_watchlist;
    }

    @Override
    protected int getDrawable() {
        return R.drawable.watchlist;
    }
}
