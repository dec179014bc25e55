/*
 * Shows an exercise's pictures as thumbnails in a grid and opens a full-size pager when one is
 * tapped. setImages copies the list in, redraws, then builds full download URLs. getView loads
 * thumbnail URLs for the same uids through Universal Image Loader. The grid and the pager
 * therefore use different URLs for the same file, both built by ImUrls from its uid.
 */
package com.neusoft.snap.exercisegroup.exercisedetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 随便练练(即时训练)详情 图片 Adapter
 */
public class ExerciseDetailImageAdapter extends BaseAdapter {

    public ExerciseDetailImageAdapter(Context context) {
        this.context = context;
        this.images = new ArrayList<ExerciseDetailImageInfo>();

        // Every state falls back to icon_meeting. Images are cached in memory only, downsampled by
        // powers of two, and decoded as RGB_565, which uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0)
                .showImageOnLoading(R.drawable.icon_meeting).showImageForEmptyUri(R.drawable.icon_meeting)
                .showImageOnFail(R.drawable.icon_meeting).cacheInMemory(true)
                .cacheOnDisk(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.adapter_exercise_detail_image_layout, null);
        }

        ExerciseDetailImageInfo item = images.get(position);

        final ImageView imageView = (ImageView) ViewHolder.findCachedView(convertView, R.id.exercise_detail_pic_iv);
        String url = ImUrls.getMobileThumbnailUrl(item.getUid());
        // The tag records which URL this view should show. A recycled view gets a new tag, so the
        // callbacks below ignore results for its old URL.
        imageView.setTag(url);
        ImageLoader.getInstance().displayImage(url, imageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageUri.equals(imageView.getTag())) {
                    imageView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (imageUri.equals(imageView.getTag())) {
                    // On failure the placeholder is set as a background, not as the image bitmap.
                    imageView.setBackgroundResource(com.neusoft.newTimeBuildParty.R.drawable.icon_meeting);
                }
            }

        });

        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                // The pager receives every full-size URL and starts at the tapped position;
                // position lines up with the index because imageUrls is built from the same images
                // list.
                intent.putExtra("image_urls", imageUrls.toArray(new String[imageUrls.size()]));
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * 释放内存
     */
    public void release() {
        // After release both lists are null, so setImages does nothing.
        if (images != null) {
            images.clear();
            images = null;
        }
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
        displayOptions = null;
        context = null;
    }

    /**
     * Builds one full download URL per image, in list order, for the pager; the grid itself uses
     * thumbnail URLs.
     */
    private List<String> buildImageUrls() {
        List<String> urls = new ArrayList<String>();
        for (ExerciseDetailImageInfo file : images) {
            String url = ImUrls.getMobileDownloadUrl(file.getUid());
            urls.add(url);
        }
        return urls;
    }

    public void setImages(List<ExerciseDetailImageInfo> images) {
        if (this.images != null) {
            this.images.clear();
            // The argument must not be null; its items are copied into the adapter's own list.
            this.images.addAll(images);

            notifyDataSetChanged();

            // imageUrls is rebuilt in the same call, so it again holds one URL for each current
            // image, in the same order.
            this.imageUrls = buildImageUrls();
        }
    }

    private List<String> imageUrls;
    private Context context;
    private List<ExerciseDetailImageInfo> images;
    private DisplayImageOptions displayOptions;
}
