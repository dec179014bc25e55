/*
 * Sets up the application process: it keeps a static reference to the running Application,
 * configures the global image loader with memory and disk caches, and registers a crash handler.
 * onCreate stores the instance first, because initImageLoader reads it back through getInstance
 * for the cache directory and the downloader. The activity manager helper is fetched lazily on
 * first request and then cached.
 */
package com.neusoft.nmaf.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.neusoft.nmaf.common.AppActivityManager;
import com.neusoft.nmaf.contact.CrashHandler;
import com.neusoft.snap.utils.AppImageDownloader;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;

public class NMafApplication extends Application {

    private static NMafApplication instance;
    // 公共管理类
    private AppActivityManager commonManager;
    public int counter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before initImageLoader, which calls getInstance; until this line runs, the
        // static field is still null.
        setInstance();
        initImageLoader(getApplicationContext());

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
    }

    /**
     * 初始化图片存取
     */
    public static void initImageLoader(Context context) {

        // This 2 MB value is kept only on platforms older than the ECLAIR check.
        int memoryCacheSize = 2 * 1024 * 1024; // 内存使用2M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            int memClass = am.getMemoryClass();
            // Integer division by 8 happens before scaling: a 64 MB memory class gives 8 MB, while
            // a 12 MB class gives 1 MB because 12 / 8 truncates to 1.
            memoryCacheSize = (memClass / 8) * 1024 * 1024; // 1/8 of app memory
        }

        File cacheImage = StorageUtils.getOwnCacheDirectory(NMafApplication.getInstance(), "snap_im/imageCache");// 获得图片缓存地址
        DiskCache diskCache;
        try {
            // LRU cache capped at 200 MB with MD5-hashed file names; if it cannot be opened, the
            // IOException falls back to an unbounded cache in the same directory.
            diskCache = new LruDiskCache(cacheImage, new Md5FileNameGenerator(), 200 * 1024 * 1024);
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(cacheImage);
        }

        // Tasks run last-in first-out at thread priority 3, and only one size of each image is
        // kept in memory.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(3)
                        .memoryCacheSize(memoryCacheSize)
                        .denyCacheImageMultipleSizesInMemory()
                        .tasksProcessingOrder(QueueProcessingType.LIFO) // 任务处理顺序为LIFO
                        .imageDownloader(new AppImageDownloader(NMafApplication.getInstance()))//自定义图片下载
                        .diskCache(diskCache)// 图片缓存地址
                        .build();

        ImageLoader.getInstance().init(config); // 初始化参数
    }

    private void setInstance() {
        instance = this;
    }

    public static NMafApplication getInstance() {
        return instance;
    }

    /**
     * Stores the AppActivityManager singleton on the first call; later calls return the stored
     * reference.
     */
    public AppActivityManager getCommonManager() {
        if (commonManager == null) {
            commonManager = AppActivityManager.getInstance();
        }
        return commonManager;
    }
}
