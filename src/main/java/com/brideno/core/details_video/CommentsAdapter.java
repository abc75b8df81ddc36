package com.brideno.core.details_video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.core.Comment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.Config;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The VHX comments of a video, newest first: the commenter's picture and name, the comment and
 * its date, in the rows KajabiCommentsAdapter uses.
 */
public class CommentsAdapter extends BaseAdapter<Comment, BaseHolder> {

    private final Context context;
    private final int textColor;

    public CommentsAdapter(LayoutInflater inflater, Context context, int textColor) {
        super(inflater);
        this.context = context;
        this.textColor = textColor;
    }

    /**
     * Keeps a copy, so a comment added later does not change the caller's list.
     */
    @Override
    public void setDataSource(List<Comment> dataSource) {
        super.setDataSource(dataSource == null ? new ArrayList<Comment>() : new ArrayList<>(dataSource));
    }

    /**
     * Puts a newly posted comment at the top of the list.
     */
    public void addItemAtFirst(Comment comment) {
        dataSource.add(0, comment);
        notifyItemInserted(0);
        // The first row has no divider above it, so the row that was first gets its divider back.
        if (dataSource.size() > 1) {
            notifyItemChanged(1);
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_comment_video, parent, false));
    }

    class ViewHolder extends BaseHolder<Comment> {
        private final RoundedImageView ivAvatar;
        private final TextView labelName;
        private final TextView labelContent;
        private final TextView dateComment;
        private final View viewLine;

        ViewHolder(View itemView) {
            super(itemView);
            labelName = (TextView) itemView.findViewById(R.id.labelName);
            labelName.setTypeface(LVATabUtilities.latoRegular);
            labelContent = (TextView) itemView.findViewById(R.id.labelContent);
            labelContent.setTextColor(textColor);
            labelContent.setTypeface(LVATabUtilities.latoRegular);
            ivAvatar = (RoundedImageView) itemView.findViewById(R.id.ivAvatar);
            ivAvatar.setOval(true);
            viewLine = itemView.findViewById(R.id.viewLine);
            dateComment = (TextView) itemView.findViewById(R.id.date_comment);
            dateComment.setTypeface(LVATabUtilities.latoRegular);
            // VHX comments have no responses, so the response count stays hidden.
            itemView.findViewById(R.id.amount_comment).setVisibility(View.GONE);
        }

        @Override
        public void bind(Comment comment, int position) {
            viewLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            labelName.setText(comment.getName());
            labelContent.setText(comment.getContent() == null ? "" : comment.getContent().trim());
            dateComment.setText(Config.getStringCommentDate(comment.getCreatedAt()));
            if (!TextUtils.isEmpty(comment.getThumbnail())) {
                Glide.with(context).load(comment.getThumbnail()).centerCrop().into(ivAvatar);
            } else {
                Glide.clear(ivAvatar);
                ivAvatar.setImageDrawable(null);
            }
        }

        @Override
        public View getImageView() {
            return ivAvatar;
        }
    }
}
