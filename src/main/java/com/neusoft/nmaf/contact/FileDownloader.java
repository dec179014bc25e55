/*
 * Runs one DownloadRequest: it copies the request's params and shows a non-cancelable horizontal
 * progress dialog when an activity is set. It fetches url into saveDir/fileName through the shared
 * HTTP client and routes the outcome to the request's callbacks. The handle from the last start
 * blocks a parallel second start.
 */
package com.neusoft.nmaf.contact;

import android.app.ProgressDialog;

import com.neusoft.nmaf.network.http.FileResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.RequestHelper;

import org.apache.http.Header;

import java.io.File;
import java.util.Map;

/** Downloads a DownloadRequest's file in the background, showing its title and progress in a dialog. */
public class FileDownloader {
    private final DownloadRequest<File> request;
    private RequestHandle handle;

    /**
     * A raw DownloadRequest is accepted and held as DownloadRequest<File>, since success always
     * hands over the downloaded File.
     */
    @SuppressWarnings("unchecked")
    public FileDownloader(DownloadRequest request) {
        this.request = request;
    }

    public void startDownload() {
        // Calls made while a download is still running are ignored; after it finishes, another
        // call downloads again.
        if (handle != null && !handle.isFinished()) return;
        RequestParams params = new RequestParams();
        if (request.params != null) for (Map.Entry<String, String> e : request.params.entrySet()) params.put(e.getKey(), e.getValue());
        final ProgressDialog dialog = request.activity == null ? null : new ProgressDialog(request.activity);
        if (dialog != null) {
            dialog.setTitle(request.title);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.show();
        }
        File target = new File(request.saveDir, request.fileName);
        handle = RequestHelper.getHttpClient().get(request.url, params, new FileResponseHandler(target, false, false) {
            @Override
            public void onProgress(long done, long total) {
                // Progress is a percentage: 512 of 2048 bytes gives 25. An unknown or zero total
                // leaves the bar as it is.
                if (dialog != null && total > 0) dialog.setProgress((int) (done * 100 / total));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                request.onSuccess(file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Removes the partial target file before reporting the failure.
                file.delete();
                // A Throwable that is not an Exception is wrapped, because onError takes an
                // Exception.
                request.onError(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
            }

            @Override
            public void onFinish() {
                // This runs after both success and failure, so the dialog always closes.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        });
    }
}
