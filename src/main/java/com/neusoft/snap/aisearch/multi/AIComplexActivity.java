/*
 * Shows a combined search result screen for one message. It reads the keyword and message id from
 * the launch intent, writes a tip line with the keyword colored, and posts the message id to the
 * matched-multiple endpoint. On a reply whose code is "0", buildItems flattens the article,
 * expert, group and contact lists into one list of AIComplexVO rows and hands it to a new
 * AIComplexAdapter. Each non-empty section is led by a header row of show type 1, followed by item
 * rows of show type 2. onCreate must run initViews before loadData, because loadData and the reply
 * write to tipView and recyclerView.
 */
package com.neusoft.snap.aisearch.multi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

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
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 综合结果
 */
public class AIComplexActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;
    private RecyclerView recyclerView;
    private TextView tipView;

    /**
     * Launches this screen. The extra keys "MSG_ID" and "KEY_WORD" must match the ones loadData
     * reads back, or both values arrive as null.
     */
    public static void start(Context context, String msgId, String keyword) {
        Intent intent = new Intent(context, AIComplexActivity.class);
        intent.putExtra("MSG_ID", msgId);
        intent.putExtra("KEY_WORD", keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complex);
        initViews();
        setupListeners();
        loadData();
    }

    private void loadData() {
        // Checked before anything else, so with no connection the tip text stays unset, no request
        // is sent and the list stays empty.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }
        Intent intent = getIntent();
        String keyword = intent.getStringExtra("KEY_WORD");
        // The tip is built by putting the keyword into a format resource and then coloring the
        // first place the keyword occurs in the formatted text.
        tipView.setText(highlightKeyword(String.format(getString(R.string.ai_multi_type_tip), keyword),
                keyword));
        String msgId = intent.getStringExtra("MSG_ID");
        requestAiComplex(msgId);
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
        titleBar = (SnapTitleBar) findViewById(R.id.ai_complex_title);
        tipView = (TextView) findViewById(R.id.ai_complex_tip);
        recyclerView = (RecyclerView) findViewById(R.id.ai_complex_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * Returns source with the first occurrence of keyword colored in the common black text color;
     * if keyword is absent the text comes back unstyled. For example, source "found: tea" with
     * keyword "tea" gives start 7 and colors characters 7 up to 10, end exclusive.
     */
    private SpannableString highlightKeyword(String source, String keyword) {
        SpannableString spannableString = new SpannableString(source);
        int len = keyword.length();
        int start = source.indexOf(keyword);
        if (start != -1) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text_color_black)), start, start + len,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Posts the message id with tenant parameters added by RequestHelper. The loading indicator is
     * shown in onStart and hidden first in both onSuccess and onFailure.
     */
    private void requestAiComplex(String msgId) {
        RequestParams params = new RequestParams();
        params.put("msgId", msgId);
        RequestHelper.postWithTenantParam(ImUrls.getMatchedMultipleUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                hideLoading();
                AIComplexResp aiComplexResp = JsonUtils.fromJson(response.toString(), AIComplexResp.class);
                // A null parse result or any code other than "0" leaves the list without an
                // adapter and shows no message.
                if (aiComplexResp != null && TextUtils.equals(aiComplexResp.getCode(), "0")) {
                    AIComplexAdapter adapter = new AIComplexAdapter(AIComplexActivity.this);
                    adapter.setData(buildItems(aiComplexResp.getExpert(), aiComplexResp.getGroups(), aiComplexResp.getArticles(), aiComplexResp.getUser()));
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                hideLoading();
                ToastUtils.showToastOnUiThread(AIComplexActivity.this, getString(R.string.network_error));
            }
        });

    }

    /**
     * 返回综合结果
     *
     * @param experts  智者
     * @param groups   群组
     * @param articles 文章
     * @param users    联系人
     * @return AiComplexVos
     */
    private List<AIComplexVO> buildItems(List<ContactsInfoVO> experts, List<AIGroupVO> groups, List<AIArticleVO> articles, List<ContactsInfoVO> users) {
        // Sections are appended in a fixed order (articles, experts, groups, contacts), which
        // differs from the parameter order. A null or empty list adds nothing, not even its
        // header. For example, two articles and one group give five rows: article header, two
        // article rows, group header, one group row.
        List<AIComplexVO> list = new ArrayList<>();
        //文章
        if (articles != null && !articles.isEmpty()) {
            AIComplexVO articleHead = new AIComplexVO();
            // Show type 1 marks a header row; the adapter uses it as the view type and reads only
            // its name.
            articleHead.setShowType(1);
            articleHead.setName(getString(R.string.ai_article));
            list.add(articleHead);
            for (AIArticleVO article : articles) {
                AIComplexVO vo = new AIComplexVO();
                vo.setShowType(2);
                // The aiType set here decides, in AIComplexAdapter, which avatar is loaded and
                // what a click opens; 103 is the value given to article rows.
                vo.setAiType(103);
                vo.setId(article.getBlogId());
                vo.setName(article.getBlogTitle());
                vo.setCreatorId(article.getCreateTime());
                vo.setBlogUr(article.getBlogUrl());
                list.add(vo);
            }
        }
        //智者
        if (experts != null && !experts.isEmpty()) {
            AIComplexVO expertHead = new AIComplexVO();
            expertHead.setShowType(1);
            expertHead.setName(getString(R.string.ai_key_word_expert));
            list.add(expertHead);
            for (ContactsInfoVO expert : experts) {
                AIComplexVO vo = new AIComplexVO();
                vo.setShowType(2);
                // Experts get 101 and contacts get 104, but the adapter treats both the same way,
                // with a user avatar and the contact detail path.
                vo.setAiType(101);
                vo.setId(expert.getUserId());
                vo.setName(expert.getName());
                list.add(vo);
            }
        }
        //群组
        if (groups != null && !groups.isEmpty()) {
            AIComplexVO groupHead = new AIComplexVO();
            groupHead.setShowType(1);
            groupHead.setName(getString(R.string.ai_group));
            list.add(groupHead);
            for (AIGroupVO group : groups) {
                AIComplexVO vo = new AIComplexVO();
                vo.setShowType(2);
                vo.setAiType(102);
                vo.setId(group.getGroupId());
                vo.setName(group.getGroupName());
                // The group fields copied here are the ones MessageUtils.openGroupDetail receives
                // when the row is clicked.
                vo.setBelongFlag(group.isBelongFlag());
                vo.setGroupTyp(group.getGroupType());
                vo.setCreatorId(group.getCreatorId());
                list.add(vo);
            }
        }
        //联系人
        if (users != null && !users.isEmpty()) {
            AIComplexVO groupHead = new AIComplexVO();
            groupHead.setShowType(1);
            groupHead.setName(getString(R.string.contacts));
            list.add(groupHead);
            for (ContactsInfoVO user : users) {
                AIComplexVO vo = new AIComplexVO();
                vo.setShowType(2);
                vo.setAiType(104);
                vo.setId(user.getUserId());
                vo.setName(user.getName());
                list.add(vo);
            }
        }
        return list;
    }
}
