/*
 * A list adapter that shows a video's attached resources, leaving out any of type "zip", and
 * chooses a row holder by file type. All rows inflate the same layout, and each holder hides the
 * parts it does not use. Audio rows control the shared audio player and register their download
 * widget with the Mp3Downloader instance. A tap plays or opens a resource only when the parent
 * video is purchased or its product id is "0" or "Free"; otherwise the listener is asked to start
 * a purchase. Downloading needs an actual purchase.
 */
package com.brideno.audio;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;

import java.util.ArrayList;
import java.util.List;

public class RefactorResourceAdapter extends BaseAdapter<Resource, BaseHolder> {

    /**
     * Applied to every row title.
     */
    private int textColor;
    private OnItemClickListener listener;
    /**
     * Supplies the purchase state, the product id and the medium thumbnail used for playback.
     */
    private Video parentVideo;
    private AudioPlayer audioPlayer = AudioPlayerImpl.getInstance();

    @Override
    public void setDataSource(List<Resource> dataSource) {
        // Copies the list without zip entries; for example [pdf, zip, mp3] becomes [pdf, mp3]. An
        // IllegalStateException is logged and swallowed, leaving whatever was added before it.
        try {
            this.dataSource = new ArrayList<>(dataSource.size());
            for (int i = 0, s = dataSource.size(); i < s; i++) {
                Resource item = dataSource.get(i);
                if (!item.getType().equals("zip"))
                    this.dataSource.add(item);
            }
            notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Resource resource = dataSource.get(position);
        // The match is exact and case-sensitive, so a type of "MP3" falls through to the default
        // view type.
        switch (resource.getType()) {
            case "png":
                return PNG;
            case "mp3":
                return MP3;
            case "pdf":
                return PDF;
            default:
                return super.getItemViewType(position);

        }
    }

    /**
     * These are the codes onCreateViewHolder switches on; any other value gets the plain
     * title-only holder.
     */
    public static final int PNG = 1001;
    public static final int MP3 = 1002;
    public static final int PDF = 1003;

    public RefactorResourceAdapter(LayoutInflater in, int textColor, OnItemClickListener listener, Video parentVideo) {
        super(in);
        this.textColor = textColor;
        this.parentVideo = parentVideo;
        this.listener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row type.
        View v = inflater.inflate(R.layout.layout_item_resource, parent, false);
        switch (viewType) {
            case PNG:
                return new PNGViewHolder(v);
            case MP3:
                return new DownloadButtonMP3ViewHolder(v);
            case PDF:
                return new PDFViewHolder(v);
            default:
                // This holder only sets the title; the audio controls and download widget keep
                // whatever visibility the layout gives them.
                return new ViewHolder(v);
        }
    }

    /**
     * Looks up the views every row shares. The playback fields (backward, imgForwardAudio,
     * imgPlayPauseAudio, progressBarAudio) stay null here and are filled in only by MP3ViewHolder.
     */
    class ViewHolder extends BaseHolder<Resource> {
        protected TextView textTitle;
        protected TextView textInfo;
        protected ImageView imgThumbnail;
        protected LinearLayout layoutAudioPlayerControl;
        protected ImageView backward;
        protected ImageView imgForwardAudio;
        protected ImageView imgPlayPauseAudio;
        protected ProgressBar progressBarAudio;//todo ProgressBar me gustaria que sea horizontal
        protected DownloadMp3Layout downloadMp3Layout;

        ViewHolder(View v) {
            super(v);
            int color = GetPropertiesApp.getTextHighlight();
            layoutAudioPlayerControl = (LinearLayout) v.findViewById(R.id.layout_audio_player_control);
            textTitle = (TextView) v.findViewById(R.id.text_title);
            textTitle.setTextColor(textColor);
            textTitle.setTypeface(LVATabUtilities.latoRegular);
            textInfo = (TextView) v.findViewById(R.id.text_info);
            textInfo.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            textInfo.setTypeface(LVATabUtilities.latoRegular);
            imgThumbnail = (ImageView) v.findViewById(R.id.img_thumbnail);
            imgThumbnail.setColorFilter(color);
            downloadMp3Layout = (DownloadMp3Layout) v.findViewById(R.id.download_mp3);
        }

        @Override
        public void bind(Resource data, int position) {
            textTitle.setText(data.getTitle());
        }
    }


    /**
     * Builds an Audio from the resource plus the video's medium thumbnail and returns the player's
     * answer, which callers use to decide whether to refresh the list.
     */
    private boolean onPlayAudio(Resource resource) {
        Audio audio = new Audio();
        audio.title = resource.getTitle();
        audio.urlAudio = resource.getFullUrl();
        audio.urlImage = parentVideo.getThumbnailURI("medium");
        audio.idAudio = resource.getResourceId();
        return audioPlayer.play(audio);
    }

    class MP3ViewHolder extends ViewHolder {

        MP3ViewHolder(View v) {
            super(v);

            int colorHighlight = GetPropertiesApp.getTextHighlight();
            imgPlayPauseAudio = (ImageView) v.findViewById(R.id.img_play_pause_audio);
            imgForwardAudio = (ImageView) v.findViewById(R.id.img_forward_audio);
            imgForwardAudio.setImageResource(R.drawable.fastforward_15_seconds);
            progressBarAudio = (ProgressBar) v.findViewById(R.id.progress_bar_duration_audio);//todo ProgressBar me gustaria que sea horizontal
            backward = (ImageView) v.findViewById(R.id.img_backward_audio);
            backward.setImageResource(R.drawable.rewind_15_seconds);

            imgPlayPauseAudio.setColorFilter(colorHighlight);
            imgForwardAudio.setColorFilter(colorHighlight);
            backward.setColorFilter(colorHighlight);
        }


        @Override
        public void bind(final Resource resource, int position) {

            super.bind(resource, position);
            textInfo.setText("AUDIO");
            imgThumbnail.setImageResource(R.drawable.ic_volume);

            // Only the row whose resource the player reports as playing shows the controls. Other
            // rows hide them with INVISIBLE, which keeps their space in the row.
            if (audioPlayer.isPlaying(resource.getResourceId())) {
                layoutAudioPlayerControl.setVisibility(View.VISIBLE);
                imgPlayPauseAudio.setImageResource(R.drawable.ic_pause_media);
                // The row replaces the player's feedback callbacks, so the most recently bound
                // playing row receives progress. For example, 42.6 percent is rounded to 43 on the
                // bar.
                audioPlayer.setFeedBackAudio(new AudioPlayerImpl.FeedBackAudio() {
                    @Override
                    public void completed() {
                        audioPlayer.pause();
                        imgPlayPauseAudio.setImageResource(R.drawable.ic_play_media);
                    }

                    @Override
                    public void onStart() {
                        textInfo.setText("AUDIO");
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSeekToPercent(float percent) {
                        progressBarAudio.setProgress(Math.round(percent));
                    }

                    @Override
                    public void onSeekTo(float currentPosition) {
                    }
                });

                // "Loading..." stays until onStart puts "AUDIO" back.
                if (!audioPlayer.isPrepared()) {
                    textInfo.setText("Loading...");//TODO ajustar con recursos
                }
            } else {
                layoutAudioPlayerControl.setVisibility(View.INVISIBLE);
            }

            imgPlayPauseAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the no-argument isPlaying, so the button toggles whatever the player
                    // currently holds rather than checking this row's id.
                    if (!audioPlayer.isPlaying()) {
                        audioPlayer.resume();
                        imgPlayPauseAudio.setImageResource(R.drawable.ic_pause_media);
                    } else {
                        audioPlayer.pause();
                        imgPlayPauseAudio.setImageResource(R.drawable.ic_play_media);
                    }
                }
            });


            imgForwardAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioPlayer.forward();
                }
            });

            backward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioPlayer.backward();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupOnClickItemView(resource);
                }
            });
        }

        protected void setupOnClickItemView(Resource resource) {
            // After a successful play the whole list is refreshed, so every row rebinds and the
            // controls move to the row that is now playing.
            if (parentVideo.isPurchased()
                    || parentVideo.getProductId().equals("0")
                    || parentVideo.getProductId().equals("Free")) {
                if (onPlayAudio(resource))
                    notifyDataSetChanged();
            } else {
                listener.onPurchaseVideo();
            }
        }
    }

    /**
     * onCreateViewHolder creates this holder for every "mp3" resource, so it is the audio row
     * actually shown.
     */
    class DownloadButtonMP3ViewHolder extends MP3ViewHolder {

        DownloadButtonMP3ViewHolder(View v) {
            super(v);
        }

        @Override
        public void bind(final Resource resource, int position) {
            super.bind(resource, position);
            downloadMp3Layout.setVisibility(View.VISIBLE);
            // Registering the widget paints its download status at once from the file and task
            // state for this id.
            Mp3Downloader.getInstance().setLayout(downloadMp3Layout, resource.getResourceId());
            downloadMp3Layout.setSourceData(resource.getResourceId(), resource.getTitle(), resource.getFullUrl());
            // This gate checks only isPurchased, so on a "0" or "Free" video the audio still plays
            // but the download stays disabled, and tapping it asks for a purchase.
            if (parentVideo.isPurchased()) {
                downloadMp3Layout.setDisableDownload(false);
                // Clearing the listener matters because holders are reused: a row last bound to an
                // unpurchased video would otherwise keep the purchase prompt.
                downloadMp3Layout.setOnClickListener(null);
            } else {
                downloadMp3Layout.setDisableDownload(true);
                downloadMp3Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPurchaseVideo();
                    }
                });
            }
        }

        @Override
        protected void setupOnClickItemView(Resource resource) {
            if (parentVideo.isPurchased()
                    || parentVideo.getProductId().equals("0")
                    || parentVideo.getProductId().equals("Free")) {
                if (onPlayAudio(resource)) {
                    notifyDataSetChanged();
                    // Also hides the mini player controller, since playback is now controlled
                    // inside this list.
                    MiniAudioController.getInstance().hideMiniMp3Controller(LVATabUtilities.context);
                }
            } else {
                listener.onPurchaseVideo();
            }
        }
    }

    class PDFViewHolder extends ViewHolder {

        PDFViewHolder(View v) {
            super(v);
        }

        @Override
        public void bind(final Resource resource, final int position) {
            super.bind(resource, position);
            textInfo.setText("PDF");
            imgThumbnail.setImageResource(R.drawable.ic_book_outlines);
            // Hides the audio controls and download widget that the shared layout contains.
            layoutAudioPlayerControl.setVisibility(View.GONE);
            downloadMp3Layout.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parentVideo.isPurchased()
                            || parentVideo.getProductId().equals("0")
                            || parentVideo.getProductId().equals("Free")) {
                        // Passes the position captured at bind time, which indexes the filtered
                        // list without zip entries.
                        listener.onClickPDFListener(position);
                    } else listener.onPurchaseVideo();
                }
            });
        }
    }

    class PNGViewHolder extends ViewHolder {

        PNGViewHolder(View v) {
            super(v);
        }

        @Override
        public void bind(final Resource resource, int position) {
            super.bind(resource, position);
            // Hides the same audio parts as the PDF row does.
            downloadMp3Layout.setVisibility(View.GONE);
            textInfo.setText("PNG");
            imgThumbnail.setImageResource(R.drawable.ic_book_outlines);
            layoutAudioPlayerControl.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parentVideo.isPurchased()
                            || parentVideo.getProductId().equals("0")
                            || parentVideo.getProductId().equals("Free")) {
                        listener.onClickPNGListener(position);
                    } else listener.onPurchaseVideo();
                }
            });
        }
    }


    /**
     * Callbacks to the host screen for opening files and for requesting a purchase.
     */
    public interface OnItemClickListener {

        void onClickPDFListener(int position);

        void onClickPNGListener(int position);

        void onPurchaseVideo();
    }

    /**
     * Replaces the listener passed to the constructor; rows call whichever listener is set at the
     * moment they are tapped.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
