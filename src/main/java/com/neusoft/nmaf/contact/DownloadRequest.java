/*
 * Parameter holder that FileDownloader reads field by field within this package; the setters only
 * store values. Subclasses supply onSuccess and onError. Everything must be set before
 * startDownload, because the fields are read when the download starts.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;

import java.io.File;
import java.util.HashMap;

/** What FileDownloader fetches (url + query params) and where it saves it; outcome on the main thread. */
public abstract class DownloadRequest<T> {
    /**
     * When this is null, FileDownloader shows no progress dialog.
     */
    Activity activity;
    File saveDir;
    String fileName;
    /**
     * Null means the request carries no query parameters.
     */
    HashMap<String, String> params;
    String url;
    String title;

    public abstract void onError(Exception e);

    public abstract void onSuccess(T result);

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSaveDir(File saveDir) {
        this.saveDir = saveDir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
