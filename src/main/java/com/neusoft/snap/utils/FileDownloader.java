/*
 * Downloads a URL to dir/fileName through RequestHelper's shared HTTP client. The body is written
 * to fileName.tmp, and that file is renamed to the final name only after the whole body has been
 * copied. Any status outside 2xx, a missing body, an exception or a failed rename returns
 * STATUS_FAILED.
 */
package com.neusoft.snap.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Synchronous download through the shared HTTP client (session cookies); call it off the main thread. */
public class FileDownloader {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = -1;

    /** Saves url into dir/fileName (through a .tmp file); returns STATUS_SUCCESS or STATUS_FAILED. */
    public static int download(String url, String dir, String fileName) {
        File folder = new File(dir);
        File tmp = new File(folder, fileName + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            // If the folder cannot be created, the method returns before any request is made.
            if (!folder.exists() && !folder.mkdirs()) return STATUS_FAILED;
            HttpResponse response = RequestHelper.getHttpClient().executeGet(url);
            HttpEntity entity = response.getEntity();
            // Integer division keeps the whole 200–299 range: 204 / 100 is 2 and passes, while 304
            // / 100 is 3 and fails.
            if (response.getStatusLine().getStatusCode() / 100 != 2 || entity == null) {
                // The unread body of a rejected response is closed before returning.
                if (entity != null) IoUtils.closeSilently(entity.getContent());
                return STATUS_FAILED;
            }
            in = entity.getContent();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            out.close();
            in.close();
            // If the rename fails, the completed .tmp file is left in place and the method reports
            // failure.
            return tmp.renameTo(new File(folder, fileName)) ? STATUS_SUCCESS : STATUS_FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            IoUtils.closeSilently(out);
            IoUtils.closeSilently(in);
            // Removes the partial temporary file so a failed attempt leaves no output behind.
            tmp.delete();
            return STATUS_FAILED;
        }
    }
}
