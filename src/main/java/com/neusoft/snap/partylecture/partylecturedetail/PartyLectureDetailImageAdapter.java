/*
 * Binds meeting image thumbnails into the grid and opens a pager of full images on click.
 * updateItems copies the items and rebuilds imageUrls, the download URLs in item order, so a row's
 * position indexes both lists. Each row loads ImUrls.getMobileThumbnailUrl through Universal Image
 * Loader and uses the view tag to drop results meant for an earlier row. release clears both lists
 * and the context.
 */
package com.neusoft.snap.partylecture.partylecturedetail;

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

/**
 * 微党课详情页面图片列表适配器
 *
 */

public class PartyLectureDetailImageAdapter extends BaseAdapter {

    private Context context;
    private List<PartyLectureDetailImgeInfo> items;
    /**
     * Full-size download URLs, one per item in item order; null until the first updateItems.
     */
    private List<String> imageUrls;
    private DisplayImageOptions displayOptions;

    public PartyLectureDetailImageAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        // The same placeholder shows while loading, for an empty URI and on failure. Images are
        // cached in memory only, downsampled by powers of two, and decoded as RGB_565, which uses
        // two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0).showImageOnLoading(R.drawable.icon_meeting)
                .showImageForEmptyUri(R.drawable.icon_meeting).showImageOnFail(R.drawable.icon_meeting)
                .cacheInMemory(true).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        PartyLectureDetailImgeInfo info = items.get(position);
        final ImageView imageView = (ImageView) ViewHolder.findCachedView(convertView, R.id.meeting_detail_pic_iv);
        String imageUrl = ImUrls.getMobileThumbnailUrl(info.getUid());
        // The tag marks which URL this view currently wants. A recycled view gets a new tag, so a
        // late callback for its old URL fails the equals checks below.
        imageView.setTag(imageUrl);

        ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Example: a view reused from row 3 to row 7 carries row 7's URL, so row 3's
                // finished bitmap is ignored.
                if (imageUri.equals(imageView.getTag())) {
                    imageView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (imageUri.equals(imageView.getTag())) {
                    // On failure, the placeholder is set as the background, and any image already
                    // set is left in place.
                    imageView.setBackgroundResource(R.drawable.icon_meeting);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                // Passes all full URLs plus this row's position, so the pager opens at the clicked
                // image.
                intent.putExtra("image_urls", imageUrls.toArray(new String[imageUrls.size()]));
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Maps each item's uid to its download URL, so the pager shows full images while the grid
     * shows thumbnails.
     */
    private List<String> buildImageUrls() {
        List<String> imageUrlList = new ArrayList<>();
        for (PartyLectureDetailImgeInfo image : items) {
            String imageUrl = ImUrls.getMobileDownloadUrl(image.getUid());
            imageUrlList.add(imageUrl);
        }
        return imageUrlList;
    }

    public void updateItems(List<PartyLectureDetailImgeInfo> items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
            // Rebuilt in the same call as notifyDataSetChanged, so it already matches the new
            // items before any click on the refreshed grid can read it.
            imageUrls = buildImageUrls();
        }
    }

    public void release() {
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        if (this.imageUrls != null) {
            this.imageUrls.clear();
            this.imageUrls = null;
        }
        this.context = null;
    }

}
