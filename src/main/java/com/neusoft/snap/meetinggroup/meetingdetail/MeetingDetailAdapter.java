/*
 * Shows a meeting's pictures as thumbnails and opens a full-screen pager when one is tapped.
 * setImageInfos copies the entries into the adapter's own list, refreshes the views and rebuilds
 * the list of full-size download URLs that the click handler passes to ImagePagerActivity. getView
 * loads each thumbnail through the shared ImageLoader and tags the ImageView with its URL, so a
 * result meant for an earlier position is dropped. release empties both lists and drops the
 * context. After that, setImageInfos does nothing because its null check fails.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.image.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MeetingDetailAdapter extends BaseAdapter {

	private Context context;

	private List<MeetingDetailImgeInfo> imageInfos;

	private DisplayImageOptions displayOptions;

	private List<String> imageUrls;

	public MeetingDetailAdapter(Context context) {

		this.context = context;

		imageInfos = new ArrayList<MeetingDetailImgeInfo>();

		// The same icon is used while loading, for an empty URL and on failure. Bitmaps are cached
		// in memory only, downsampled by powers of two and decoded as RGB_565, which takes two
		// bytes per pixel instead of four.
		displayOptions = new DisplayImageOptions.Builder()
				.delayBeforeLoading(0)
				.showImageOnLoading(
						R.drawable.icon_meeting)
				.showImageForEmptyUri(
						R.drawable.icon_meeting)
				.showImageOnFail(
						R.drawable.icon_meeting)
				.cacheInMemory(true).cacheOnDisk(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return imageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return imageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_meeting_detail_pic, null);
		}

		MeetingDetailImgeInfo imgeInfo = imageInfos.get(position);

		final ImageView mImageView = (ImageView) ViewHolder.findCachedView(convertView, R.id.meeting_detail_pic_iv);

		String imageUrl = ImUrls.getMobileThumbnailUrl(imgeInfo.getUid());

		// The tag records which URL this view currently wants. If the view is reused for another
		// position before the old load ends, the callbacks below see a different tag and leave the
		// image alone.
		mImageView.setTag(imageUrl);

		ImageLoader.getInstance().displayImage(imageUrl, mImageView, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
				if (imageUri.equals(mImageView.getTag())) {
					mImageView.setBackgroundResource(R.drawable.icon_meeting);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
										  Bitmap bitmap) {
				if (imageUri.equals(mImageView.getTag())) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});

		// The pager gets the full-size URLs from buildImageUrls, not the thumbnail URL shown here,
		// and starts at this row's position. The two match because both lists follow imageInfos in
		// the same order.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("image_urls", imageUrls.toArray(new String[imageUrls.size()]));
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private List<String> buildImageUrls() {
		List<String> urls = new ArrayList<String>();

		for (MeetingDetailImgeInfo info : imageInfos) {
			urls.add(ImUrls.getMobileDownloadUrl(info.getUid()));
		}

		return urls;
	}

	/**
	 * Replaces the contents rather than appending, copying the given entries into the adapter's
	 * own list. imageUrls is rebuilt after notifyDataSetChanged, so both lists end up with the
	 * same length and order.
	 */
	public void setImageInfos(List<MeetingDetailImgeInfo> imageInfos) {
		if (this.imageInfos != null) {
			this.imageInfos.clear();
			this.imageInfos.addAll(imageInfos);
			notifyDataSetChanged();

			imageUrls = buildImageUrls();
		}
	}


	public void release() {
		if (imageInfos != null) {
			imageInfos.clear();
			imageInfos = null;
		}

		if (imageUrls != null) {
			imageUrls.clear();
			imageUrls = null;
		}

		context = null;
	}

}
