/*
 * Downloads audio files into an "mp3" folder under the app's private files directory and keeps
 * each list row's download widget in step with them. There is one shared instance. startDownload
 * starts a background task for an audio id and records it in downloadFileAsyncs. The task's
 * callbacks look up the layout registered for that id on every update, so a row that is rebound to
 * the id still receives progress and the final status. A row's state is worked out from two
 * things: whether the file exists on disk and whether a task is recorded for the id.
 */
package com.brideno.audio;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.brideno.core.LVATabUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class Mp3Downloader {
    private static final String dir = "mp3";
    /**
     * Holds the running task for each audio id; an entry is present from startDownload until the
     * download finishes or cancelDownload removes it, and its presence is what marks a row as
     * downloading.
     */
    private Map<String, DownloadFileAsync> downloadFileAsyncs = new ArrayMap<>();
    private static final String TAG = "Mp3Downloader";
    private static Mp3Downloader instance;
    /**
     * Holds the widget currently shown for each audio id; setLayout replaces it and resetLayout
     * drops them all.
     */
    private Map<String, DownloadMp3Layout> downloadMp3LayoutMap = new ArrayMap<>();

    /**
     * Created on the first call and shared by every caller afterwards.
     */
    public static Mp3Downloader getInstance() {
        if (instance == null) {
            instance = new Mp3Downloader();
        }
        return instance;
    }

    private Mp3Downloader() {
    }

    /**
     * Replaces any earlier widget for the id and paints the current state on it straight away, so
     * a reused row shows the status of its new id.
     */
    public void setLayout(DownloadMp3Layout layout, String idAudio) {
        Log.d(TAG, "setLayout: " + idAudio);
        if (downloadMp3LayoutMap.get(idAudio) == null) {
            downloadMp3LayoutMap.put(idAudio, layout);
        } else {
            downloadMp3LayoutMap.remove(idAudio);
            downloadMp3LayoutMap.put(idAudio, layout);
        }
        updateStatusLayout(layout, idAudio);
    }

    private void updateStatusLayout(DownloadMp3Layout layout, String idAudio) {
        DownloadFileAsync asyncdownload = downloadFileAsyncs.get(idAudio);
        // The file exists from the moment a download begins, because getRealFile creates it before
        // writing. The task check therefore keeps a half-written file showing as downloading
        // rather than completed.
        if (getDownloadedMp3(idAudio).exists() && asyncdownload == null) {
            layout.updateCompleted();
        } else if (asyncdownload != null) {
            layout.updateDownloading();
        } else {
            layout.updatePending();
        }

    }

    public void deleteCurrentFile(String idAudio) {
        File file = getDownloadedMp3(idAudio);
        if (file.exists()) {
            file.delete();
        }
    }

    @NonNull
    public static File getDownloadedMp3(String idAudio) {
        // For id "42" this gives <filesDir>/mp3/42.mp3, which is the same path getRealFile writes
        // to.
        return new File(LVATabUtilities.context.getFilesDir() + "/" + dir + "/" + idAudio + ".mp3");
    }

    public void startDownload(String idAudio, String url, String title) {
        Log.d(TAG, "startDownload: " + idAudio);
        DownloadFileAsync downloadFileAsync = new DownloadFileAsync(idAudio, title);
        downloadFileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        // The task is recorded after it has started, and any entry already held for the same id is
        // replaced.
        downloadFileAsyncs.put(idAudio, downloadFileAsync);
    }

    public void cancelDownload(String idAudio) {
        DownloadFileAsync downloadFileAsync = downloadFileAsyncs.get(idAudio);
        if (downloadFileAsync != null) {
            if (!downloadFileAsync.isCancelled()) {

                downloadFileAsync.cancel(true);
            }
            // The entry is removed before the file is deleted, so onCancelled later finds no entry
            // and deletes any file written after this point.
            downloadFileAsyncs.remove(idAudio);
            deleteCurrentFile(idAudio);
        }
    }

    /**
     * Dont hold layout alive if destroy activity
     */
    public void resetLayout() {
        downloadMp3LayoutMap.clear();
    }

    /**
     * Takes the URL as its parameter and publishes whole percents as progress. Its result is null
     * on success or the error text on failure.
     */
    class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        String sourceId;

        String title;

        DownloadFileAsync(String sourceId, String title) {
            this.title = title;
            this.sourceId = sourceId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getLayout() != null) {
                // Starts the bar at 10 so the row moves before the first bytes arrive.
                // onProgressUpdate skips values of 10 or below, so the bar does not drop back.
                getLayout().updatePercentProgressBar(10);
            }
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;

            try {
                URL url = new URL(aurl[0]);
                // This connection is used only to read the content length; the bytes themselves
                // are read through url.openStream.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conexion.getContentLength();


                // down this file
                InputStream input = new BufferedInputStream(url.openStream());
                // Output stream
                OutputStream output = new FileOutputStream(getRealFile(sourceId + ".mp3"));

                byte data[] = new byte[1024];

                long total = 0;

                // total is a long so total * 100 cannot overflow for large files. 512000 of
                // 1024000 bytes gives 50. A cancelled download stops at the next read.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((int) (total * 100 / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, including a null file from getRealFile, is logged and returned, so
                // onPostExecute reports it; null means the download finished.
                e.printStackTrace();
                return e.toString();
            }
            return null;

        }

        /**
         * Creates the mp3 folder and an empty file if they are missing, and returns null if either
         * cannot be made. An existing file is reused, and FileOutputStream then truncates it.
         */
        private File getRealFile(String fileName) {
            File file = new File(LVATabUtilities.context.getFilesDir() + "/" + dir);
            boolean exists = true;
            if (!file.exists()) {
                exists = file.mkdirs();
            }
            if (exists) {
                file = new File(file, fileName);
                if (!file.exists()) {
                    try {
                        exists = file.createNewFile();
                    } catch (IOException e) {
                        exists = false;
                        e.printStackTrace();
                    }
                }
                if (exists) return file;
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // setting progress percentage
            Log.d("ANDRO_ASYNC", progress[0] + "");

            // With a reported 5 the bar stays at its starting 10, while a reported 37 moves it to
            // 37.
            if (getLayout() != null && progress[0] > 10)
                getLayout().updatePercentProgressBar(progress[0]);
        }

        private DownloadMp3Layout getLayout() {
            // Looked up on each call, so after resetLayout this returns null and updates are
            // dropped until a row registers again.
            return downloadMp3LayoutMap.get(sourceId);
        }

        /**
         * Runs once doInBackground has stopped, so a file it made after cancelDownload deleted the
         * partial one goes too, unless a new download of the same id has started.
         */
        @Override
        protected void onCancelled() {
            if (downloadFileAsyncs.get(sourceId) == null) deleteCurrentFile(sourceId);
        }

        @Override
        protected void onPostExecute(String failure) {
            // A failed download keeps no partial file, and its row goes back to pending.
            if (failure != null) deleteCurrentFile(sourceId);
            if (getLayout() != null) {
                if (failure != null) getLayout().updatePending();
                else getLayout().updateCompleted();
            }
            // The toast is shown whether or not a row is registered, and its text is centred when
            // the toast view contains the standard message TextView.
            Toast msg = Toast.makeText(LVATabUtilities.context, (failure != null ? "Download failed!\n" : "Download complete!\n") + title, Toast.LENGTH_SHORT);
            TextView v = (TextView) msg.getView().findViewById(android.R.id.message);
            if (v != null) v.setGravity(Gravity.CENTER);
            msg.show();
            // Removing the entry makes later status checks report completed while the file exists,
            // and pending after a failure.
            downloadFileAsyncs.remove(sourceId);
        }
    }
}
