/*
 * Download control for one MP3 that shows exactly one of three views: a download button when
 * pending, a progress circle while downloading, and a delete button once complete. setSourceData
 * must be called before any tap, because each tap passes its id, URL and title to the shared
 * Mp3Downloader. Taps switch the view themselves, while the update methods and
 * updatePercentProgressBar let outside code reflect the downloader's progress.
 */
package com.brideno.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.GetPropertiesApp;

public class DownloadMp3Layout extends RelativeLayout implements View.OnClickListener {

    private ImageView btnDownloadMp3;
    private ImageView btnDeleteMp3;
    private DownloadMp3ProgressBar downloadMp3ProgressBar;

    private String sourceId;
    private String title;
    private String url;

    /**
     * Highlight colour read once when the view is built and used to tint both buttons.
     */
    @ColorInt
    private final int intColor = GetPropertiesApp.getTextHighlight();

    public DownloadMp3Layout(Context context) {
        super(context);
        init();
    }

    public DownloadMp3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadMp3Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only changes whether the download button reacts to taps; its visibility is left to the
     * update methods.
     */
    public void setDisableDownload(boolean isDisable) {
        if (btnDownloadMp3 != null) {
            if (isDisable) {
                btnDownloadMp3.setClickable(false);
            } else {
                btnDownloadMp3.setClickable(true);
            }
        }
    }

    public void setSourceData(String sourceId, String nameSong, String url) {
        this.sourceId = sourceId;
        this.title = nameSong;
        this.url = url;
    }

    private void init() {
        View view = inflate(getContext(), R.layout.layout_download_mp3, this);
        btnDownloadMp3 = (ImageView) view.findViewById(R.id.img_download_mp3);
        btnDeleteMp3 = (ImageView) view.findViewById(R.id.img_delete_mp3);
        downloadMp3ProgressBar = (DownloadMp3ProgressBar) view.findViewById(R.id.custom_download_progress);

        btnDownloadMp3.setImageResource(R.drawable.ic_download_mp3);
        btnDownloadMp3.setColorFilter(intColor);

        btnDeleteMp3.setImageResource(R.drawable.ic_delete_download_mp3);
        btnDeleteMp3.setColorFilter(intColor);

        btnDeleteMp3.setOnClickListener(this);
        btnDownloadMp3.setOnClickListener(this);
        // Tapping the progress circle is how a running download is cancelled.
        downloadMp3ProgressBar.setOnClickListener(this);
    }

    /**
     * The value is taken as a percent, since the circle draws 3.6 degrees per unit.
     */
    public void updatePercentProgressBar(int progress) {
        downloadMp3ProgressBar.setValue(progress);
    }

    public void updatePending() {
        btnDownloadMp3.setVisibility(VISIBLE);
        btnDeleteMp3.setVisibility(GONE);
        downloadMp3ProgressBar.setVisibility(GONE);
    }

    public void updateDownloading() {
        btnDownloadMp3.setVisibility(GONE);
        btnDeleteMp3.setVisibility(GONE);
        downloadMp3ProgressBar.setVisibility(VISIBLE);
    }

    public void updateCompleted() {
        btnDownloadMp3.setVisibility(GONE);
        btnDeleteMp3.setVisibility(VISIBLE);
        downloadMp3ProgressBar.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_download_mp3:
                // Without a connection nothing is started and only a toast is shown. With one, the
                // view switches to the progress circle at once, before the downloader reports
                // anything.
                if (LVATabUtilities.isConnected()) {
                    Mp3Downloader.getInstance().startDownload(sourceId, url, title);
                    updateDownloading();

                } else {
                    Toast.makeText(v.getContext(), "Please connect to the Internet", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.img_delete_mp3:
                showDeletingDialog();
                break;
            case R.id.custom_download_progress:
                // Cancelling returns to the pending state so the download can be started again.
                Mp3Downloader.getInstance().cancelDownload(sourceId);
                updatePending();
                break;
        }
    }

    private void showDeletingDialog() {
        // The dialog is built on LVATabUtilities.mainActivity rather than on this view's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Are you sure you would like to delete this file?")
                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After deletion the view goes back to pending and offers a new download.
                        Mp3Downloader.getInstance().deleteCurrentFile(sourceId);
                        updatePending();
                    }
                })
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                });

        builder.show();
    }

}
