/*
 * Turns a Uri into a readable local file path. File Uris give their path directly. Content Uris
 * first try the media DATA column; when that column is absent, null or names no existing file, the
 * stream is copied into a new file in the cache dir. Returns null for a null Uri or when the copy
 * fails.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Local file path of a content:// or file:// Uri; content without a file path is copied into the cache dir. */
public class UriPathUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The DATA value may be null or point to a file that is gone, so existence is
                // checked; otherwise control falls through to the copy.
                if (path != null && new File(path).exists()) return path;
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        File out = null;
        InputStream in = null;
        OutputStream os = null;
        try {
            // The millisecond prefix gives calls made at different times different names, e.g.
            // uri_<millis>_123 for a Uri ending in 123.
            out = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
            in = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            in.close();
            os.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(os);
            // A partly written copy is deleted, so a failed copy leaves no truncated file in the
            // cache.
            if (out != null) out.delete();
            return null;
        }
    }
}
