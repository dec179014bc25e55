/*
 * Finds the device's most recently modified JPEG and PNG files. loadRecentImages runs
 * queryImagePaths on a new thread and posts the resulting path list back through a Handler, so
 * ImageListCallback runs on the thread that made the call.
 */
package com.neusoft.snap.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步加载到本地的最新几张图片工具类
 */
public class LocalImageLoader {
    public final int initialCount = 1;
    /**
     * Caps the list at 50 valid paths; rows that fail validation do not count toward the cap.
     */
    final int maxCount = 50;//最多加载照片个数
    private Context context;

    public LocalImageLoader(Context context) {
        this.context = context;
    }

    /**
     * 异步调用函数，加载图片所在的文件系统路径
     *
     * @param callback 回调函数
     */
    public void loadRecentImages(final ImageListCallback callback) {
        // The no-argument Handler binds to the calling thread's Looper, so loadRecentImages must
        // be called from a thread that has one, such as the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    callback.onImagesLoaded((ArrayList<String>) msg.obj);
                }
            }
        };
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The handler acts only on what=1. Its cast to ArrayList holds because
                // queryImagePaths builds an ArrayList.
                handler.obtainMessage(1, queryImagePaths()).sendToTarget();
            }
        });
        thread.start();
    }

    /**
     * 异步回调函数借口定义
     */
    public interface ImageListCallback {
        /**
         * 加载结果回调
         *
         * @param data 加载到的数据
         */
        void onImagesLoaded(final ArrayList<String> data);
    }

    /**
     * 获取图片所在的文件系统路径
     *
     * @return 返回图片所在的文件系统路径
     */
    private List<String> queryImagePaths() {
        // 获取本地图片的路径
        List<String> files = new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();
        //查询最近上传的count张图片，按照时间降序排列
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
        // A null cursor yields an empty list.
        if (mCursor != null) {
            int count = 0;
            //读取图片
            while (mCursor.moveToNext() && count < maxCount) {
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (CommonUtils.isNotBlank(path)) {
                    //去掉file://前缀
                    if (CommonUtils.startsWithIgnoreCase(path, "file://")) {
                        path = path.substring(7);
                    }
                    if (ImageUtils.isValidImage(path)) {
                        files.add(path);
                        count++;
                    }
                }
            }
            //关闭游标
            mCursor.close();
        }
        return files;
    }
}
