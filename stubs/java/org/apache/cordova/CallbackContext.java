// Stand-in for Apache Cordova's CallbackContext (the served org.apache.cordova:framework 10.x hands plugins an androidx AppCompatActivity, which this support-library app cannot give): sends one plugin answer back to the page.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(JSONObject message) {
        webView.sendPluginResult(callbackId, true, message);
    }

    public void error(JSONObject message) {
        webView.sendPluginResult(callbackId, false, message);
    }
}
