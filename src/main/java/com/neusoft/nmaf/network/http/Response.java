/*
 * Holds the result code and message shared by server answers; parseJson fills them from a JSON
 * object and takes the code from its "code" key.
 */
package com.neusoft.nmaf.network.http;

import org.json.JSONObject;

import java.io.Serializable;

/** Base of parsed server answers: result code and message. */
public class Response implements Serializable {
    private static final long serialVersionUID = 1L;
    private String result;
    private String msg;

    public void parseJson(JSONObject json) {
        if (json == null) return;
        // optString falls back to the current value, so a key missing from the JSON leaves the
        // earlier or set value in place.
        result = json.optString("code", result);
        msg = json.optString("msg", msg);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
