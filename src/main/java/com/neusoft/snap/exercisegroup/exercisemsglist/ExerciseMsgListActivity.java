/*
 * Shows a paged, filterable list of exercise records fetched from the server, and registers chat
 * start and end listeners on the ImProvider instance around the screen's life. onCreate subscribes
 * the start listener and runs FilterListController.init, which wires up the title, the filter
 * popup and the pull-to-refresh list. Refresh, load-more and filter picks all call
 * loadExerciseList with the status mapped from the title text and the controller's pageNumber. The
 * response either replaces the adapter's records for page 1 or appends them, and a short page
 * turns load-more off. restorePageNumber undoes the controller's page bump when a load cannot run
 * or fails.
 */
package com.neusoft.snap.exercisegroup.exercisemsglist;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.neusoft.snap.exercisegroup.exercisegrecordlist.ExerciseRecordAdapter;
import com.neusoft.snap.exercisegroup.exercisegrecordlist.ExerciseRecordItemInfo;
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
 * 党员演练消息列表
 */
public class ExerciseMsgListActivity extends NmafFragmentActivity{
    private ImProvider imManager;
    final List<ReceivedMessageBodyBean> receivedMessages = new ArrayList<>();
    /**弹出菜单宽度**/
    private int popupWidth;
    /**
     * Listens on the chat-start topic with the "activity" suffix; when a message arrives whose
     * topic matches exactly, it asks the provider to remove that suffixed subscription.
     */
    private ImMessageListener chatStartListener = new ImMessageListener() {
        @Override
        public void onMessage(GroupListResponse msgObj) {
            if(msgObj.getTopic().equals(Constant.Topic.MOBILE_CHAT_START.getTopicStr() + "activity")){
                imManager.removeSubscriptionWithSuffix(Constant.Topic.MOBILE_CHAT_START, "activity");
            }
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public String getTopic() {
            // Built the same way as the string onMessage compares against, so the two must change
            // together.
            return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + "activity";
        }
    };
    /**
     * Counterpart of the start listener for the chat-end topic; it is subscribed only in onDestroy
     * and removes its own suffixed subscription when a matching message arrives.
     */
    private ImMessageListener chatEndListener = new ImMessageListener() {
        @Override
        public void onMessage(GroupListResponse msgObj) {
            if(msgObj.getTopic().equals(Constant.Topic.MOBILE_CHAT_END.getTopicStr() + "activity")){
                imManager.removeSubscriptionWithSuffix(Constant.Topic.MOBILE_CHAT_END, "activity");
            }
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_CHAT_END.getTopicStr() + "activity";
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exericse_msg_list);
        // imManager has to be assigned before subscribing, because both listeners call it from
        // onMessage.
        imManager = ImProvider.getInstance();
        imManager.subscribe(chatStartListener);
        // listController is already built by its field initializer, so init only has to bind
        // views; it must follow setContentView or its lookups find no views.
        listController.init();
        // Marks the conversation keyed by "activity" and "user" as read each time this screen is
        // created.
        ConversationSorter.markConversationRead("activity", "user");
    }

    /**
     *  退出界面，订阅聊天结束主题并清空当前会话
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On exit the start listener is removed and the end listener registered. Clearing the
        // current chat id and type means no conversation counts as open once this screen is gone.
        imManager.unsubscribe(chatStartListener);
        imManager.subscribe(chatEndListener);
        ImHelper.currentChatId = "";
        ImHelper.currentChatType = "";
    }

    /**
     * Fetches one page of records for the given status string. page is 1-based: 1 replaces the
     * list and higher pages append. size is both the page size asked of the server and the
     * threshold for detecting the last page.
     */
    public void loadExerciseList(String status, final  int page, final int size){
        // With no network nothing is sent, and the page counter the caller bumped is rolled back
        // so the next load-more asks for the same page again.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            restorePageNumber(page);
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();
        params.put("status",status);
        params.put("page",page);
        params.put("size",size);
        RequestHelper.getHandle(ImUrls.getActivityListAllUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                hideLoading();
                // A code of "0" is the only success case; any other code toasts msg and rolls the
                // page back. A missing meetings array with code 0 leaves both the list and the
                // page counter as they are.
                String code = JsonUtils.getString(response, "code");
                String message = JsonUtils.getString(response, "msg");
                if (TextUtils.equals("0", code)) {
                    JSONArray array = JsonUtils.getJSONArray(response, "meetings");
                    if (array != null) {
                        // 解析数据
                        List<ExerciseRecordItemInfo> meetings = JsonUtils.fromJsonList(array.toString(), ExerciseRecordItemInfo.class);
                        // The test uses the page that was sent, not the controller's current
                        // counter, so a page-1 response always replaces the list.
                        if (page == 1) {
                            listController.adapter.setRecords(meetings);
                        } else {
                            listController.adapter.appendRecords(meetings);
                        }
                        // Fewer rows than requested marks the last page. For example, size 10 and
                        // page 3 returning 4 rows appends the 4, resets pageNumber to 1 and turns
                        // off pull-to-load; a full page of 10 turns it back on.
                        if (meetings.size() < size) {
                            // 加载完毕
                            listController.pageNumber = 1;
                            listController.listView.setPullLoadEnable(false);
                        } else {
                            listController.listView.setPullLoadEnable(true);
                        }
                    }
                } else {
                    // alert failure message
                    ToastUtils.showToastOnUiThread(getActivity(), message);
                    restorePageNumber(page);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure hides the loading view, rolls back the page and shows a
                // fixed error string instead of a server message.
                hideLoading();
                restorePageNumber(page);
                ToastUtils.showToastRes(getActivity(), R.string.exercise_fectch_exercise_list_failed);
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Undoes a load-more bump only when page is above 1 and the counter still equals it. If
     * onLoadMore moves 2 to 3 and the load for 3 fails, the counter returns to 2. If a refresh
     * already reset the counter to 1, or page is 1, nothing changes.
     */
    private void restorePageNumber(int page) {
        if (page > 1 && listController.pageNumber == page) {
            listController.pageNumber = page - 1;
        }
    }

    /**
     * Holds the list screen's views and paging state: pageNumber is the page last requested, and
     * pageSize (10) is sent with every request. It is also the XListView's refresh and load-more
     * listener.
     */
    class FilterListController implements XListView.XListViewListener {
        ListPopupWindow filterPopup;
        XListView listView;
        ExerciseRecordAdapter adapter;
        TextView titleText;
        ImageView backImage;
        /**
         * The order matters, because statusForTitle matches the title text against these options
         * by index.
         */
        final ArrayList<String> filterOptions = new ArrayList<>();
        int pageNumber = 1;
        int pageSize = 10;

        /**
         * setupFilterPopup anchors the popup to titleText, so titleText has to be looked up first.
         */
        public void init() {
            backImage = (ImageView) findViewById(R.id.back_image);
            titleText = (TextView) findViewById(R.id.exercose_group_msg_title);
            setupFilterPopup();
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Opening the popup swaps the title's right arrow to arrow_up, and the popup's dismiss
            // listener swaps it back to arrow_down. A missing drawable is logged and the arrow is
            // left as it was.
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterPopup.show();
                    try {
                        Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.arrow_up);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        titleText.setCompoundDrawables(null, null, drawable, null);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            listView = (XListView) findViewById(R.id.exercose_group_msg_listView1);
            adapter = new ExerciseRecordAdapter(ExerciseMsgListActivity.this.getActivity());
            listView.setAdapter(adapter);
            listView.setPullRefreshEnable(true);
            // Load-more starts enabled; loadExerciseList turns it off after a short page and back
            // on after a full one.
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(false);
            listView.setXListViewListener(this);
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
            listView.autoRefresh();
        }
        // init filter options popup window
        private void setupFilterPopup() {
            filterOptions.add(getString(R.string.exercise_all_exercise));
            filterOptions.add(getString(R.string.exercise_todo_exercise));
            filterOptions.add(getString(R.string.exercise_ing_exercise));
            filterOptions.add(getString(R.string.exercise_finished_exercise));
            filterPopup = new ListPopupWindow(getActivity());
            // The resource is read only while popupWidth is still 0, so a value set earlier is
            // kept.
            if (popupWidth == 0) {
                popupWidth = getResources().getDimensionPixelSize(R.dimen.width_pop_menu_row);
            }
            TextListAdapter optionAdapter = new TextListAdapter(filterOptions, getActivity());
            filterPopup.setAdapter(optionAdapter);
            filterPopup.setAnchorView(titleText);
            filterPopup.setBackgroundDrawable(new ColorDrawable());
            filterPopup.setVerticalOffset(40);
            filterPopup.setHorizontalOffset(-40);
            filterPopup.setWidth(popupWidth);
            filterPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
            filterPopup.setModal(true);
            filterPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // change filter title
                    titleText.setText(filterOptions.get(position));
                    // Picking a filter restarts at page 1, so the response replaces the list. The
                    // status is derived from the title text that was just set, so the chosen
                    // option decides it.
                    pageNumber = 1;
                    loadExerciseList(statusForTitle(titleText.getText().toString().trim()), pageNumber, pageSize);
                    // dismiss filter options
                    filterPopup.dismiss();
                }
            });
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    try {
                        Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.arrow_down);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        titleText.setCompoundDrawables(null, null, drawable, null);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Maps the title text to the status string sent to the server by position in
         * filterOptions: option 0 gives "-1", 1 gives "5", 2 gives "6" and 3 gives "4". Text that
         * matches no option also yields "-1".
         */
        private String statusForTitle(String title) {
            String status = "-1";
            if (title.equals(filterOptions.get(0))) {
                // 全部
                status = "-1";
            } else if (title.equals(filterOptions.get(1))) {
                // 未开始
                status = "5";
            } else if (title.equals(filterOptions.get(2))) {
                // 进行中
                status = "6";
            } else if (title.equals(filterOptions.get(3))) {
                // 已结束
                status = "4";
            }
            return status;
        }

        @Override
        public void onRefresh() {
            // The pull header is stopped at once, and showLoading covers the request instead.
            // Resetting pageNumber to 1 makes the response replace the adapter's records.
            listView.stopRefresh();
            pageNumber = 1;
            receivedMessages.clear();
            loadExerciseList(statusForTitle(titleText.getText().toString().trim()), pageNumber, pageSize);
        }

        @Override
        public void onLoadMore() {
            listView.stopLoadMore();
            // The counter is bumped before the request; restorePageNumber rolls it back if the
            // load cannot run or fails.
            pageNumber++;
            loadExerciseList(statusForTitle(titleText.getText().toString().trim()), pageNumber, pageSize);
        }
    }

    /**
     * Created by a field initializer, so it exists before onCreate runs. As an inner class it
     * reaches the Activity's views and loadExerciseList through the enclosing instance.
     */
    FilterListController listController = new FilterListController();

}
