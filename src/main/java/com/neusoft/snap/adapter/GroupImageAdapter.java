/*
 * Shows images grouped into rows, one row per inner list, each labelled with a date cut from its
 * first image and holding a GridView of that group's images.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;

import java.util.ArrayList;

//分组粒度适配器
public class GroupImageAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Each inner list becomes one row; getView reads its first element, so an inner list must not
     * be empty.
     */
    private ArrayList<ArrayList<GroupImageActivity.ImageVO>> groups = null;

    public GroupImageAdapter(ArrayList<ArrayList<GroupImageActivity.ImageVO>> groups, Context context) {
        super();
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getCount() {

        // A null outer list shows no rows instead of failing.
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public Object getItem(int position) {

        if (groups == null) {
            return null;
        }
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupRowHolder holder = null;
        if (convertView == null) {
            holder = new GroupRowHolder();
            //将布局转化为view
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_listview_group_image, parent,
                    false);
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.listview_item_text);
            holder.imageGrid = (GridView) convertView
                    .findViewById(R.id.listview_item_gridview);
            convertView.setTag(holder);
        } else {
            holder = (GroupRowHolder) convertView.getTag();
        }

        // With a null outer list the row is returned without being bound.
        if (groups != null) {
            //绑定数据
            ArrayList<GroupImageActivity.ImageVO> group = groups.get(position);
            if (holder.dateText != null) {
                // Takes the first ten characters of the first image's date; the string must be at
                // least ten characters long, since substring throws otherwise.
                String date = group.get(0).getDate().substring(0, 10);
                holder.dateText.setText(date);
            }
            if (holder.imageGrid != null) {
                // A new grid adapter is made on every bind, so a recycled row's grid always shows
                // the group at this position.
                GroupImageGridAdapter childGridAdapter = new GroupImageGridAdapter(
                        context, group);
                holder.imageGrid.setAdapter(childGridAdapter);
            }
        }

        return convertView;
    }

    /**
     * Caches the date label and the grid in the row's tag for reuse.
     */
    private class GroupRowHolder {
        TextView dateText;
        GridView imageGrid;
    }
}
