package com.brideno.helper;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brideno.core.LVATabUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file of a video over HTTP into the app's files folder, at
 * {@link #folderOf(String) getFilesDir()/resources/&lt;videoId&gt;}/&lt;last segment of the URL&gt;, so each
 * video's files stay apart, also from the downloaded video itself (getFilesDir()/&lt;videoId&gt;),
 * and a file already there is not fetched again. downloadFile() blocks, so it runs off the main thread;
 * pause() holds it between reads until resume().
 */
public class FileDownloader {

    private static final String TAG = "BRIDENO";
    private static final String PART_SUFFIX = ".part";

    /**
     * Told the percentage done after each read, on the downloading thread.
     */
    public interface FileDownloaderListener {
        void onPercentProgress(int percent);
    }

    private final String videoId;
    private final String url;
    private final Object pauseLock = new Object();
    private volatile boolean paused = false;
    private volatile FileDownloaderListener listener;

    public FileDownloader(String videoId, String url) {
        this.videoId = videoId;
        this.url = url;
    }

    public void setFileDownloaderListener(FileDownloaderListener listener) {
        this.listener = listener;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    public boolean isPause() {
        return paused;
    }

    /**
     * The finished file of this video and URL, or null when it has not been downloaded.
     */
    public File getFileFromStorage() {
        File file = getTargetFile();
        if (file != null && file.isFile() && file.length() > 0) {
            return file;
        }
        return null;
    }

    /**
     * Fetches the file unless it is already stored, and returns it; null when the download fails
     * or the thread is interrupted. The data goes to a ".part" file first and takes its final name
     * only when complete.
     */
    public File downloadFile() {
        File stored = getFileFromStorage();
        if (stored != null) {
            notifyProgress(100);
            return stored;
        }
        File target = getTargetFile();
        if (target == null) {
            return null;
        }
        File folder = target.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "Cannot create folder " + folder);
            return null;
        }
        File part = new File(folder, target.getName() + PART_SUFFIX);
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            long length = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(part);

            byte[] buffer = new byte[8192];
            long total = 0;
            int count;
            while ((count = input.read(buffer)) != -1) {
                waitWhilePaused();
                output.write(buffer, 0, count);
                total += count;
                if (length > 0) {
                    notifyProgress((int) (total * 100 / length));
                }
            }
            output.close();
            output = null;
            if (total == 0 || !part.renameTo(target)) {
                throw new IOException("Nothing stored from " + url);
            }
            notifyProgress(100);
            return target;
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "Download of " + url + " failed", e);
            part.delete();
            return null;
        } finally {
            closeQuietly(output);
            closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private File getTargetFile() {
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(url) || LVATabUtilities.context == null) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return new File(folderOf(videoId), name);
    }

    /**
     * The folder of a video's resource files.
     */
    public static File folderOf(String videoId) {
        return new File(LVATabUtilities.context.getFilesDir(), "resources/" + videoId);
    }

    private void waitWhilePaused() throws InterruptedException {
        synchronized (pauseLock) {
            while (paused) {
                pauseLock.wait();
            }
        }
    }

    private void notifyProgress(int percent) {
        FileDownloaderListener current = listener;
        if (current != null) {
            current.onPercentProgress(percent);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }
}
