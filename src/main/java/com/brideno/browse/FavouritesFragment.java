/*
 * Shows the user's favourite videos. After the view is created it requests the list from
 * BrowseRepository, maps each returned video id onto the cached Video in
 * LVATabUtilities.vidAppVideos, and feeds the matches to a BrowseAdapter. A progress bar shows
 * until either callback hides it, and the pending request is cancelled in onDestroyView.
 */
package com.brideno.browse;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.NWChurch.NWChurch.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.watchlistAndFavorites.BrowseAdapter;
import com.brideno.watchlistAndFavorites.BrowseRepository;

import java.util.ArrayList;
import java.util.List;

public class FavouritesFragment extends BaseBrowseFragment{
    private RecyclerView recyclerView;
    private BrowseAdapter adapter;
    /**
     * Loading spinner, hidden once the request succeeds or fails.
     */
    ProgressBar progressBar;

    public static FavouritesFragment newInstance() {
        Bundle args = new Bundle();
        FavouritesFragment fragment = new FavouritesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        adapter = new BrowseAdapter();
        // Views are looked up through getView, which by now returns the root created by
        // BaseBrowseFragment.
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = (ProgressBar) getView().findViewById(R.id.loading);
        requestList(new Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {
                // Ids arrive as numbers and are turned into strings to match the cache keys; ids
                // missing from the cache are dropped, so five results with two unknown ids give
                // three rows.
                int size = response.responses.size();
                List<Video> videos = new ArrayList<>(size);
                for (BrowseResponse item : response.responses) {
                    String videoId = String.valueOf(item.videoId);
                    Video video = LVATabUtilities.vidAppVideos.get(videoId);
                    if (video != null){
                        videos.add(video);
                    }
                }
                // With no matching video the list is hidden; in either case the spinner is then
                // hidden and showNoVideo fills the empty-state views.
                if (videos.size() > 0){
                    adapter.setupData(videos);
                    recyclerView.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                showNoVideo(view);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the list stays hidden and the empty state is shown.
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                showNoVideo(view);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The pending favourites request is dropped once the view is gone, because both callbacks
        // touch this fragment's views.
        super.onDestroyView();
        cancelRequest();
    }

    /**
     * Asks the server for this page's list.
     */
    protected void requestList(Response.Listener<FavouritesResponse> listener, Response.ErrorListener errorListener) {
        BrowseRepository.getFavourites(listener, errorListener);
    }

    /**
     * Drops this page's list request still waiting for an answer.
     */
    protected void cancelRequest() {
        BrowseRepository.cancelFavourites();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_favourites;
    }

    @Override
    protected int getTextNoVideo() {
        return R.string.no_favourites;
    }

    @Override
    protected int getDrawable() {
        return R.drawable.favourites;
    }
}
