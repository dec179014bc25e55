/*
 * Lists java.io.File entries with an icon and name and, for plain files, a size and modified time.
 * The list is held by reference and read directly on each call. getView switches a recycled row
 * between a folder layout, which shows only folderNameView, and a file layout, which shows
 * fileNameView, size and date.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.utils.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class FileListAdapter3 extends BaseAdapter {
	private List<File> files = null;
	private Context context = null;
	private boolean showFolders = true;

	public FileListAdapter3(Context context, List<File> files,
			boolean showFolders) {
		this.context = context;
		this.files = files;
		this.showFolders = showFolders;
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public int getCount() {
		return files.size();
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
			// Inflated with a null root, so layout parameters on the row's root element are not
			// resolved against a parent.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_category, null);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_fileimage);
			viewHolder.folderNameView = (TextView) convertView
					.findViewById(R.id.tv_foldername);
			viewHolder.fileNameView = (TextView) convertView
					.findViewById(R.id.tv_filename);
			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.tv_filedate);
			viewHolder.sizeView = (TextView) convertView
					.findViewById(R.id.tv_filesize);
			viewHolder.moreView = (ImageView) convertView
					.findViewById(R.id.iv_filemore);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		File file = files.get(position);
		// A null entry returns the row untouched, so a recycled view keeps whatever the previous
		// item showed.
		if (file == null) {
			return convertView;
		}
		viewHolder.folderNameView.setText(file.getName());
		viewHolder.fileNameView.setText(file.getName());

		// Formats lastModified as year/month/day and 24-hour hours:minutes in local time; a file
		// that no longer exists reports 0, which formats as the epoch.
		viewHolder.dateView.setText((new SimpleDateFormat("yyyy/MM/dd HH:mm"))
				.format(file.lastModified()));

		String name = file.getName();

		viewHolder.fileNameView.setText(name);
		int dot = 0;

		// Both checks run in turn; a path that is neither a directory nor a file, such as one
		// deleted since listing, skips both blocks and keeps the previous row's visibility
		// settings.
		if (file.isDirectory()) {
			viewHolder.iconView.setImageResource(R.drawable.pan_dir_icon);
			viewHolder.folderNameView.setVisibility(View.VISIBLE);
			viewHolder.fileNameView.setVisibility(View.GONE);
			viewHolder.sizeView.setVisibility(View.GONE);
			viewHolder.dateView.setVisibility(View.GONE);
			// The overflow icon is INVISIBLE rather than GONE for both kinds, so it still reserves
			// its width.
			viewHolder.moreView.setVisibility(View.INVISIBLE);
		}

		if (file.isFile()) {
			viewHolder.iconView.setImageResource(R.drawable.pan_file_icon);
			viewHolder.folderNameView.setVisibility(View.GONE);
			viewHolder.fileNameView.setVisibility(View.VISIBLE);
			viewHolder.sizeView.setVisibility(View.VISIBLE);
			viewHolder.dateView.setVisibility(View.VISIBLE);
			viewHolder.moreView.setVisibility(View.INVISIBLE);

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) viewHolder.fileNameView
					.getLayoutParams();

			viewHolder.fileNameView.setLayoutParams(rlp);

			// 文件大小
			long size = file.length();
			// length() is read from disk on every bind, then formatted by
			// CommonUtils.formatSizeDetailed.
			viewHolder.sizeView.setText(CommonUtils.formatSizeDetailed(size));

			if (name.indexOf('.') > -1) {
				dot = name.length();
			}

			viewHolder.dateView.setText((new SimpleDateFormat(
					"yyyy/MM/dd HH:mm")).format(file.lastModified()));

		}

		return convertView;
	}

	private final class ViewHolder {
		ImageView iconView;
		TextView folderNameView;
		TextView fileNameView;
		TextView dateView;
		TextView sizeView;
		ImageView moreView;
	}

}
