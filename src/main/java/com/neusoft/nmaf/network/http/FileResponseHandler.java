/*
 * Streams a response body into a file on the worker thread and reports the result on the main
 * thread. The constructor fixes the destination, optionally choosing a free name, readBody copies
 * the stream while posting progress and checking for cancellation, and onResult passes the
 * destination file to onSuccess or onFailure.
 */
package com.neusoft.nmaf.network.http;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes the response body into a file. */
public class FileResponseHandler extends HttpResponseHandler {
    private File file;
    private final boolean append;

    public FileResponseHandler(File file, boolean append, boolean renameIfExists) {
        this.append = append;
        // Renaming applies only when not appending: "a.txt" becomes "1_a.txt", and if that exists
        // too the next round prefixes the new name again, giving "2_1_a.txt".
        if (renameIfExists && !append) {
            for (int i = 1; file.exists(); i++) file = new File(file.getParentFile(), i + "_" + file.getName());
        }
        this.file = file;
    }

    public File getTargetFile() {
        return file;
    }

    public void onSuccess(int statusCode, Header[] headers, File file) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
    }

    @Override
    Object readBody(InputStream in, long length, final RequestHandle handle) throws IOException {
        if (in == null) return null;
        File dir = file.getParentFile();
        // Creates missing parent directories so the FileOutputStream below can open the file.
        if (dir != null && !dir.exists()) dir.mkdirs();
        OutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buf = new byte[8192];
            long done = 0, last = 0;
            // The loop ends on end of stream or when the handle is cancelled; after a cancel the
            // partly written file is still closed and returned.
            for (int n; (n = in.read(buf)) != -1 && !handle.isCancelled(); ) {
                out.write(buf, 0, n);
                done += n;
                // Progress is posted every 64 KiB and once more when done reaches length; if
                // length is unknown or wrong, only the 64 KiB steps are reported.
                if (done - last >= 65536 || done == length) {
                    last = done;
                    SnapHttpClient.postProgress(this, done, length);
                }
            }
        } finally {
            out.close();
        }
        return file;
    }

    @Override
    void onResult(int statusCode, Header[] headers, Object body, Throwable error) {
        // The body argument is ignored; the callbacks always receive the destination file, even on
        // failure.
        if (error == null) onSuccess(statusCode, headers, file);
        else onFailure(statusCode, headers, error, file);
    }
}
