/*
 * Shows the group index web page in a WebView, with a title-bar back icon that follows the web
 * history and a no-data tip that offers tap-to-retry. onCreateView calls
 * WebSessionUtils.syncSession first, then builds and configures the views, attaches listeners and
 * loads the home page. The flags loadFailed and tokenFailed are shared by the WebViewClient
 * callbacks, the token callback and the tip's click listener. On retry they decide whether to
 * reload the current page or to request a new tenant token. Back presses and the back icon step
 * through WebView history before doing anything else.
 */
package com.neusoft.snap.fragments;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.WebShareDialogFragment;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.activities.webView.BaseWebViewActivity;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.jsbridge.SnapJsBridge;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.utils.WebSessionUtils;
import com.neusoft.snap.views.microinfo.MicroInfoTitleBar;

/**
 * 组织动态fragment
 */
public class InformationFragment extends NmafBaseFragment {

    private WebView webView;
    private MicroInfoTitleBar titleBar;
    private SnapNoDataTip noDataTip;
    /**
     * Set by onReceivedError and cleared at each page start; onPageFinished reads it to show
     * either the WebView or the retry tip.
     */
    private boolean loadFailed;
    private String groupId;
    /**
     * Set only when the token request fails, so a tip click then retries with a new token instead
     * of a plain reload.
     */
    private boolean tokenFailed;
    private String currentUrl;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        // The sync runs before loadHomePage, so the first page request happens after it.
        WebSessionUtils.syncSession();
        initViews(view);
        setListeners();
        loadHomePage();
        return view;
    }

    /**
     * Returns true when the WebView went back to a previous page; false tells the caller that
     * nothing was consumed.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Does nothing until initViews has set titleBar.
     */
    public void updateNetworkStatus(boolean isOnline) {
        if (null != titleBar) {
            if (isOnline) {
                titleBar.showBackIcon();
            } else {
                titleBar.hideBackIcon();
            }
        }
    }

    /**
     * 加载组件等
     *
     * @param view
     */
    public void initViews(final View view) {
        titleBar = (MicroInfoTitleBar) view.findViewById(R.id.microinfo_title_bar);
        // 无数据提示
        noDataTip = (SnapNoDataTip) view.findViewById(R.id.no_data_tip);
        //webview组件
        webView = (WebView) view.findViewById(R.id.fragment_inf_webview);
        titleBar.setTenantName(getString(R.string.tab_information));
        // 获取WebSettings
        WebSettings webSettings = webView.getSettings();
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 开启应用缓存
        webSettings.setAppCacheEnabled(true);
        // support zoom
        webSettings.setSupportZoom(true);
        // 设置将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 允许媒体自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // 隐藏水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // 显示缩放图标
        webSettings.setDisplayZoomControls(true);
        // 开启DOM存储功能
        webSettings.setDomStorageEnabled(true);
        WebShareDialogFragment webShareDialogFragment = new WebShareDialogFragment();
        webShareDialogFragment.setWebView(webView);
        // webbridge
        SnapJsBridge bridge = new SnapJsBridge(context, webView);
        // Page scripts reach the bridge through the global name WebSnapBridge.
        webView.addJavascriptInterface(bridge, "WebSnapBridge");
        // 移除系统注入的Java对象
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load starts clean, so a retry that succeeds hides the tip. An error
                // during the same load sets the flag again before onPageFinished runs.
                loadFailed = false;
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                // A page error takes precedence, so the next tip click reloads the page rather
                // than fetching a token.
                tokenFailed = false;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // The back icon is shown exactly when there is history to go back to.
                if (webView.canGoBack()) {
                    titleBar.showBackIcon();
                } else {
                    titleBar.hideBackIcon();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                // A failed load hides the WebView and shows the tap-to-refresh tip, whose click
                // handler is wired in setListeners.
                if (loadFailed) {
                    webView.setVisibility(View.GONE);
                    noDataTip.showMessage("点击刷新");
                } else {
                    webView.setVisibility(View.VISIBLE);
                    noDataTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so that page is never displayed.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that openInOtherApp accepts leave the WebView. All others load in place.
                // Returning true stops the WebView's default handling in both cases.
                if (!BaseWebViewActivity.openInOtherApp(getActivity(), url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * 事件分发
     */
    public void setListeners() {
        titleBar.setBackIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // With no history left, the icon loads the my-info URL instead. The getActivity
                // check skips this when the fragment is detached.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        if (getActivity() != null) {
                            webView.loadUrl(ImUrls.getMyInfoUrl());
                        }
                    }
                }
            }
        });

        noDataTip.setTipsClickListener(new SnapNoDataTip.TipClickListener() {
            @Override
            public void onTipClick() {
                //检查网络
                if (!NetworkUtils.isNetworkAvailable()) {
                    // Offline: the toast is shown and both flags stay as they were, so a later tap
                    // can still retry.
                    ToastUtils.showToastRes(SnapApplication.appContext, R.string.network_error);
                    return;
                }
                // Checked in order: a page error reloads the page; otherwise a token failure
                // refetches the token. Each flag is cleared before its retry starts.
                if (webView != null && loadFailed) {
                    loadFailed = false;
                    reloadPage();
                } else if (tokenFailed) {
                    tokenFailed = false;
                    loadPageWithToken();
                }
            }
        });
    }

    /**
     * 加载页面
     */
    public void reloadPage() {
        if (webView != null) {
            // clearCache(true) also removes disk files, so the reload fetches everything again.
            webView.clearCache(true);
            webView.reload();
        }
    }

    public void loadHomePage() {
        webView.loadUrl(ImUrls.getGroupIndexUrl());
    }

    /**
     * 加载页面
     */
    private void loadPageWithToken() {
        // The tenant token is requested with the stored key and id. onStart shows the spinner and
        // both outcomes hide it. On success the URL becomes the index URL followed by
        // ?urlToken=<token>&groupId=<groupId>.
        TokenUtils.getTenantToken(UserPreferences.getInstance().getMicroInfoKey(), UserPreferences.getInstance().getMicroInfoId(), new TokenUtils.TokenCallback() {
            @Override
            public void onGetTokenSuccess(String token) {
                hideLoading();
                currentUrl = ImUrls.getGroupIndexUrl() + "?urlToken=" + token + "&groupId=" + groupId;
                webView.loadUrl(currentUrl);
            }

            @Override
            public void onGetTokenFailed(String message) {
                hideLoading();
                tokenFailed = true;
                // loadFailed is cleared so that the tip click takes the tokenFailed branch.
                loadFailed = false;
                webView.setVisibility(View.GONE);
                noDataTip.showMessage("点击刷新");
                ToastUtils.showToastOnUiThread(SnapApplication.appContext, message);

            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onDestroy runs without the view ever having been
        // built.
        if (null != titleBar) {
            titleBar.release();
        }
    }
}
