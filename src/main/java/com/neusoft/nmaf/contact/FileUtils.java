/*
 * Static file helpers that report failures through return values or printed stack traces rather
 * than exceptions. The delete helpers and totalSize walk folders recursively through listFiles.
 * Uri helpers resolve paths through the application's content resolver and build FileProvider
 * uris.
 */
package com.neusoft.nmaf.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.neusoft.nmaf.base.NMafApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers: text read/write, copy, delete, sizes, content-uri paths and FileProvider uris. */
public class FileUtils {

    /**
     * Creates missing parent folders, then overwrites the file with UTF-8 text, where null text
     * gives an empty file; an IOException is printed, not thrown.
     */
    public static void writeText(File file, String text) {
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write((text == null ? "" : text).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFileText(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file's length at open time.
                byte[] b = new byte[(int) file.length()];
                int n = 0;
                // read may return fewer bytes than asked, so the loop fills the buffer until it is
                // full or input ends; only the n bytes read are decoded.
                for (int r; n < b.length && (r = in.read(b, n, b.length - n)) > 0; ) n += r;
                return new String(b, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates dirPath if needed, then writes the copy as name, replacing an existing file; true
     * only when the whole copy completes.
     */
    public static boolean copyFile(File src, String dirPath, String name) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) dir.mkdirs();
            InputStream in = new FileInputStream(src);
            OutputStream out = null;
            try {
                out = new FileOutputStream(new File(dir, name));
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            } finally {
                // out stays null when the target could not be opened, so only the source is closed
                // then.
                in.close();
                if (out != null) out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        File f = new File(path);
        // Folders and missing paths give false without deleting anything.
        return f.isFile() && f.delete();
    }

    /** Deletes the file or folder with everything in it. */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        // listFiles is null for plain files, which ends the recursion at leaves.
        if (children != null) for (File c : children) deleteRecursively(c);
        file.delete();
    }

    /** Deletes the given files, and the contents of the given folders (the folders stay). */
    public static void deleteFiles(File[] files) {
        if (files == null) return;
        for (File f : files) {
            if (f == null) continue;
            // For folders only the contents are deleted.
            if (f.isDirectory()) {
                File[] children = f.listFiles();
                if (children != null) for (File c : children) deleteRecursively(c);
            } else {
                f.delete();
            }
        }
    }

    /** Total size in bytes of the given files and folders. */
    public static long totalSize(File[] files) {
        long size = 0;
        if (files == null) return 0;
        for (File f : files) {
            if (f == null) continue;
            // Folders add the sizes of their contents; a folder whose listing is null counts as 0.
            size += f.isDirectory() ? totalSize(f.listFiles()) : f.length();
        }
        return size;
    }

    /** Local path of a file: or content: uri (content from the media store's data column). */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) return null;
        // A file uri gives its path directly; any other uri is queried for the DATA column, and no
        // row or an exception gives null.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor c = null;
        try {
            c = NMafApplication.getInstance().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /** content: uri of the file through the app's FileProvider (authority: package + ".fileprovider"). */
    public static Uri getUriForFile(Context context, File file) {
        // The authority must match the provider declared in the manifest; FileProvider rejects
        // files outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
