package com.brideno.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SetUrlImageIntoImageView;

/**
 * Mini player bar that shows the current track from the AudioPlayerImpl singleton, with play/pause
 * and 15-second skip buttons. It is visible on creation only if something is playing. After that,
 * a broadcast receiver fed by MiniAudioController shows the bar, hides it or marks completion.
 * After a pause or a completed track, a 10-second countdown hides the bar if playback has not
 * resumed, and resuming cancels it. Creating the view also initialises MiniAudioController, which
 * the player needs when a track completes.
 */
public class MiniAudioControllerFragment extends Fragment implements View.OnClickListener {

    private View view;
    private ImageView imageTitle;
    private TextView title;
    private ImageView play;
    private ImageView forward;
    private ImageView backward;
    private AudioPlayer audioPlayer;

    private MiniControllerReceiver miniControllerReceiver;
    private CountDownTimer countDownTimer;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mini_audio_controller, container, false);

        miniControllerReceiver = new MiniControllerReceiver();
        audioPlayer = AudioPlayerImpl.getInstance();

        // Must run before any track completes, since AudioPlayerImpl.onCompletion calls
        // MiniAudioController.getInstance, which throws until init.
        MiniAudioController.init(MiniAudioControllerFragment.this);

        setupView(view);
        Log.d("MiniAudioControler", "onCreateView: isPlaying " + audioPlayer.isPlaying());
        if(audioPlayer.isPlaying()){
            view.setVisibility(View.VISIBLE);
            // setupInfo relies on setupView having found the widgets first.
            setupInfo();
        }else {
            view.setVisibility(View.GONE);
        }
        view.setClickable(true);
        // Registered with the hosting activity; onDestroy unregisters it through getActivity.
        registerMiniControllerReceiver();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once for 10 seconds and does nothing on each tick. At the end it hides the bar only
        // if nothing is playing and the view still exists.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!audioPlayer.isPlaying() && getView() != null) {
                    getView().setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setupView(View view) {
        backward = (ImageView) view.findViewById(R.id.backward);
        backward.setImageResource(R.drawable.rewind_15_seconds);
        backward.setOnClickListener(this);

        forward = (ImageView) view.findViewById(R.id.forward);
        forward.setImageResource(R.drawable.fastforward_15_seconds);
        forward.setOnClickListener(this);

        play = (ImageView) view.findViewById(R.id.play);
        // Starts as the pause icon; setupInfo swaps in the play icon when the player is not
        // playing.
        play.setImageResource(R.drawable.ic_pause_media);
        play.setOnClickListener(this);

        imageTitle = (ImageView) view.findViewById(R.id.imageTitle);
        title = (TextView) view.findViewById(R.id.title);

    }

    private void setupInfo() {
        Audio audio = audioPlayer.getAudio();
        // With no current track, the bar keeps its previous title, image and colours.
        if (audio != null) {
            if (audioPlayer.isPlaying()) {
                play.setImageResource(R.drawable.ic_pause_media);
            } else {
                play.setImageResource(R.drawable.ic_play_media);
            }
            int textColor = GetPropertiesApp.getTextHighlight();
            title.setText(audio.title);
            SetUrlImageIntoImageView.setUrlImageIntoWithoutFitCenter(imageTitle, audio.urlImage);
            title.setTextColor(textColor);
            play.setColorFilter(textColor);
            forward.setColorFilter(textColor);
            backward.setColorFilter(textColor);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backward:
                audioPlayer.backward();
                break;
            case R.id.forward:
                audioPlayer.forward();
                break;
            case R.id.play:
                // isPlaying reflects the player's intent flag, so a track still preparing counts
                // as playing and is paused here.
                if (audioPlayer.isPlaying()) {
                    play.setImageResource(R.drawable.ic_play_media);
                    audioPlayer.pause();
                    // Pausing starts the hide countdown and resuming cancels it, so the bar stays
                    // while audio plays.
                    countDownTimer.start();
                } else {
                    audioPlayer.resume();
                    play.setImageResource(R.drawable.ic_pause_media);
                    countDownTimer.cancel();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        unregisterMiniControllerReceiver();
        super.onDestroy();
    }

    private void registerMiniControllerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MiniAudioController.ACTION_MINI_CONTROLLER);
        getActivity().registerReceiver(miniControllerReceiver, filter);
    }


    private void unregisterMiniControllerReceiver() {
        getActivity().unregisterReceiver(miniControllerReceiver);
    }


    private class MiniControllerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Completion is checked first: the bar stays, shows the play icon, and is hidden by
            // the countdown unless playback restarts.
            if (intent.getBooleanExtra(MiniAudioController.ACTION_COMPLETED_VIDEO, false)) {
                countDownTimer.start();
                play.setImageResource(R.drawable.ic_play_media);
            } else {
                // The default of true means a broadcast carrying neither extra hides the bar.
                if (intent.getBooleanExtra(MiniAudioController.SCREEN_WITHOUT_MINI_AUDIO_CONTROLLER, true)) {
                    view.setVisibility(View.GONE);
                }else {
                    // A show request shows the bar only when something is playing, and then
                    // refreshes title, image and icons; otherwise a visible bar is hidden.
                    if (AudioPlayerImpl.getInstance().isPlaying()) {
                        view.setVisibility(View.VISIBLE);
                        setupInfo();
                    }else {
                        if(view.getVisibility() == View.VISIBLE)
                            view.setVisibility(View.GONE);
                    }
                }
            }

        }
    }


}
