/*
 * Shows one official-account article in the inherited web view. The title bar gets the article
 * title, then a non-empty URL is loaded directly; otherwise the stored HTML body is rendered.
 */
package com.neusoft.snap.activities.officialAccounts;

import android.os.Bundle;
import android.text.TextUtils;

import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.activities.webView.BaseWebViewActivity;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;

/**
 * 公众号文章(OFFCIAL_ACCOUNT_ARTICLE): 有链接时打开链接, 否则显示正文 HTML
 */
public class ArticleDetailActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OfficialAccountsMsgVO article = (OfficialAccountsMsgVO) getIntent().getSerializableExtra("OFFCIAL_ACCOUNT_ARTICLE");
        titleBar.setTitle(article.getTitle());
        if (TextUtils.isEmpty(article.getUrl())) {
            // The H5 base URL lets relative links and resources in the HTML resolve against it.
            // The content is loaded as UTF-8 text/html.
            mWebView.loadDataWithBaseURL(ImUrls.getH5BaseUrl(), article.getContent(), "text/html", "utf-8", null);
        } else {
            mWebView.loadUrl(article.getUrl());
        }
    }
}
