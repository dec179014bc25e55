/*
 * Turns the response text into a JSON object or array and chooses a callback from the result and
 * any transport error. The two-argument success overload forwards to the one-argument form, while
 * the array success has no such forward. Failures with a JSON object body go through the
 * four-argument onFailure, which flattens the object to text; every other failure receives the raw
 * trimmed text.
 */
package com.neusoft.nmaf.network.http;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Parses the response body as JSON (object or array). */
public class JsonResponseHandler extends HttpResponseHandler {

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(int statusCode, JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(int statusCode, JSONArray response) {
    }

    public void onFailure(Throwable error, String content) {
    }

    protected void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
        onFailure(error, errorResponse == null ? null : errorResponse.toString());
    }

    @Override
    void onResult(int statusCode, Header[] headers, Object body, Throwable error) {
        String text = body == null ? null : body.toString().trim();
        Object json = null;
        try {
            // nextValue reads only the first value; unquoted text such as "ok" parses to a String,
            // so a 200 with body "ok" is neither object nor array and ends in the last branch with
            // a "not a JSON response" error.
            if (text != null && text.length() > 0) json = new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            // A parse error becomes the error only when none was reported, so a transport error is
            // kept.
            if (error == null) error = e;
        }
        if (error == null && json instanceof JSONObject) {
            onSuccess(statusCode, (JSONObject) json);
        } else if (error == null && json instanceof JSONArray) {
            onSuccess(statusCode, (JSONArray) json);
        } else if (json instanceof JSONObject) {
            onFailure(statusCode, headers, error, (JSONObject) json);
        } else {
            onFailure(error != null ? error : new JSONException("not a JSON response"), text);
        }
    }
}
