/*
 * Lists a video's attached files (audio, PDF and PNG), leaving out zip entries, and plays audio
 * rows inline through one shared player. setDataSource filters the list; each row's bind sets its
 * labels and wires taps that either ask the listener for a purchase, hand PDF and PNG positions to
 * the listener, or start audio. At most one player and its progress handler exist at a time, and
 * iPreviousAudioPlayingPosition marks the row whose playing flag is set. When the list leaves the
 * window, the player stops and that flag is cleared.
 */
package com.brideno.core.details_video;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.VidAppAudioPlayer;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends BaseAdapter<Resource, BaseHolder>{
    private int textColor;
    private Video parentVideo;
    private OnItemClickListener listener;
    /**
     * Index into the filtered data source of the row marked as playing, or -1 when none is.
     */
    private int iPreviousAudioPlayingPosition = -1;
    /**
     * Created together with handler in onPlayAudio and cleared together in onStopAudio, so both
     * are null or both are set.
     */
    private VidAppAudioPlayer audioPlayer;
    private Handler handler;

    public ResourceAdapter(LayoutInflater inflater, int textColor,
                           OnItemClickListener listener, Video parentVideo) {
        super(inflater);
        this.textColor = textColor;
        this.listener = listener;
        this.parentVideo = parentVideo;
    }

    @Override
    public void setDataSource(List<Resource> dataSource){
        try {
            // The filtered list replaces the old one, so every position used later refers to this
            // list and not to the caller's.
            this.dataSource = new ArrayList<>(dataSource.size());
            // zip resources are not listed
            for(Resource re:dataSource){
                // Exact, case-sensitive match: only the type string "zip" is dropped.
                if(!re.getType().equals("zip")){
                    this.dataSource.add(re);
                }
            }
            notifyDataSetChanged();
        } catch (IllegalStateException e){

        }

    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.layout_item_resource, parent, false));
    }

    /**
     * The audio plays only while its list is on screen: when the list leaves the window (the user
     * leaves the screen), the player stops and lets go of its handler and views, and no row is
     * left marked as playing, so a tap starts it again.
     */
    private final View.OnAttachStateChangeListener stopAudioWhenListLeaves = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // The player is stopped before the row flag is cleared, so the next tap on any audio
            // row builds a fresh player.
            onStopAudio();
            if (iPreviousAudioPlayingPosition != -1) {
                getDataSource().get(iPreviousAudioPlayingPosition).setResourcePlaying(false);
                iPreviousAudioPlayingPosition = -1;
            }
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Removed first, so a list that gets this adapter again holds the listener once.
        recyclerView.removeOnAttachStateChangeListener(stopAudioWhenListLeaves);
        recyclerView.addOnAttachStateChangeListener(stopAudioWhenListLeaves);
    }

    /**
     * Reuses an existing player, which keeps its first handler and so the progress bar it was
     * built with; the click path calls onStopAudio first, so each new track gets a handler tied to
     * the tapped row's bar.
     */
    private void onPlayAudio(String path, final ProgressBar progressBar){
        if(audioPlayer == null){
            // A Handler built with no Looper argument delivers messages on the thread that created
            // it, here the thread running the click.
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    // progress update from the audio player
                    if (msg.what == VidAppAudioPlayer.UPDATE_AUDIO_PROGRESS_BAR) {
                        Bundle b = msg.getData();
                        int currentPosition = b.getInt(VidAppAudioPlayer.KEY_AUDIO_CURRENT_POSITION);
                        int duration = b.getInt(VidAppAudioPlayer.KEY_AUDIO_DURATION);
                        // The max is reset on every message, so the bar follows the reported
                        // duration: duration 200 and position 50 fill a quarter of it.
                        progressBar.setMax(duration);
                        progressBar.setProgress(currentPosition);
                    }
                }
            };
            audioPlayer = new VidAppAudioPlayer(handler);
        }
        audioPlayer.playOnline(path);
    }

    private void onPauseAudio(){
        if(audioPlayer != null){
            audioPlayer.pause();
        }
    }

    private void onResumeAudio(){
        if(audioPlayer != null){
            audioPlayer.resume();
        }
    }

    private void onStopAudio(){
        if(audioPlayer != null){
            audioPlayer.stop();
            // Dropping both references makes the next onPlayAudio call build a new player and
            // handler.
            audioPlayer = null;
            handler = null;
        }
    }

    private void onForwardAudio(){
        if(audioPlayer != null){
            audioPlayer.skipForward();
        }
    }

    /**
     * Each p is the row's position in the filtered list.
     */
    public interface OnItemClickListener{
        void onClickPDFListener(int p);
        void onClickPNGListener(int p);
        void onPurchaseVideo();
    }

    class ViewHolder extends BaseHolder<Resource>{

        private TextView textTitle;
        private TextView textInfo;
        private ImageView imgThumbnail;
        private ImageView imgPlayPauseAudio;
        private ImageView imgForwardAudio;
        /**
         * Held per row holder, not per adapter, and reset to false whenever a new track starts
         * from this holder.
         */
        private boolean isAudioPausing = false;
        private LinearLayout layoutAudioPlayerControl;
        private ProgressBar progressBarAudio;

        ViewHolder(View itemView) {
            super(itemView);

            layoutAudioPlayerControl = (LinearLayout) itemView.findViewById(R.id.layout_audio_player_control);

            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textTitle.setTextColor(textColor);
            textTitle.setTypeface(LVATabUtilities.latoRegular);

            textInfo = (TextView)itemView.findViewById(R.id.text_info);
            textInfo.setTextColor(Color.rgb(153, 153, 153));
            textInfo.setTypeface(LVATabUtilities.latoRegular);

            imgThumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            imgPlayPauseAudio = (ImageView) itemView.findViewById(R.id.img_play_pause_audio);
            imgForwardAudio = (ImageView) itemView.findViewById(R.id.img_forward_audio);
            imgForwardAudio.setImageResource(R.drawable.fastforward_15_seconds);

            progressBarAudio = (ProgressBar) itemView.findViewById(R.id.progress_bar_duration_audio);

            // One highlight color tints the thumbnail and both audio buttons.
            int color = GetPropertiesApp.getTextHighlight();
            imgThumbnail.setColorFilter(color);
            imgPlayPauseAudio.setColorFilter(color);
            imgForwardAudio.setColorFilter(color);
        }

        @Override
        public void bind(final Resource item, final int position) {
            textTitle.setText(item.getTitle());
            // Types other than mp3, pdf and png leave the info text, thumbnail and control
            // visibility as the recycled holder had them.
            if(item.getType().equals("mp3")){
                textInfo.setText("AUDIO");
                imgThumbnail.setImageResource(R.drawable.ic_volume);
                // Holders are reused, so visibility is set on each bind from the item's flag
                // rather than left from an earlier row.
                if (item.isResourcePlaying())
                    layoutAudioPlayerControl.setVisibility(View.VISIBLE);
                else layoutAudioPlayerControl.setVisibility(View.GONE);
            } else if(item.getType().equals("pdf")){
                textInfo.setText("PDF");
                imgThumbnail.setImageResource(R.drawable.ic_book_outlines);
                layoutAudioPlayerControl.setVisibility(View.GONE);
            } else if(item.getType().equals("png")){
                textInfo.setText("PNG");
                imgThumbnail.setImageResource(R.drawable.ic_book_outlines);
                layoutAudioPlayerControl.setVisibility(View.GONE);
            }
            // Listeners are replaced on each bind, so they always act on the item and position of
            // the latest bind.
            imgPlayPauseAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between pause and resume; both are no-ops when no player exists, but
                    // the icon and flag still flip.
                    if (isAudioPausing){
                        onResumeAudio();
                        imgPlayPauseAudio.setImageResource(R.drawable.ic_pause_media);
                        isAudioPausing = false;
                    } else {
                        onPauseAudio();
                        imgPlayPauseAudio.setImageResource(R.drawable.ic_play_media);
                        isAudioPausing = true;
                    }
                }
            });
            imgForwardAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onForwardAudio();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items are locked only when the video is unpurchased and its product id is
                    // neither "0" nor "Free"; an unpurchased video with id "0" still opens its
                    // files.
                    if(!parentVideo.isPurchased() && !parentVideo.getProductId().equals("0") && !parentVideo.getProductId().equals("Free")){
                        listener.onPurchaseVideo();
                    } else {
                        if(item.getType().equals("pdf")) {
                            listener.onClickPDFListener(position);
                        } else if(item.getType().equals("png")) {
                            listener.onClickPNGListener(position);
                        } else if(item.getType().equals("mp3")) {
                            // A tap on the row already playing does nothing, so playback is
                            // controlled only through the play/pause and forward buttons.
                            if (iPreviousAudioPlayingPosition !=  position) {
                                item.setResourcePlaying(true);
                                // The old player is stopped before the new one starts, so its
                                // handler no longer updates the previous row's bar.
                                onStopAudio();
                                onPlayAudio(item.getFullUrl(), progressBarAudio);
                                layoutAudioPlayerControl.setVisibility(View.VISIBLE);
                                imgPlayPauseAudio.setImageResource(R.drawable.ic_pause_media);
                                // The previous row's flag is cleared and the list rebound so that
                                // row hides its controls; with no previous row nothing needs
                                // refreshing.
                                if (iPreviousAudioPlayingPosition != -1) {
                                    getDataSource().get(iPreviousAudioPlayingPosition).setResourcePlaying(false);
                                    notifyDataSetChanged();
                                }
                                isAudioPausing = false;
                                iPreviousAudioPlayingPosition = position;
                            }
                        }
                    }
                }
            });
        }
    }
}
