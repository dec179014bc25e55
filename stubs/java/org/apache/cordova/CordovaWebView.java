// Stand-in for Apache Cordova's web view and plugin manager (the served org.apache.cordova:framework 10.x hands plugins an androidx AppCompatActivity, which this support-library app cannot give): over an android WebView it gives the
// loaded page cordova.exec(success, error, service, action, args), runs the plugin registered under that service and
// hands its answer back to the page's callbacks.
package org.apache.cordova;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CordovaWebView {
    private static final String BRIDGE_JS = "window.cordova=window.cordova||{n:0,cb:{},"
            + "exec:function(s,e,v,a,g){var i=v+(cordova.n++);cordova.cb[i]=[s,e];_cordovaNative.exec(v,a,i,JSON.stringify(g||[]));},"
            + "callbackFromNative:function(i,ok,m){var c=cordova.cb[i];delete cordova.cb[i];if(c&&c[ok?0:1])c[ok?0:1](m);}};";
    private final CordovaInterface cordova;
    private final WebView view;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public CordovaWebView(CordovaInterface cordova, WebView view) {
        this.cordova = cordova;
        this.view = view;
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(this, "_cordovaNative");
    }

    public void addPlugin(String service, CordovaPlugin plugin) {
        plugin.initialize(cordova, this);
        plugins.put(service, plugin);
    }

    public WebView getView() {
        return view;
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    /** Gives the page that has just loaded its cordova.exec. */
    public void onPageFinished() {
        view.evaluateJavascript(BRIDGE_JS, null);
    }

    @JavascriptInterface
    public boolean exec(String service, String action, String callbackId, String args) {
        CordovaPlugin plugin = plugins.get(service);
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        try {
            if (plugin != null && plugin.execute(action, args, callbackContext)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.error(new JSONObject());
        return false;
    }

    void sendPluginResult(String callbackId, boolean success, JSONObject message) {
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + "," + message + ")";
        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(js, null);
            }
        });
    }
}
