package com.neusoft.snap.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.neusoft.nmaf.network.http.SnapHttpClient;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * snap移动应用图片下载器
 */
public class AppImageDownloader implements ImageDownloader {

    /**
     * Always the application context, so this downloader never holds on to an activity.
     */
    protected final Context context;

    protected final int connectTimeout;

    protected final int readTimeout;

    /**
     * Creates instance with default values of connection timeout (5000 ms) and reading timeout (20 seconds)
     */
    public AppImageDownloader(Context context) {
        // 5 * 1000 = 5000 ms to connect; 20 * 1000 = 20000 ms to read.
        this(context, 5 * 1000, 20 * 1000);
    }

    /**
     * @param context          {@linkplain Context}
     * @param connectTimeout   Maximum time to wait for a connection (in milliseconds)
     * @param readTimeout      Maximum time to wait for input stream (-> socket) when reading (in milliseconds)
     */
    public AppImageDownloader(Context context, int connectTimeout, int readTimeout) {
        this.context = context.getApplicationContext();
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }



    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        switch (Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                return getHttpStream(imageUri, extra);
            case FILE:
                return getFileStream(imageUri, extra);
            case CONTENT:
                return getContentStream(imageUri, extra);
            case ASSETS:
                return getAssetStream(imageUri, extra);
            case DRAWABLE:
                return getDrawableStream(imageUri, extra);
            case UNKNOWN:
            default:
                return getStreamFromOtherSource(imageUri, extra);
        }
    }

    /**
     * http流下载器，用自带httpclient下载
     *
     * @param imageUri URL of image
     * @param extra    auxiliary object for the downloader; not used
     * @throws IOException
     */
    protected InputStream getHttpStream(String imageUri, Object extra) throws IOException {
        // Uses the shared client from RequestHelper, so image requests carry the same cookie store
        // as API calls.
        SnapHttpClient httpClient = RequestHelper.getHttpClient();
        HttpResponse response = httpClient.executeGet(imageUri);
        // The buffer is 32768 bytes (32 KB). If the server gives no length, getContentLength
        // returns a negative value and it is passed on as is.
        return new ContentLengthInputStream(new BufferedInputStream(response.getEntity().getContent(), 32768), (int) response.getEntity().getContentLength());
    }

    /**
     * 获取本地文件的流,如果是视频则取视频缩略图
     *
     * @param imageUri URL of image
     * @param extra    auxiliary object for the downloader; not used
     * @throws FileNotFoundException
     */
    protected InputStream getFileStream(String imageUri, Object extra) throws IOException {
        // The video check uses the extension of the full URI, not the content of the file.
        String filePath = Scheme.FILE.crop(imageUri);
        // 如果是视频取视频缩略图片
        if (isVideoUrl(imageUri)) {
            // May return null when no thumbnail can be made; getStream then returns null too.
            return getVideoThumbnailStream(filePath);
        } else {
            final InputStream imageStream = new BufferedInputStream(new FileInputStream(filePath), 32768);
            return new ContentLengthInputStream(imageStream, (int) new File(filePath).length());
        }
    }

    @TargetApi(8)
    private InputStream getVideoThumbnailStream(String filePath) {
        if (Build.VERSION.SDK_INT >= 8) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                return new ByteArrayInputStream(bos.toByteArray());
            }
        }
        return null;
    }

    /**
     * 获取content形式的输入流，如果是视频取视频截图
     *
     * @param imageUri URL of image
     * @param extra    auxiliary object for the downloader; not used
     * @throws FileNotFoundException
     */
    protected InputStream getContentStream(String imageUri, Object extra) throws IOException {
        // Videos get a thumbnail and contact URIs get the contact photo. Everything else,
        // including a video whose thumbnail is null, is opened directly.
        ContentResolver res = context.getContentResolver();

        Uri uri = Uri.parse(imageUri);
        if (isVideoUri(uri)) {// video
            // The last path segment must be a numeric id, or Long.valueOf throws
            // NumberFormatException.
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(res, Long.valueOf(uri.getLastPathSegment()),
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                return new ByteArrayInputStream(bos.toByteArray());
            }
        } else if (imageUri.startsWith("content://com.android.contacts/")) {
            return getContactPhotoStream(uri);
        }

        return res.openInputStream(uri);
    }

    @TargetApi(14)
    protected InputStream getContactPhotoStream(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= 14) {
            // On API 14 and above, passing true asks for the high-resolution photo when there is
            // one. Both calls return null if the contact has no photo.
            return ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri, true);
        } else {
            return ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
        }
    }

    /**
     * 获取assets下面的路径的文件输入流
     *
     * @param imageUri URL of image
     * @param extra    auxiliary object for the downloader; not used
     * @throws IOException
     */
    protected InputStream getAssetStream(String imageUri, Object extra) throws IOException {
        final String assetPath = Scheme.ASSETS.crop(imageUri);
        return context.getAssets().open(assetPath);
    }

    /**
     * 获取drawable目录文件的流
     *
     * @param imageUri URL of image
     * @param extra    auxiliary object for the downloader; not used
     */
    protected InputStream getDrawableStream(String imageUri, Object extra) {
        // The text after the scheme must be an integer resource id, or parseInt throws
        // NumberFormatException.
        final int imageDrawableId = Integer.parseInt(Scheme.DRAWABLE.crop(imageUri));
        return context.getResources().openRawResource(imageDrawableId);
    }

    /**
     * Called for URIs whose scheme is not handled above.
     *
     * @param imageUri URL of image
     * @throws UnsupportedOperationException always
     */
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra){
        throw new UnsupportedOperationException(String.format("UIL doesn't support scheme(protocol) by default [%s]. " +
                "You should implement this support yourself (BaseImageDownloader.getStreamFromOtherSource(...))", imageUri));
    }

    /**
     * A null MIME type from the resolver counts as not a video.
     */
    private boolean isVideoUri(Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);

        boolean isVideo = false;

        if (mimeType != null) {
            if (mimeType.startsWith("video/")) {
                isVideo = true;
            }
        }
        return isVideo;
    }

    /**
     * An unknown or missing extension gives a null MIME type and is treated as not a video.
     */
    private boolean isVideoUrl(String url) {
        boolean isVideo = false;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String  mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType != null ) {
            if(mimeType.startsWith("video/")){
                isVideo = true;
            }
        }
        return isVideo;

    }


}
