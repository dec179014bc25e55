/*
 * Shows a list of plain strings with one TextView per row, each row at least
 * width_context_meeting_row wide; getCount and getItem treat a null list as empty.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;

import java.util.ArrayList;

public class TextListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> items;

	public TextListAdapter(ArrayList<String> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listpopupwindow, null, false);
			// Set only when a row is inflated; recycled rows keep it, so every row carries the
			// minimum width.
			convertView.setMinimumWidth(context.getResources().getDimensionPixelSize(R.dimen.width_context_meeting_row));
			viewHolder.textView =  (TextView) convertView.findViewById(R.id.itemTextView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With a null list the row is returned unchanged, though getCount then reports 0 and no
		// rows are requested.
		if((items != null) )
		{
			String item = items.get(position);
			if(viewHolder.textView != null) {
				viewHolder.textView.setText(item);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView textView;
	}

}
