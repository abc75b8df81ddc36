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
 * pause() holds it between reads until resume(), and a connection lost meanwhile is taken up again
 * where it stopped.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int MAX_REDIRECTS = 5;
    private static final int MAX_RETRIES_AFTER_PAUSE = 3;
    private static final String PART_SUFFIX = ".part";

    /**
     * Told the percentage done each time it changes, on the downloading thread.
     */
    public interface FileDownloaderListener {
        void onPercentProgress(int percent);
    }

    private final String videoId;
    private final String url;
    private final Object pauseLock = new Object();
    private volatile boolean paused = false;
    private boolean waitedInPause;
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
        part.delete();

        long total = 0;
        int lastPercent = -1;
        int retries = 0;
        while (true) {
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            waitedInPause = false;
            try {
                connection = open(url, total);
                // A server that ignores the range sends the whole file again.
                boolean append = total > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    total = 0;
                }
                long length = connection.getContentLength() < 0 ? -1 : total + connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(part, append);

                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    waitWhilePaused();
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    output.write(buffer, 0, count);
                    total += count;
                    if (length > 0) {
                        int percent = (int) (total * 100 / length);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            notifyProgress(percent);
                        }
                    }
                }
                output.close();
                output = null;

                if (total == 0 || (length > 0 && total < length)) {
                    Log.e(TAG, "Incomplete download of " + url + ": " + total + " of " + length + " bytes");
                    part.delete();
                    return null;
                }
                if (!part.renameTo(target)) {
                    Log.e(TAG, "Cannot move " + part + " to " + target);
                    part.delete();
                    return null;
                }
                notifyProgress(100);
                return target;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                part.delete();
                return null;
            } catch (IOException e) {
                // A connection that went stale during a long pause is opened again and the
                // download goes on from the bytes already saved.
                if (waitedInPause && retries < MAX_RETRIES_AFTER_PAUSE && !Thread.currentThread().isInterrupted()) {
                    retries++;
                    Log.w(TAG, "Download of " + url + " broke off after a pause; resuming at byte " + total);
                    continue;
                }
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

    /**
     * Opens the URL with a GET from byte "from" on, following up to five redirects, also from
     * http to https, which HttpURLConnection does not follow by itself.
     */
    private HttpURLConnection open(String address, long from) throws IOException {
        String current = address;
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            if (from > 0) {
                connection.setRequestProperty("Range", "bytes=" + from + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400 && connection.getHeaderField("Location") != null) {
                current = new URL(new URL(current), connection.getHeaderField("Location")).toString();
                connection.disconnect();
                continue;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + current);
            }
            return connection;
        }
        throw new IOException("Too many redirects for " + address);
    }

    private void waitWhilePaused() throws InterruptedException {
        synchronized (pauseLock) {
            while (paused) {
                waitedInPause = true;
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
