/*
 * Shows the current user's friend requests in a pull-to-refresh list, pages them in from the IM
 * server, and lets the user accept or delete them. onCreate builds the views through
 * RequestListController, whose initViews ends with autoRefresh on a list whose listener is that
 * same controller. The controller's refresh and load-more callbacks set its requestTime and
 * isRefresh fields and then call loadFriendRequests, which parses the JSON result into sorted
 * FriendRequestVO objects and hands them to RequestAdapter. A GetUnReadFriendRequest event resets
 * the same two fields and reloads from "now". RequestAdapter owns the row list; its long-press
 * dialog and accept button post to the server and change the list only on a "0" code, and a row
 * tap opens the contact detail screen.
 */
package com.neusoft.snap.activities.friends;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SwipeLayout;
import com.neusoft.snap.vo.FriendRequestVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belrorix.emoji.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestListActivity extends NmafFragmentActivity {

	/**
	 * Created with the activity, so its paging fields exist before any event or network callback
	 * reads them.
	 */
	RequestListController listController = new RequestListController();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_request_list);
		listController.initViews();
	}

	@UIEventHandler(value = UIEventType.GetUnReadFriendRequest)
	public void eventOnGetUnReadFriendRequest(UIEvent event){
		// Only a non-empty list causes a reload; setting "now" plus isRefresh makes the reload
		// replace the rows instead of appending to them.
		List<FriendRequestVO> friendlist= (List<FriendRequestVO>) event.getData("friendlist");
		if(friendlist!=null&&friendlist.size()>0){
			if(listController!=null){
	        	listController.requestTime = "now";
	        	listController.isRefresh = true;
				loadFriendRequests();
	        }
		}
	}
	/**
	 * Sends requestTime as the "time" cursor. Example: a refresh sends "now", clears the adapter
	 * and fills it with the first page; a load-more sends the last row's time and appends the
	 * returned page after the existing rows.
	 */
	public void loadFriendRequests() {
		RequestParams params = new RequestParams();
		params.put("time", listController.requestTime);
		RequestHelper.getHandle(ImUrls.getWebImRoot() + "friend/obtain/reqs",params,
				new JsonResponseHandler() {
					public void onStart() {
						showLoading();
					};

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							String code = JsonUtils.getString(response, "code");
							String msg = JsonUtils.getString(response, "msg");
							// A non-"0" code returns before the adapter is cleared, so the rows
							// shown before the request stay; notifyDataSetChanged below is
							// skipped, but onFinish still stops the indicators.
							if (!code.equals("0")) {
								ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.contact_add_failed));
								return;
							}
							JSONArray result = JsonUtils.getJSONArray(response, "result");
							// Clearing waits until the response is known to be good, so a failed
							// refresh never empties the list.
							if(listController.isRefresh){
								listController.adapter.clearRequests();
							}
							if (result != null && result.length() > 0) {
								List<FriendRequestVO> requestList = new ArrayList<>(result.length());
								for (int i = 0; i < result.length(); i++) {
									JSONObject friendReqJson = result.getJSONObject(i);
									FriendRequestVO request = new FriendRequestVO();
									request.setSenderId(JsonUtils.getString(friendReqJson, "senderId"));
									request.setFriendId(JsonUtils.getString(friendReqJson, "friendId"));
									request.setFriendName(JsonUtils.getString(friendReqJson, "friendName"));
									request.setConfirm(JsonUtils.getString(friendReqJson, "confirm"));
									request.setTime(JsonUtils.getString(friendReqJson, "time"));
                                    request.setImPermit(JsonUtils.getString(friendReqJson, "imPermit"));
									// The "message" field holds a JSON document as a string; its
									// "msg" member becomes the row text. If it does not parse, the
									// request is still added, just without a message.
									String msg1 = JsonUtils.getString(friendReqJson, "message");
									try {
										JSONObject msgJson = new JSONObject(msg1);
										request.setMsg(JsonUtils.getString(msgJson, "msg"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									requestList.add(request);
								}
								// Sorting uses FriendRequestVO's own ordering and covers only this
								// page; rows appended by load-more are not re-sorted against
								// earlier pages.
								Collections.sort(requestList);
								listController.adapter.addRequests(requestList);
							}
							// Empty hook called after a page is merged; nothing depends on it yet.
							listController.onResultHandled();
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToastRes(getActivity(), R.string.request_error);
						}
						// Runs after both the normal path and the caught exception, so the list
						// redraws even when parsing stopped partway.
						listController.adapter.notifyDataSetChanged();
					}
					
					public void onFailure(Throwable error, String content){
				    	error.printStackTrace();
				    	ToastUtils.showToastRes(getActivity(), R.string.request_error);
				    };			      

					// Stops both the pull-down and the pull-up indicator, since either one may
					// have started this request.
					public void onFinish() {
						if(listController!=null){
							listController.stopRefreshing();
				        }
						hideLoading();
					};

				});
	}

	/**
	 * Shared by the back key and the title bar's left button; both just finish the activity.
	 */
	private void exit() {
		finish();
	}

	/**
	 * 用户点击返回按钮
	 */
	@Override
	public void onBackPressed() {
		exit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the paging state: isRefresh chooses between clearing and appending, and requestTime is
	 * "now" for the first page or the last row's time for the next one.
	 */
	class RequestListController implements XListView.XListViewListener {

		XListView listView;

		RequestAdapter adapter;

		SnapTitleBar titleBar;

		boolean isRefresh = true;
		String requestTime = "now";

		public void initViews() {
			titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exit();
				}
			});

			listView = (XListView) findViewById(R.id.listView1);

			adapter = new RequestAdapter();
			listView.setAdapter(adapter);
			listView.setPullRefreshEnable(true);
			// Load-more is enabled but not automatic, so the user must pull up to fetch the next
			// page.
			listView.setPullLoadEnable(true);
			listView.setAutoLoadEnable(false);
			listView.setXListViewListener(this);
			listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
			listView.autoRefresh();
		}

		public void onResultHandled() {

		}

		public void stopRefreshing() {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
		}

		@Override
		public void onRefresh() {
			requestTime = "now";
			isRefresh = true;
			loadFriendRequests();
		}

		@Override
		public void onLoadMore() {
			isRefresh = false;
			// With 10 rows, the time of the row at index 9 becomes the cursor; an empty list falls
			// back to "now", so the request behaves like a first page but is appended.
			if (adapter.getCount() > 0){
				requestTime = String.valueOf(((FriendRequestVO)adapter.getItem(adapter.getCount() - 1)).getTime());
			} else{
				requestTime = "now";
			}
			loadFriendRequests();
		}
	}

	/**
	 * Owns the single list behind the rows; every add, remove or flag change must be followed by
	 * notifyDataSetChanged to reach the screen.
	 */
	class RequestAdapter extends BaseAdapter {
		final List<FriendRequestVO> requests = new ArrayList<FriendRequestVO>();
		private DisplayImageOptions displayOptions;
		
        public RequestAdapter(){
        	 // The same default person icon covers loading, missing URL and failure; avatars are
        	 // not cached in memory or on disk, are downsampled by powers of two, and are decoded
        	 // as RGB_565 to use two bytes per pixel.
        	 displayOptions = new DisplayImageOptions.Builder()
	        	.showImageOnLoading(R.drawable.icon_default_person_small)
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
        }
		public void clearRequests() {
			requests.clear();
		}
		public void removeRequest(FriendRequestVO request) {
			// List.remove drops the first element equal to the given request, matched through
			// FriendRequestVO's equals.
			requests.remove(request);
		}

		public void addRequests(List<FriendRequestVO> requestList) {
			requests.addAll(requestList);
		}

		@Override
		public int getCount() {
			return requests.size();
		}

		@Override
		public Object getItem(int position) {
			return requests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through a ViewHolder stored as the view's plain tag; all data for the row
		 * is rebound on every call, because a recycled view still carries the previous row's tags,
		 * text, visibility and listeners.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendRequestVO request = requests.get(position);

			View view = null;
			ViewHolder holder;
			if (convertView == null) {
				view = View.inflate(getActivity(), R.layout.item_friend_request_list, null);
				holder = new ViewHolder();
				holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.sl);
				holder.nameView = (TextView) view.findViewById(R.id.friend_name);
				holder.contentView = (EmojiconTextView) view.findViewById(R.id.friend_content);
				holder.timeView = (TextView) view.findViewById(R.id.friend_time);
				holder.avatarView = (CircleImageView) view.findViewById(R.id.friend_img);
				holder.addButton = (Button) view.findViewById(R.id.btn_add_friend);
				holder.isFriendButton = (Button) view.findViewById(R.id.btn_is_friend);
				holder.isFriendView = (TextView) view.findViewById(R.id.tv_is_friend);//已添加
				holder.waitVerifyView = (TextView) view.findViewById(R.id.tv_wait_for_verify);
				holder.deleteView = (TextView) view.findViewById(R.id.delete);

				view.setTag(holder);
				holder.addButton.setTag(R.id.tag_msg, request);
				view.setTag(R.id.tag_msg, request);
				
			} else {
				view = convertView;
			    holder = (ViewHolder) view.getTag();
			}
			// Swiping is turned off on every row; deletion is offered through the long-press
			// dialog instead.
			holder.swipeLayout.setSwipeEnabled(false);
			holder.swipeLayout.setTag(R.id.tag_msg, request);
			// A fresh listener is attached on each bind so that it captures the request for this
			// position, not one from a row that used the view before.
			holder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					final Dialog dialog = new Dialog(FriendRequestListActivity.this, R.style.long_click_style);
					LayoutInflater inflater = LayoutInflater.from(FriendRequestListActivity.this);
					View view = inflater.inflate(R.layout.im_long_click_dialog, null);
					TextView messageSetting = (TextView) view.findViewById(R.id.im_message_setting);
					TextView messageDelete = (TextView) view.findViewById(R.id.im_message_delete);
					// Only the delete action of the shared long-click dialog is shown here.
					messageSetting.setVisibility(View.GONE);
					dialog.setContentView(view);
					// The delete handler reads the request back from this tag and returns early
					// when it is missing.
					messageDelete.setTag(R.id.tag_msg, request);
					messageDelete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ViewHolder holder = (ViewHolder) v.getTag();
							FriendRequestVO requestTag = (FriendRequestVO) v.getTag(R.id.tag_msg);
							if (requestTag == null) {
								return;
							}
							RequestParams params = new RequestParams();
							params.put("friendId", requestTag.getFriendId());
							// Posts the request's friendId; only a "0" code removes the row
							// locally, while any other code or a transport failure shows
							// operate_failed and leaves the list unchanged.
							RequestHelper.getHttpClient().post(ImUrls.getWebImRoot() + "friend/delete/record",params,
									new JsonResponseHandler() {
										public void onStart() {
											showLoading();
										};

										@Override
										public void onSuccess(int statusCode,
												JSONObject response) {
											try {
												String code = JsonUtils.getString(response, "code");
												String msg = JsonUtils.getString(response, "msg");
												if (!code.equals("0")) {
													ToastUtils.showToastRes(getActivity(), R.string.operate_failed);
													return;
												}
												listController.adapter.removeRequest(requestTag);
												listController.adapter.notifyDataSetChanged();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										
										public void onFailure(Throwable error, String content){
									    	error.printStackTrace();
									    	ToastUtils.showToastRes(getActivity(), R.string.operate_failed);
									    };	
									    
										public void onFinish() {
											hideLoading();
										};

									});
						}
					});
					dialog.show();
					return true;
				}
			});
			holder.contentView.setText(request.getMsg());
			holder.nameView.setText(request.getFriendName());
			String imageUrl = ImUrls.getSmallAvatarUrl(request.getFriendId());
			ImageLoader.getInstance().displayImage(imageUrl, holder.avatarView, displayOptions);
			// confirm "0" means pending: if the current user is the sender, the waiting label
			// shows; otherwise the accept button shows. Any other value shows the already-added
			// label. Each branch sets all three views so a recycled row keeps nothing from its
			// previous state.
			if (request.getConfirm().equals("0")) {
				if (TextUtils.equals(UserProfileManager.getInstance().getUserId(),request.getSenderId())) {
					holder.addButton.setVisibility(View.INVISIBLE);
					holder.isFriendView.setVisibility(View.INVISIBLE);
					holder.waitVerifyView.setVisibility(View.VISIBLE);
				} else {
					holder.addButton.setVisibility(View.VISIBLE);
					holder.isFriendView.setVisibility(View.INVISIBLE);
					holder.waitVerifyView.setVisibility(View.INVISIBLE);
				}				
			} else {
				holder.addButton.setVisibility(View.INVISIBLE);
				holder.isFriendView.setVisibility(View.VISIBLE);
				holder.waitVerifyView.setVisibility(View.INVISIBLE);
			}
			// Refreshed on each bind so a recycled button accepts the request now in this row.
			holder.addButton.setTag(R.id.tag_msg, request);//设置tag，便于查找
			holder.addButton.setOnClickListener(acceptListener);
			holder.swipeLayout.setOnClickListener(openChatListener);
			return view;
		}
		
		/**
		 * One listener serves every row; it identifies the request only through the tag on the
		 * clicked button.
		 */
		final View.OnClickListener acceptListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				final FriendRequestVO friend = (FriendRequestVO) v.getTag(R.id.tag_msg);
				if (friend == null){
					return;
				}
				RequestParams params = new RequestParams();
				params.put("friendId", friend.getFriendId());
				RequestHelper.getHttpClient().post(ImUrls.getWebImRoot() + "friend/accept",params,
				   new JsonResponseHandler() {
					public void onStart() {
						showLoading();
					};

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							String code = JsonUtils.getString(response, "code");
							String msg = JsonUtils.getString(response, "msg");
							if (!code.equals("0")) {
								ToastUtils.showToastOnUiThread(getActivity(), msg);
								return;
							}
							// Marks the request accepted locally, so on redraw the row switches to
							// the already-added label without a reload.
							friend.setConfirm("1");
							listController.adapter.notifyDataSetChanged();
							final String targetUserId = friend.getFriendId();
							final String toName = friend.getFriendName();
							String content = getResources().getString(R.string.friend_welcome_msg);
							// The current chat target is set to the new friend before
							// FriendMsgAccept is broadcast with that friend as sender.
							ImHelper.currentChatId = targetUserId;
							ImHelper.currentChatType = "user";
							UIEvent event= new UIEvent();
							event.setType(UIEventType.FriendMsgAccept);
							ReceivedMessageBodyBean acceptBean = new ReceivedMessageBodyBean();
							acceptBean.setSender(targetUserId);
							event.putData("data", acceptBean);
							UIEventManager.getInstance().broadcast(event);
                            // The chat opens only when the current user has IM permission and
                            // MessageUtils accepts the friend's imPermit; otherwise a matching tip
                            // is shown and the friendship stays accepted.
                            if(!UserProfileManager.getInstance().isImPermitted()){
                            	ToastUtils.showToastRes(getActivity(), R.string.friend_have_no_im_permission_tip2);
                            }
                            else if(!MessageUtils.isAcceptable(friend.getImPermit())){
                            	ToastUtils.showToastRes(getActivity(), R.string.friend_have_no_im_permission_tip);
                            }else{
								// Opens the chat 500 ms later through a Handler bound to the
								// looper of the thread running this callback.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// open the chat with the newly accepted friend
										ContactHelper.ChatTarget chatTarget = new ContactHelper.ChatTarget();
										String url = ImUrls.getSmallAvatarUrl(targetUserId);
										chatTarget.setAvatarUrl(url);
										chatTarget.setUserId(targetUserId);
										chatTarget.setName(toName);
										ContactHelper.openUserChatWithDraft(getActivity(), chatTarget);
									}
								}, 500);
                            }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					public void onFailure(Throwable error, String content){
				    	error.printStackTrace();
				    	ToastUtils.showToastRes(getActivity(), R.string.accept_friend_failed);
				    };			      

					public void onFinish() {
						hideLoading();
					};

				});
			}
		};
		/**
		 * Despite its name, opens the contact detail screen; fromContact is true only for confirm
		 * "1", so a value such as "2" shows the already-added label in the row but still opens
		 * with fromContact false.
		 */
		final View.OnClickListener openChatListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				final FriendRequestVO friend = (FriendRequestVO) v.getTag(R.id.tag_msg);

				if (friend == null) {
					return;
				}
				if (friend != null) {
					ContactHelper.ContactDetailParams chatTarget = new ContactHelper.ContactDetailParams();
					chatTarget.setUserId(friend.getFriendId());
					if (friend.getConfirm().equals("1")) {
						chatTarget.setFromContact(true);
					} else {
						chatTarget.setFromContact(false);
					}
					ContactHelper.openContactDetail(getActivity(), chatTarget);
				}
			}
		};

		/**
		 * Caches the row's subviews so getView avoids repeated findViewById calls on recycled
		 * views.
		 */
		private class ViewHolder {
			SwipeLayout swipeLayout;
			TextView nameView;
			EmojiconTextView contentView;
			TextView timeView;
			CircleImageView avatarView;
			Button addButton;
			TextView waitVerifyView;
			TextView isFriendView;
			Button isFriendButton;
			TextView deleteView;
		}
	}
}
