/*
 * Shows a full-size image whose URL comes from the launch intent, reusing a copy saved on disk for
 * the video id when one exists. setupBusinessLogic takes the file name from the last URL segment
 * and passes it to setupImage. setupImage tries the disk copy first. Otherwise it has Glide show
 * the title image in the main view, then the main image, which it saves when a video id was given.
 * A failed load shows a timeout dialog that closes the activity, and setupView styles the toolbar
 * from the app properties.
 */
package com.brideno.masterproject;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.FileDownloader;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.TimeOutLoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PngViewerActivity extends AppCompatActivity {

    private TextView titleImage;
    private ImageView mainImage;

    public static final String URL_MAIN_IMAGE = "url_main_image";
    public static final String URL_TITLE_IMAGE = "url_title_image";
    public static final String ID_VIDEO = "id_video";

    /**
     * Cleared when the intent has no video id, so downloaded images are still shown but never
     * written to disk.
     */
    private boolean isCacheImage = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_png_viewer);
        setupView();
        setupBusinessLogic();
    }

    private void setupBusinessLogic() {

        Intent intent = getIntent();
        String urlMainImage = intent.getStringExtra(URL_MAIN_IMAGE);
        String urlTitleImage = intent.getStringExtra(URL_TITLE_IMAGE);
        String idVideo = intent.getStringExtra(ID_VIDEO);

        if(TextUtils.isEmpty(urlMainImage)){
            titleImage.setText("Url Image is not value");
            return;
        }

        // The cache name is the last "/"-separated segment: "images/a/poster.png" gives
        // "poster.png". String.split drops trailing empty strings, so a URL ending in "/" yields
        // the segment before it, and a URL made only of slashes yields an empty array and the
        // error text.
        String[] listPath = urlMainImage.split("/");

         if(TextUtils.isEmpty(idVideo)){
            isCacheImage = false;
         }

        if(TextUtils.isEmpty(urlTitleImage)){
        }

        String nameSaveFile = null;

        if(listPath!=null && listPath.length>0){
            nameSaveFile = listPath[listPath.length-1];
        }

        if(!TextUtils.isEmpty(nameSaveFile)){
            setupImage(urlMainImage, urlTitleImage, idVideo, nameSaveFile);
        }else{
            titleImage.setText("Url Image is not value");
        }
    }

    private void setupImage(String urlMainImage, String urlTitleImage, final String idVideo, final String nameSave) {
        // The disk copy wins; a missing or undecodable file gives null and falls through to the
        // network.
        Bitmap bitmap = loadImageFromStorage(idVideo, nameSave);
        if (bitmap == null) {
            Log.e("BRIDENO", "bitmap is null ");


            // The title image fills mainImage while the main image loads; the Glide.clear in the
            // target below stops this request from overwriting the result.
            Glide.with(PngViewerActivity.this)
                    .load(urlTitleImage)
                    .asBitmap()
                    .into(mainImage);

            Glide.with(PngViewerActivity.this)
                    .load(urlMainImage)
                    .asBitmap()
                    .listener( new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            TimeOutLoadingDialog.show(PngViewerActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    PngViewerActivity.this.finish();
                                }
                            });
                            // Returning true marks the failure as handled, so the target is not
                            // notified; the dialog button also closes the activity.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide deliver the bitmap to the SimpleTarget
                            // below.
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        // SIZE_ORIGINAL keeps the bitmap at its source size, so the copy saved to
                        // disk is not scaled to the view.
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation glide) {
                            // The title image shown meanwhile must not replace it when it comes later.
                            Glide.clear(mainImage);
                            mainImage.setImageBitmap(bitmap);
                            titleImage.setVisibility(View.GONE);

                            // Written under the folder FileDownloader gives for the video id,
                            // where loadImageFromStorage looks on the next visit.
                            if (isCacheImage) {
                                saveToInternalStorage(bitmap, idVideo, nameSave);
                            }
                            Log.e("BRIDENO", "bitmap is loaded " + nameSave);
                        }
                    });
        } else {
            Log.e("BRIDENO", "bitmap has a value " + nameSave);
            mainImage.setImageBitmap(bitmap);
            titleImage.setVisibility(View.GONE);
        }

    }

    private void setupView() {
        mainImage = (ImageView) findViewById(R.id.main_image);
        titleImage = (TextView) findViewById(R.id.title_loading_image);
        ImageView img = (ImageView) findViewById(R.id.image_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(GetPropertiesApp.getBackground());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // For one data source NavBarTitleImage is loaded as a URL. Otherwise its part before the
        // first dot names a drawable in this package, so "logo.png" becomes drawable "logo".
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            Glide.with(LVATabUtilities.context).load(LVATabUtilities.appProperties.get("NavBarTitleImage")).fitCenter().into(img);
        } else {
            Glide.with(LVATabUtilities.context).load(LVATabUtilities.mainActivity.getResources().getIdentifier(LVATabUtilities.appProperties.get("NavBarTitleImage").split("\\.")[0], "drawable", LVATabUtilities.context.getPackageName())).fitCenter().into(img);
        }
    }

    private void saveToInternalStorage(Bitmap bitmapImage, String idVideo, final String nameSave) {

        File directory = FileDownloader.folderOf(idVideo);

        boolean isSuccessCreateFolder = true;
        if (!directory.exists()) {
            // If mkdirs fails nothing is written, and the image is fetched from the network again
            // next time.
            isSuccessCreateFolder = directory.mkdirs();
        }
        if (isSuccessCreateFolder) {
            File mypath = new File(directory, nameSave);

            FileOutputStream fos = null;
            try {

                // Overwrites any earlier file of the same name; PNG is lossless, so the quality
                // value 100 does not change the output.
                fos = new FileOutputStream(mypath);

                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.close();
            } catch (Exception e) {
                // A failed write is only logged; the image stays on screen and is downloaded again
                // on a later visit.
                e.printStackTrace();
            }
        }
    }

    private Bitmap loadImageFromStorage(String idVideo, String nameSave) {

        File directory = FileDownloader.folderOf(idVideo);

        // The stream is closed automatically. A missing file throws FileNotFoundException, an
        // IOException, so the method returns null and the caller downloads instead.
        try (FileInputStream in = new FileInputStream(new File(directory, nameSave))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }


}
