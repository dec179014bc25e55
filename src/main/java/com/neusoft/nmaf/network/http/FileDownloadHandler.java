/*
 * Renames the file handler's outcome callbacks: onSuccess and onFailure are final and forward
 * unchanged to onDownloadSuccess and onDownloadFailure, so subclasses override only the download
 * names.
 */
package com.neusoft.nmaf.network.http;

import org.apache.http.Header;

import java.io.File;

/** A {@link FileResponseHandler} whose outcome callbacks are named as downloads. */
public class FileDownloadHandler extends FileResponseHandler {

    /**
     * The parent may pick a renamed target when renameIfExists is set, so read the real
     * destination from getTargetFile.
     */
    public FileDownloadHandler(File file, boolean append, boolean renameIfExists) {
        super(file, append, renameIfExists);
    }

    public void onDownloadSuccess(int statusCode, Header[] headers, File file) {
    }

    public void onDownloadFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, File file) {
        onDownloadSuccess(statusCode, headers, file);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        onDownloadFailure(statusCode, headers, throwable, file);
    }
}
