/*
 * Shows a PDF from one of two sources named in the launch intent: a local file path, or a file
 * that a FileDownloader fetches for a video id and URL. onCreate chooses the source. A local file
 * that exists is shown at once, and a file already returned by the downloader's storage lookup is
 * shown without downloading. Otherwise the DownloadFile task downloads in the background and
 * reports percentages to the on-screen counter. Pause, resume and destroy are passed on to the
 * downloader, and a download that finishes while the downloader is paused waits behind a flag
 * until onResume renders it.
 */
package com.brideno.masterproject;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.brideno.helper.FileDownloader;

import java.io.File;

public class PDFViewerActivity extends Activity {

    private PDFView.Configurator configurator = null;
    private DownloadFile downloadFile;
    private TextView loadingText;
    private TextView percentLoading;

    /**
     * Intent extra keys; a non-empty PATH_EXISTED_FILE takes precedence over the video id and URL
     * pair in onCreate.
     */
    public static final String URL_DOWNLOAD_PDF_FILE = "url_download_pdf_file";
    public static final String VIDEO_ID = "video_id";
    public static final String PATH_EXISTED_FILE = "path_existed_file";

    /**
     * Starts the viewer in download mode; both the video id and the URL must be non-empty, or
     * onCreate only shows an error dialog.
     */
    public static void openPDFViewerWithIntentAutoDownload(Activity activity, String idVideo, String urlFile) {
        Intent i = new Intent(activity, PDFViewerActivity.class);
        i.putExtra(URL_DOWNLOAD_PDF_FILE, urlFile);
        i.putExtra(VIDEO_ID, idVideo);
        activity.startActivity(i);
    }

    /**
     * Starts the viewer for a file already on disk; downloadFile stays null, so setupPdf renders
     * immediately and the lifecycle hooks do nothing.
     */
    public static void openPDFViewerWithIntentExistFile(Activity activity, @NonNull String pathFile) {
        Intent i = new Intent(activity, PDFViewerActivity.class);
        i.putExtra(PATH_EXISTED_FILE, pathFile);
        activity.startActivity(i);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);


        loadingText = (TextView) findViewById(R.id.title_loading_image);
        percentLoading = (TextView) findViewById(R.id.percent_loading);

        if (getIntent() != null) {
            String pathExistedFile = getIntent().getStringExtra(PATH_EXISTED_FILE);
            // In local-file mode the return below means the download extras are never read, even
            // when the file is missing.
            if (!TextUtils.isEmpty(pathExistedFile)) {
                File file = new File(pathExistedFile);
                if (file.exists()) {
                    setupPdf(file);
                } else {
                    new AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Sorry, there was an error opening this PDF.")
                            .setMessage("Please check your internet connection and try again later.")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }

                return;
            }


            String videoId = getIntent().getStringExtra(VIDEO_ID);
            String urlFile = getIntent().getStringExtra(URL_DOWNLOAD_PDF_FILE);
            // If either extra is empty, downloadFile stays null and only the dialog is shown, so
            // no download or lifecycle forwarding follows.
            if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(urlFile) || urlFile == null || urlFile.length() <= 0) {
                new AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Sorry, This PDF don't open")
                        .setMessage("Please check your internet connection and try again later.")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            } else {
                downloadFile = new DownloadFile( new FileDownloader(videoId, urlFile) );
                // A non-null result from the downloader's storage lookup skips the network;
                // execute is reached only when nothing is stored, and an AsyncTask can be executed
                // just once.
                if (downloadFile.isExistedFile()) {
                    setupPdf(downloadFile.getExistedFile());
                } else {
                    downloadPdf();
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (downloadFile != null && !downloadFile.isCancelled()) {
            downloadFile.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if( downloadFile == null ){
            return;
        }
        if( !downloadFile.isCancelled() ){
            downloadFile.onResume();
        }

        // Completes a render that setupPdf deferred. The file is looked up again through the
        // downloader instead of being kept from onPostExecute, and the flag is cleared first so a
        // later resume does not reload.
        if (isWaitingForegroundToSetUpPDF) {
            isWaitingForegroundToSetUpPDF = false;
            setupPdf(downloadFile.getExistedFile());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadFile != null && !downloadFile.isCancelled()) {
            downloadFile.cancel(true);
        }

    }

    /**
     * Set only by setupPdf while the downloader reports paused; read and cleared in onResume.
     */
    private boolean isWaitingForegroundToSetUpPDF = false;

    private void setupPdf(File file) {
        // Deferral applies only in download mode; with a local path downloadFile is null and the
        // view loads right away.
        if (downloadFile != null && downloadFile.isPause()) {
            isWaitingForegroundToSetUpPDF = true;
        } else {

            // Once a file is available, the loading title and percentage are hidden and the PDF
            // view takes their place.
            loadingText.setVisibility(View.GONE);
            percentLoading.setVisibility(View.GONE);
            PDFView view = (PDFView) findViewById(R.id.pdfView);
            view.setVisibility(View.VISIBLE);

            configurator = view
                    .fromFile(file);
            // Vertical scrolling from the first page, with no password, no scroll handle and no
            // gap between pages.
            configurator.enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                    // spacing between pages in dp. To define spacing color, set view background
                    .spacing(0)
                    .load();

        }

    }

    private void downloadPdf() {
        downloadFile.execute();
    }


    /**
     * Carries FileDownloader's work from the background thread to the UI thread: the downloader
     * reports percentages through the listener, and publishProgress moves each one to
     * onProgressUpdate. The String parameters are not used.
     */
    private class DownloadFile extends AsyncTask<String, Integer, File> implements FileDownloader.FileDownloaderListener {

        private FileDownloader downloader;

        DownloadFile(FileDownloader downloader) {
            this.downloader = downloader;
        }

        void onPause() {
            downloader.pause();
        }

        void onResume() {
            downloader.resume();
        }

        boolean isPause() {
            return downloader.isPause();
        }

        boolean isExistedFile() {
            return downloader.getFileFromStorage() != null;
        }

        File getExistedFile() {
            return downloader.getFileFromStorage();
        }


        @Override
        protected File doInBackground(String... params) {
            // The listener is attached just before downloading, so progress callbacks reach this
            // task during the download.
            downloader.setFileDownloaderListener(this);
            return downloader.downloadFile();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Only the first published value is shown; for example, a callback with 42 displays
            // "42 %".
            percentLoading.setText(progress[0].toString() + " %");
        }

        @Override
        protected void onPostExecute(File file) {
            // A null result from the downloader counts as failure and shows the error dialog
            // instead of a PDF.
            if (file != null) {
                setupPdf(file);
            } else {
                new AlertDialog.Builder(PDFViewerActivity.this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Sorry, This PDF don't open")
                        .setMessage("Please check your internet connection and try again later.")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        }

        @Override
        public void onPercentProgress(int percent) {
            // Called on the download thread; publishProgress hands the value to the UI thread.
            publishProgress(percent);
        }
    }
}
