/*
 * Loads the base activity's page URL and puts a share button in the title bar. Tapping it wraps
 * the URL the web view is showing at that moment into a message body with an empty sender, then
 * hands it to the contact picker for forwarding.
 */
package com.neusoft.snap.activities.webView;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;

public class MediaCircleActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.loadUrl(mUrl);
        titleBar.setRightLayoutDrawable(ContextCompat.getDrawable(MediaCircleActivity.this, R.drawable.media_circle_share));
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceivedMessageBodyBean bodyBean = new ReceivedMessageBodyBean();
                ReceivedMessageBaseBean baseBean = new ReceivedMessageBaseBean();
                ReceivedMessageFileBean receivedMessageFileBean = new ReceivedMessageFileBean();
                receivedMessageFileBean.setFrom("");
                // The URL is read at tap time, so a page reached by following links is forwarded
                // rather than the starting mUrl.
                baseBean.setMsg(mWebView.getUrl());
                baseBean.setFmfb(receivedMessageFileBean);
                bodyBean.setMessage(baseBean);
                ContactHelper.selectMembersToForward(MediaCircleActivity.this, null, null, bodyBean);
            }
        });
    }
}
