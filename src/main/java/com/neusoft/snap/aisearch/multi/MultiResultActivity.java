/*
 * Shows every result of one type for a message. The launch intent carries a result type and a
 * message id, and loadData picks the title and the request from the type. "OhwyaaArticles" loads
 * articles into an ArticleResultAdapter, and "groups" loads groups into a GroupResultAdapter. Each
 * request posts the message id with tenant parameters, shows loading on start, hides it on reply,
 * and builds a new adapter only when the parsed code is "0". initViews must run before loadData,
 * because both the title bar and the list are written there.
 */
package com.neusoft.snap.aisearch.multi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 某一类型(文章，群组)的所有结果
 */
public class MultiResultActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;
    private RecyclerView recyclerView;

    /**
     * The extra keys must match those read in loadData, and resultType should be one of the two
     * values loadData checks.
     */
    public static void start(Context context, String resultType, String msgId) {
        Intent intent = new Intent(context, MultiResultActivity.class);
        intent.putExtra("AI_RESULT_TYPE", resultType);
        intent.putExtra("AI_RESULT_MSG_ID", msgId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_result);
        initViews();
        setupListeners();
        loadData();
    }

    private void loadData() {
        Intent intent = getIntent();
        String resultType = intent.getStringExtra("AI_RESULT_TYPE");
        String msgId = intent.getStringExtra("AI_RESULT_MSG_ID");
        // With no connection nothing is requested and no title is set.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        // Type strings are compared exactly; any other value, or a null type, sets no title and
        // sends no request.
        if (TextUtils.equals(resultType, "OhwyaaArticles")) {
            titleBar.setTitle(getString(R.string.ai_article_list));
            loadArticles(msgId);
        } else if (TextUtils.equals(resultType, "groups")) {
            titleBar.setTitle(getString(R.string.ai_group_list));
            loadGroups(msgId);
        }
    }

    private void setupListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.multi_result_title);
        recyclerView = (RecyclerView) findViewById(R.id.multi_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * 加载群列表
     * @param msgId           消息id
     */
    private void loadGroups(String msgId) {
        // Posts the message id to the matched-groups endpoint; the loading indicator is hidden
        // first in both onSuccess and onFailure.
        RequestParams params = new RequestParams();
        params.put("msgId", msgId);
        RequestHelper.postWithTenantParam(ImUrls.getMatchedGroupsUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                AIGroupResp aiGroupResp = JsonUtils.fromJson(response.toString(), AIGroupResp.class);
                // The reply's data list goes straight to the adapter. A parse failure or a code
                // other than "0" leaves the list without an adapter and shows no toast.
                if (aiGroupResp != null && TextUtils.equals(aiGroupResp.getCode(), "0")) {
                    GroupResultAdapter adapter = new GroupResultAdapter(MultiResultActivity.this);
                    adapter.setData(aiGroupResp.getData());
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                hideLoading();
                ToastUtils.showToastOnUiThread(MultiResultActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * 加载文章结果
     * @param msgId           消息id
     */
    private void loadArticles(String msgId) {
        // Same flow as loadGroups, but against the matched-articles endpoint and parsed as
        // AIArticleResp.
        RequestParams params = new RequestParams();
        params.put("msgId", msgId);
        RequestHelper.postWithTenantParam(ImUrls.getMatchedArticlesUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                AIArticleResp aiArticleResp = JsonUtils.fromJson(response.toString(), AIArticleResp.class);
                // Only code "0" builds an adapter; any other outcome leaves the screen empty with
                // no message.
                if (aiArticleResp != null && TextUtils.equals(aiArticleResp.getCode(), "0")) {
                    ArticleResultAdapter adapter = new ArticleResultAdapter(MultiResultActivity.this);
                    adapter.setData(aiArticleResp.getData());
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                hideLoading();
                ToastUtils.showToastOnUiThread(MultiResultActivity.this, getString(R.string.network_error));
            }
        });
    }
}
