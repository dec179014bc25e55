/*
 * Collects request parameters in insertion order, keeping text values and file paths in separate
 * maps. SnapHttpClient sends the text map as a query string or URL-encoded form body, and switches
 * to a multipart body when hasFiles reports at least one file.
 */
package com.neusoft.nmaf.network.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form/query parameters of a request; files make the request multipart. */
public class RequestParams {
    final Map<String, String> params = new LinkedHashMap<String, String>();
    /** Paths of the files (strings, so that a queued upload's params survive Gson, UploadTaskVO -> UploadManager). */
    final Map<String, String> files = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // Null keys or values are dropped silently; a repeated key replaces the earlier value but
        // keeps its original position.
        if (key != null && value != null) params.put(key, value);
    }

    public void put(String key, Object value) {
        if (value != null) put(key, String.valueOf(value));
    }

    public void put(String key, File file) throws FileNotFoundException {
        // The file must exist when it is added, but only its path is kept, so the file is opened
        // again at send time.
        if (file == null || !file.exists()) throw new FileNotFoundException(String.valueOf(file));
        files.put(key, file.getPath());
    }

    public void add(String key, String value) {
        put(key, value);
    }

    boolean hasFiles() {
        return !files.isEmpty();
    }

    /** URL-encoded form of the plain parameters. */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // URLEncoder writes a space as '+': {name: "a b", page: 1} gives
                // "name=a+b&page=1". File entries are never included.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toQueryString();
    }
}
