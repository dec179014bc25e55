/*
 * Shows a paged, pull-to-refresh list of meetings fetched with a GET to the IM web root's
 * meeting/listall path, filtered by a title-bar popup whose three entries map to status codes -1,
 * 3 and 2. The inner panel builds the title bar, popup and list, and turns refresh, load-more and
 * filter picks into loadMeetings calls. loadMeetings writes results into the panel's adapter and
 * shares the panel's pageNumber, stepping it back through restorePageNumber when a load fails. The
 * activity also subscribes the chat-start listener on create and, on destroy, unsubscribes it and
 * subscribes the chat-end listener.
 */
package com.neusoft.snap.activities.im;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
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
import com.neusoft.snap.adapter.MeetingListAdapter;
import com.neusoft.snap.adapter.TextListAdapter;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.MeetingVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingMsgListActivity extends NmafFragmentActivity {
	
	private ImProvider imManager;

	// 弹出菜单宽度，首次使用时从资源读取
	private int popupWidth;

	final List<ReceivedMessageBodyBean> messages = new ArrayList<ReceivedMessageBodyBean>();
	
	/**
	 * One-shot listener: its topic is the chat-start topic string with "meeting" appended, and a
	 * message carrying exactly that topic drops the suffixed subscription from the provider.
	 */
	private ImMessageListener chatStartListener = new ImMessageListener() {
		@Override
		public String getTopic() {
			return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + "meeting";
		}
		@Override
		public void onMessage(GroupListResponse topicBean) {
			if(topicBean.getTopic().equals(Constant.Topic.MOBILE_CHAT_START.getTopicStr() + "meeting")){
				imManager.removeSubscriptionWithSuffix(Constant.Topic.MOBILE_CHAT_START, "meeting");
			}
		}
		@Override
		public void onMessage(String message) {

		}
	};
	
	/**
	 * Same one-shot pattern as the chat-start listener, keyed to the chat-end topic plus
	 * "meeting".
	 */
	private ImMessageListener chatEndListener = new ImMessageListener() {
		@Override
		public String getTopic() {
			return Constant.Topic.MOBILE_CHAT_END.getTopicStr() + "meeting";
		}
		
		@Override
		public void onMessage(GroupListResponse topicBean) {
			if(topicBean.getTopic().equals(Constant.Topic.MOBILE_CHAT_END.getTopicStr() + "meeting")){
				imManager.removeSubscriptionWithSuffix(Constant.Topic.MOBILE_CHAT_END, "meeting");
			}
		}
		
		@Override
		public void onMessage(String message) {

		}
	};

	/**
	 * Created with the activity, so its views stay null until onCreate calls initTitleBar;
	 * loadMeetings and restorePageNumber read and write its adapter, list view and pageNumber.
	 */
	MeetingListPanel listPanel = new MeetingListPanel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_msg);
		imManager = ImProvider.getInstance();
		imManager.subscribe(chatStartListener);//注册消息接收监听
		listPanel.initTitleBar();
		ConversationSorter.markConversationRead("meeting", "user");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imManager.unsubscribe(chatStartListener);
		imManager.subscribe(chatEndListener);
		ImHelper.currentChatId = "";
		ImHelper.currentChatType = "";
	}

	class MeetingListPanel implements XListView.XListViewListener {
		MeetingListAdapter adapter;
		XListView listView;

		SnapTitleBar titleBar;
		ImageView backImage;
		TextView	titleView;

		ListPopupWindow filterPopup;
		final ArrayList<String> filterItems = new ArrayList<String>();

		/**
		 * One-based page of the next request; onLoadMore raises it before loading and a failed
		 * load lowers it again.
		 */
		int pageNumber = 1;
		int pageSize = 10;

		public void initTitleBar() {
			titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MeetingMsgListActivity.this.finish();
				}
			});
			backImage = (ImageView) findViewById(R.id.back_image);
			titleView = (TextView) findViewById(R.id.title);
			// Must run after titleView is assigned, because the popup is anchored to it.
			initPopupMenu();

			backImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MeetingMsgListActivity.this.finish();
				}
			});

			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Showing the popup flips the title arrow up; the dismiss listener flips it
					// back down, so every way of closing restores the arrow.
					filterPopup.show();
					try {
						Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.arrow_up);
						// setCompoundDrawables draws with the drawable's own bounds, so without
						// setBounds the icon would have zero size.
						upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
						titleView.setCompoundDrawables(null, null, upArrow, null);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			});

			listView = (XListView) findViewById(R.id.listView1);
			// 配置适配器
			adapter = new MeetingListAdapter(getActivity());
			listView.setAdapter(adapter);
			// 启用下拉刷新
			listView.setPullRefreshEnable(true);
			// 启用上滑加载更多
			listView.setPullLoadEnable(true);
			listView.setAutoLoadEnable(false);
			// 配置监听器
			listView.setXListViewListener(this);
			listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
			listView.autoRefresh();
		}

		private void initPopupMenu() {
			// Order matters: statusOfFilter matches the title text against indexes 0, 1 and 2 of
			// this list.
			filterItems.add(getString(R.string.all_meeting));
			filterItems.add(getString(R.string.todo_meeting));
			filterItems.add(getString(R.string.finished_meeting));

			filterPopup = new ListPopupWindow(getActivity());

			// initPopupMenu runs once per initTitleBar, so the dimension is read once and cached
			// in the field.
			if (popupWidth == 0) {
				popupWidth = getResources().getDimensionPixelSize(R.dimen.width_pop_menu_row);
			}

			TextListAdapter filterAdapter = new TextListAdapter(filterItems, getActivity());
			filterPopup.setAdapter(filterAdapter);
			filterPopup.setAnchorView(titleView);

			// An empty ColorDrawable is transparent, leaving the row adapter's own look as the
			// popup's only background.
			filterPopup.setBackgroundDrawable(new ColorDrawable());
			filterPopup.setVerticalOffset(40);
			filterPopup.setHorizontalOffset(-40);
			filterPopup.setWidth(popupWidth);

			filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			filterPopup.setModal(true);
			filterPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					titleView.setText(filterItems.get(position));
					// A new filter always restarts from the first page, so loadMeetings replaces
					// the adapter contents instead of appending.
					pageNumber = 1;
					loadMeetings(statusOfFilter(titleView.getText().toString().trim()), pageNumber, pageSize);
					filterPopup.dismiss();
				}
			});
			filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					try {
						Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.arrow_down);
						upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
						titleView.setCompoundDrawables(null, null, upArrow, null);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Maps by displayed text, not position: picking index 1 sets the title to that string,
		 * which compares equal to filterItems.get(1) and returns "3". Text matching none of the
		 * three falls through to "-1".
		 */
		private String  statusOfFilter(String filterItem) {
			String status = "-1";
			if (filterItem.equals(filterItems.get(0))) {
				// 全部会议
				status = "-1";
			} else if (filterItem.equals(filterItems.get(1))) {
				// 待开会议
				status = "3";
			} else if (filterItem.equals(filterItems.get(2))) {
				// 已结束会议
				status = "2";
			}
			return status;
		}

		@Override
		public void onRefresh() {
			// The pull header is collapsed at once; progress for the request is shown by
			// showLoading inside loadMeetings.
			listView.stopRefresh();
			pageNumber = 1;
			messages.clear();
			loadMeetings(statusOfFilter(titleView.getText().toString().trim()), pageNumber, pageSize);
		}

		@Override
		public void onLoadMore() {
			// The counter is advanced before the request; if it fails, restorePageNumber brings it
			// back so the next pull retries the same page.
			listView.stopLoadMore();
				pageNumber++;
			loadMeetings(statusOfFilter(titleView.getText().toString().trim()), pageNumber, pageSize);
		}
	}

	/** A failed load-more steps the page back, unless a refresh has reset it meanwhile. */
	private void restorePageNumber(int page) {
		// Example: load-more asks for page 3 and fails while pageNumber is still 3, so it becomes
		// 2. If a refresh set it to 1 meanwhile, 1 differs from 3 and it stays 1. Page 1 is never
		// lowered.
		if (page > 1 && listPanel.pageNumber == page) {
			listPanel.pageNumber = page - 1;
		}
	}

	/**
	 * Runs the network check first; without a connection it only shows a toast and rolls the page
	 * back, never calling showLoading, so hideLoading is not needed on that path.
	 */
	public void loadMeetings(final String status, final int page, final int size) {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
			restorePageNumber(page);
			return;
		}
		showLoading();
		RequestParams requestParams = new RequestParams();
		requestParams.put("status", status);
		requestParams.put("page", page);
		requestParams.put("size", size);
		RequestHelper.getHandle(ImUrls.getWebImRoot() + "meeting/listall", requestParams,
				new JsonResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						MeetingMsgListActivity.this.hideLoading();
						// The server signals success with code "0"; any other code shows its msg
						// text and rolls the page back.
						String code = JsonUtils.getString(response, "code");
						String msg = JsonUtils.getString(response, "msg");
						if (code.equals("0")) {
							JSONArray jsonArray = JsonUtils.getJSONArray(response, "meetings");
							// A successful reply without a meetings array leaves the list and the
							// page counter untouched.
							if (jsonArray != null) {
								List<MeetingVO> meetingList = JsonUtils
										.fromJsonList(jsonArray.toString(), MeetingVO.class);
								// Page 1 replaces the adapter's list, covering refresh and filter
								// changes; later pages append.
								if (page == 1) {
									listPanel.adapter.setMeetings(meetingList);
								} else {
									listPanel.adapter.addMeetings(meetingList);
								}
								// A short page marks the end: with size 10, a reply of 7 disables
								// pull-to-load and resets pageNumber to 1, while a full 10 keeps
								// loading enabled.
								if (meetingList.size() < size) {
									listPanel.pageNumber = 1;
									listPanel.listView.setPullLoadEnable(false);
								} else {
									listPanel.listView.setPullLoadEnable(true);
								}
							}
						} else {
							ToastUtils.showToastOnUiThread(getActivity(), msg);
							restorePageNumber(page);
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						MeetingMsgListActivity.this.hideLoading();
						// Network or HTTP failures roll the page back the same way as a non-zero
						// code, before the failure toast is shown.
						restorePageNumber(page);
						ToastUtils.showToastRes(getActivity(), R.string.team_group_meeting_list_fectch_list_failed);
						super.onFailure(error, content);
					}
				}
		);
	}

}
