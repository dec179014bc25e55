/*
 * Lists public-account conversations fetched from the server into a per-instance map, sorted by
 * ConversationSorter and handed to the adapter. When there is no network or the request fails, a
 * no-data tip is shown, and tapping it reruns the load. UI event handlers rename or remove rows
 * and re-sort on refresh events. Leaving the screen through the title bar or the back key
 * broadcasts RefreshRecentMsg before finishing.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.MessageBeanParser;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapter.MessageListAdapter;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对公消息列表
 */
public class OfficialAccountsMsgListActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;
    private ListView listView;
    private MessageListAdapter adapter;
    private SnapNoDataTip noDataTip;

    // 消息列表对应的数据结构
    private ConcurrentHashMap<String, ReceivedMessageBodyBean> messageMap = new ConcurrentHashMap<>();
    /**
     * Sorted entries of messageMap shown by the adapter; refreshList(false) reuses the last value
     * without re-sorting.
     */
    private List<Map.Entry<String, ReceivedMessageBodyBean>> sortedMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the dynamic list screen, with the extra no-data tip looked up in
        // initViews.
        setContentView(R.layout.activity_official_accounts_dynamic_list);
        initViews();
        initListeners();
        initData();
    }

    /** 初始化组件 */
    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.mListView);
        noDataTip = (SnapNoDataTip) findViewById(R.id.no_data_tip);
    }

    /** 初始化事件监听器  */
    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithRefresh();
            }
        });

        //快速滑动时暂停加载图片
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        //点击重新加载
        noDataTip.setTipsClickListener(new SnapNoDataTip.TipClickListener() {
            @Override
            public void onTipClick() {
                // A retry merges into the same messageMap, so rows from an earlier successful load
                // stay in place.
                loadMessages();
            }
        });
    }

    /**初始化数据 **/
    public void initData() {
        titleBar.setTitle(getResources().getString(R.string.msg_announcement));
        adapter = new MessageListAdapter(getActivity());
        listView.setAdapter(adapter);
        loadMessages();
    }

    /** 加载对公消息  **/
    public void loadMessages() {
        // The offline check comes before showLoading, so no loading indicator is left running when
        // there is no network.
        if (!NetworkUtils.isNetworkAvailable()) {
            noDataTip.showMessage(getString(R.string.network_error));
            return;
        }
        showLoading();
        // The tip is hidden before the request so that a retry does not leave the old error
        // showing under new data.
        noDataTip.setVisibility(View.GONE);

        RequestParams params = new RequestParams();
        params.put("isWebFlag", "1");
        RequestHelper.getHandle(ImUrls.getRecentPublicAccountUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                super.onSuccess(statusCode, json);
                // Loading is hidden first in both callbacks, whatever the result.
                hideLoading();
                int code = JsonUtils.getInt(json, "code", -1);
                JsonUtils.getString(json, "msg");
                // A non-zero or missing code shows the failure tip; code 0 with a null data array
                // changes nothing and shows no tip.
                if (code == 0) {
                    JSONArray data = JsonUtils.getJSONArray(json, "data");
                    if (data != null) {
                        List<ReceivedMessageBodyBean> list = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            try {
                                ReceivedMessageBodyBean bean = new ReceivedMessageBodyBean();
                                MessageBeanParser.parse(bean, new ReceivedMessageBaseBean(), (JSONObject) data.get(i));
                                bean.setTime(bean.getChatTime());
                                list.add(bean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Unlike the dynamic list, nothing is read from or saved to the local
                        // database; the map holds only server data.
                        MessageUtils.mergeMessages(messageMap, list);
                        sortedMessages = ConversationSorter.sortConversationsByTop(messageMap);
                        adapter.setItems(sortedMessages);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    noDataTip.showMessage(getString(R.string.common_get_data_failed));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                // The failure tip appears only on this path, and tapping it reruns loadMessages.
                noDataTip.showMessage(getString(R.string.common_get_data_failed));
                super.onFailure(error, content);
            }
        });
    }

    /**修改对公群名  **/
    @UIEventHandler(UIEventType.OfficialAccountsRenameMsg)
    public void eventOnOfficailAccountsRename(UIEvent event) {
        String id = event.getString("id");
        String officialAccountName = event.getString("OFFICIAL_ACCOUNT_NAME");
        String targetId = id + "public_account_1";

        if (messageMap.containsKey(targetId)) {
            ReceivedMessageBodyBean bodyBean = messageMap.get(targetId);
            bodyBean.setName(officialAccountName);
            bodyBean.setRecipientName(officialAccountName);
            refreshList(true);
        }
    }


    /**清除最近会话  **/
    @UIEventHandler(UIEventType.ClearChatRecent)
    public void eventOnClearChatRecent(UIEvent event) {
        String targetId = event.getString("targetId");
        String messageType = event.getString("messageType");
        // Same filter as the dynamic list: only "public_account_1" rows are removed. The later
        // re-broadcast uses messageType "public_account", so it returns here instead of looping.
        if (!"public_account_1".equals(messageType)) {
            return;
        }
        String id = targetId + messageType;
        messageMap.remove(id);
        refreshList(true);
        if (messageMap.isEmpty()) {
            UIEvent uiEvent = new UIEvent();
            uiEvent.setType(UIEventType.ClearChatRecent);
            uiEvent.putData("targetId", "public_account");
            uiEvent.putData("messageType", "public_account");
            UIEventManager.getInstance().broadcast(uiEvent);
        }
    }

    /** 刷新对公消息列表   **/
    @UIEventHandler(UIEventType.RefreshOfficialAccountsMsgList)
    public void eventOnRefreshOfficialAccountsMsgList(UIEvent event) {
        sortedMessages = ConversationSorter.sortConversationsByTop(messageMap);
        // The adapter is null-checked because this handler only sorts and pushes data, and it may
        // run before initData has created the adapter.
        if (adapter != null) {
            adapter.setItems(sortedMessages);
            adapter.notifyDataSetChanged();
        }
    }

    /** 版内新消息通知 **/
    @UIEventHandler(UIEventType.RefreshRecentMsg)
    public void eventOnRefreshRecentMsg(UIEvent event) {
        sortedMessages = ConversationSorter.sortConversationsByTop(messageMap);
        if (adapter != null) {
            adapter.setItems(sortedMessages);
            adapter.notifyDataSetChanged();
        }
    }

    //刷新
    public void refreshList(boolean needSort) {
        if (needSort) {
            sortedMessages = ConversationSorter.sortConversationsByTop(messageMap);
        }
        adapter.setItems(sortedMessages);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back and the title-bar back both go through finishWithRefresh, so RefreshRecentMsg is
        // broadcast however the screen is left.
        finishWithRefresh();
        super.onBackPressed();
    }

    public void finishWithRefresh() {
        // The refresh is broadcast before finish() so that listeners receive it while this screen
        // is closing.
        UIEvent event = new UIEvent(UIEventType.RefreshRecentMsg);
        UIEventManager.getInstance().broadcast(event);
        finish();
    }
}
