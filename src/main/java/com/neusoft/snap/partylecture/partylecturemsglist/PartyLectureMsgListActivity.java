/*
 * Shows a paged list of party lecture records fetched from the course list endpoint, filtered by a
 * status picked from a popup menu under the title. ListController wires up the views, the popup
 * and the pull-to-refresh list. Its refresh, load-more and menu handlers all call loadMeetings
 * with the status mapped from the current title text, a page number and a page size of 10.
 * loadMeetings replaces the adapter's rows on page 1, appends them on later pages, and turns
 * load-more off once a page comes back short. The activity also subscribes to an IM chat-start
 * topic while open and to a chat-end topic when destroyed.
 */
package com.neusoft.snap.partylecture.partylecturemsglist;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageListener;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapter.TextListAdapter;
import com.neusoft.snap.partylecture.partylecturelist.PartyLectureRecordInfo;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: 党课列表页面，可按状态筛选并分页加载
 * @name：PartyLectureMsgListActivity
 */
public class PartyLectureMsgListActivity extends NmafFragmentActivity{

    private ImProvider imClient;
    private int popupWidth;
    final List<ReceivedMessageBodyBean> receivedMessages =
            new ArrayList<ReceivedMessageBodyBean>();
    /**
     * Listens on the chat-start topic with the suffix "course". A message on that exact topic
     * removes the suffixed subscription through the client.
     */
    private ImMessageListener chatStartListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + "course";
        }

        @Override
        public void onError(String s) {

        }

        @Override
        public void onMessage(GroupListResponse groupListResponse) {
            if (groupListResponse.getTopic().equals(Constant.Topic.MOBILE_CHAT_START.getTopicStr() + "course")) {
                imClient.removeSubscriptionWithSuffix(Constant.Topic.MOBILE_CHAT_START, "course");
            }
        }
    };

    /**
     * Same pattern as chatStartListener, but for the chat-end topic. It is only subscribed in
     * onDestroy.
     */
    private ImMessageListener chatEndListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_CHAT_END.getTopicStr() + "course";
        }

        @Override
        public void onError(String s) {

        }

        @Override
        public void onMessage(GroupListResponse groupListResponse) {
            if (groupListResponse.getTopic().equals(Constant.Topic.MOBILE_CHAT_END.getTopicStr() + "course")) {
                imClient.removeSubscriptionWithSuffix(Constant.Topic.MOBILE_CHAT_END, "course");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_lecture_msg_list);
        imClient = ImProvider.getInstance();
        // listController.initViews must run after setContentView, since it looks up views from
        // that layout. The listener registered here is dropped again in onDestroy.
        imClient.subscribe(chatStartListener);
        listController.initViews();
        ConversationSorter.markConversationRead("course", "user");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imClient.unsubscribe(chatStartListener);
        // Swaps the chat-start subscription for the chat-end one, then clears the IM helper's
        // current chat id and type.
        imClient.subscribe(chatEndListener);
        ImHelper.currentChatId = "";
        ImHelper.currentChatType = "";
    }


    ListController listController = new ListController();

    class ListController implements XListView.XListViewListener{
        final ArrayList<String> menuItems = new ArrayList<String>();
        android.widget.ListPopupWindow popupWindow;
        TextView titleView;
        ImageView backImage;
        XListView listView;
        PartyLectureMsgAdapter adapter;
        /**
         * Next page to request, starting at 1. Load more raises it before the request, and
         * restorePageIndex lowers it again when that request fails.
         */
        int pageIndex = 1;
        int pageSize = 10;
        public void initViews() {
            backImage = (ImageView) findViewById(R.id.back_image);
            // titleView is looked up before initPopupMenu runs, because the popup uses it as its
            // anchor.
            titleView = (TextView) findViewById(R.id.party_lecture_msg_title);
            initPopupMenu();
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the menu flips the title arrow to point up. The popup's dismiss
                    // listener flips it back down.
                    popupWindow.show();
                    try {
                        Drawable newDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.arrow_up);
                        newDrawable.setBounds(0, 0, newDrawable.getMinimumWidth(), newDrawable.getMinimumHeight());
                        titleView.setCompoundDrawables(null, null, newDrawable, null);
                    }catch (android.content.res.Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            listView = (XListView) findViewById(R.id.party_lecture_listView1);
            adapter = new PartyLectureMsgAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(false);
            listView.setXListViewListener(this);
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
            listView.autoRefresh();
        }


        private void initPopupMenu() {
            menuItems.add(getString(R.string.party_lecture_all_lecture));
            menuItems.add(getString(R.string.party_lecture_todo_lecture));
            menuItems.add(getString(R.string.party_lecture_finished_lecture));

            popupWindow = new ListPopupWindow(getActivity());
            // The menu width is read from resources once and kept in the activity's popupWidth
            // field.
            if(popupWidth == 0) {
                Resources resources = getResources();
                popupWidth = resources.getDimensionPixelSize(R.dimen.width_pop_menu_row);
            }
            TextListAdapter adapter = new TextListAdapter(menuItems,getActivity());
            popupWindow.setAdapter(adapter);
            popupWindow.setAnchorView(titleView);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setVerticalOffset(40);
            popupWindow.setHorizontalOffset(-40);
            popupWindow.setWidth(popupWidth);
            popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
            popupWindow.setModal(true);

            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen title is written to titleView first and then read back to pick
                    // the status. The list then restarts at page 1 for the new filter.
                    titleView.setText(menuItems.get(position));
                    pageIndex = 1;
                    loadMeetings(toStatusCode(titleView.getText().toString().trim()),pageIndex,pageSize);
                    popupWindow.dismiss();
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    try {
                        Drawable newDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.arrow_down);
                        newDrawable.setBounds(0, 0, newDrawable.getMinimumWidth(), newDrawable.getMinimumHeight());
                        titleView.setCompoundDrawables(null, null, newDrawable, null);
                    }catch (android.content.res.Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // 菜单标题转换为接口的状态参数
        private String toStatusCode(String menuItemTitle) {
            // Maps by position in menuItems: the first title gives "-1", the second "3" and the
            // third "2". Any text that matches none of them also falls back to "-1".
            String status = "-1";
            if(menuItemTitle.equals(menuItems.get(0))){
                status = "-1";
            }else if (menuItemTitle.equals(menuItems.get(1))){
                status = "3";
            }else if (menuItemTitle.equals(menuItems.get(2))){
                status = "2";
            }
            return status;
        }

        @Override
        public void onRefresh() {
            // The refresh indicator is stopped at once rather than when the response arrives. The
            // request then restarts from page 1, and loadMeetings replaces the adapter's rows for
            // that page.
            listView.stopRefresh();
            pageIndex = 1;
            receivedMessages.clear();
            loadMeetings(toStatusCode(titleView.getText().toString().trim()),pageIndex,pageSize);
        }

        @Override
        public void onLoadMore() {
            listView.stopLoadMore();
            // The page number is raised before the request, so a load more from page 2 asks for
            // page 3. A failed request lowers it back.
            pageIndex ++;
            loadMeetings(toStatusCode(titleView.getText().toString().trim()),pageIndex,pageSize);
        }
    }

    public void loadMeetings(String status, final int page, final int size){
        // Without a network the request is never sent. The page counter is rolled back and the
        // list keeps its rows.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(PartyLectureMsgListActivity.this, getString(R.string.network_error));
            restorePageIndex(page);
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();

        params.put("status",status);
        params.put("page",page);
        params.put("size",size);
        RequestHelper.getHandle(ImUrls.getCourseListAllUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                hideLoading();

                String code = JsonUtils.getString(result, "code");
                String message = JsonUtils.getString(result, "msg");

                if (TextUtils.equals("0", code)) {
                    JSONArray array = JsonUtils.getJSONArray(result, "meetings");
                    if (array != null) {
                        List<PartyLectureRecordInfo> records = JsonUtils.fromJsonList(array.toString(), PartyLectureRecordInfo.class);
                        // Page 1 replaces all rows, which covers both a refresh and a new filter.
                        // Later pages are appended.
                        if(page == 1){
                            listController.adapter.setItems(records);
                        }else {
                            listController.adapter.addItems(records);
                        }

                        // A short page is taken as the last one. With size 10, a page 3 of 4
                        // records turns load more off and resets pageIndex to 1, while a full page
                        // of 10 keeps it on. A missing meetings array changes neither the rows nor
                        // the counter.
                        if(records.size() < size){
                            listController.pageIndex = 1;
                            listController.listView.setPullLoadEnable(false);
                        }else {
                            listController.listView.setPullLoadEnable(true);
                        }
                    }

                } else {
                    // A reply whose code is not "0" shows the server's msg text and undoes the
                    // page advance, just as a network failure does.
                    ToastUtils.showToastOnUiThread(getActivity(), message);
                    restorePageIndex(page);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                restorePageIndex(page);
                ToastUtils.showToastRes(getActivity(), R.string.exercise_fectch_exercise_list_failed);
                super.onFailure(error, content);
            }

        });
    }

    /**
     * Rolls back only a load more that is still current. If load more moved pageIndex to 3 and
     * page 3 fails, it becomes 2. Page 1 is never lowered, and if a refresh has already reset
     * pageIndex to 1 it is left alone.
     */
    private void restorePageIndex(int page) {
        if (page > 1 && listController.pageIndex == page) {
            listController.pageIndex = page - 1;
        }
    }

}
