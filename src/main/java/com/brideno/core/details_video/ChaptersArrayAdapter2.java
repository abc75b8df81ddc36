package com.brideno.core.details_video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.Chapter;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;

/**
 * RecyclerView version of ChaptersArrayAdapter: each chapter row shows its title and a round
 * button in the highlight colour; a tap on the row or the button goes to the listener.
 */
public class ChaptersArrayAdapter2 extends BaseAdapter<Chapter, BaseHolder> {

    private final int screenHeight;
    private final int highlightHEX;
    private final int textColor;
    private final OnItemClickListener listener;

    /**
     * context and purchased are not used: every row shows the play button, and what a tap does
     * is up to the listener.
     */
    public ChaptersArrayAdapter2(LayoutInflater inflater, Context context, int screenHeight, int highlightHEX,
                                 int textColor, boolean purchased, OnItemClickListener listener) {
        super(inflater);
        this.screenHeight = screenHeight;
        this.highlightHEX = highlightHEX;
        this.textColor = textColor;
        this.listener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.grid_chapters_item_no_image2, parent, false));
    }

    class ViewHolder extends BaseHolder<Chapter> {
        private final TextView label;
        private final ImageButton playButton;

        ViewHolder(View itemView) {
            super(itemView);
            // The row takes the screen's background, which textColor is chosen for.
            itemView.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout innerRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.innerRelativeLayout);

            // 15dp in pixels.
            int width = (int) (15 * LVATabUtilities.getScreenDensity());

            label = (TextView) itemView.findViewById(R.id.label);
            // Left padding is twice 1% of the screen height; on the right the text stops before
            // the button.
            label.setPadding(2 * (int) Math.round(screenHeight * 0.01), 2, 3 * width, 2);
            label.setTextColor(textColor);
            label.setTypeface(LVATabUtilities.latoRegular);
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            playButton = LVATabUtilities.createRoundButton("play", width, highlightHEX, Color.WHITE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(0, 0, width, 0);
            playButton.setImageResource(R.drawable.ic_action_play_no_transparency);
            playButton.setFocusable(false);
            playButton.setFocusableInTouchMode(false);
            innerRelativeLayout.addView(playButton);
        }

        @Override
        public void bind(final Chapter chapter, final int position) {
            label.setText(chapter.getTitle());

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(chapter, position);
                    }
                }
            };
            itemView.setOnClickListener(clickListener);
            playButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Receives a tap on a chapter row.
     */
    public interface OnItemClickListener {
        void onItemClick(Chapter chapter, int position);
    }
}
