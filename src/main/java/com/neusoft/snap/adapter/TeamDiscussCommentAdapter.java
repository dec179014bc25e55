/*
 * Lists team discussion comments with avatar, commenter name, time and text. setComments replaces
 * the list and redraws, and a null list shows zero rows. getView reuses rows through
 * CommentViewHolder: bindViews finds the views once per new row, and bindComment fills in the data
 * on every call.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.reponse.team.inner.TeamDiscussComment;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeamDiscussCommentAdapter extends BaseAdapter {
    private List<TeamDiscussComment> comments;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();


    public TeamDiscussCommentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setComments(List<TeamDiscussComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null-safe so the adapter can be attached to its list before setComments is ever called.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        if (convertView == null) {
            holder = new CommentViewHolder();
            // Inflated against parent without attaching, so the item layout keeps its own width
            // and height.
            convertView = inflater.inflate(R.layout.item_team_detail_layout, parent, false);
            bindViews(convertView, holder);

            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        bindComment(holder, comments.get(position));

        return convertView;
    }

    private void bindComment(CommentViewHolder holder, TeamDiscussComment comment) {
        // The avatar URL is built from the commenter's id, and ImageLoader fills the view
        // asynchronously.
        String avatarUrl = ImUrls.getSmallAvatarUrl(comment.commenter);

        imageLoader.displayImage(avatarUrl, holder.avatar);
        holder.nameView.setText(comment.commenterName);
        // Shown as month-day hour:minute with no year, e.g. 03-07 14:05.
        holder.dateView.setText(DateUtils.formatTimestamp(comment.time, "MM-dd HH:mm"));
        holder.contentView.setText(comment.content);
    }

    private void bindViews(View root, CommentViewHolder holder) {
        holder.avatar = (CircleImageView) root.findViewById(R.id.item_team_detail_img);
        holder.nameView = (TextView) root.findViewById(R.id.item_team_detail_name);
        holder.dateView = (TextView) root.findViewById(R.id.item_team_detail_date);
        holder.contentView = (TextView) root.findViewById(R.id.item_team_detail_content);
    }

    static class CommentViewHolder {
        CircleImageView avatar;
        TextView nameView;
        TextView dateView;
        TextView contentView;
    }
}
