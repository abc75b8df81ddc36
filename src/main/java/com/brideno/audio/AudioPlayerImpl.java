/*
 * Plays one audio track at a time through a single shared MediaPlayer, and plays a downloaded MP3
 * instead of streaming when one exists for the track. Preparation is asynchronous: play marks the
 * track as wanted, and onPrepared starts it only if nothing paused it meanwhile. So isAudioPlaying
 * means intended playback, while isAudioPrepared means the player can report position and
 * duration. While both flags hold and a FeedBackAudio is set, a handler task reports position and
 * percent once a second. Completion also notifies MiniAudioController, which must have been
 * initialised first.
 */
package com.brideno.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.MainThread;

import com.brideno.core.LVATabUtilities;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.annotation.ThreadSafe;

@ThreadSafe
public class AudioPlayerImpl implements AudioPlayer, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    /**
     * True from the moment play asks for a track, even before preparation ends; pause, stop and
     * completion clear it.
     */
    private AtomicBoolean isAudioPlaying = new AtomicBoolean(false);
    private static final int FORWARD = 1000 * 15;
    private static final int BACKWARD = 1000 * 15;
    private static final boolean isLooping = false;
    private FeedBackAudio feedBackAudio;
    private Handler handler;
    private Runnable updateSongTime;
    private static AudioPlayerImpl instance;
    private AtomicBoolean isAudioPrepared = new AtomicBoolean(false);
    private Audio audio;


    private AudioPlayerImpl() {
        initSeekBar();
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(isLooping);
    }

    private void initSeekBar() {

        // Handler() binds to the looper of the calling thread, and getInstance is marked for the
        // main thread, so progress callbacks are delivered there.
        handler = new Handler();
        updateSongTime = new Runnable() {
            public void run() {

                // Rescheduling stops as soon as any condition fails, so each later resume, seek,
                // preparation or listener change has to post the task again.
                if (feedBackAudio != null && isAudioPlaying.get() && isAudioPrepared.get()) {
                    // Displaying time completed playing

                    float currentPos = mediaPlayer.getCurrentPosition();
                    feedBackAudio.onSeekTo(currentPos);

                    // Float division gives the percent: at 30000 ms of a 120000 ms track, 30000 /
                    // 120000 * 100 = 25.
                    float playedPercent = (currentPos / mediaPlayer.getDuration()) * 100;
                    feedBackAudio.onSeekToPercent(playedPercent);
                    handler.postDelayed(this, 1000);

                }
            }
        };
    }

    @MainThread
    public static AudioPlayer getInstance() {
        // The lock guards only creation; every later call returns the same instance.
        synchronized (AudioPlayer.class) {
            if (instance == null) {
                instance = new AudioPlayerImpl();
            }
        }
        return instance;
    }


    public boolean play(Audio audio) {
        // Same URL as the loaded track: a paused one resumes, reports 0% and onStart, and returns
        // true; one already playing is left alone and false is returned.
        if (this.audio != null && audio.urlAudio.equals(this.audio.urlAudio)) {
            if (!isPlaying()) {
                resume();
                if (feedBackAudio != null) {
                    feedBackAudio.onSeekToPercent(0);
                    feedBackAudio.onStart();
                }
                return true;
            }
            return false;
        }
        try {
            // reset returns the player to idle so a new data source can be set, and prepared is
            // cleared because the old duration no longer applies.
            mediaPlayer.reset();
            isAudioPrepared.set(false);
            if (audio != null) {
                // A downloaded file for this id is played from disk; otherwise the URL is
                // streamed.
                File file = Mp3Downloader.getDownloadedMp3(audio.idAudio);
                if (file.exists()) {
                    mediaPlayer.setDataSource(file.getPath());
                } else {
                    mediaPlayer.setDataSource(audio.urlAudio);
                }
                this.audio = audio;
            }
            // This only queues preparation, and the play flag set next lets onPrepared start
            // playback. An IOException from setDataSource skips both and returns false.
            mediaPlayer.prepareAsync();
            isAudioPlaying.set(true);
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void pause() {
        if (mediaPlayer != null && isAudioPlaying.get()) {
            // A track still preparing is not paused here; onPrepared then leaves it unstarted.
            if (isAudioPrepared.get()) mediaPlayer.pause();
            isAudioPlaying.set(false);
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            // A track still preparing is started by onPrepared once it is ready.
            if (isAudioPrepared.get()) mediaPlayer.start();
            isAudioPlaying.set(true);
            if (feedBackAudio != null)
                handler.post(updateSongTime);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // The shared player is replaced, not dropped, so a later play or seek finds one; with
            // no current track, playing the same one again prepares it anew.
            initMediaPlayer();
            audio = null;
        }
        isAudioPlaying.set(false);
        isAudioPrepared.set(false);
    }

    public void backward() {
        int currentPosition = mediaPlayer.getCurrentPosition();

        // From 40000 ms, backward seeks to 25000 ms and forward to 55000 ms; the progress task is
        // posted so the listener sees the new place at once.
        int resultPosition = currentPosition - BACKWARD;

        mediaPlayer.seekTo(resultPosition);
        handler.post(updateSongTime);
    }

    public void forward() {
        int currentPosition = mediaPlayer.getCurrentPosition();

        int resultPosition = currentPosition + FORWARD;

        mediaPlayer.seekTo(resultPosition);
        handler.post(updateSongTime);
    }

    @Override
    public boolean isPlaying() {
        return isAudioPlaying.get();
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public void setFeedBackAudio(FeedBackAudio feedBackAudio) {
        this.feedBackAudio = feedBackAudio;
        // Posting right away pushes the current position to the new listener if a prepared track
        // is already playing.
        handler.post(updateSongTime);
    }

    @Override
    public boolean isPlaying(String idAudio) {
        // Ids are compared ignoring case, and the result is true only while the track is meant to
        // be playing.
        return isAudioPlaying.get() &&  idAudio.equalsIgnoreCase(audio.idAudio);
    }


    @Override
    public int getTotalTimeAudio() {
        // Read straight from MediaPlayer, so the value only means something once isPrepared is
        // true.
        return mediaPlayer.getDuration();
    }


    @Override
    public boolean isPrepared() {
        return isAudioPrepared.get();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A completion with no prepared track sends no feedback, but the play flag is still
        // cleared and the mini controller told.
        if (feedBackAudio != null && isAudioPrepared.get()) {
            feedBackAudio.completed();
            feedBackAudio.onSeekToPercent(100);
        }
        isAudioPlaying.set(false);
        // MiniAudioController.getInstance throws until init has run, which
        // MiniAudioControllerFragment does in onCreateView.
        MiniAudioController.getInstance().onCompletedVideo(LVATabUtilities.context);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Started here because prepareAsync finishes asynchronously, unless paused while preparing.
        if (isAudioPlaying.get()) mp.start();
        // Set before the progress task is posted below, so that task passes its prepared check.
        isAudioPrepared.set(true);
        if (feedBackAudio != null) {

            feedBackAudio.onStart();
            handler.post(updateSongTime);
        }
    }


    /**
     * Fires methods when audio is played
     */
    public interface FeedBackAudio {
        /**
         * Fires when audio is started
         */
        void onStart();

        /**
         * Fires when audio is completed
         */
        void completed();

        /**
         * Fires when audio is moved in any position
         *
         * @param currentPositionUI actual time -> in milliseconds
         */
        void onSeekTo(float currentPositionUI);

        /**
         * Fires when audio is moved in any position
         *
         * @param playedPercent  duration percent -> 100%
         */
        void onSeekToPercent(float playedPercent);

        /**
         * Fires when error occurred
         */
        void onError();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (feedBackAudio != null) {
            feedBackAudio.onError();
        }
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion.
        return false;
    }


}
