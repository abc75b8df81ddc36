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
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.watchlistAndFavorites.BrowsAdapter;
import com.brideno.watchlistAndFavorites.BrowseRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the user's watch list from the server and shows the entries that match videos known
 * locally; the twin of FavouritesFragment.
 */
public class WatchlistFragment extends BaseBrowseFragment {
    private RecyclerView recyclerView;
    private BrowsAdapter adapter;
    ProgressBar progressBar;

    public static WatchlistFragment newInstance() {
        Bundle args = new Bundle();
        WatchlistFragment fragment = new WatchlistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new BrowsAdapter();
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = (ProgressBar) getView().findViewById(R.id.loading);
        BrowseRepository.getWatchList(new Response.Listener<WatchlistResponse>() {
            @Override
            public void onResponse(WatchlistResponse response) {
                List<Video> videos = new ArrayList<>(response.responses.size());
                for (BrowseResponse item : response.responses) {
                    Video video = LVATabUtilities.vidAppVideos.get(String.valueOf(item.videoId));
                    if (video != null) {
                        videos.add(video);
                    }
                }
                if (videos.size() > 0) {
                    adapter.setupData(videos);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                showNoVideo(view);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                showNoVideo(view);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BrowseRepository.cancelWatchList();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_favourites;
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
