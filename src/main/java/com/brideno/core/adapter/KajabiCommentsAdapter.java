/*
 * Shows a comment thread as one flat list in which each top-level comment is followed by its
 * responses. The constructor reverses the caller's list in place, then expand builds the flat
 * list, sorting each comment's responses and marking them with isResponses. getItemViewType maps
 * that flag to one of two type codes, onCreateViewHolder inflates the matching layout, and a
 * shared ViewHolder.bind fills either row. The text colour is read once into a static field that
 * every holder applies when it is created.
 */
package com.brideno.core.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.api.modules.response.Comment;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KajabiCommentsAdapter extends RecyclerView.Adapter<KajabiCommentsAdapter.ViewHolder> {

    /**
     * The flattened rows: top-level comments in reversed input order, each followed by its sorted
     * responses.
     */
    private List<Comment> comments;
    /**
     * Static, so it is shared by every adapter instance and each new adapter overwrites it for all
     * holders created afterwards.
     */
    private static int textColor;
    public static final int COMMENT_TYPE = 10001;
    public static final int RESPONSE_TYPE = 10002;

    public KajabiCommentsAdapter(List<Comment> data) {
        // Reverses the caller's list itself: [A, B, C] becomes [C, B, A].
        Collections.reverse(data);
        expand(data);
        textColor = GetPropertiesApp.getColorText();
    }

    /**
     * Example: A with responses [r2, r1] and B with none give [A, r1, r2, B] if r1 sorts first.
     * Every top-level comment needs a non-null responses list, and that list is sorted in place.
     */
    private void expand(List<Comment> data) {
        comments = new ArrayList<>();
        for (Comment item : data) {
            comments.add(item);
            Collections.sort(item.responses);
            for (Comment res : item.responses) {
                res.isResponses = true;
            }
            comments.addAll(item.responses);
        }
        notifyDataSetChanged();
    }

    /**
     * True when the next row is a top-level comment: for [A, r1, r2, B], position 2 gives true and
     * positions 1 and 3 give false. The last row always gives false.
     */
    public boolean isFinalResponseItem(int position) {
        if (position + 1 < comments.size()) {
            Comment responseCommentItem = comments.get(position + 1);
            return !responseCommentItem.isResponses;
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Any type other than COMMENT_TYPE gets the response layout.
        if (COMMENT_TYPE == type) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment_video, viewGroup, false);
            return new CommentViewHolder(itemLayoutView);
        } else {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_response_video, viewGroup, false);
            return new RespondViewHolder(itemLayoutView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.bind(comments.get(i));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        Comment comment = comments.get(position);
        return comment.isResponses ? RESPONSE_TYPE : COMMENT_TYPE;
    }

    /**
     * Shared by both row kinds; the two subclasses add nothing and differ only in the layout
     * passed in.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivAvatar;
        TextView labelName;
        TextView labelContent;
        TextView dateComment;
        TextView amountComment;
        View viewLine;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            labelName = (TextView) itemLayoutView.findViewById(R.id.labelName);
            labelContent = (TextView) itemLayoutView.findViewById(R.id.labelContent);
            ivAvatar = (RoundedImageView) itemLayoutView.findViewById(R.id.ivAvatar);
            viewLine = itemLayoutView.findViewById(R.id.viewLine);
            ivAvatar.setOval(true);
            dateComment = (TextView)itemLayoutView.findViewById(R.id.date_comment);
            dateComment.setTypeface(LVATabUtilities.latoRegular);
            amountComment = (TextView)itemLayoutView.findViewById(R.id.amount_comment);
            amountComment.setTypeface(LVATabUtilities.latoRegular);
            labelName.setTypeface(LVATabUtilities.latoRegular);
            labelContent.setTextColor(textColor);
            labelContent.setTypeface(LVATabUtilities.latoRegular);
            // The data source is checked once, when the holder is created; for the matching
            // source, tapping a row shows a dialog instead of allowing a comment.
            if(LVATabUtilities.getDataSource().equals("Kajabi")) {
                itemLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Sorry").setMessage("Please use the website to comment")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).show();
                    }
                });
            }
        }

        public void bind(Comment item) {
            // The divider is hidden only on the first row.
            viewLine.setVisibility(getAdapterPosition() == 0 ? View.GONE : View.VISIBLE);
            // Empty values clear the row, so a recycled view shows nothing of the comment it showed
            // before; with no thumbnail the avatar is the default one.
            if (!TextUtils.isEmpty(item.name)) {
                labelName.setText(item.name);
            } else {
                labelName.setText("");
            }
            if (!TextUtils.isEmpty(item.comment)) {
                labelContent.setText(item.comment.trim());
            } else {
                labelContent.setText("");
            }
            if (item.thumbnail != null) {
                // Clearing cancels any pending load into this recycled view, so it cannot replace
                // the default avatar later.
                Glide.with(LVATabUtilities.context).load(item.thumbnail).centerCrop().into(ivAvatar);
            } else {
                Glide.clear(ivAvatar);
                ivAvatar.setImageResource(R.drawable.user_default);
            }
            dateComment.setText(Config.getStringCommentDate(item.commentDate));
            // Every row, responses included, needs a non-null responses list. Three responses show
            // "3 comments", and none hides the label.
            amountComment.setVisibility(item.responses.size() > 0 ? View.VISIBLE : View.GONE);
            amountComment.setText(item.responses.size()+ " comments");

        }
    }

    public class CommentViewHolder extends ViewHolder {
        public CommentViewHolder(View itemLayoutView) {
            super(itemLayoutView);
        }
    }

    public class RespondViewHolder extends ViewHolder {
        public RespondViewHolder(View itemLayoutView) {
            super(itemLayoutView);
        }
    }
}
