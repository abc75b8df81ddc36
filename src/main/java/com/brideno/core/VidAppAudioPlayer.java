package com.brideno.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one audio stream through MediaPlayer. While playing, it sends the position and duration to
 * the given handler about once a second.
 */
public class VidAppAudioPlayer {
	
	private static final String LOG_TAG = VidAppAudioPlayer.class.getName();
	private volatile MediaPlayer mediaPlayer = null;
	private Context context;
	private Handler audioProgressHandler = null; 
	public static final int UPDATE_AUDIO_PROGRESS_BAR = 3;
    public static final String KEY_AUDIO_CURRENT_POSITION = "current_position";
    public static final String KEY_AUDIO_DURATION = "duration";
	private volatile Thread updateAudioPlayerProgressThread = null;
	private volatile boolean isAudioPlaying = false;
	/**
	 * The value is in milliseconds, as MediaPlayer positions are, so this is a 30-second skip.
	 */
	private static final int FORWARD_MILLISECONDS = 30000;
	
	
	public VidAppAudioPlayer(Handler audioProgressHandler) {
		context = context;
		this.audioProgressHandler = audioProgressHandler;
	}
	
	public void playOnline(String sourceUrl) {
		try {
			stopCurrentPlayAudio();
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				mediaPlayer.setDataSource(sourceUrl);
				// prepare() blocks the calling thread until the stream is ready. An IOException is
				// logged and the player is released, so no playback starts and the next play can.
				mediaPlayer.prepare();
				mediaPlayer.start();
				isAudioPlaying = true;
				
				createAudioPlayerProgressThread();
			}
			
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void pause() {
		if (mediaPlayer != null && isAudioPlaying) {
			mediaPlayer.pause();
			isAudioPlaying = false;
			// Clearing the reference lets resume() start a new progress thread. The old thread
			// exits at its next loop check because it is no longer the current one.
			updateAudioPlayerProgressThread = null;
		}
	}
	
	public void resume() {
		if (mediaPlayer != null && !isAudioPlaying) {
			mediaPlayer.start();
			isAudioPlaying = true;
			
			createAudioPlayerProgressThread();
		}	
	}
	
	public synchronized void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			updateAudioPlayerProgressThread = null;
			isAudioPlaying = false;
		}	
	}
	
	public void skipForward() {
		if (mediaPlayer != null) {
			int currentPosition = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			// A skip that would pass the end is ignored rather than clamped. At position 170000
			// with duration 190000, nothing happens.
			if (currentPosition + FORWARD_MILLISECONDS <= duration) {
				mediaPlayer.seekTo(currentPosition + FORWARD_MILLISECONDS);
			}
		}	
	}
	
	
	
	public boolean isAudioPlaying () {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}
	
	
	private synchronized void stopCurrentPlayAudio() {
		// A paused or finished stream is released too, so the new source always plays.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			updateAudioPlayerProgressThread = null;
		}
	}
	
	private void createAudioPlayerProgressThread() {
		// At most one progress thread is started per play or resume cycle. The loop ends on the
		// first check after isAudioPlaying turns false or the thread stops being the current one;
		// it reads the player under the lock that stop holds while releasing it.
		if (updateAudioPlayerProgressThread == null) {
			updateAudioPlayerProgressThread = new Thread() {
				 public void run() {
					 try {
						 while(isAudioPlaying) {
							 if (audioProgressHandler != null) {
								 Bundle bundle = new Bundle();
								 synchronized (VidAppAudioPlayer.this) {
									 if (updateAudioPlayerProgressThread != this) break;
									 bundle.putInt(KEY_AUDIO_CURRENT_POSITION, mediaPlayer.getCurrentPosition());
									 bundle.putInt(KEY_AUDIO_DURATION, mediaPlayer.getDuration());
								 }
								 Message message = new Message();
								 message.what = UPDATE_AUDIO_PROGRESS_BAR;
								 message.setData(bundle);
								 audioProgressHandler.sendMessage(message);
						  
								 Thread.sleep(1000);
							 }
						 }
					} catch (InterruptedException e) {
						Log.e(LOG_TAG, e.getMessage(), e);
					}
				 }
			};
			updateAudioPlayerProgressThread.start();
		}
	}	
	
}
