/*
 * Shows a grid of group images loaded from the file host and opens a full-screen pager on tap.
 * Each cell's URL is built from the image id and the current tenant id. The click handler rebuilds
 * that URL for every image, so the pager receives the whole set plus the tapped position.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.utils.UserPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GroupImageGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GroupImageActivity.ImageVO> imageVOs;
	private DisplayImageOptions displayOptions;

	public GroupImageGridAdapter(Context context,
			ArrayList<GroupImageActivity.ImageVO> list) {
		this.context = context;
		this.imageVOs = list;
		// Cells show a transparent placeholder while loading and msg_image_default for an empty
		// URL or a failed load; images are cached in memory and on disk, decoded in RGB_565 at
		// power-of-two sample sizes.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tranparent).showImageForEmptyUri(R.drawable.msg_image_default).showImageOnFail(R.drawable.msg_image_default).cacheInMemory(true).cacheOnDisc(true).imageScaleType(
				ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		if (imageVOs == null) {
			return 0;
		}
		return imageVOs.size();
	}

	@Override
	public Object getItem(int position) {
		if (imageVOs == null) {
			return null;
		}
		return imageVOs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_group_image,parent,false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridview_item_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(imageVOs != null) {
			final GroupImageActivity.ImageVO imageVO = imageVOs.get(position);
			if (viewHolder.imageView != null) {

				// Built as file host + "image/obtain/" + image id + "?tenantId=" + tenant id; the
				// tenant id is read at bind time, so it follows the current preference.
				String url = ImUrls.getFileHost() + "image/obtain/" + imageVO.getId() + "?tenantId=" + UserPreferences.getInstance().getTenantId();
				ImageLoader.getInstance().displayImage(url, viewHolder.imageView,displayOptions);


				// The listener is replaced on every bind, so a recycled cell opens the pager at
				// its current position, not the one it was first created for.
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImagePagerActivity.class);
						List<String> urls = new ArrayList<String>();

						// Rebuilt from the whole list at click time, so index i of the array
						// matches grid position i and the passed position selects the tapped
						// image.
						for (GroupImageActivity.ImageVO imageVO : imageVOs) {
							urls.add(ImUrls.getFileHost() + "image/obtain/" + imageVO.getId() + "?tenantId=" + UserPreferences.getInstance().getTenantId());
						}

						intent.putExtra
								("image_urls", urls.toArray(new String[imageVOs.size()]));
						intent.putExtra("position", position);
						context.startActivity(intent);

					}
				});
			}
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
	}

}
