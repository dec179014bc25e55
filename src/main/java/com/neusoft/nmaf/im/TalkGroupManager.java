/*
 * Fetches and caches talk-group lists and group member lists. When the IM socket is connected,
 * loadTalkGroups and subscribeGroupMembers subscribe a one-shot listener; its reply is converted
 * on a new thread, written to KeyValueStore and returned. When offline, they read the same store.
 * Groups are cached in the "talkgroupdata" store and members in "talkgroupMembers_" plus the group
 * id, each as JSON under key "list". Results reach the caller through UIEventManager as a map with
 * "list" and "source" (Server or Local); errors use -1 for request or exception failures and -2
 * for no data.
 */
package com.neusoft.nmaf.im;

import android.text.TextUtils;
import android.util.Log;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.KeyValueStore;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkGroupManager {

	/**
	 * Created lazily by getInstance.
	 */
	private static TalkGroupManager instance;

	public static TalkGroupManager getInstance() {
		if (instance == null) {
			instance = new TalkGroupManager();
		}
		return instance;
	}

	private TalkGroupManager() {
	}

	/**
	 * 获取群列表，已连接时从服务端获取，否则读取缓存的列表（若有）
	 * 
	 * @param callback
	 */
	public void loadTalkGroups(ImCallback callback) {
		// hasData stays true on the connected path because that result arrives later.
		boolean hasData = true;
		try {
			if (ImHelper.isConnected()) {

				GroupListListener groupListListener = new GroupListListener(
						callback);
				ImProvider.getInstance().subscribe(groupListListener);

			} else {
				List<TalkGroupVO> list = null;

				String jsonString = new KeyValueStore("talkgroupdata", true)
						.getString("list", "");
				// fromJsonList runs only on non-blank text, so list stays null when nothing was
				// cached.
				if (CommonUtils.isNotBlank(jsonString)) {
					list = JsonUtils.fromJsonList(jsonString,
							TalkGroupVO.class);
				}
				
				if (list != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("list", list);
					map.put("source", GetDataSource.Local);

					UIEventManager
							.getInstance()
							.sendSuccessCallBack(callback,
									map);
				} else {
					hasData = false;
				}
			}
		} catch (Exception e) {

			UIEventManager.getInstance().sendErrorCallBack(callback, -1,
					e.toString());
		}

		if (!hasData) {
			UIEventManager.getInstance().sendErrorCallBack(callback, -2,
					StringResources.getString(R.string.common_get_data_failed));
		}
	}

	/**
	 * Appends each user id from list that is not already in ids, keeping first-seen order.
	 * Example: ids [a] and users b, a, b give [a, b].
	 */
	void collectUserIds(List<ContactsInfoVO> list, List<String> ids) {

		for (int i = 0; i < list.size(); i++) {
			if (ids.contains(list.get(i).getUserId()) == false) {
				ids.add(list.get(i).getUserId());
			}
		}
	}

	/**
	 * Fetches members over HTTP whatever the socket state. A "0" code rebuilds and caches the
	 * list; any other code or a request failure falls back to the per-group cache.
	 */
	public void fetchGroupMembers(final String groupId,
			final ImCallback callback) {

		RequestParams param = new RequestParams();
		UserProfileManager.getInstance().getUserId();

		param.put("teamId", groupId);

		RequestHelper.getHandle(
				ImUrls.getWebImRoot() + "team/members",
				param, new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);

						try {

							String code = response.getString("code"); 
							// The code is compared as the text "0".
							if (TextUtils.equals("0", code)) {
								List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();

								JSONArray array = JsonUtils.getJSONArray(
										response, "data");

								// With code 0 and no data array, no callback is sent.
								if (array != null) {

									for (int i = 0; i < array.length(); i++) {
										PersonalInfoVO vo = JsonUtils
												.fromJson(array.getJSONObject(i)
														.toString(),
														PersonalInfoVO.class);

										// Each server record is parsed as PersonalInfoVO and
										// converted by ContactHelper.toContactsInfo into the
										// cached type.
										list.add(ContactHelper.toContactsInfo(vo));

									}
									
									// Server results replace the cached member list before the
									// callback runs.
									KeyValueStore kvStore = new KeyValueStore("talkgroupMembers_" + groupId, true);
				    		        String jsonString = JsonUtils.toJson(list);
				    		        kvStore.edit().putString("list", jsonString).commit();

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("list", list);
									map.put("source", GetDataSource.Server);

									UIEventManager.getInstance()
											.sendSuccessCallBack(
													callback, map);

								}
							} else {
								
								List<ContactsInfoVO> list = null;
					    		
					    		KeyValueStore kvStore = new KeyValueStore("talkgroupMembers_" + groupId, true);
					            String jsonString = kvStore.getString(
					                    "list",
					                    "");
					            if (CommonUtils.isNotBlank(jsonString)) {
					            	list = JsonUtils.fromJsonList(
					            			jsonString,
	                                            ContactsInfoVO.class);
					            }
								// Here an empty cached list counts as no data and reports -2,
								// unlike the offline path of subscribeGroupMembers.
								if (list != null && list.size() > 0) {
									
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("list", list);
									map.put("source", GetDataSource.Local);
									UIEventManager
									.getInstance()
									.sendSuccessCallBack(
											callback,
											map);
									} else {
										UIEventManager
										.getInstance()
										.sendErrorCallBack(
												callback,
												-2,
												StringResources
														.getString(R.string.common_get_data_failed));
										}
							}
						} catch (JSONException e) {
							// Malformed JSON reports -2 directly, without trying the cache.
							e.printStackTrace();
							UIEventManager
									.getInstance()
									.sendErrorCallBack(
											callback,
											-2,
											StringResources
													.getString(R.string.common_get_data_failed));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						
						// Same cache fallback as for a non-zero code.
						List<ContactsInfoVO> list = null;
			    		
			    		KeyValueStore kvStore = new KeyValueStore("talkgroupMembers_" + groupId, true);
			            String jsonString = kvStore.getString(
			                    "list",
			                    "");
			            if (CommonUtils.isNotBlank(jsonString)) {
			            	list = JsonUtils.fromJsonList(
			            			jsonString,
                                            ContactsInfoVO.class);
			            }
						if (list != null && list.size() > 0) {
							
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("list", list);
							map.put("source", GetDataSource.Local);
							UIEventManager
							.getInstance()
							.sendSuccessCallBack(
									callback,
									map);
							} else {
								UIEventManager
								.getInstance()
								.sendErrorCallBack(
										callback,
										-2,
										StringResources
												.getString(R.string.common_get_data_failed));
								}
					}
				});
	}
	
	/**
	 * 获取群的成员，已连接时从服务端获取，否则读取缓存的列表（若有）
	 * @param callback
	 */
	public void subscribeGroupMembers(String discussionGroupId,ImCallback callback) {
		// When connected, GroupUsersListener subscribes to a per-group topic and caches its reply.
		// When offline, the cache is read, and a parsed but empty cached list still counts as
		// success.
		boolean hasData = true;
		try {

			if (ImHelper.isConnected()) {
				GroupUsersListener usersListener = new GroupUsersListener(
						discussionGroupId, callback);

				ImProvider.getInstance().subscribe(usersListener);

			} else {
				List<ContactsInfoVO> list = null;
				
				String jsonString = new KeyValueStore("talkgroupMembers_" + discussionGroupId, true)
						.getString("list", "");
				
				if (CommonUtils.isNotBlank(jsonString)) {
					list = JsonUtils.fromJsonList(jsonString,
							ContactsInfoVO.class);
				}
				
				if (list != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("list", list);
					map.put("source", GetDataSource.Local);
					UIEventManager.getInstance()
							.sendSuccessCallBack(callback, map);
				} else {
					hasData = false;
				}
			}
		} catch (Exception e) {

			UIEventManager.getInstance().sendErrorCallBack(callback, -1,
					e.toString());
		}
		if (!hasData) {
			UIEventManager.getInstance().sendErrorCallBack(callback, -2,
					StringResources.getString(R.string.common_get_data_failed));
		}
	}

	public void createDiscussionGroup(List<ContactsInfoVO> users, String type,
			final ImCallback callback) {

		// Fails at once with -1 when offline; no request is sent.
		if (!NetworkUtils.isNetworkAvailable()) {

			UIEventManager.getInstance().sendErrorCallBack(callback, -1,
					StringResources.getString(R.string.network_error));
			return;
		}

		final String failMessage = StringResources
				.getString(R.string.group_create_group_failed);

		List<String> ids = new ArrayList<String>();
		String me = UserProfileManager.getInstance().getUserId();

		// The current user is put first, and collectUserIds then skips them if users also holds
		// them. Example: me u1 and users u2, u1 give "u1,u2".
		ids.add(me);
		collectUserIds(users, ids);

		String temp = CommonUtils.join(ids, ",", "");

		RequestParams params = new RequestParams();
		params.put("ids", temp);
		params.put("type", type);
		RequestHelper.postWithTenantParam(ImUrls.getCreateDiscussionGroupUrl(),
				params, new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);

						String code = JsonUtils.getString(response, "code");
						String msg = JsonUtils.getString(response, "msg");

						if (code.equals("0")) {
							JSONObject data = JsonUtils.getJSONObject(response,
									"data");

							Map<String, Object> map = new HashMap<String, Object>();
							// The success map holds the trimmed current user id as creator, plus
							// the group id and name from data.
							map.put("creatorId",
									UserProfileManager.getInstance()
											.getUserId().trim());
							map.put("groupId",
									JsonUtils.getString(data, "discussionGroupId"));
							map.put("groupName",
									JsonUtils.getString(data, "discussionGroupName"));
							UIEventManager.getInstance().sendSuccessCallBack(
									callback, map);
						} else {
							UIEventManager.getInstance().sendErrorCallBack(
									callback, -1, msg);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UIEventManager.getInstance().sendErrorCallBack(
								callback, -1, failMessage);
					}
				});
	}

	/**
	 * 创建通知群
	 * 
	 * @param avatar
	 * @param name
	 * @param ids
	 * @param introduce
	 * @param callback
	 */
	public void createTeamGroup(String avatar, String name, String ids,
			String introduce, final ImCallback callback) {

		if (!NetworkUtils.isNetworkAvailable()) {

			UIEventManager.getInstance().sendErrorCallBack(
					callback,
					-1,
					SnapApplication.appContext.getString(R.string.network_error));
			return;
		}

		final String failMessage = StringResources
				.getString(R.string.group_create_team_group_failed);

		RequestParams params = new RequestParams();
		params.put("avatar", avatar);
		params.put("name", name);
		params.put("ids", ids);
		params.put("introduce", introduce);

		// Team groups use their own endpoint, and ids is sent as the caller passed it.
		String url = ImUrls.getWebImRoot() + "team/create";

		if (NetworkUtils.isNetworkAvailable()) {
			RequestHelper.postWithTenantParam(url, params, new JsonResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					String code = JsonUtils.getString(response, "code");
					String msg = JsonUtils.getString(response, "msg");

					if (code.equals("0")) {
						JSONObject data = JsonUtils.getJSONObject(response,
								"data");

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("creatorId", UserProfileManager.getInstance().getCurrentUser().getUserId().trim());
						// The new team's id and name come from the same discussionGroupId and
						// discussionGroupName fields used for discussion groups, trimmed.
						map.put("groupId", JsonUtils.getString(data, "discussionGroupId").trim());
						map.put("groupName", JsonUtils.getString(data, "discussionGroupName").trim());
						UIEventManager.getInstance().sendSuccessCallBack(
								callback, map);
					} else {
						UIEventManager.getInstance().sendErrorCallBack(
								callback, -1, msg);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					UIEventManager.getInstance().sendErrorCallBack(
							callback, -1, failMessage);
				}
			});
		} else {
			UIEventManager.getInstance().sendErrorCallBack(
					callback,
					-1,
					SnapApplication.appContext.getString(R.string.network_error));
		}
	}

	/**
	 * The ids come only from users; the current user is not added. On success the raw response is
	 * sent to the caller without reading its code field.
	 */
	public void addGroupMembers(final String discussionGroupId,
								List<ContactsInfoVO> users, final ImCallback callback) {
		ArrayList<String> ids = new ArrayList<String>();
		final String failMessage = StringResources
				.getString(R.string.group_add_member_failed);

		collectUserIds(users, ids);
		RequestParams params = new RequestParams();
		params.put("discussionGroupId", discussionGroupId);
		params.put("ids", CommonUtils.join(ids, ",", ""));
		String url = ImUrls.getWebImRoot() + "group/invite";

		try {

			JsonResponseHandler responseHandler = new JsonResponseHandler() {

				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					Log.i("snap_im", "group/invite:" + response);
					UIEventManager.getInstance().sendSuccessCallBack(callback,
							response);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					UIEventManager.getInstance().sendErrorCallBack(callback, -1,
							failMessage);
				}
			};

			// An exception thrown while sending is caught and reported as -1 with failMessage.
			ImHelper.getHttpClient().postForm(SnapApplication.appContext, url,
					params, responseHandler);

		} catch (Exception e) {
			e.printStackTrace();
			UIEventManager.getInstance().sendErrorCallBack(callback, -1,
					failMessage);
		}
	}

	/**
	 * 更新缓存的群列表中指定群的通知状态
	 * 
	 * @param targetId
	 * @param canSpeak
	 */
	public void updateNotifyStatus(String targetId, boolean canSpeak) {
		// Rewrites the cached list: each group whose id matches gets "0" when canSpeak is true and
		// "1" otherwise. With no match or an empty cache, the list is written back unchanged.
		KeyValueStore kvStore = new KeyValueStore("talkgroupdata", true);
		String jsonString = kvStore.getString("list", "");
		List<TalkGroupVO> list;
		if (TextUtils.isEmpty(jsonString)) {
			list = new ArrayList<TalkGroupVO>();
		} else {
			list = JsonUtils.fromJsonList(jsonString, TalkGroupVO.class);
		}

		for (TalkGroupVO vo : list) {
			if (TextUtils.equals(targetId, vo.getId())) {
				vo.setNotifyStatus(canSpeak ? "0" : "1");
			}
		}

		jsonString = JsonUtils.toJson(list);
		kvStore.edit().putString("list", jsonString).commit();

	}

	/**
	 * 将接收到的群信息添加到缓存的群列表
	 * 
	 * @param bean
	 */
	public void saveReceivedGroup(ReceivedMessageBodyBean bean) {
		List<TalkGroupVO> list;

		KeyValueStore kvStore = new KeyValueStore("talkgroupdata", true);
		String jsonString = kvStore.getString("list", "");
		if (!TextUtils.isEmpty(jsonString)) {
			list = JsonUtils.fromJsonList(jsonString, TalkGroupVO.class);
		} else {
			list = new ArrayList<TalkGroupVO>();
		}

		// Only the id, count, creator and name are copied; type and avatar stay unset, unlike in
		// parseGroupList.
		TalkGroupVO vo = new TalkGroupVO();
		vo.setId(bean.getDiscussionGroupId());
		vo.setCount(bean.getCount());
		vo.setCreatorId(bean.getCreatorId());
		vo.setName(bean.getName());

		// The entry is appended at the end, without checking it against the ids already cached.
		list.add(vo);

		jsonString = JsonUtils.toJson(list);
		kvStore.edit().putString("list", jsonString).commit();
	}

	/**
	 * One-shot listener: it unsubscribes on its first reply or error, so later messages on the
	 * topic do not reach this callback.
	 */
	class GroupListListener implements ImMessageListener {

		ImCallback callback;

		GroupListListener(ImCallback callback) {
			this.callback = callback;
		}

		@Override
		public String getTopic() {
			return Constant.Topic.GET_GROUP_LIST.getTopicStr();
		}

		@Override
		public void onMessage(final GroupListResponse response) {
			ImProvider.getInstance().unsubscribe(this);

			// Parsing and the cache write run on a new thread, not on the thread that delivered
			// the message.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("list", 
								parseGroupList(response));
						map.put("source", GetDataSource.Server);
						UIEventManager.getInstance().sendSuccessCallBack(
								callback, map);

					} catch (Exception e) {
						e.printStackTrace();
						UIEventManager.getInstance().sendErrorCallBack(
								callback,
								-1, e.toString());
					}
				}
			});
			thread.start();
		}

		@Override
		public void onError(String arg0) {
			ImProvider.getInstance().unsubscribe(this);
			UIEventManager.getInstance().sendErrorCallBack(callback, -1, arg0);
		}
	}
	
	/**
	 * 解析返回的群列表信息并缓存
	 * @param response
	 * @return
	 */
	public List<TalkGroupVO> parseGroupList(GroupListResponse response) {
		// Converts every returned bean and overwrites the cached group list, so an empty reply
		// caches an empty list.
		List<ReceivedMessageBodyBean> data = response.getData().getDatas();
		List<TalkGroupVO> list = new ArrayList<TalkGroupVO>();
		for (ReceivedMessageBodyBean bean : data) {
			TalkGroupVO vo = new TalkGroupVO();
			vo.setId(bean.getId());
			vo.setCount(bean.getCount());
			vo.setCreatorId(bean.getCreatorId());
			vo.setName(bean.getName());
			vo.setType(bean.getType());
			vo.setAvatar(bean.getAvatar());

			list.add(vo);
		}
		
		KeyValueStore kvStore = new KeyValueStore("talkgroupdata", true);
        String jsonString = JsonUtils.toJson(list);
        kvStore.edit().putString("list", jsonString).commit();
		
		return list;
	}

	/**
	 * Its topic is the group-users topic with the group id appended, so each group has its own
	 * subscription.
	 */
	class GroupUsersListener implements ImMessageListener {

		ImCallback callback;
		String groupId;

		GroupUsersListener(String groupId, ImCallback callback) {
			this.callback = callback;
			this.groupId = groupId;
		}

		@Override
		public String getTopic() {
			return Constant.Topic.GET_GROUP_USERS.getTopicStr() + groupId;
		}

		@Override
		public void onMessage(final GroupListResponse response) {
			ImProvider.getInstance().unsubscribe(this);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						List<ReceivedMessageBodyBean> data = response.getData().getDatas();

						List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();

						for (ReceivedMessageBodyBean bean : data) {
							ContactsInfoVO vo = new ContactsInfoVO();
							// Only the id, name and imPermit are carried over into each member.
							vo.setUserId(bean.getId());
							vo.setUserName(bean.getName());

							vo.setImPermit(bean.getImPermit());
							list.add(vo);
						}
						
						// The server reply replaces this group's cached member list before the
						// success callback.
						KeyValueStore kvStore = new KeyValueStore("talkgroupMembers_" + groupId, true);
                        String jsonString = JsonUtils.toJson(list);
						
                        kvStore.edit().putString("list", jsonString).commit();

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("list", list);
						map.put("source", GetDataSource.Server);

						UIEventManager.getInstance().sendSuccessCallBack(
								callback, map);

					} catch (Exception e) {
						e.printStackTrace();
						UIEventManager.getInstance().sendErrorCallBack(
								callback,
								-1, e.toString());
					}
				}
			});
			thread.start();
		}

		@Override
		public void onError(String arg0) {
			ImProvider.getInstance().unsubscribe(this);
			UIEventManager.getInstance().sendErrorCallBack(callback, -1, arg0);
		}
	}

}
