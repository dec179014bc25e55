/*
 * Shows a share sheet pinned to the bottom of the screen and sends each tapped target to its share
 * action. onCreateDialog inflates the layout, caches the views, registers this fragment as the one
 * click listener, then fills in the share content and the QQ client. onClick picks a path by view
 * id, runs it, and then always dismisses the sheet. All share paths except SMS read shareInfo,
 * which callers may set beforehand; otherwise it falls back to a link to the web app root with
 * stock title, description and icon. Forward and work-circle first check for a login key and open
 * the login screen when it is missing.
 */
package com.neusoft.snap.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.utils.MetaDataUtils;
import com.neusoft.libuicustom.share.ShareContent;
import com.neusoft.libuicustom.share.ShareHelper;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.login.LoginActivity;
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.JsonRequestBody;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener  {

    private TextView wechatView;
    private TextView workCircleView;
    private TextView friendView;
    private TextView messageView;
    private TextView qqView;
    private TextView weiboView;
    private TextView forwardView;
    private Button cancelButton;
    private ShareContent shareInfo;
    private Tencent tencent;
    /**
     * Read only once, in initShareData during onCreateDialog, so setHideForward must be called
     * before the dialog is created; later calls do not change the forward button.
     */
    private boolean hideForward;



    public void setHideForward(boolean hideForward) {
        this.hideForward = hideForward;
    }

    /**
     * Click handlers read this field when they run, so it can be set any time before a tap; if it
     * is still null when the dialog is created, initShareData fills in default content.
     */
    public void setShareInfo(ShareContent shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.snap_share_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // findViews must run first, because bindListeners and initShareData both use the view
        // fields it assigns.
        findViews(view);
        bindListeners();
        initShareData();

        // These window attributes make the sheet fill the screen width and sit at the bottom edge.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        return dialog;
    }


    private void initShareData() {

        forwardView.setVisibility(this.hideForward ? View.GONE : View.VISIBLE);

        // A new QQ client is created each time the dialog is built, with the app id read as the
        // metadata value under "QQ_APP_ID"; shareToQq uses this instance, so it only works after
        // onCreateDialog.
        tencent = Tencent.createInstance(MetaDataUtils.getMetaValue(getActivity(), "QQ_APP_ID"), getContext());

        // Default content: share the app itself
        if(shareInfo == null) {
            // The default content sets iconResId but not imageUrl, so the QQ share gets no image
            // URL from it.
            shareInfo = new ShareContent();
            shareInfo.url = ImUrls.getWebAppRoot();
            shareInfo.title = StringResources.getString(R.string.share_wechat_title);
            shareInfo.description = StringResources.getString(R.string.share_wechat_description);
            shareInfo.iconResId = R.drawable.share_dialog_icon;
        }
    }

    private void bindListeners() {
        wechatView.setOnClickListener(this);
        workCircleView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void findViews(View view) {
        wechatView = (TextView) view.findViewById(R.id.share_dialog_wechat);
        workCircleView = (TextView) view.findViewById(R.id.share_dialog_work_circle);
        friendView = (TextView) view.findViewById(R.id.share_dialog_friend);
        messageView = (TextView) view.findViewById(R.id.share_dialog_message);
        qqView = (TextView) view.findViewById(R.id.share_dialog_qq);
        weiboView = (TextView) view.findViewById(R.id.share_dialog_weibo);
        forwardView = (TextView) view.findViewById(R.id.share_dialog_forward);
        cancelButton = (Button) view.findViewById(R.id.share_dialog_cancel);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two WeChat targets call the same helper and differ only in the boolean they pass;
        // both log the same tracking event.
        if(id == R.id.share_dialog_wechat) {
            ShareHelper.getInstance(getActivity()).shareToWechat(getActivity(), true, shareInfo);
            EventTracker.trackEventWithParam("SHARE_APP", "shareAppType", "微信");
        } else if(id == R.id.share_dialog_friend) {
            ShareHelper.getInstance(getActivity()).shareToWechat(getActivity(), false, shareInfo);
            EventTracker.trackEventWithParam("SHARE_APP", "shareAppType", "微信");
        } else if(id == R.id.share_dialog_message) {
            shareBySms();
        } else if(id == R.id.share_dialog_qq) {
            shareToQq();
        } else if(id == R.id.share_dialog_weibo) {
            shareToWeibo();
        } else if(id == R.id.share_dialog_forward) {
            // With no login key, the tap opens LoginActivity instead of sharing, and the sheet is
            // still dismissed below.
            if (!ImHelper.isLoginKey()) {
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                shareToChat();
            }
        }else if(id == R.id.share_dialog_work_circle){
            if (!ImHelper.isLoginKey()) {
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                shareToWorkCircle();
            }
        }

        // Runs after every branch, including the cancel button, which has no branch of its own,
        // and the login redirect. The work-circle confirmation is a separate dialog built on the
        // activity.
        dismiss();
    }

    /**
     * Nothing is posted until the user confirms. On OK, the share URL is published as the content
     * of a post with scopeId "open". A response with code 0 gives the success toast; any other
     * code, a missing or non-integer code (JSONException), or a transport failure gives the
     * failure toast. Toasts use the application context rather than this fragment, which has been
     * dismissed by then.
     */
    private void shareToWorkCircle() {
        if(shareInfo == null){
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage("确定把文章分享到工作圈");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonRequestBody body = new JsonRequestBody();
                body.setBody(ImUrls.getMobileApiRoot()).append("microblog/ordinary/publish");
                body.putString("content", shareInfo.url);
                body.putString("scopeId","open");
                body.send(new JsonResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, JSONObject data) {
                        try {
                            int code = data.getInt("code");
                            if(code == 0){
                                ToastUtils.showToastOnUiThread(SnapApplication.appContext,"发布成功");
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtils.showToastOnUiThread(SnapApplication.appContext,"发布失败");

                    }

                    @Override
                    public void onFailure(Throwable error, String responseString) {
                        ToastUtils.showToastOnUiThread(SnapApplication.appContext,"发布失败");
                    }
                });
            }
        });
        dialog.show();
    }

    private void shareToChat() {
        if(shareInfo == null){
            return;
        }
        // The first three arguments are empty strings and only the URL is filled; ContactHelper
        // then lets the user pick who receives the message.
        ReceivedMessageBodyBean message = ImMessageSender.getInstance().createUrlMessage("", "","", shareInfo.url);
        ContactHelper.selectMembersToForward(getActivity(), null, null, message);
    }

    private void shareToQq() {

        if(shareInfo == null){
            return;
        }

        // The bundle keys are the ones Tencent's shareToQQ reads; title, summary, target and image
        // all come from shareInfo.
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareInfo.title);
        bundle.putString("summary", shareInfo.description);
        bundle.putString("targetUrl", shareInfo.url);
        bundle.putString("imageUrl", shareInfo.imageUrl);

        // Each of the three outcomes only shows a toast; nothing else changes.
        tencent.shareToQQ(getActivity(), bundle,new IUiListener() {
            @Override
            public void onComplete(Object o) {
                ToastUtils.showToastOnUiThread(getActivity(),"分享成功");
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showToastOnUiThread(getActivity(),"分享失败");
            }

            @Override
            public void onCancel() {
                ToastUtils.showToastOnUiThread(getActivity(),"分享取消");
            }
        });
    }

    private void shareBySms() {
        // An "smsto:" URI with no number opens the SMS composer with the body filled in and leaves
        // the recipient to the user.
        Uri smsToUri = Uri.parse("smsto:");

        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // The body is always built from share_sms_msg_body and the web app root, whatever
        // shareInfo holds.
        String body = StringResources.getFormattedString(R.string.share_sms_msg_body, ImUrls.getWebAppRoot());
        intent.putExtra("sms_body", String.format(body));

        startActivity(intent);

        EventTracker.trackEventWithParam("SHARE_APP", "shareAppType", "短信");
    }

    private void shareToWeibo() {

    }
}
