package com.brideno.core.details_video;

/**
 * Receives, on the main thread, the progress of a {@link VideoDownloadTask}.
 */
public interface DownloadCallback {

    void startDownload();

    void downloadProgress(Integer progress);

    /**
     * @param fileName the downloaded file's name in the app's files folder, or null when the
     *                 download failed
     */
    void complete(String fileName);
}
