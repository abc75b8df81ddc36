/*
 * Plays one YouTube video full screen inside this fragment. onCreateView adds a YouTube player
 * fragment as a child and starts its asynchronous initialization. On success, a fresh player loads
 * videoId, so videoId must be set before initialization finishes. A failure is shown as a toast
 * and logged.
 */
package com.brideno.core;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YouTubeFragment extends LVAFragment {

    /**
     * Read only when the player finishes initializing, so a later change does not affect a player
     * that is already loaded.
     */
    public String videoId;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.youtube_fragment,
                container, false);
        // The player is a child fragment inside youtube_layout, so its lifetime follows this
        // fragment's.
        YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.youtube_layout, youTubePlayerFragment).commit();
        // initialize returns at once, and the listener below is called later with the outcome.
        youTubePlayerFragment.initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // A restored player keeps its previous state, so only a fresh player is configured
                // and loaded.
                if (!wasRestored) {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    // Zero clears every fullscreen control flag, so the player neither handles
                    // orientation nor changes system UI on its own.
                    youTubePlayer.setFullscreenControlFlags(0);
                    youTubePlayer.setFullscreen(true);
                    youTubePlayer.loadVideo(videoId);
                    youTubePlayer.play();
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // The result's enum name is the message shown to the user.
                String errorMessage = youTubeInitializationResult.toString();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                Log.d("errorMessage:", errorMessage);
            }
        });
        return view;
    }

    private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

}
