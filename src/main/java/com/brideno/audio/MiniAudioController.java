package com.brideno.audio;

import android.content.Context;
import android.content.Intent;

/**
 * Sends broadcasts that the mini player bar's receiver acts on. Every message uses the
 * ACTION_MINI_CONTROLLER action with one boolean extra: SCREEN_WITHOUT_MINI_AUDIO_CONTROLLER set
 * to true hides the bar, set to false asks to show it, and ACTION_COMPLETED_VIDEO marks the end of
 * a track. The single instance exists only after init, which MiniAudioControllerFragment calls.
 */
public class MiniAudioController {

    private static MiniAudioController instance;
    public static final String ACTION_MINI_CONTROLLER = "ACTIONMINICONTROLLER";
    public static  final String SCREEN_WITHOUT_MINI_AUDIO_CONTROLLER = "isTurnOnOrTurnOff";
    public  static final String ACTION_COMPLETED_VIDEO ="ACTIONCOMPLETEVIDEO";

    private MiniAudioController(MiniAudioControllerFragment miniAudioControllerFragment) {

    }

      public static void init(MiniAudioControllerFragment miniAudioControllerFragment) {
        // Later calls keep the first instance.
        if (instance == null) {
            instance = new MiniAudioController(miniAudioControllerFragment);
        }
    }

    public static MiniAudioController getInstance() {
        if (instance == null) {
            // Callers such as AudioPlayerImpl.onCompletion fail here if no fragment has called
            // init yet.
            throw new NullPointerException("please call init before calling this method");
        }
        return instance;
    }

    /**
     * This method hides mini audio controller
     * @param context
     */
    public final void hideMiniMp3Controller(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MINI_CONTROLLER);
        intent.putExtra(SCREEN_WITHOUT_MINI_AUDIO_CONTROLLER, true);
        context.sendBroadcast(intent);
    }

    /**
     * This method shows mini audio controller
     * @param context
     */
    public final void showMiniMp3Controller(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MINI_CONTROLLER);
        intent.putExtra(SCREEN_WITHOUT_MINI_AUDIO_CONTROLLER, false);
        context.sendBroadcast(intent);
    }

    /**
     * This method notifies mini audio controller that playback has completed
     * @param context
     */
    public  final void onCompletedVideo(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MINI_CONTROLLER);
        // Completion shares the show and hide action, so the receiver checks this extra first.
        intent.putExtra(ACTION_COMPLETED_VIDEO, true);
        context.sendBroadcast(intent);
    }

}
