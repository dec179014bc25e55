/*
 * Builds a JSON request and posts it through RequestHelper.postEntity with the application/json
 * content type. putString and putInt add fields to a JSONObject created on first use. setBody
 * stores the text that send passes as postEntity's second argument, and buildEntity encodes the
 * JSON object as a UTF-8 entity.
 */
package com.neusoft.snap.utils;

import com.neusoft.nmaf.network.http.HttpResponseHandler;
import com.neusoft.snap.SnapApplication;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestBody {
    public StringBuffer buffer;

    public JSONObject jsonObject;

    // 传入null时只返回当前内容
    public StringBuffer setBody(String body) {
        if (buffer == null) buffer = new StringBuffer();
        if (body == null) return buffer;
        // Replaces the whole buffer rather than appending, so only the last text set is kept.
        return buffer.replace(0, buffer.length(), body);
    }

    public JSONObject getJsonObject() {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    public JSONObject putString(String key, String value) {
        try {
            getJsonObject().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getJsonObject();
    }

    public JSONObject putInt(String key, int value) {
        try {
            getJsonObject().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getJsonObject();
    }

    public void send(HttpResponseHandler callback) {
        // setBody(null) creates the buffer if needed without changing it, so send still works,
        // with an empty string, when setBody was never called.
        RequestHelper.postEntity(SnapApplication.appContext, setBody(null).toString(), buildEntity(), "application/json", callback);
    }

    public HttpEntity buildEntity() {
        try {
            // buildEntity returns null only when this constructor reports UTF-8 as unsupported.
            return new StringEntity(getJsonObject().toString(), "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
