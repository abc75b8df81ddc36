package com.brideno.audio;

/**
 * The app's single audio player for mp3 resources (see {@link AudioPlayerImpl#getInstance()}).
 */
public interface AudioPlayer {

    boolean play(Audio audio);

    void pause();

    void resume();

    void stop();

    void forward();

    void backward();

    boolean isPlaying();

    boolean isPlaying(String idAudio);

    Audio getAudio();

    void setFeedBackAudio(AudioPlayerImpl.FeedBackAudio feedBackAudio);

    int getTotalTimeAudio();

    boolean isPrepared();
}
