/*
 * Shows report images as thumbnails loaded by Universal Image Loader and opens a pager viewer at
 * the tapped image. Each image's URL is built from its uid by ImUrls.getUserSmallAvatarUrl, both
 * for the thumbnail and for the list handed to the viewer. The presenter owns the adapter and
 * calls release when it is destroyed.
 */
package com.neusoft.snap.partylecture.partlecturereportdetail;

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

public class PartyLectureReportDetailImageAdapter extends BaseAdapter {
    private DisplayImageOptions options;
    private Context context;
    private List<PartyLectureReportDetailImageInfo> images;
    /**
     * Rebuilt from the full image list on each tap, so it matches the images present at that
     * moment.
     */
    private List<String> imageUrls;

    public PartyLectureReportDetailImageAdapter(Context context) {
        this.context = context;
        this.images = new ArrayList<PartyLectureReportDetailImageInfo>();
        // Loading, empty-URL and failure states all show icon_meeting. Images are cached in memory
        // only, downsampled by powers of two, and decoded as RGB_565, which uses two bytes per
        // pixel instead of four.
        options = new DisplayImageOptions.Builder().delayBeforeLoading(0).showImageOnLoading(R.drawable.icon_meeting)
                .showImageForEmptyUri(R.drawable.icon_meeting).showImageOnFail(R.drawable.icon_meeting).cacheInMemory(true).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return this.images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.adapter_exercise_detail_image_layout, null);
        }

        PartyLectureReportDetailImageInfo imageInfo = this.images.get(position);
        final ImageView imageView = (ImageView) ViewHolder.findCachedView(convertView, R.id.exercise_detail_pic_iv);

        String imageUrl = ImUrls.getUserSmallAvatarUrl(imageInfo.getUid());

        // The tag records which URL this possibly recycled view currently wants. The callbacks
        // below apply a result only while the tag still matches, so a late load for an earlier
        // position cannot overwrite the current one.
        imageView.setTag(imageUrl);
        ImageLoader.getInstance().displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
                if (imageUrl.equals(imageView.getTag())) {
                    // On failure the placeholder is also set as the view's background.
                    imageView.setBackgroundResource(R.drawable.icon_meeting);
                }
            }

            @Override
            public void onLoadingComplete(String loadedImageUri, View view, Bitmap loadedImage) {
                if (loadedImageUri.equals(imageView.getTag())) {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开图片查看器
                Intent intent = new Intent(context, ImagePagerActivity.class);
                // Example: with three images and a tap on position 1, the viewer gets three URLs
                // and opens on the second.
                imageUrls = new ArrayList<String>();
                for (PartyLectureReportDetailImageInfo info : images) {
                    imageUrls.add(ImUrls.getUserSmallAvatarUrl(info.getUid()));
                }
                intent.putExtra("image_urls", imageUrls.toArray(new String[imageUrls.size()]));
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Clears both lists and drops the options and context; the adapter cannot bind views
     * afterwards.
     */
    public void release() {
        if (images != null) {
            images.clear();
            images = null;
        }
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
        options = null;
        context = null;
    }

}
