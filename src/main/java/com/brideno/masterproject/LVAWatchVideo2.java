/*
 * Turns the intent's extras into an ordered list of playable URIs in onCreate, then plays them one
 * at a time. playPart loads a part and seeks to startPositionMs; onPrepared hides the spinner and
 * clears that offset; onCompletion moves to the next part until the list runs out and the activity
 * finishes. onPause saves the playback position and onResume seeks back to it. A player error or
 * an empty list ends in a single dialog that cannot be cancelled, and its OK button closes the
 * screen.
 */
package com.brideno.masterproject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen video player. Plays the addresses it is given (EXTRA_VIDEO_TITLE_LD/_SD/_HD,
 * comma-separated parts played one after another, the rendition picked by the connection; else
 * EXTRA_VIDEO_TITLE) from EXTRA_VIDEO_IN_TIME.
 */
public class LVAWatchVideo2 extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "BRIDENO";

    private static final int LD = 0;
    private static final int SD = 1;
    private static final int HD = 2;

    private VideoView videoView;
    private ProgressBar loadingView;
    /**
     * Resolved URIs in play order; currentPart indexes into this list.
     */
    private List<Uri> parts = new ArrayList<Uri>();
    private int currentPart = 0;
    /**
     * Offset in milliseconds that the next load seeks to. It starts as the entry time, is replaced
     * by the position saved in onPause, and is reset to 0 once a part is prepared, so later parts
     * start from their beginning.
     */
    private int startPositionMs = 0;
    /**
     * Set only by onPause, so the onResume that follows onCreate does not seek and start a second
     * time.
     */
    private boolean paused = false;
    /**
     * Stops a second error or failure from stacking another dialog over the first.
     */
    private boolean errorShown = false;
    private String videoId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_watch_video2);

        videoView = (VideoView) findViewById(R.id.watch_video_view);
        loadingView = (ProgressBar) findViewById(R.id.watch_video_loading);

        Intent intent = getIntent();
        if (intent.getStringExtra(LVAConstants.EXTRA_VIDEO_ID) != null) {
            videoId = intent.getStringExtra(LVAConstants.EXTRA_VIDEO_ID);
        }
        parts = buildPlaylist(intent);
        startPositionMs = parseEntryTimeMs(intent.getStringExtra(LVAConstants.EXTRA_VIDEO_IN_TIME));

        // Returning here leaves no listeners set; because parts is empty, onPause and onResume
        // also leave the VideoView alone.
        if (parts.isEmpty()) {
            Log.e(TAG, "LVAWatchVideo2 - nothing to play for video " + videoId);
            showErrorAndFinish("Sorry, this video is temporarily unavailable.");
            return;
        }

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        playPart(currentPart);
    }

    private void playPart(int index) {
        currentPart = index;
        loadingView.setVisibility(View.VISIBLE);
        Log.d(TAG, "LVAWatchVideo2 playing part " + index + " - " + parts.get(index));
        videoView.setVideoURI(parts.get(index));
        // VideoView keeps a seek requested before preparation and applies it once prepared; an
        // entry time of "1:30" arrives here as 90000.
        if (startPositionMs > 0) {
            videoView.seekTo(startPositionMs);
        }
        videoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        loadingView.setVisibility(View.GONE);
        startPositionMs = 0;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // With three parts, finishing index 2 gives 3 < 3, which is false, so the activity closes.
        if (currentPart + 1 < parts.size()) {
            startPositionMs = 0;
            playPart(currentPart + 1);
        } else {
            finish();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "LVAWatchVideo2 error " + what + "/" + extra + " for video " + videoId);
        loadingView.setVisibility(View.GONE);
        showErrorAndFinish("Sorry, this video can't be played right now.");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion, which would advance or finish a second time.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && !parts.isEmpty()) {
            int position = videoView.getCurrentPosition();
            // A position of 0 means nothing has played yet, for example when paused before
            // preparation, so the pending entry offset is kept rather than overwritten.
            if (position > 0) {
                startPositionMs = position;
            }
            videoView.pause();
            paused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused && videoView != null && !parts.isEmpty()) {
            paused = false;
            videoView.seekTo(startPositionMs);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    private void showErrorAndFinish(String title) {
        // Does nothing when a dialog is already up or the activity is already closing.
        if (errorShown || isFinishing()) {
            return;
        }
        errorShown = true;
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(title)
                .setMessage("If the problem persists, please contact us at support@app.example.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();
    }

    /**
     * The parts to play. Part i of each rendition list belongs together; the rendition is chosen
     * per part in the order the connection suggests, skipping empty entries.
     */
    private List<Uri> buildPlaylist(Intent intent) {
        String[][] renditions = new String[3][];
        renditions[LD] = splitParts(intent.getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE_LD));
        renditions[SD] = splitParts(intent.getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE_SD));
        renditions[HD] = splitParts(intent.getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE_HD));
        // The longest list sets the number of parts, and shorter lists simply lack the later
        // entries. On Wi-Fi with LD "a,b" and HD "c", part 0 plays c from HD and part 1 falls back
        // to b from LD.
        int numberOfParts = Math.max(renditions[LD].length, Math.max(renditions[SD].length, renditions[HD].length));
        int[] order = renditionOrder();

        List<Uri> playlist = new ArrayList<Uri>();
        for (int part = 0; part < numberOfParts; part++) {
            for (int rendition : order) {
                String[] addresses = renditions[rendition];
                // Entries that are empty, spaces only or the text "null" count as missing, so the
                // next rendition in the order is tried.
                if (part < addresses.length && !isBlank(addresses[part])) {
                    Uri uri = resolve(addresses[part], intent);
                    if (uri != null) {
                        playlist.add(uri);
                        // The first rendition that resolves wins. When resolve returns null, the
                        // loop goes on to the next rendition for this same part.
                        break;
                    }
                }
            }
        }
        // EXTRA_VIDEO_TITLE is read only when no rendition produced anything at all. Then all its
        // usable parts are kept in order, and any that cannot be resolved are dropped.
        if (playlist.isEmpty()) {
            for (String source : splitParts(intent.getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE))) {
                if (!isBlank(source)) {
                    Uri uri = resolve(source, intent);
                    if (uri != null) {
                        playlist.add(uri);
                    }
                }
            }
        }
        return playlist;
    }

    /**
     * Wi-Fi prefers HD, a fast mobile connection SD, a slow one LD; offline, the downloaded file
     * (given as LD) comes first.
     */
    private int[] renditionOrder() {
        NetworkInfo info = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // If reading the connection is refused, info stays null and the offline order below is
            // used.
            Log.e(TAG, "LVAWatchVideo2 can't read the connection - " + e);
        }
        if (info == null || !info.isConnected()) {
            return new int[]{LD, SD, HD};
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return new int[]{HD, SD, LD};
        } else if (LVATabUtilities.isConnectionFast(info)) {
            return new int[]{SD, LD, HD};
        }
        // A connected mobile network that isConnectionFast rejects.
        return new int[]{LD, SD, HD};
    }

    private Uri resolve(String source, Intent intent) {
        String address = source.trim();
        // A full URL is used as it is, an absolute path becomes a file URI, and anything else is
        // looked up as a raw resource.
        if (address.contains("://")) {
            return Uri.parse(address);
        }
        if (address.startsWith("/")) {
            return Uri.fromFile(new File(address));
        }
        // A video packed in the app as a raw resource, named with or without its extension.
        String resourceName = address.split("\\.")[0];
        // "intro.mp4" looks up "intro", as does "intro"; only the text before the first dot is
        // kept.
        int resourceId = getResources().getIdentifier(resourceName, "raw", getPackageName());
        // When this app has no such resource, the package named in EXTRA_PACKAGE is searched by
        // the same name.
        if (resourceId == 0 && intent.getStringExtra(LVAConstants.EXTRA_PACKAGE) != null) {
            resourceId = getResources().getIdentifier(resourceName, "raw", intent.getStringExtra(LVAConstants.EXTRA_PACKAGE));
        }
        if (resourceId != 0) {
            return Uri.parse("android.resource://" + getPackageName() + "/" + resourceId);
        }
        Log.e(TAG, "LVAWatchVideo2 can't find - " + address);
        return null;
    }

    private static String[] splitParts(String value) {
        if (value == null || value.trim().length() == 0) {
            return new String[0];
        }
        // The limit of -1 keeps trailing empty entries so that part positions stay aligned across
        // renditions: "a,,c" gives ["a","","c"] and "a," gives ["a",""].
        return value.split(",", -1);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0 || value.trim().equals("null");
    }

    /**
     * "hh:mm:ss", "mm:ss" or seconds (fractions allowed) in milliseconds; anything else is 0.
     */
    static int parseEntryTimeMs(String entryTime) {
        if (entryTime == null || entryTime.trim().length() == 0) {
            return 0;
        }
        double seconds = 0;
        try {
            for (String field : entryTime.trim().split(":")) {
                // Each colon shifts the total by a factor of 60: "1:02:03.5" gives
                // ((1·60)+2)·60+3.5 = 3723.5 seconds, which is 3723500 ms.
                seconds = seconds * 60 + Double.parseDouble(field.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        // parseDouble accepts "NaN" and "Infinity", so those values are rejected here, along with
        // zero and negative times.
        if (seconds <= 0 || Double.isNaN(seconds) || Double.isInfinite(seconds)) {
            return 0;
        }
        // Very long times are capped at Integer.MAX_VALUE so the cast to int cannot wrap to a
        // negative value.
        return (int) Math.min(Integer.MAX_VALUE, Math.round(seconds * 1000));
    }
}
