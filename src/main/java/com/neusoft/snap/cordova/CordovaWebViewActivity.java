package com.neusoft.snap.cordova;

import android.os.Bundle;

import com.neusoft.snap.activities.webView.BaseWebViewActivity;
import com.neusoft.snap.cordova.plugin.SnapCallBridge;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * Web page screen (same H5_* extras and cookie sync as BaseWebViewActivity) whose page can call the
 * app's Cordova plugin SnapCallBridge through cordova.exec.
 */
public class CordovaWebViewActivity extends BaseWebViewActivity implements CordovaInterface {
    protected CordovaWebView cordovaWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cordovaWebView = new CordovaWebView(this, mWebView);
        cordovaWebView.addPlugin(SnapBridgeConstants.pluginName, new SnapCallBridge());
    }

    public void loadUrl(String url) {
        cordovaWebView.loadUrl(url);
    }

    @Override
    protected void onPageLoaded() {
        cordovaWebView.onPageFinished();
    }

    public interface CookieSyncCallback extends onResultCallBack {
    }
}
