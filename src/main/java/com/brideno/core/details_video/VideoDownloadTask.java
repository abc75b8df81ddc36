package com.brideno.core.details_video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Video;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the address given to execute, a video's file, into the app's files folder on a
 * background thread and reports to a {@link DownloadCallback}. The video is saved under its id
 * and its size is recorded, so {@link Video#isDownloaded()} can tell a whole file from a partial
 * one.
 * doInBackground returns null on success or cancellation, and an error text otherwise. When it
 * ends, the task leaves LVATabUtilities.videoDownloadTasks.
 */
public class VideoDownloadTask extends AsyncTask<String, Integer, String> {

    private final Video video;
    /**
     * True keeps the task quiet: no "Download complete!" toast and no error dialog.
     */
    private final boolean silent;
    private DownloadCallback downloadCallback;
    private int progress = 0;

    /**
     * positionPDF is -1, the video itself, as its caller passes it.
     */
    public VideoDownloadTask(Video video, boolean silent, int positionPDF) {
        this.video = video;
        this.silent = silent;
    }

    /**
     * The callback may change while the task runs (a recreated screen takes over), or be null.
     */
    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (downloadCallback != null) {
            downloadCallback.startDownload();
        }
    }

    @Override
    protected String doInBackground(String... sUrl) {
        String address = sUrl.length > 0 ? sUrl[0] : null;
        if (address == null || address.equals("")) {
            return "No address to download";
        }

        // A partial wake lock keeps the CPU running if the screen goes off during the download.
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager powerManager = (PowerManager) LVATabUtilities.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        } catch (SecurityException e) {
            // Without the WAKE_LOCK permission the download runs without the lock.
            wakeLock = null;
        }

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            Log.d("BRIDENO", "VideoDownloadTask doInBackground(" + address + ")");
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save an error report instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode() + " "
                        + connection.getResponseMessage();
            }

            // -1 when the server does not send the length
            int fileLength = connection.getContentLength();
            video.setFileSize(fileLength);

            input = connection.getInputStream();
            output = new FileOutputStream(LVATabUtilities.context.getFilesDir() + "/" + video.getVideoId());
            Log.d("BRIDENO", "Saving to filename - " + video.getVideoId());

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    return null;
                }
                total += count;
                if (fileLength > 0) {
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
            // With no length from the server, the size of the whole file is recorded at the end.
            if (fileLength <= 0) {
                video.setFileSize((int) total);
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
            if (wakeLock != null)
                wakeLock.release();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progressInteger) {
        super.onProgressUpdate(progressInteger);
        // Logs only when the percentage rises.
        if (progressInteger[0] > progress) {
            Log.d("BRIDENO", "Progress - " + progressInteger[0]);
            progress = progressInteger[0];
        }
        if (!isCancelled() && downloadCallback != null) {
            downloadCallback.downloadProgress(progressInteger[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        leaveDownloadTasks();
        if (result != null) {
            Log.d("BRIDENO", "VideoDownloadTask Download error: " + result);
            if (!silent && result.contains("No space")) {
                try {
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Download error").setMessage("No space left on device.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (!silent) {
            Toast.makeText(LVATabUtilities.context, "Download complete!", Toast.LENGTH_LONG).show();
        }
        if (downloadCallback != null) {
            downloadCallback.complete(result == null ? video.getVideoId() : null);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        leaveDownloadTasks();
    }

    /**
     * Removes this task from the running downloads, unless another task has taken its place.
     */
    private void leaveDownloadTasks() {
        if (LVATabUtilities.videoDownloadTasks.get(video.getVideoId()) == this) {
            LVATabUtilities.videoDownloadTasks.remove(video.getVideoId());
        }
    }
}
