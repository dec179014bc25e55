/*
 * Feeds a list of liked labels to a ListView, one row per label. Each row shows the label name
 * with the count of users who liked it, plus a nested grid of those users. Each row builds a fresh
 * LikedUserAdapter for its grid, so the grid always shows the row's current label even when the
 * row view is recycled.
 */
package com.neusoft.snap.label;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.libuicustom.UnScrollGridView;
import com.neusoft.newTimeBuildParty.R;

import java.util.ArrayList;
import java.util.List;

public class LikedLabelAdapter extends BaseAdapter {
    private List<LabelLikedVO> likedLabels = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;

    public LikedLabelAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list are
     * not seen until setLabels is called again; a null argument throws in addAll.
     */
    public void setLabels(List<LabelLikedVO> labels) {
        likedLabels.clear();
        likedLabels.addAll(labels);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return likedLabels == null ? 0 : likedLabels.size();
    }

    @Override
    public Object getItem(int i) {
        return likedLabels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LikedLabelViewHolder holder;
        if (view == null) {
            holder = new LikedLabelViewHolder();
            View itemView = inflater.inflate(R.layout.item_label_liked_layout, viewGroup, false);
            holder.nameText = itemView.findViewById(R.id.label_liked_name);
            holder.usersGrid = itemView.findViewById(R.id.label_liked_gridview);
            itemView.setTag(holder);
            view = itemView;
        } else {
            holder = (LikedLabelViewHolder) view.getTag();
        }

        LabelLikedVO likedLabel = likedLabels.get(i);
        List<LabelLikedVO.LikedUser> likedUsers = likedLabel.getUserList();

        // Row title is the skill name, a space, a bar and the user count, e.g. "Java |3" for a
        // label liked by three users.
        holder.nameText.setText(likedLabel.getSkillName() + " |" + likedLabel.getUserList().size());
        LikedUserAdapter userAdapter = new LikedUserAdapter(context);
        holder.usersGrid.setAdapter(userAdapter);
        userAdapter.setUsers(likedUsers);

        return view;
    }

    static class LikedLabelViewHolder {
        TextView nameText;
        UnScrollGridView usersGrid;
    }
}
