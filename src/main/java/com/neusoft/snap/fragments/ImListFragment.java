package com.neusoft.snap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.adapter.MessageListAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.vo.RecentChatVO;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Conversation tab: the announcement and to-do summaries, then the recent conversations of the database, sorted, with the unread total on the tab. */
public class ImListFragment extends NmafBaseFragment {
    private static final ConcurrentHashMap<String, ReceivedMessageBodyBean> recentMessages = new ConcurrentHashMap<>();
    private static ImListFragment instance;
    private MessageListAdapter adapter;

    public static ConcurrentHashMap<String, ReceivedMessageBodyBean> getRecentMessages() {
        return recentMessages;
    }

    public static void refreshInstanceIfVisible() {
        if (instance != null && instance.isVisible()) {
            instance.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.refreshList();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.mListView);
        adapter = new MessageListAdapter(getActivity());
        listView.setAdapter(adapter);
        instance = this;
        loadRecentChats();
        return view;
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * Rebuilds the map from the recent table, keyed by target id + type, with the announcement and to-do summaries
     * (type written twice) that ConversationSorter folds the official-account and app entries into.
     */
    private void loadRecentChats() {
        recentMessages.clear();
        SnapDBManager db = SnapDBManager.getInstance(SnapApplication.appContext);
        List<RecentChatVO> chats = db.getNonPublicRecentChats();
        chats.addAll(db.getPublicAccountRecentChats());
        for (RecentChatVO vo : chats) {
            ReceivedMessageBodyBean bean = new ReceivedMessageBodyBean();
            bean.setUserId(vo.getTargetId());
            bean.setName(vo.getTargetName());
            bean.getMessage().setMsg(vo.getMsgShow() != null ? vo.getMsgShow() : vo.getMessage());
            bean.setTime(vo.getTime());
            bean.setType(vo.getMsgType());
            bean.setNewMsgCtr(vo.getNewMsgCount());
            bean.setDiscussionGroupId(vo.getDiscussionGroupId());
            bean.setCreatorId(vo.getCreatorId());
            bean.setDept(vo.getDept());
            bean.setLocalMsgStatus(vo.getLocalSendState());
            bean.setAvatar(vo.getAvatar());
            bean.setTopTime(vo.getTopTime());
            bean.setTopFlag(vo.getTopFlag());
            bean.setDraft(vo.getDraft());
            bean.setDraftTime(vo.getDraftTime());
            recentMessages.put(vo.getTargetId() + vo.getMsgType(), bean);
        }
        for (String k : new String[]{MessageUtils.getAnnouncementSourceType(), MessageUtils.getToDoSourceType()}) {
            ReceivedMessageBodyBean s = new ReceivedMessageBodyBean();
            s.setType(k);
            s.setName(SnapApplication.appContext.getString(MessageUtils.getToDoSourceType().equals(k) ? R.string.msg_to_do : R.string.msg_announcement));
            recentMessages.put(k + k, s);
        }
        refreshList();
    }

    void refreshList() {
        if (adapter == null) return;
        adapter.setItems(ConversationSorter.getSortedConversationList(recentMessages));
        adapter.notifyDataSetChanged();
        if (MainTabActivity.imTabText != null) {
            int unread = ConversationSorter.countUnreadMessages(recentMessages);
            MainTabActivity.imTabText.setText(String.valueOf(unread));
            MainTabActivity.imTabText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @UIEventHandler(UIEventType.RefreshImList)
    public void eventOnRefreshImList(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.RefreshRecentMsg)
    public void eventOnRefreshRecentMsg(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.RefreshRecentChatLastMsg)
    public void eventOnRefreshRecentChatLastMsg(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.RecentAllRead)
    public void eventOnRecentAllRead(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.RecentTopMsg)
    public void eventOnRecentTopMsg(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.DeleteRecentMsg)
    public void eventOnDeleteRecentMsg(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.ClearChatRecent)
    public void eventOnClearChatRecent(UIEvent event) {
        loadRecentChats();
    }

    @UIEventHandler(UIEventType.GetUnPushedMsg)
    public void eventOnGetUnPushedMsg(UIEvent event) {
        loadRecentChats();
    }
}
