/*
 * Hosts a web page in a WebView with a title bar, a share dialog, a JavaScript bridge and
 * file-upload support; subclasses read the same intent extras and load the url themselves.
 * onCreate reads the extras first, then builds the views and settings, then wires the listeners:
 * setup reads the flags, and the listeners use the views. Page loads drive the title bar: the back
 * arrow is enabled only when there is history, and the title is cleared on start and read from the
 * page after it finishes, unless the title is fixed. An upload request stores a WebView callback
 * in a field and launches a system picker; onActivityResult answers that callback and clears it.
 * The cookie methods copy stored cookies of one path into the WebView's CookieManager before a
 * subclass loads its page.
 */
package com.neusoft.snap.activities.webView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.WebShareDialogFragment;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.jsbridge.SnapJsBridge;
import com.neusoft.snap.utils.PersistentCookieStore;
import com.neusoft.snap.utils.UriPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class BaseWebViewActivity extends NmafFragmentActivity {
    /**
     * Request code shared by every picker launch; onActivityResult uses it to pick out picker
     * results.
     */
    private static int FILECHOOSER_RESULTCODE = 1;
    protected SnapTitleBar titleBar;
    protected boolean imCookieFlag = false; // 是否需要im的cookie
    protected boolean coCookieFlag = false; // 是否需要co的cookie
    /**
     * Filled from the H5_URL extra in initData; subclasses may rewrite it before loading.
     */
    protected String mUrl = "";
    protected String mTitle = "";
    protected boolean mTitleFixFlag = false; // webview页面title是否维持不变
    protected boolean mReturnRefreshTaskFlag = false; // 从webView返回后是否需要刷新task列表
    protected boolean mIsFromIM = false; // 从IM点click跳转过来
    protected WebView mWebView;
    protected WebSettings mWebSettings;
    private WebShareDialogFragment mWebViewDialog;
    protected boolean mClearCache; // 是否不使用缓存
    /**
     * Pending callback for the single-Uri picker path; set by openFileChooser, then answered and
     * cleared in onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for onShowFileChooser; answered and cleared in onActivityResultNew.
     */
    private ValueCallback<Uri[]> mUploadMessage2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_base);
        // Extras must be read before initView, which reads mTitleFixFlag and mClearCache.
        // initListener must come after initView because it uses titleBar, mWebView and
        // mWebViewDialog.
        initData();
        initView();
        initListener();
    }

    /**
     * getStringExtra yields null for a missing key, so mUrl and mTitle lose their empty-string
     * defaults when H5_URL or H5_TITLE is absent; absent booleans stay false.
     */
    private void initData() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("H5_URL");
        mTitle = intent.getStringExtra("H5_TITLE");
        mTitleFixFlag = intent.getBooleanExtra(
                "H5_TITLE_FIX_FLAG", false);
        mReturnRefreshTaskFlag = intent.getBooleanExtra(
                "H5_RETURN_REFRESH_FLAG", false);
        imCookieFlag = intent.getBooleanExtra(
                "H5_COOKIEIM_FLAG", false);
        coCookieFlag = intent.getBooleanExtra(
                "H5_COOKIECO_FLAG", false);
        if (intent.hasExtra("IS_FROM_IM")) {
            mIsFromIM = intent.getBooleanExtra(
                    "IS_FROM_IM", false);
        }
        mClearCache = intent.getBooleanExtra(
                "snap_webview_clear_cache", false);
    }

    private void initListener() {
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap while the share dialog is showing does not add the fragment again.
                if (!mWebViewDialog.isAdded()) {
                    mWebViewDialog.show(
                            BaseWebViewActivity.this.getSupportFragmentManager(),
                            "webview_dialog");
                }
            }
        });

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same exit path as onBackPressed when there is no history: broadcast the task
                // refresh event if requested, then finish.
                if (getActivity() != null) {
                    if (mReturnRefreshTaskFlag) {
                        sendRefreshTaskMsg();
                    }
                    getActivity().finish();
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // These overloads carry no @Override. The first two replace a pending callback without
            // answering it, while the third answers the old one with null first. The first always
            // asks for images, and the second ignores acceptType.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMessage = uploadMsg;
                chooseFile("image/*");
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                chooseFile("*/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile,
                                        String acceptType, String capture) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadFile;
                // An empty accept type falls back to any type.
                chooseFile(TextUtils.isEmpty(acceptType)?"*/*":acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams mFileChooserParams) {
                if (mUploadMessage2 != null) { // 防止为空
                    // A new request answers the previous one with null, so the page is not left
                    // waiting on it.
                    mUploadMessage2.onReceiveValue(null);
                }
                mUploadMessage2 = filePathCallback;
                chooseFile("*/*");
                // Returning true means the app will call filePathCallback itself, which happens in
                // onActivityResultNew.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int nNewProgress) {
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
                // The back arrow mirrors history, so on the first page it stays disabled;
                // doUpdateVisitedHistory refreshes it when history changes without a new page
                // start.
                titleBar.getLeftImage().setEnabled(mWebView.canGoBack());
                // Without a fixed title, the old title is cleared here and the page title is
                // filled in after onPageFinished.
                if (!mTitleFixFlag) {
                    titleBar.setTitle("");
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                titleBar.getLeftImage().setEnabled(mWebView.canGoBack());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                // Lifts the image block set in initView, so network images load only after the
                // page itself.
                mWebSettings.setBlockNetworkImage(false);
                // Hook for subclasses, run on every finished page.
                onPageLoaded();
                if (!mTitleFixFlag) {
                    final WebView view2 = view;
                    // 延迟100ms后再设置标题
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The title is read from the WebView when the runnable fires, not from
                            // the url argument.
                            titleBar.setTitle(view2.getTitle());
                        }
                    }, 100);

                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any SSL error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-web schemes go to another app, while http, https, file and scheme-less urls
                // load in this WebView. Both branches return true, so the WebView never loads the
                // url on its own.
                if (!openInOtherApp(BaseWebViewActivity.this, url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app views the url; if none exists, the download
                // is dropped after a log line.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("snap_webview", "no app for download: " + url);
                }
            }
        });
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        // A fixed title is set once here, and the page listeners never touch it afterwards.
        if (mTitleFixFlag) {
            titleBar.setTitle(mTitle);
        }
        mWebView = (WebView) findViewById(R.id.webview);
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        //阻止图片加载，页面加载完成后再开启
        mWebSettings.setBlockNetworkImage(true);
        // setDisplayZoomControls exists from API 11; this check starts at 12.
        if (Build.VERSION.SDK_INT > 11) {
            mWebSettings.setDisplayZoomControls(true);
        }
        //开启 DOM storage API 功能
        mWebSettings.setDomStorageEnabled(true);
        // 不使用缓存
        if (mClearCache) {
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }


        mWebViewDialog = new WebShareDialogFragment();
        // The share dialog acts on this WebView.
        mWebViewDialog.setWebView(mWebView);

        // 添加js交互接口类，并起别名：WebSnapBridge
        mWebView.addJavascriptInterface(new SnapJsBridge(this, mWebView), "WebSnapBridge");
        // Removes three interface names that some older system WebViews add by themselves.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

    }


    /**
     * Opens the system picker for openable content of the given MIME type; the result comes back
     * to onActivityResult under FILECHOOSER_RESULTCODE.
     */
    private void chooseFile(String acceptType) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Copies the stored cookies whose path matches the default path into the
     * WebView's CookieManager.
     **/
    public void synMainCookies() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(
                SnapApplication.getInstance());

        List<Cookie> websocketCookies = new ArrayList<Cookie>();
        List<Cookie> cookies = cookieStore.getCookies();
        String imCookiePath = ImUrls.getDefaultPath();
        Log.d("snap_im", "imCookiePath:" + imCookiePath);
        for (Cookie cookie : cookies) {
            String cookiePathString = cookie.getPath();
            // Exact string match on the path: a cookie stored under a sub-path, or with a null
            // path, is skipped.
            if (imCookiePath.equals(cookiePathString)) {
                websocketCookies.add(cookie);
                Log.d("snap_im", "websocket_cookie:" + cookie);
            }
        }

        // Unlike the callback variant, this one keeps the cookies already in the WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : websocketCookies) {
            // Each cookie becomes a header-style string: name a, value 1 and domain d give "a=1;
            // domain=d". Path and expiry are not carried over, and the domain doubles as the url
            // key.
            String cookieString = cookie.getName() + "=" + cookie.getValue()
                    + "; domain=" + cookie.getDomain();
            cookieManager.setCookie(cookie.getDomain(), cookieString);
            Log.d("snap_im", "websocket_cookie_set:" + cookieString);
        }

        // flush persists cookies on API 21+. Older versions use CookieSyncManager, which must be
        // created before getInstance.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(getActivity());
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Clears the WebView's cookies, copies the stored cookies of the default path
     * into it and then invokes the callback.
     **/
    public void synMainCookies(final onResultCallBack callBack) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(
                SnapApplication.getInstance());

        final List<Cookie> websocketCookies = new ArrayList<Cookie>();
        List<Cookie> cookies = cookieStore.getCookies();
        String imCookiePath = ImUrls.getDefaultPath();
        Log.d("snap_im", "imCookiePath:" + imCookiePath);
        for (Cookie cookie : cookies) {
            String cookiePathString = cookie.getPath();
            if (imCookiePath.equals(cookiePathString)) {
                websocketCookies.add(cookie);
                Log.d("snap_im", "websocket_cookie:" + cookie);
            }
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // removeAllCookies is asynchronous on API 21+, so the stored cookies are written inside
        // its callback, and the caller's callback waits until the clear has finished.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    for (Cookie cookie : websocketCookies) {
                        String cookieString = cookie.getName() + "=" + cookie.getValue()
                                + "; domain=" + cookie.getDomain();
                        CookieManager.getInstance().setCookie(cookie.getDomain(), cookieString);
                        Log.d("snap_im", "websocket_cookie_set:" + cookieString);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        CookieManager.getInstance().flush();
                    }
                    // The caller's callback runs only after the cookies are written and flushed,
                    // which lets callers load their page from it.
                    callBack.doCallBack();
                }
            });

        } else {
            // Below API 21 the clear is synchronous, so the cookies are written straight after it.
            cookieManager.removeAllCookie();
            for (Cookie cookie : websocketCookies) {
                String cookieString = cookie.getName() + "=" + cookie.getValue()
                        + "; domain=" + cookie.getDomain();
                cookieManager.setCookie(cookie.getDomain(), cookieString);
                Log.d("snap_im", "websocket_cookie_set:" + cookieString);
            }
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
            callBack.doCallBack();
        }
    }

    /**
     * 使用IM根路径的cookie：先清空WebView的cookie再同步，完成后回调
     *
     * @param callBack
     */
    public void synImCookies(final onResultCallBack callBack) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(
                SnapApplication.getInstance());

        final List<Cookie> websocketCookies = new ArrayList<Cookie>();
        List<Cookie> cookies = cookieStore.getCookies();
        // Same flow as the callback variant of synMainCookies, but it matches cookies stored under
        // the IM root path instead of the default path.
        String imCookiePath = ImUrls.getRootPath();
        Log.d("snap_im", "imCookiePath:" + imCookiePath);
        for (Cookie cookie : cookies) {
            String cookiePathString = cookie.getPath();
            if (imCookiePath.equals(cookiePathString)) {
                websocketCookies.add(cookie);
                Log.d("snap_im", "websocket_cookie:" + cookie);
            }
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    for (Cookie cookie : websocketCookies) {
                        String cookieString = cookie.getName() + "=" + cookie.getValue()
                                + "; domain=" + cookie.getDomain();
                        CookieManager.getInstance().setCookie(cookie.getDomain(), cookieString);
                        Log.d("snap_im", "websocket_cookie_set:" + cookieString);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        CookieManager.getInstance().flush();
                    }
                    callBack.doCallBack();
                }
            });

        } else {
            cookieManager.removeAllCookie();
            for (Cookie cookie : websocketCookies) {
                String cookieString = cookie.getName() + "=" + cookie.getValue()
                        + "; domain=" + cookie.getDomain();
                cookieManager.setCookie(cookie.getDomain(), cookieString);
                Log.d("snap_im", "websocket_cookie_set:" + cookieString);
            }
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
            callBack.doCallBack();
        }
    }

    /** Called after each page has loaded. */
    protected void onPageLoaded() {
    }

    /**
     * Callback handed to the cookie sync methods; doCallBack fires once the WebView's cookies are
     * in place.
     */
    public interface onResultCallBack {
        public void doCallBack();
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first. Only when no history is left does the activity
        // close, broadcasting the refresh event when requested.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (getActivity() != null) {
                if (mReturnRefreshTaskFlag) {
                    sendRefreshTaskMsg();
                }
                getActivity().finish();
            }
        }
    }

    /**
     * Broadcasts a ReturnFromH5Center UI event for listeners that refresh their task list.
     */
    public void sendRefreshTaskMsg() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.ReturnFromH5Center);
        UIEventManager.getInstance().broadcast(event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Nothing is pending, for example when a result arrives after the callback was
            // cleared.
            if (null == mUploadMessage && null == mUploadMessage2)
                return;
            // The array callback takes precedence when both are set.
            if (null != mUploadMessage2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    onActivityResultNew(resultCode, intent);
                }
            }else {
                // A cancelled pick or missing data counts as no file.
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                if(result == null) {
                    //uri为空
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                    return;
                }

                String path = UriPathUtils.getPath(this, result);
                if(TextUtils.isEmpty(path)) {
                    //转换出来path为空
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                    return;
                }

                // 以file形式的Uri返回
                File file = new File(path);
                Uri fixUri = Uri.fromFile(file);
                mUploadMessage.onReceiveValue(fixUri);
                // Every exit clears mUploadMessage, so a later result is not delivered to a stale
                // callback.
                mUploadMessage = null;
            }
        }
    }

    /**
     * Builds the Uri array for onShowFileChooser: null on cancel or no data, every clip item for a
     * multi-select, and a single Uri when the intent carries a data string, which replaces any
     * clip list.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultNew(int resultCode, Intent data) {
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // Called even with null results, which tells the WebView the pick was cancelled.
        mUploadMessage2.onReceiveValue(results);
        mUploadMessage2 = null;
    }


    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy; nulling the field makes a second pass skip it.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * A link of another scheme than http, https or file (tel:, mailto:, an app's own) opens in the
     * app that handles it; returns false for the schemes the web view loads itself.
     */
    public static boolean openInOtherApp(Context context, String url) {
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, target));
        } catch (ActivityNotFoundException e) {
            Log.w("snap_webview", "no app for url: " + url);
        }
        // Returns true even when no app handled the url, so the caller does not load it either.
        return true;
    }
}
