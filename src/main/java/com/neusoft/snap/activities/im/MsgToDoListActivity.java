/*
 * Lists recent conversations taken from ImListFragment.getRecentMessages, first filtered and then
 * ordered by ConversationSorter, in a MessageListAdapter. refreshList rebuilds the adapter rows
 * from that source; it runs once on creation and again whenever a RefreshMsgToDoList,
 * ClearChatRecent or RefreshRecentMsg UI event arrives. Leaving through the title-bar back button
 * or the system back key first broadcasts RefreshRecentMsg, so other screens holding recent
 * messages can update.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.adapter.MessageListAdapter;
import com.neusoft.snap.fragments.ImListFragment;
import com.neusoft.snap.utils.ConversationSorter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;
import java.util.Map;

public class MsgToDoListActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private ListView listView;
    private MessageListAdapter msgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_official_accounts_dynamic_list);

        initViews();
        initListeners();
        initData();
    }

    public void initViews(){
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.mListView);
    }

    public void initListeners(){
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndRefresh();
            }
        });

        // With pauseOnScroll false and pauseOnFling true, Universal Image Loader pauses image
        // loading only during flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    public void initData(){
        titleBar.setTitle(getResources().getString(R.string.msg_to_do));
        // The adapter is attached empty; refreshList fills it immediately afterwards.
        msgAdapter = new MessageListAdapter(getActivity());
        listView.setAdapter(msgAdapter);

        refreshList();
    }

    public void refreshList(){
        // Filtering yields a map keyed by string, and sortConversationsByTop turns it into the
        // ordered entry list that the adapter shows.
        java.util.concurrent.ConcurrentHashMap<String,ReceivedMessageBodyBean> filtered = ConversationSorter.filterConversations(ImListFragment.getRecentMessages());
        List<Map.Entry<String,ReceivedMessageBodyBean>> filterMsg = ConversationSorter.sortConversationsByTop(filtered);
        msgAdapter.setItems(filterMsg);
        msgAdapter.notifyDataSetChanged();
    }

    @UIEventHandler(UIEventType.RefreshMsgToDoList)
    public void eventOnRefreshMsgToDoList(UIEvent event) {
        refreshList();
    }

    @UIEventHandler(UIEventType.ClearChatRecent)
    public void eventOnClearChatRecent(UIEvent event){
        refreshList();
    }

    @UIEventHandler(UIEventType.RefreshRecentMsg)
    public void eventOnRefreshRecent(UIEvent event){
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Broadcasts RefreshRecentMsg before the default back handling runs.
        finishAndRefresh();
        super.onBackPressed();
    }

    /**
     * Broadcasts before finishing so RefreshRecentMsg handlers update while this screen is
     * closing.
     */
    public void finishAndRefresh(){

        UIEvent clearLogEvent = new UIEvent(UIEventType.RefreshRecentMsg);
        UIEventManager.getInstance().broadcast(clearLogEvent);

        finish();
    }
}
