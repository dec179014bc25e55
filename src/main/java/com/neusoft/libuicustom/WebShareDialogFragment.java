/*
 * Shows a bottom-anchored, full-width sheet of actions for the page in a WebView: forward, two
 * WeChat share targets, reload, open in an external viewer, and cancel. onCreateDialog builds the
 * dialog, binds the six views, attaches this fragment as their shared click listener, and
 * snapshots the page URL and title into a ShareContent. onClick sends each view ID to its action
 * and then always dismisses the fragment.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.share.ShareContent;
import com.neusoft.libuicustom.share.ShareHelper;

/**
 * Web 分享 Dialog
 */
public class WebShareDialogFragment extends DialogFragment implements View.OnClickListener {
    // 转发
    private TextView forwardView;
    // 分享到微信好友
    private TextView wechatView;
    // 分享到微信朋友圈
    private TextView friendView;
    // 刷新
    private TextView refreshView;
    // 默认浏览器打开
    private TextView openView;
    // 取消按钮
    private Button cancelButton;

    /**
     * setWebView must be called before the dialog is created, because initShareContent reads this
     * view's URL and title during onCreateDialog.
     */
    private WebView webView;
    private ForwardListener forwardListener;
    private ShareContent shareContent;


    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog instead of using the fragment's default, so the share style and
        // layout apply.
        Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.snap_web_view_dialog, null);
        dialog.setContentView(contentView);
        // A touch outside the sheet closes it without running any action.
        dialog.setCanceledOnTouchOutside(true);
        bindViews(contentView);
        bindListeners();
        // Runs while the dialog is being created, so the shared URL and title are those of the
        // page loaded when the sheet opened, not when a share button is tapped.
        initShareContent();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Anchoring to the bottom at full width makes the dialog appear as a sheet along the
        // screen's lower edge.
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        return dialog;
    }

    /**
     * The page URL fills both url and link, and the page title fills title. The icon is a fixed
     * drawable.
     */
    private void initShareContent() {
        shareContent = new ShareContent();
        shareContent.url = webView.getUrl();
        shareContent.title = webView.getTitle();
        shareContent.link = webView.getUrl();
        shareContent.iconResId = R.drawable.link_icon;
    }

    private void bindListeners() {
        forwardView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        openView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindViews(View contentView) {
        forwardView = (TextView) contentView.findViewById(R.id.webview_forward);
        wechatView = (TextView) contentView.findViewById(R.id.webview_wechat);
        friendView = (TextView) contentView.findViewById(R.id.webview_friend);
        refreshView = (TextView) contentView.findViewById(R.id.webview_refresh);
        openView = (TextView) contentView.findViewById(R.id.webview_open);
        cancelButton = (Button) contentView.findViewById(R.id.webview_cancel);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by ID. The wechat and friend branches call the same share method
        // and differ only in the boolean they pass, true for wechat.
        int id = v.getId();
        if (id == R.id.webview_forward) { // 转发
            if (forwardListener != null) {
                forwardListener.onForward();
            }
        } else if (id == R.id.webview_wechat) {
            // 分享到微信好友
            ShareHelper.getInstance(getActivity()).shareToWechat(getActivity(), true, shareContent);
        } else if (id == R.id.webview_friend) {
            // 分享到微信朋友圈
            ShareHelper.getInstance(getActivity()).shareToWechat(getActivity(), false, shareContent);
        } else if (id == R.id.webview_refresh) {
            // 刷新
            if (webView != null) {
                webView.reload();
            }
        } else if (id == R.id.webview_open) {
            if (webView != null) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Opens the current page through a standard VIEW intent, leaving the choice of app
                // to the system.
                Uri content_url = Uri.parse(webView.getUrl());
                intent.setData(content_url);
                startActivity(intent);
            }
        }

        // Every click, cancel included, closes the sheet after its action runs.
        dismiss();
    }

    public interface ForwardListener {
        public void onForward();
    }


}
