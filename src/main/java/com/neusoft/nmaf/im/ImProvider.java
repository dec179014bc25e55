package com.neusoft.nmaf.im;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.DateFormatter;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.KeyValueStore;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.FileInfo;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.MessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.SendBody;
import com.neusoft.nmaf.im.beans.SendFrame;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.BaseChatActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.MicroAppChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.exercisegroup.ExerciseGroupChatActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.File;
import java.net.URLEncoder;
import java.nio.channels.NotYetConnectedException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.SSLContext;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides IM functions.
 * 
 */
public final class ImProvider {

    class ImHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FETCH_MSG: //获取未接收消息
                    fetchUnPushedMessages();
                    break;
                case REFRESH_AVATAR:
                    refreshAvatars(new ArrayList<String>(avatarIds));
                    break;
                case DOWN_REQ:
                    //刷新好友请求的未读数量
                    ContactHelper.loadUnreadFriendRequests();
                    break;
                case REFRESH_RECENT_MSG:
                    Bundle bundle = msg.getData();
                    String targetId = bundle.getString("targetUserId");
                    String messageType = bundle.getString("message_type");
                    MessageUtils.postNotificationSender(targetId, messageType);
                    break;
                case ACCOUNT_RECONNECT_SUCCESS:
                    //保存服务器返回的联系人好友申请的未读数
                    ContactHelper.loadUnreadFriendRequests();
                    //保存服务器返回的联系人好友列表
                    ContactHelper.loadFriendList();
                    //保存IM服务器返回的其他的一些数据
                    ContactHelper.refreshServerData();
                    break;
                default:
                    break;
            }
        }
    }
    private final static int FETCH_MSG = 2;
    private final static int REFRESH_AVATAR = 3;
    private final static int DOWN_REQ = 0;
    private final static int REFRESH_RECENT_MSG = 1;
    private final static int ACCOUNT_RECONNECT_SUCCESS = 4;

    private static Map<String, String> subscribedDestinations = new ConcurrentHashMap<String, String>();
    //定时器
    private Timer heartBeatTimer;

    //等待回复的原始消息队列
    private Map<String, ReceivedMessageBodyBean> pendingMessages;

    // WebSocket 版本
    private static final Constant.WebsocketVersion websocketVersion = Constant.WebsocketVersion.V17;

    private List<ImStatusListener> connectionListeners = Collections.synchronizedList(new ArrayList<ImStatusListener>());

    // 存储订阅的topic
    private ConcurrentMap<String, Set<ImMessageListener>> topicListeners = new ConcurrentHashMap<String, Set<ImMessageListener>>();

    private static ImProvider instance;
    private org.java_websocket.client.WebSocketClient webSocketClient = null;

    // 存储登录后所有通讯录的群组(包括讨论组),用于收到新群组消息后与通讯录的讨论组的列表对照
    private List<ReceivedMessageBodyBean> groupList = Collections.synchronizedList(new ArrayList<ReceivedMessageBodyBean>());

    // 存储最近会话中需要刷新的头像
    final Set<String> avatarIds = Collections.synchronizedSet(new HashSet<String>());
    //接收信息的消息处理类
    private final ImHandler handler = new ImHandler();

    private final Context context = SnapApplication.getInstance();

    /**
     * 是否有订阅关系
     * @return 是
     */
    public boolean hasTopicListeners(){
        return this.topicListeners.size() > 0;
    }
    /**
     * 获取一个定时器
     * @return 定时器
     */
    private Timer getHeartBeatTimer() {
        if (heartBeatTimer == null) {
            heartBeatTimer = new Timer();
        }
        return heartBeatTimer;
    }

    /**
     * 增加IM状态回调
     * @param listener IM状态回调
     */
    public void addConnectionListener(ImStatusListener listener) {
        connectionListeners.add(listener);
    }

    /**
     * 移除IM状态回调
     * @param listener IM状态回调
     */
    public void removeConnectionListener(ImStatusListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * 向服务器发送心跳命令
     */
    private void sendHeartBeat(){
        String heartBeat = "[\"SEND\\ndestination:/app/mobile-heartbeat\\n\\n\\u0000\"]";
        webSocketClient.send(heartBeat);
        String lineFeed = "[\"\\n\"]";
        webSocketClient.send(lineFeed);
        Log.d("im_heart", "heart beat at " + com.neusoft.snap.utils.CommonUtils.currentDateTime());
    }

    /**
     * 开启IM连接
     */
    public void connect() {
        if (webSocketClient.getConnection() == null) {
            webSocketClient.connect();
        }else if(!webSocketClient.getConnection().isClosed()){
            webSocketClient.close();
            webSocketClient.connect();
        }
    }

    /**
     * 关闭IM连接
     */
    public void disconnect() {
        if (webSocketClient != null && webSocketClient.getConnection() != null
                && !webSocketClient.getConnection().isClosing()) {
            webSocketClient.close();
        }

        if (subscribedDestinations != null && subscribedDestinations.size() > 0) {
            Set<String> keys = subscribedDestinations.keySet();
            for (String destination : keys) {
                subscribedDestinations.put(destination, "");
            }
        }
        cancelTimerTask();
    }

    /**
     * 注销后，清理订阅关系
     */
    public void clearSubscriptions() {
        topicListeners.clear();
        subscribedDestinations.clear();
    }

    /**
     * 初始化心跳定时器
     */
    private void startHeartBeat() {
        Log.i("snap_im_provider", "startHeartBeat()");
        cancelTimerTask();
        getHeartBeatTimer().scheduleAtFixedRate(new HeartBeatTask(), 0, 20 * 1000);
    }

    /**
     * 结束心跳定时器
     */
    public synchronized  void cancelTimerTask() {
        Log.d("snap_im_provider","cancelTimerTask");
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer.purge();
            heartBeatTimer = null;
        }
    }

    /***
     * 定时器发送心跳任务
     */
    private class HeartBeatTask extends TimerTask {
        @Override
        public void run() {
            try {
                sendHeartBeat();
            } catch (Exception e) {
                e.printStackTrace();
                cancelTimerTask();
                ImHelper.reconnectIm(false);
                Log.e("im_heart","HeartBeatTimerTask  is stopped");
            }
        }
    }

    /**
     * 获取IM连接状态
     * @return true为开启，否则关闭
     */
    public boolean isOpen() {
        return webSocketClient != null && webSocketClient.getConnection() != null && webSocketClient.getConnection().isOpen();
    }

    /**
     * 获取IM连接状态
     * @return true为关闭，否则开启
     */
    public boolean isClosed() {
        return webSocketClient != null && webSocketClient.getConnection() != null && webSocketClient.getConnection().isClosed();
    }

    /**
     * 订阅默认主题
     */
    private void subscribeDefaultTopics() {
        // 订阅之前保存的目的地址
        if (subscribedDestinations != null && subscribedDestinations.size() > 0) {
            Set<String> destinations = subscribedDestinations.keySet();
            for (String destination : destinations) {
                subscribeDestination(destination);
            }
        }

        if(isInChatActivity()){
           ImHelper.startChatTopic();
        }

        // 订阅最近聊天
        this.subscribe(lastChatListListener);
        // 订阅接收单聊消息
        this.subscribe(singleMsgListener);

        // 获取讨论组列表
        this.subscribe(groupListListener);

        this.subscribe(securityChatListener);

        // 有新的讨论组
        this.subscribe(newGroupListener);

        // 刷新通知
        this.subscribe(refreshListener);

        // 对方阅读消息
        this.subscribe(chatUserStateListener);

        //多方会见
        this.subscribe(conferenceListener);

        // 订阅好友申请
        this.subscribe(friendMsgListener);

        //订阅群加入申请未读数
        this.subscribe(groupRequestListener);

        //订阅踢下线消息
        this.subscribe(offlineListener);
    }


    /**
     * 订阅
     *
     * @param topic                topic
     * @param ids                  参数值
     * @param listener        topic监听
     */
    public void subscribeWithIds(String topic, List<String> ids, ImMessageListener listener) {
        if (listener != null){
            addTopicListener(listener);
        }
        String realDest = topic;
        if (ids != null) {
            // 订阅一个群 或 多个群
            realDest = topic + CommonUtils.join(ids, ",", "");
        }

        subscribeDestination(realDest);
    }

    /**
     * 订阅目的地址
     *
     * @param destination
     *            消息地址
     */
    private void subscribeDestination(String destination) {
        boolean isRequiredNew = false;
        String topic = "";
        if (isAppDestination(destination)) {
            isRequiredNew = true;
            topic = generateClientId();
        } else {
            topic = subscribedDestinations.get(destination);
            if (topic == null || "".equals(topic)) {
                isRequiredNew = true;
                topic = generateClientId();
                subscribedDestinations.put(destination, topic);
            }
        }

        //开始订阅,否则已订阅
        if (isRequiredNew && isOpen()){
            MessageBean frame = new MessageBean("SUBSCRIBE", topic, destination);
            String msg = Constant.describe(frame);
            sendFrame(msg);
        }
    }

    /**
     * 是否是应用地址
     * @param destination 地址
     * @return true是
     */
    private boolean isAppDestination(String destination){
        return destination != null && destination.startsWith("/app");
    }

    /**
     * 订阅
     *
     * @param topic        topic
     * @param params       参数值
     * @param listener topic监听
     */
    public void subscribeWithParams(String topic, Map<String, String> params, ImMessageListener listener) {
        if(listener!=null){
            addTopicListener(listener);
        }
        if(params != null){
            for (String key : params.keySet()) {
                topic = topic.replaceAll("\\{" + key + "\\}", params.get(key));
            }
        }
        subscribeDestination(topic);
    }

    /**
     * 退订
     *
     * @param topic
     *            topic
     * @param id
     *            订阅地址的id，如需退订多个id，传null
     */
    public void unsubscribeTopic(Constant.Topic topic, String id) {
        String destination = topic.getTopicStr();

        unsubscribeWithSuffix(destination, id);
    }

    private void unsubscribeWithSuffix(String destination, String idOrNull) {
        if (idOrNull != null && !idOrNull.isEmpty()) {
            destination += idOrNull;
        }

        sendUnsubscribe(destination);
    }

    private void sendUnsubscribe(String dest) {
        Iterator<String> iter = subscribedDestinations.keySet().iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            if ((key.equals(dest)) && !isAppDestination(dest)) {
                Log.d("UnSubScribe::::", dest);
                MessageBean frame = new MessageBean("UNSUBSCRIBE", subscribedDestinations.get(key),
                        "");
                String describe = Constant.describe(frame);
                sendFrame(describe);
                subscribedDestinations.remove(key);
            }
        }
    }

    /**
     * 退订
     *
     * @param queue
     *            queue
     * @param idOrNull
     *            订阅地址的id，如需退订多个id，传null
     */
    public void unsubscribeQueue(Constant.Queue queue, String idOrNull) {
        unsubscribeWithSuffix(queue.getQueueStr(), idOrNull);
    }

    /**
     * 删除最近聊天
     *
     */
    public void deleteRecentContact(Map<String, String> keyMap) {
        String app = DateFormatter.formatTemplate(Constant.App.DELETE_RENCENT_CONTACT.getAppStr(), keyMap);
        Log.e("snap_im_provider", "appString = " + app);
        SendBody body = new SendBody(context.getString(R.string.chat_delete_contacts));
        SendFrame frame = new SendFrame("SEND", app, null, body);
        sendFrame(frame.toString());
    }
    /**
     * 发送帧
     *
     * @param frame
     *            帧
     */
    private void sendFrame(final String frame) {
        new Thread() {
            @Override
            public void run() {
                Log.d("im_msg_send", frame);
                try {
                    if (frame != null){
                        webSocketClient.send(frame);
                    }
                } catch (NotYetConnectedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 组装并发送SEND帧
     * @param recipients 接收者
     * @param topic 发送地址
     * @param receiveMsg 消息内容
     * @param listener topic监听
     */
    private void sendFrameWithListener(String recipients, String topic, String receiveMsg, ImMessageListener listener, FileInfo fileInfo, String bizParam){
        if (listener != null){
            addTopicListener(listener);
        }
        SendBody body = new SendBody(bizParam, receiveMsg, fileInfo);
        SendFrame frame = new SendFrame("SEND", topic, recipients, body);
        sendFrame(frame.toString());
    }

    public void sendChatMessage(String targetId, String message, FileInfo fileInfo, String chatType, String msgId) {
        // 接收目的地址
        String receiveDestination = null;
        if ("user".equals(chatType)) {
            receiveDestination = Constant.Topic.SEND_DESTINATION.getTopicStr();
        } else if ("group".equals(chatType) ||
                "teamGroup".equals(chatType) ||
                "groupMeeting".equals(chatType) ||
                "groupActivity".equals(chatType) ||
                "groupCourse".equals(chatType)) {
            receiveDestination = Constant.Topic.SEND_MSG_FOR_GROUP.getTopicStr();
        } else if ("security".equals(chatType)) {
            receiveDestination = Constant.App.SECURITY_CHAT_SENDMSG.getAppStr();
        }
        sendFrameWithListener(targetId, receiveDestination, message,null, fileInfo, msgId);
    }


    /**
     * 确认接收新密聊消息
     * 主题：私密聊天确认消息
     *@param recipients 接收者
     * @param msgId 消息id
     */
    public void confirmSecurityChat(String recipients, String msgId){
        String destination = Constant.App.SECURITY_CHAT_CONFIRM.getAppStr() + msgId;
        sendFrameWithListener(recipients, destination, msgId, null, null, null);
    }


    /**
     * 邀请参加密聊
     * 主题: 私密聊天邀请
     * @param recipients  接收者
     */
    public void inviteSecurityChat(String recipients ){
        String destination = Constant.App.SECURITY_CHAT_INVITE.getAppStr() + recipients;
        String msg = recipients;
        sendFrameWithListener(recipients, destination, msg, null, null, null);
    }


    //------------ 下面为订阅主题API ----------------

    /**
     * 订阅监听器的主题
     * @param topicListener 监听器
     *
     * @return result订阅结果
     */
    public boolean subscribe(ImMessageListener topicListener) {
        subscribeWithIds(topicListener.getTopic(), null, topicListener);
        return true;
    }

    /**
     * 移除监听器
     * @param topicListener 监听器
     *@return result结果
     */
    public boolean unsubscribe(ImMessageListener topicListener) {
        return removeTopicListener(topicListener);
    }

    /**
     * 退订主题地址并移除其监听。
     *
     * @param topic
     *            主题
     */
    public void removeSubscription(Constant.Topic topic) {
        removeTopicSubscription(topic.getTopicStr());
    }

    /**
     * 退订主题地址并移除其监听。
     *
     * @param topic
     *            主题
     * @param suffix
     *            用于生成地址，多个地址之间以逗号分隔
     */
    public void removeSubscriptionWithSuffix(Constant.Topic topic, String suffix) {
        String destination = topic.getTopicStr() + suffix;
        removeTopicSubscription(destination);
    }

    /**
     * 结束订阅服务器发送的应用地址。
     *
     * @param app
     *            应用地址
     * @param suffix
     *            用于生成地址，多个地址之间以逗号分隔
     */
    public void removeAppSubscription(Constant.App app, String suffix) {
        String destination = app.getAppStr() + suffix;
        removeTopicSubscription(destination);
    }

    /**
     * 退订队列并移除其监听
     *
     * @param queue
     *            队列
     * @param suffix
     *            用于生成地址，多个地址之间以逗号分隔
     */
    public void removeQueueSubscription(Constant.Queue queue, String suffix) {
        String destination = queue.getQueueStr() + suffix;
        removeTopicSubscription(destination);
    }

    /**
     * 退订带参数的主题并移除其监听
     *
     * @param topic        topic
     * @param params       参数值
     */
    public void removeSubscriptionWithParams(Constant.Topic topic, Map<String, String> params) {
        String destination = topic.getTopicStr() ;
        for (String key : params.keySet()) {
            destination = destination.replaceAll("\\{" + key + "\\}", params.get(key));
        }

        removeTopicSubscription(destination);
    }


    //----- 创建 WebSocketClient & 创建回调函数 -----

    /**
     * WebSocket回调函数
     */
    private CookieWebSocketClient.WebSocketListener webSocketListener = new CookieWebSocketClient.WebSocketListener() {

        @Override
        public void onOpen(){
            Log.d("snap_im_provider", "open");
        }

        @Override
            public void onMessage(String mString) {
            try {
                ImProvider.this.onMessage(mString);
            } catch (Exception ex ){
                Log.e("error","\u5904\u7406\u6d88\u606f\u51fa\u73b0\u5f02\u5e38" + ex);
                ex.printStackTrace();
            }
        }

        @Override
        public void onClose(int status, String reason, boolean remote) {
            ImHelper.setWebSocketConnecting(false);
            if(ImHelper.isImLogined()) {
                ImHelper.reconnectIm(false);
            }
            for (ImStatusListener listener : new ArrayList<ImStatusListener>(connectionListeners)){
                listener.onStatusChanged(status, reason, remote);
            }
            cancelTimerTask();
        }

        @Override
        public void onError(Exception ex) {
            Log.e("error", "websocket\u8fde\u63a5\u5f02\u5e38" + ex.getMessage());
            ex.printStackTrace();
            ImHelper.setWebSocketConnecting(false);
            if (ImHelper.isImLogined()) {
                ImHelper.reconnectIm(false);
            }
            for (ImStatusListener listener : new ArrayList<ImStatusListener>(connectionListeners)){
                listener.onError(ex);
            }
            // 待发送的消息全部置为发送失败
            for (ReceivedMessageBodyBean messageBodyBean : getPendingMessages().values()) {
                String errMsg = StringResources.getString(R.string.network_error);
                notifySendFailed(messageBodyBean, errMsg);
            }
            //清空待发送的消息队列
            getPendingMessages().clear();
            // 连接异常 取消timerTask
            cancelTimerTask();
        }
    };


    //---------- 创建订阅监听 ------------
    /**
     * 最近聊天列表监听
     */
    private ImMessageListener lastChatListListener = new ImMessageListener() {

		@Override
		public String getTopic() {
			return Constant.Topic.GET_LAST_CHAT_LIST.getTopicStr();
		}

		@Override
		public void onMessage(GroupListResponse message) {
			if (message.getTopic().startsWith(Constant.Topic.GET_LAST_CHAT_LIST.getTopicStr())) {
				ImProvider.this.removeSubscription(Constant.Topic.GET_LAST_CHAT_LIST);
				// 服务器返回的最近聊天列表
				List<ReceivedMessageBodyBean> messageList = message.getData().getDatas();
                for (ReceivedMessageBodyBean messageBodyBean : messageList) {
                    String sessionType = messageBodyBean.getType();

                    //　如果IM是密聊
                    if(TextUtils.equals("security",sessionType)){
                        MessageUtils.refreshNewMsgCount(messageBodyBean);
                    }
					if (TextUtils.equals("group",sessionType)
                            ||TextUtils.equals("teamGroup",sessionType)
                            || "groupMeeting".equals(sessionType)
                            || "groupActivity".equals(sessionType)
                            || "groupCourse".equals(sessionType)
                            ) {
                        //需要判断群主题
                        if (TextUtils.isEmpty(messageBodyBean.getAvatar())) {
                            avatarIds.add(messageBodyBean.getUserId() + "_discussionGroup");
                        }else {
                            avatarIds.add(messageBodyBean.getAvatar() + "_user_mobile_middle");
                        }
					} else {
						// 检查更新联系人头像
						avatarIds.add(messageBodyBean.getUserId() + "_user_mobile_middle");
					}
				}
				// 更新最近聊天记录
				MessageUtils.saveRecentChats(messageList);
				UIEvent event = new UIEvent(UIEventType.RefreshImList);
				UIEventManager.getInstance().broadcast(event);
				handler.sendEmptyMessage(FETCH_MSG);
				handler.sendEmptyMessage(REFRESH_AVATAR);
			}
		}

		@Override
		public void onMessage(String message) {
		}
	};

    /**
     * 接收单聊消息监听
     */
    private ImMessageListener singleMsgListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr();
        }

        @Override
        public void onMessage(GroupListResponse message) {
            // 判断主题地址是否匹配
            String topic = message.getTopic();
            if (topic.equals(Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr())) {
                // 判断是预定义返回还是服务器推送的消息
                if (!message.getCode().equals("0")) {
                    ReceivedMessageBodyBean msg = message.getData();
                    // 确认已收到服务器推送的单聊消息
                    confirmSingleMsg("single", msg.getId());

                    MessageUtils.handleSingleMessage(msg);

                }
            }
        }
        @Override
        public void onMessage(String message) {
        }
    };

    /**
     * 获取讨论组列表监听
     */
    private ImMessageListener groupListListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.GET_GROUP_LIST.getTopicStr();
        }

        @Override
        public void onMessage(GroupListResponse message) {
            // 判断主题地址是否匹配
            String topic = message.getTopic();
            if (topic.equals(Constant.Topic.GET_GROUP_LIST.getTopicStr())) {
                synchronized (groupList) {
                    List<ReceivedMessageBodyBean> list = message.getData().getDatas();
                    if (list != null) {
                        for (ReceivedMessageBodyBean message2 : list) {
                            if (!groupList.contains(message2)) {
                                groupList.add(message2);
                            }
                        }
                    }
                }
                // 订阅所有已添加的讨论组
                Set<String> groupIds = new HashSet<String>();
                for (ReceivedMessageBodyBean groupBean : groupList) {
                    // 加入最新的群ID
                    String groupId = groupBean.getId();
                    groupIds.add(groupId);
                    String sessionType = ConversationSorter.mapSessionType(groupBean.getType());
                    // 订阅，接收群新消息，群通知
                    subscribeGroupTopics(groupId, sessionType);
                }
                // 删除已经删除的群聊天消息
                SnapDBManager.getInstance(context).deleteGroupMessagesExcept(groupIds);

                // 退订本接口
                ImProvider.instance.unsubscribe(this);
            }
        }

        @Override
        public void onMessage(String message) {
        }
    };
    /**
     *多方会见 监听
     */
    private ImMessageListener conferenceListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.TELE_CONFRENCE.getTopicStr();
        }

        @Override
        public void onMessage(GroupListResponse message) {

            // 判断主题地址是否匹配
            String topic = message.getTopic();
            if(topic.equals(Constant.Topic.TELE_CONFRENCE.getTopicStr())){
                if (!message.getCode().equals("0")) {
                    ReceivedMessageBodyBean meesageBodyBean = message.getData();
                    if (meesageBodyBean == null){
                        return;
                    }
                    //服务器返回的会见id
                    String conferenceId = meesageBodyBean.getTeleconfrenceId();
                    //多方会见的类型
                    String confrenceType = meesageBodyBean.getConferenceType();
                    //通过事件来进行广播处理
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.ConferenceMsg);
                    //放入参数
                    event.putData("conferenceId", conferenceId);
                    event.putData("conferenceType", confrenceType);

                    //进行广播处理
                    UIEventManager.getInstance().broadcast(event);

                }
            }
        }
        @Override
        public void onMessage(String message) {
        }

    };

    /*
     *   好友请求消息 监听
     */
    private ImMessageListener friendMsgListener = new ImMessageListener() {

        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_FRIEND_MSG.getTopicStr();
        }

        @Override
        public void onMessage(GroupListResponse message) {
            // 判断主题地址是否匹配
            String topic = message.getTopic();
            if (topic.equals(Constant.Topic.RECEIVE_FRIEND_MSG.getTopicStr())) {
                if (!message.getCode().equals("0")) {

                    ReceivedMessageBodyBean msg = message.getData();
                    handler.sendEmptyMessage(DOWN_REQ);

                    if(TextUtils.equals("accept",msg.getMessage().getType())){
                        SnapDBManager.getInstance(context).updateContactRelation("2", msg.getSender());

                        //申请通过广播
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.FriendMsgAccept);
                        event.putData("data", msg);
                        UIEventManager.getInstance().broadcast(event);
                    }else if(TextUtils.equals("delete",msg.getMessage().getType())){
                        SnapDBManager.getInstance(context).updateContactRelation("0", msg.getSender());

                        //联系人被删除广播
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.FriendMsgDelete);
                        event.putData("data", msg);
                        UIEventManager.getInstance().broadcast(event);
                    }
                }
            }
        }

        @Override
        public void onMessage(String message) {
        }
    };

    /*
     *   群加入申请消息 未读监听
     */
    private ImMessageListener groupRequestListener = new ImMessageListener() {

        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_GROUP_REQUEST_MSG.getTopicStr();
        }

        @Override
        public void onMessage(GroupListResponse message) {
            int unReadCount = message.getData().getCount();

            ContactHelper.updateUnreadCounts(2, unReadCount);
            //未读数广播
            UIEvent event = new UIEvent();
            event.setType(UIEventType.GetUnReadGroupApply);
            event.putData("unReadCount", unReadCount);
            UIEventManager.getInstance().broadcast(event);
        }

        @Override
        public void onMessage(String message) {
        }
    };

    /**
     *刷新通知主题监听
     */
    private ImMessageListener refreshListener = new ImMessageListener() {

        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_REFRESH_MSG.getTopicStr();
        }

        @Override
        public void onMessage(GroupListResponse message) {
            ReceivedMessageBodyBean msg = message.getData();
            UIEvent event = new UIEvent();

            if(TextUtils.equals("refresh_public_account_follow_status",msg.getType())){

                String contactId = msg.getContactId();
                String value = msg.getState();

                event.setType(UIEventType.OfficialAccountsFollowStatusMsg);
                event.putData("id",contactId);
                event.putData("OFFICIAL_ACCOUNT_FOLLOW_STATUS", value);
                UIEventManager.getInstance().broadcast(event);

                if (TextUtils.equals("0", value)) {
                    SnapDBManager.getInstance(context).deletePublicAccountMessages(contactId);
                }
                if (TextUtils.equals("1", msg.getValue())) {
                    SnapDBManager.getInstance(context).deleteRecentChat("public_account", "public_account");
                    event.setType(UIEventType.DeleteRecentMsg);
                    event.putData("targetUserId", "public_account");
                    event.putData("message_type", "public_account");
                    UIEventManager.getInstance().broadcast(event);
                }
            }else if(TextUtils.equals("refresh_public_account_name",msg.getType())){

                String contactId = msg.getContactId();
                String value = msg.getValue();

                //账号改名处理
                SnapDBManager.getInstance(context).updateTargetName(contactId,value);

                event.setType(UIEventType.OfficialAccountsRenameMsg);
                event.putData("id",contactId);
                event.putData("OFFICIAL_ACCOUNT_NAME", value);
                UIEventManager.getInstance().broadcast(event);
            }else if (TextUtils.equals("refresh_microblog_publish", msg.getType())) {
                UserPreferences.getInstance().setRedCirclePoint(1);
                event.setType(UIEventType.RefreshMicroBlog);
                UIEventManager.getInstance().broadcast(event);
            } else if(TextUtils.equals("notification_screenshot",msg.getType())){
                //截屏通知
                String targetUserId = msg.getSender();
                String messageType = msg.getType();
                Message message2 = handler.obtainMessage();
                message2.what = REFRESH_RECENT_MSG;
                Bundle bundle = new Bundle();
                bundle.putString("targetUserId", targetUserId);
                bundle.putString("message_type", messageType);
                message2.setData(bundle);
                handler.sendMessage(message2);
                try{
                    event.setType(UIEventType.SrceenShotMsg);
                    event.putData("message",msg.getMessage().getMsg());
                    UIEventManager.getInstance().broadcast(event);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            } else if (TextUtils.equals("notification_logon_request", msg.getType())) {
                // 用户扫码登录
                String requestId = msg.getValue();
                QrcodeLoginResultActivity.start(SnapApplication.getInstance(), requestId, "pc");
            } else if (TextUtils.equals("refresh_im_permit", msg.getType())) {
                // IM权限更新了
                try {
                    String imPermit = msg.getValue();
                    MessageUtils.updateImPermit(imPermit);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            } else if (TextUtils.equals("refresh_pan_permit", msg.getType())) {
                //更新云盘权限
              String ability=msg.getValue();
              UserProfileManager.getInstance().setPanPermit(ability);
            } else if (TextUtils.equals("dangjian_meeting", msg.getType())) {
                //党建会议
                String code = msg.getCode();
                String meeting_msg = msg.getMessage().getMsg();
                String value = msg.getValue();//记录id等
                event.setType(UIEventType.RefreshMeetingState);
                event.putData("type",code);
                event.putData("id",value);
                event.putData("meeting_msg",meeting_msg);
                UIEventManager.getInstance().broadcast(event);
            }
            // 非Android发起的刷新
            if(!TextUtils.equals("android", msg.getSender())){
                if(TextUtils.equals(msg.getType(),"refresh_avatar")){
                    // 头像更新
                    ContactHelper.clearAvatarCache(UserProfileManager.getInstance().getUserId());
                    UIEvent event1 = new UIEvent();
                    event1.setType(UIEventType.UpdateUserInfoMsg);
                    UIEventManager.getInstance().broadcast(event1);
                }else if(TextUtils.equals(msg.getType(),"refresh_recent")){
                    // 置顶
                    String recipient = msg.getContactId();
                    String type = msg.getValue();
                    event.setType(UIEventType.RecentTopMsg);
                    event.putData("targetUserId", recipient);
                    event.putData("message_type", type);
                    event.putData("topFlag", msg.getTopFlag());
                    event.putData("topTime", msg.getTopTime());
                    UIEventManager.getInstance().broadcast(event);
                }else if(TextUtils.equals(msg.getType(),"refresh_delete_single_recored")
                        ||TextUtils.equals(msg.getType(),"refresh_clear_single_recored")
                        ||TextUtils.equals(msg.getType(),"refresh_delete_group_recored")
                        ||TextUtils.equals(msg.getType(),"refresh_clear_group_recored")){
                    Log.d("snap_im_provider","lin.tao delete or clear chat log,type= "+msg.getType() );
                    //删除或清理聊天记录
                    String targetTime = msg.getValue();//截止时间
                    String targetUserId = msg.getContactId();
                    String type = TextUtils.isEmpty(msg.getCode()) ? "user" : msg.getCode();
                    if(TextUtils.isEmpty(targetTime) || TextUtils.isEmpty(targetUserId) || TextUtils.isEmpty(type)){
                        //数据异常
                        return;
                    }
                    //清除未读数量
                    event.setType(UIEventType.RecentAllRead);
                    event.putData("targetUserId",targetUserId);
                    event.putData("message_type",type);
                    UIEventManager.getInstance().broadcast(event);

                    //清理(删除)聊天记录
                    if(TextUtils.equals(msg.getType(),"refresh_clear_single_recored")
                            ||TextUtils.equals(msg.getType(),"refresh_clear_group_recored")){
                        //清理聊天记录
                        ImProvider.getInstance().clearSingleLocalMessageByTime(targetUserId,targetTime,type);
                    }else{
                        //删除指定的一条聊天记录
                        ImProvider.getInstance().deleteLocalMessage(targetUserId,targetTime,type);
                    }
                }else if(TextUtils.equals(msg.getType(),"refresh_recent_delete")){
                    String value = msg.getValue();
                    String targetUserId = msg.getContactId();
                    //删除最近联系人
                    SnapDBManager.getInstance(context).deleteRecentChat(targetUserId,value);
                    event.setType(UIEventType.ClearChatRecent);
                    event.putData("targetId",targetUserId);
                    event.putData("messageType", value);
                    UIEventManager.getInstance().broadcast(event);
                }
            }
        }

        @Override
        public void onMessage(String message) {

        }
    };

    /**
     * 获取对方阅读完毕监听
     */
    private ImMessageListener chatUserStateListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.GET_CHAT_USER_STATE.getTopicStr();
        }

        @Override
        public void onMessage(GroupListResponse message) {
            ReceivedMessageBodyBean unReadMsgBean = message.getData();
            UIEvent event = new UIEvent();
            Log.d("unReadMsgBean",unReadMsgBean.toString());
            if (unReadMsgBean.getState().equals("open")) {

                String targetUserId = unReadMsgBean.getContactId();
                String type = unReadMsgBean.getType();
                if(TextUtils.isEmpty(targetUserId) || TextUtils.isEmpty(type)){
                    //数据异常
                    return;
                }
                //清除未读数量
                event.setType(UIEventType.RecentAllRead);
                event.putData("targetUserId", targetUserId);
                event.putData("message_type", type);
                UIEventManager.getInstance().broadcast(event);
            }
        }

        @Override
        public void onMessage(String message) {
        }
    };

    /**
     * 踢下线主题监听
     */
    private ImMessageListener offlineListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_OFFLINE.getTopicStr();
        }

        @Override
        public void onMessage(GroupListResponse message) {
            if (message.getTopic().equals(Constant.Topic.MOBILE_OFFLINE.getTopicStr())) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.OfflineMsg);
                UIEventManager.getInstance().broadcast(event);
            }
        }

        @Override
        public void onMessage(String message) {
            String deviceId = SnapUtils.getUniqueDeviceId(context);
            if (CommonUtils.isEqual(message, deviceId)) {
                //自己踢自己 不做处理
            } else {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.OfflineMsg);
                UIEventManager.getInstance().broadcast(event);
            }
        }
    };

    /**
     * 密聊功能
     */
    private ImMessageListener securityChatListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            return Constant.Queue.SECURITY_CHAT_RECEIVEMSG.getQueueStr();
        }

        @Override
        public void onMessage(GroupListResponse message) {
            // 判断队列地址是否匹配
            String topic = message.getTopic();
            if (topic.equals(Constant.Queue.SECURITY_CHAT_RECEIVEMSG.getQueueStr())) {

                if (!message.getCode().equals("0")) {

                    ReceivedMessageBodyBean msg = message.getData();
                    if (msg != null){
                        MessageUtils.handleSecurityMessage(msg);
                    }
                }
            }
        }

        @Override
        public void onMessage(String message) {
        }
    };


    /**
     * 建群 + 创建讨论组(添加到讨论组)
     */
    private ImMessageListener newGroupListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.GET_NEW_GROUPS.getTopicStr();
        }

        @Override
        public void onMessage(GroupListResponse message) {
            if (message.getTopic().equals(Constant.Topic.GET_NEW_GROUPS.getTopicStr())) {
                String userId = UserProfileManager.getInstance().getUserId();
                ReceivedMessageBodyBean msg = message.getData();
                if(msg == null){
                    return;
                }
                //服务器群推送处理
                List<String> userIdList = msg.getUserIdList();
                if(userIdList.contains(userId)) {
                    // 群 id
                    String groupId = msg.getId();
                    // 群名称
                    String name = msg.getName();
                    // 聊天类型
                    String sessionType = ConversationSorter.mapSessionType(msg.getType());
                    // 群创建者
                    String creatorId = msg.getCreatorId();

                    ReceivedMessageBodyBean groupMsg = new ReceivedMessageBodyBean();
                    groupMsg.setTime(System.currentTimeMillis());
                    groupMsg.setDiscussionGroupId(groupId);
                    groupMsg.setName(name);
                    groupMsg.setRecipientName(name);
                    groupMsg.setCreatorId(creatorId);
                    groupMsg.setId(groupId);
                    groupMsg.setType(sessionType);
                    groupMsg.setRecipient(groupMsg.getId());
                    groupMsg.setAvatar(msg.getAvatar());

                    groupMsg.getMessage().setSubType(msg.getMessage().getSubType());
                    groupMsg.getMessage().setLangJson(msg.getMessage().getLangJson());
                    String temp = context.getResources().getString(R.string.add_group_message);
                    if(TextUtils.equals(userId, creatorId)){
                        temp = context.getResources().getString(R.string.create_group_message);
                        groupMsg.setNewMsgCtr(0);
                    }else{
                        groupMsg.setNewMsgCtr(1);
                    }

                    String body = msg.getMessage().getMsg();
                    if(MessageUtils.isGroupCreateMsg(msg)){
                        body = temp + body;
                    }
                    groupMsg.getMessage().setMsg(body);

                    synchronized (groupList){
                        if (!groupList.contains(groupMsg)) {
                            groupList.add(groupMsg);
                        }
                    }
                    // 更新到数据库
                    RecentChatVO chat = new RecentChatVO(groupMsg.getRecipient(),
                            groupMsg.getRecipientName(),
                            body,
                            groupMsg.getMessage().getSubType(),
                            groupMsg.getMessage().getLangJson(),
                            groupMsg.getTime(),
                            groupMsg.getType(),
                            groupMsg.getNewMsgCtr(),
                            groupId,
                            groupMsg.getDept(),
                            groupMsg.getCreatorId(),
                            0,
                            groupMsg.getAvatar());
                    SnapDBManager.getInstance(context).updateRecentChat(chat, true, false);

                    //更新讨论组表中的内容
                    TalkGroupManager.getInstance().saveReceivedGroup(groupMsg);

                    // 订阅
                    subscribeGroupTopics(groupId, sessionType);

                    // 刷新最近聊天列表界面
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.NewGroupMsg);
                    event.putData("targetUserId", groupId);
                    event.putData("message_type", sessionType);
                    event.putData("message",groupMsg);
                    UIEventManager.getInstance().broadcast(event);
                }
            }
        }

        @Override
        public void onMessage(String message) {
        }
    };


    /**
     * 针对群推送的新消息和通知
     *
     * @param groupId
     *            当前聊天中的群
     */
    private void subscribeGroupTopics(final String groupId, final String sessionType) {

        // 群新消息
        ImMessageListener singleGroupListener = new ImMessageListener() {

            @Override
            public String getTopic() {
                return Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + groupId;
            }

            @Override
            public void onMessage(GroupListResponse message) {
                // 判断主题地址是否匹配
                String mTopic = message.getTopic();
                if (mTopic.equals(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + groupId)) {
                    ReceivedMessageBodyBean msg = message.getData();

                    // 确认接收已收到服务器推送的群组消息
                    confirmSingleMsg("group", msg.getId());

                    MessageUtils.handleGroupMessage(msg);
                }
            }

            @Override
            public void onMessage(String message) {
            }
        };

        // 群修改通知
        ImMessageListener groupChangeListener = new ImMessageListener() {
            @Override
            public String getTopic() {
                return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
            }

            @Override
            public void onMessage(GroupListResponse message) {
                // 判断主题地址是否匹配
                String msgTopic = message.getTopic();
                if (msgTopic.equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
                    ReceivedMessageBodyBean group = message.getData();

                    MessageUtils.handleGroupChange(group, groupId, sessionType);
                }
            }

            @Override
            public void onMessage(String message) {
            }
        };

        // 订阅
        instance.subscribe(singleGroupListener);
        instance.subscribe(groupChangeListener);
    }

    /**
     * 单聊接收确认通知
     *
     * @param sessionType
     *            聊天类型
     * @param recordId
     *            消息记录ID
     */
    private void confirmSingleMsg(final String sessionType, String recordId) {

        final Map<String, String> params = new HashMap<String, String>();
        params.put("recordId", recordId);
        params.put("type", sessionType);

        // 对单聊接收消息进行确认
        ImMessageListener confirmSingleMsgListener = new ImMessageListener() {
            @Override
            public String getTopic() {
                return DateFormatter.formatTemplate(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(),
                        params);
            }

            @Override
            public void onMessage(GroupListResponse message) {
                String topic = message.getTopic();
                if (topic.equals(DateFormatter.formatTemplate(
                        Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), params))) {
                    ImProvider.instance.removeSubscriptionWithParams(Constant.Topic.CONFIRM_SINGLE_MSG, params);
                }
            }
            @Override
            public void onMessage(String message) {
            }
        };
        // 订阅、发送
        instance.subscribe(confirmSingleMsgListener);
    }


    //------------创建 Provider,调用 WebSocketClient -----------------


    /**
     * 重置单例
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * 初始化WebSocket客户端
     *
     * @param cookies
     *            cookies
     */
    public void initWebSocket(List<Cookie> cookies) {
        CookieWebSocketClient client = new CookieWebSocketClient(cookies);

        switch (websocketVersion.getVersion()) {
        case 76:
            webSocketClient = client.connectWithDraft76(webSocketListener);
            break;
        case 17:
            webSocketClient = client.connect(webSocketListener);
            // 对于wss连接，设置TLS安全连接，使用系统默认的证书校验
            SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                // 设置
                if ("wss".equals(webSocketClient.getURI().getScheme())) {
                    webSocketClient.setWebSocketFactory(new org.java_websocket.client.DefaultSSLWebSocketClientFactory(sslContext));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        case 75:
            webSocketClient = client.connectWithDraft75(webSocketListener);
            break;
        case 10:
            webSocketClient = client.connectWithDraft10(webSocketListener);
            break;
        default:
            break;
        }
    }

    /**
     * 获取IM单实例
     * @return IM单例
     */
    public static ImProvider getInstance() {
        if (instance == null) {
            instance = new ImProvider();
        }
        return instance;
    }

    /**
     * 生成注册、反注册返回的随机数
     * @return 随机数
     */
    private static String generateClientId() {
        return "android-" + DateFormatter.randomString(6);
    }

    /**
     * 通用消息回调
     */
    public void onMessage(String message) {
        // 检查post事件和订阅内容
        if (message.startsWith("a[\"MESSAGE")){
            //通过MessageParser解析消息
            GroupListResponse received = MessageBeanParser.parseMessage(message);
            String returnTopic = received.getTopic();
            String userId = UserProfileManager.getInstance().getUserId();

            ReceivedMessageBodyBean receivedBean = received.getData();
            if(!TextUtils.equals(returnTopic,Constant.Topic.TOPIC_PANELMINIMUM.getTopicStr())){
                Log.d("im_msg", message);
            }
            if (!TextUtils.equals(returnTopic,Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr()) &&
                    !returnTopic.startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())){
                // 密聊消息
                if (TextUtils.equals(returnTopic, Constant.Queue.SECURITY_CHAT_RECEIVEMSG.getQueueStr())) {
                    receivedBean.setType("security");
                    if (!TextUtils.equals(receivedBean.getSender(), userId)
                            && !MessageUtils.isPublicAccountChatActive(receivedBean)) {
                        SnapUtils.playNewMessageAlert(receivedBean.getStarFlag());
                    }
                }
            } else if (TextUtils.equals(receivedBean.getSender(), userId)) {
                //如果消息是本人SEND出去的消息,就更新它独特的消息id
                ReceivedMessageBodyBean subMsgBean;
                String mId = receivedBean.getId();
                if (getPendingMessages().containsKey(mId)) {
                    subMsgBean = getPendingMessages().get(mId);
                    getPendingMessages().remove(mId);
                } else {
                    subMsgBean = receivedBean;
                }

                if(TextUtils.equals(returnTopic, Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr())){
                    //如果是来自RECEIVE_SINGLE_MSG的回推
                    subMsgBean.setType("user");
                }else if(returnTopic.startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())) {
                    //如果是来自RECEIVE_SINGLE_MSG_FOR_GROUP的回推
                    String sessionType = receivedBean.getType();
                    subMsgBean.setType(sessionType);
                }

                ReceivedMessageBaseBean baseBean = subMsgBean.getMessage();
                if(MessageUtils.isContactNoImPermitMsg(subMsgBean)){
                    long newTime = subMsgBean.getTime() - 1;
                    getDbManager().updateSendStateAndDate(baseBean.getId(), newTime);
                }

                //更新服务器返回的消息体
                subMsgBean.getMessage().setMsgJson(receivedBean.getMessage().getMsgJson());
                subMsgBean.getMessage().setType(receivedBean.getMessage().getType());
                subMsgBean.getMessage().setMsg(receivedBean.getMessage().getMsg());
                //更新消息类型
                subMsgBean.setMessageType(1);
                subMsgBean.setTime(receivedBean.getTime());
                //更新消息发送成功状态
                subMsgBean.setLocalMsgStatus(0);

                String bothId = MessageUtils.getChatId(subMsgBean);
                String bodyStr = JsonUtils.toJson(subMsgBean);

                MessageUtils.applyRecallText(subMsgBean);

                getDbManager().saveOrUpdateMessage(subMsgBean.getLocalMsgStatus(),
                                                    bothId,
                                                    subMsgBean.getId(),
                                                    subMsgBean.getTime(),
                                                    bodyStr);
                updateRecentChat(subMsgBean);

                // 消息发送成功后,刷新发送状态
                UIEvent event = new UIEvent();
                event.setType(UIEventType.ReceivedSendMsgAck);
                event.putData("message_type", subMsgBean.getType());
                event.putData("msgId", subMsgBean.getId());
                event.putData("targetUserId", subMsgBean.getRecipient());
                event.putData("message",subMsgBean);
                UIEventManager.getInstance().broadcast(event);

                received.setData(subMsgBean);
            } else{
                // 检查是否是禁言的群组
                boolean isGroupMuted = isGroupMuted(TextUtils.isEmpty(receivedBean.getDiscussionGroupId())
                        ? receivedBean.getRecipient()
                        : receivedBean.getDiscussionGroupId());

                if ((!isGroupMuted || receivedBean.getReferUserIdList() != null
                        && receivedBean.getReferUserIdList().contains(UserProfileManager.getInstance().getUserId()))
                        && !MessageUtils.isAiMsg(receivedBean)
                        && !MessageUtils.isPublicAccountChatActive(receivedBean)) {
                    boolean starFlag = receivedBean.getStarFlag();
                    //　单聊有star标记, 群聊针对自己有star标记才有提示
                    if (returnTopic.startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())){
                        List<String> starIds = receivedBean.getStarUserIds();
                        SnapUtils.playNewMessageAlert(starIds != null
                                && starIds.contains(userId));
                    } else {
                        SnapUtils.playNewMessageAlert(starFlag);
                    }
                }
            }

            //更新提问消息的状态
            MessageUtils.markQuestionRead(receivedBean);

            // 根据服务器返回的主题回调相应的provider监听
            Set<String> topicSet = new HashSet<String>(topicListeners.keySet());
            for (String topic : topicSet) {
                int indexLastPoint = topic.indexOf(returnTopic);
                if (indexLastPoint > -1) {
                    Set<ImMessageListener> imMessageListenerSet = topicListeners.get(topic);
                    if (imMessageListenerSet != null && imMessageListenerSet.size() > 0) {
                        for (ImMessageListener imMessageListener : new ArrayList<ImMessageListener>(imMessageListenerSet)) {
                            if (CommonUtils.isNotBlank(receivedBean.getStrMsg())) {
                                imMessageListener.onMessage(receivedBean.getStrMsg());
                            } else {
                                imMessageListener.onMessage(received);
                            }

                        }
                    }
                }
            }
        } else if (!message.equals("\n")) {
            if (message.equals("o")) {
                // 连接
                String loginMsg = "[\"CONNECT\\naccept-version:1.1,1.0\\nheart-beat:20000,20000\\nlogin:snap\\npasscode:snap\\n\\n\\u0000\"]";
                webSocketClient.send(loginMsg);
            } else if (message.indexOf("CONNECTED") >= 0) {
                ImHelper.reconnectIm(true);
                // 开始心跳定时器
                startHeartBeat();
                // IM 连接成功回调
                for (ImStatusListener listener : new ArrayList<ImStatusListener>(connectionListeners)) {
                    listener.onMessage(message);
                }

                // 广播 IM 连接成功
                UIEvent e = new UIEvent();
                e.setType(UIEventType.WebSocketConnSuccess);
                UIEventManager.getInstance().broadcast(e);

                // 订阅默认主题
                subscribeDefaultTopics();
                handler.sendEmptyMessage(ACCOUNT_RECONNECT_SUCCESS);
                ImHelper.setCanReconnect(true);
                //获得结果，连接正常
                ImHelper.setWebSocketConnecting(false);
            }
        } else {
            Log.i("error", message);
        }
    }

    /**
     * 是否在聊天页面
     *@return 是否在聊天页
     */
    public boolean isInChatActivity() {
        Activity topActivity = NMafApplication.getInstance().getCommonManager().getTopActivity();
        if (topActivity instanceof ChatActivity){
            return true;
        }

        if (topActivity instanceof TalkGroupChatActivity){
            return true;
        }
        if (topActivity instanceof OfficialAccountsChatActivity){
            return true;
        }

        if(topActivity instanceof MicroAppChatActivity){
            return true;
        }

        if(topActivity instanceof MeetingGroupChatActivity){
            //党建 会议 聊天
            return  true;
        }
        if(topActivity instanceof ExerciseGroupChatActivity){
            //活动  聊天
            return  true;
        }
        return false;

    }

    /**
     * 检查是否是禁言群组
     *
     * @param groupId
     *            群组ID
     * @return 是否禁言
     */
    public boolean isGroupMuted(String groupId) {
        KeyValueStore store = new KeyValueStore("talkgroupdata", true);

        String groupJson = store.getString("list", "");
        //从缓存中读取禁言
        if(!TextUtils.isEmpty(groupJson)){
            List<TalkGroupVO> groupList = JsonUtils.fromJsonList(groupJson, TalkGroupVO.class);

            for(TalkGroupVO group : groupList){
                if(TextUtils.equals(groupId,group.getId())){
                    if(TextUtils.equals(group.getNotifyStatus(),"0")){
                        return true;
                    }else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 增加 topic 监听
     * @param messageListener 监听器
     * @return 是否新增
     */
    private boolean addTopicListener(ImMessageListener messageListener) {
        if (messageListener != null) {
            String topic = messageListener.getTopic();
            if (topic != null) {
                Set<ImMessageListener> listeners = topicListeners.get(topic);
                if (listeners == null) {
                    listeners = Collections.synchronizedSet(new HashSet<ImMessageListener>());
                    topicListeners.put(topic, listeners);
                }

                boolean isInclude = false;

                for (ImMessageListener item : listeners) {
                    if (isSameTopicListener(messageListener, item)) {
                        isInclude = true;
                        break;
                    }
                }

                if (!isInclude) {
                    listeners.add(messageListener);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isSameTopicListener(ImMessageListener topicListener1, ImMessageListener topicListener2) {

        if (topicListener1 != null
                && topicListener2 != null
                && topicListener1.getTopic() != null
                && topicListener2.getTopic() != null
                && topicListener1.getTopic().startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())
                && topicListener2.getTopic().startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())) {
            return TextUtils.equals(topicListener1.getTopic(), topicListener2.getTopic());
        }

        return topicListener2 == topicListener1;
    }

    private boolean removeTopicListener(ImMessageListener messageListener) {
        if (messageListener != null) {
            String topic = messageListener.getTopic();
            if (topic != null) {
                Set<ImMessageListener> listeners = topicListeners.get(topic);
                if (listeners != null) {
                    listeners.remove(messageListener);
                    if(listeners.size() == 0){
                        topicListeners.remove(topic);
                    }
                }
            }
        }

        return false;
    }

    private void removeTopicSubscription(String topic) {
        unsubscribeWithSuffix(topic, null);
        if (topic != null && !topic.isEmpty()) {
            if (topicListeners.containsKey(topic)) {
                topicListeners.remove(topic);
            }
        }
    }

    /**
     * 重发信息
     * @param msg 信息
     */
    public void resendMessage(ReceivedMessageBodyBean msg){

        String bodyUuid = msg.getId();
        // 临时删除待发送的消息，否则 sendMessageWithUpload() 往待发送的消息里增加信息时，键相同会覆盖之前未发送出去的消息
        getPendingMessages().remove(bodyUuid);
        // 将发送失败的消息删除
        getDbManager().deleteMessage(bodyUuid);
        // 重新生成一个消息的uuid
        msg.setId(MessageUtils.generateUuid());
        // 为发送消息设置发送状态未发送
        msg.setLocalMsgStatus(2);
        // 发送消息
        sendMessageWithUpload(msg);
    }

    /**
     * 删除信息
     * @param msg 消息体
     * @param callback 回调
     */
    public void deleteMessage(final ReceivedMessageBodyBean msg, final ImCallback callback) {
        String targetId = "";
        String url = "";
        final String failMsg = context.getString(R.string.delete_msg_fail);

        RequestParams params = new RequestParams();

        //单聊或者智能应用
        if (CommonUtils.isEqual(msg.getType(), "user")
                ||TextUtils.equals("micro_app_msg",msg.getType())) {

            // 如果是自己发送的则为接收者id，否则是发送者id
            targetId = MessageUtils.isSelfSent(msg) ? msg.getRecipient() : msg.getSender();
            url = ImUrls.getWebImRoot() + "mobile/record/delete/single";
        } else if (CommonUtils.isEqual(msg.getType(), "group")
                || CommonUtils.isEqual(msg.getType(), "teamGroup")
                || CommonUtils.isEqual(msg.getType(), "groupMeeting")
                || CommonUtils.isEqual(msg.getType(), "groupActivity")
                || CommonUtils.isEqual(msg.getType(), "groupCourse")
                || CommonUtils.isEqual(msg.getType(), "public_account_1")
                || CommonUtils.isEqual(msg.getType(), "public_account_0")) {
            targetId = MessageUtils.isSelfSent(msg) ? msg.getRecipient() : msg.getRecipient();
            url = ImUrls.getWebImRoot() + "mobile/record/delete/group";
        }

        final String tempTargetId = targetId;

        params.put("chatObjectId", tempTargetId);
        params.put("recordId", msg.getId());
        params.put("deviceType", "android");

        if (msg.getLocalMsgStatus() == 0) {
            RequestHelper.getHttpClient().post(context, url, params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    String resultCode = JsonUtils.getString(response, "code");
                    if (CommonUtils.isEqual(resultCode, "0")) {
                        MessageVO latest = getDbManager().getLatestMessage(tempTargetId, msg.getType());

                        ReceivedMessageBodyBean oldData = JsonUtils.fromJson(latest.getBody(), ReceivedMessageBodyBean.class);

                        // 如果要删除的信息恰好是最新的信息,则在语句后面执行更新聊天列表的内容
                        boolean hasChanged = CommonUtils.isEqual(oldData.getId(), msg.getId());

                        // 从待发送队列中移除
                        getPendingMessages().remove(msg.getId());
                        // 将消息删除
                        getDbManager().deleteMessage(msg.getId());
                        ReceivedMessageBodyBean lastBean = null;
                        if (hasChanged){
                            MessageVO vo = getDbManager().getLatestMessage(tempTargetId, msg.getType());
                            if (vo != null) {
                                lastBean = JsonUtils.fromJson(vo.getBody(), ReceivedMessageBodyBean.class);
                                updateRecentChat(lastBean);
                            } else {
                                getDbManager().clearLastMessage(tempTargetId, msg.getType());
                            }

                            //广播更新聊天列表中的最新一条消息
                            UIEvent event = new UIEvent(UIEventType.RefreshRecentChatLastMsg);
                            event.putData("targetId", tempTargetId);
                            event.putData("messageType", msg.getType());
                            event.putData("lastMsg", lastBean);
                            UIEventManager.getInstance().broadcast(event);
                        }

                        UIEventManager.getInstance().sendSuccessCallBack(callback, msg);
                    }else{
                        UIEventManager.getInstance().sendErrorCallBack(callback, -1, failMsg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    UIEventManager.getInstance().sendErrorCallBack(callback, -1, failMsg);
                }

                @Override
                public void onFinish() {
                }
            });
        } else {

            MessageVO latest = getDbManager().getLatestMessage(tempTargetId, msg.getType());
            ReceivedMessageBodyBean oldData = JsonUtils.fromJson(latest.getBody(), ReceivedMessageBodyBean.class);

            // 如果要删除的信息恰好是最新的信息,则在语句后面执行更新聊天列表的内容
            boolean hasChanged = CommonUtils.isEqual(oldData.getId(), msg.getId());

            // 从待发送队列中移除
            getPendingMessages().remove(msg.getId());
            // 将消息删除
            getDbManager().deleteMessage(msg.getId());
            ReceivedMessageBodyBean lastBean = null;
            if (hasChanged){
                MessageVO vo = getDbManager().getLatestMessage(tempTargetId, msg.getType());
                if (vo != null) {
                    lastBean = JsonUtils.fromJson(vo.getBody(), ReceivedMessageBodyBean.class);
                    updateRecentChat(lastBean);
                } else {
                    getDbManager().clearLastMessage(tempTargetId, msg.getType());
                }

                //广播更新聊天列表中的最新一条消息
                UIEvent event = new UIEvent(UIEventType.RefreshRecentChatLastMsg);
                event.putData("targetId", tempTargetId);
                event.putData("messageType", msg.getType());
                event.putData("lastMsg", lastBean);
                UIEventManager.getInstance().broadcast(event);
            }

            UIEventManager.getInstance().sendSuccessCallBack(callback, msg);
        }
    }

    /**
     * 清理信息
     * @param targetId 目标id
     * @param messageType 信息类型
     * @param callback 回调
     */
    public void clearMessages(final String targetId, final String messageType, final ImCallback callback) {
        String url = "";
        final String failMsg = context.getString(R.string.clear_msg_fail);

        RequestParams params = new RequestParams();

        if (CommonUtils.isEqual(messageType, "user")
                ||CommonUtils.isEqual(messageType, "micro_app_msg")) {
            url = ImUrls.getWebImRoot() + "mobile/record/clear/single";
        } else if (CommonUtils.isEqual(messageType, "group")
                || CommonUtils.isEqual(messageType, "teamGroup")
                || CommonUtils.isEqual(messageType, "groupMeeting")
                || CommonUtils.isEqual(messageType, "groupActivity")
                || CommonUtils.isEqual(messageType, "groupCourse")
                || CommonUtils.isEqual(messageType, "public_account")
                || CommonUtils.isEqual(messageType, "public_account_1")) {
            url = ImUrls.getWebImRoot() + "mobile/record/clear/group";
        }

        params.put("chatObjectId", targetId);
        params.put("deviceType", "android");
        RequestHelper.getHttpClient().post(context, url, params, new JsonResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String resultCode = JsonUtils.getString(response, "code");
                if (CommonUtils.isEqual(resultCode, "0")) {
                    getDbManager().deleteMessagesByType(targetId, messageType);
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.ClearChatLog);
                    event.putData("messageType", messageType);
                    event.putData("targetId", targetId);
                    UIEventManager.getInstance().broadcast(event);
                    Map<String,Object> temp = new HashMap<String,Object>();
                    temp.put("messageType",messageType);
                    temp.put("targetId", targetId);
                    UIEventManager.getInstance().sendSuccessCallBack(callback, temp);
                }else{
                    UIEventManager.getInstance().sendErrorCallBack(callback, -1, failMsg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                UIEventManager.getInstance().sendErrorCallBack(callback, -1, failMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 转发文件消息(无需上传到文件服务器)
     * @param msg 转发的消息体(已填充必要信息)
     */
    public void sendFileMessage(final ReceivedMessageBodyBean msg) {

        saveLocalMessage(msg);
        updateRecentChat(msg);

        getPendingMessages().put(msg.getId(), msg);
        final String failMsg = context.getString(R.string.chat_send_failed);

        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        try {
            if (CommonUtils.isEqual(fmfb.getFrom(), "") || "GroupQRCard".equals(fmfb.getFrom())
                    || "public_account".equals(fmfb.getFrom())
                    || "public_account_article".equals(fmfb.getFrom())
                    || "url".equals(msg.getMessage().getType())) {
                //群二维码,公众号分享,公众号文章分享,链接消息
                sendMessageFrame(msg);
            } else if (CommonUtils.isEqual(fmfb.getFrom(), "image")) {
                //图片转发不用上传,直接sendMessageFrame
                sendMessageFrame(msg);
            } else if (CommonUtils.isEqual(fmfb.getFrom(), "CloudFile")) {
                //云盘文件转发
                RequestParams params = new RequestParams();
                //单聊参数
                if (CommonUtils.isEqual(msg.getType(), "user")) {
                    // 文件ID
                    params.put("id", fmfb.getId());
                    // 文件名称
                    params.put("filename", URLEncoder.encode(fmfb.getName()));
                    // 路径ID
                    params.put("pathId", "0");
                    // 文件尺寸
                    params.put("sizeInBytes", fmfb.getSize());
                    // 操作人id
                    params.put("user1", UserProfileManager.getInstance().getCurrentUser().getUserId());
                    // 接受人id
                    params.put("user2", msg.getRecipient());
                    // 是否是图片
                    params.put("isImage", 0);
                } else if (CommonUtils.isEqual(msg.getType(), "group")
                        ||CommonUtils.isEqual(msg.getType(), "teamGroup")
                        || CommonUtils.isEqual(msg.getType(), "groupMeeting")
                        || CommonUtils.isEqual(msg.getType(), "groupActivity")
                        || CommonUtils.isEqual(msg.getType(), "groupCourse")
                        ) {
                    //群聊参数
                    // 文件ID
                    params.put("id", fmfb.getId());
                    // 文件名称
                    params.put("filename", URLEncoder.encode(fmfb.getName()));
                    // 路径ID
                    params.put("pathId", "0");
                    // 文件尺寸
                    params.put("sizeInBytes", fmfb.getSize());
                    // 接受群
                    params.put("groupId", msg.getDiscussionGroupId());
                    // 是否是图片
                    params.put("isImage", 0);
                }
                String url = "";
                if (ImageUtils.isImageFile(fmfb.getExt())) {
                    url = ImUrls.getRootBaseUrl() + "uploadimage";
                    msg.getMessage().setMsg(context.getString(R.string.msg_body_image));
                    fmfb.setFrom("image");
                    fmfb.setImageHeight(100);
                    fmfb.setImageWidth(100);
                } else {
                    url = ImUrls.getRootBaseUrl() + "uploadfile";
                    fmfb.setFrom("CloudFile");
                    msg.getMessage().setMsg(context.getString(R.string.msg_body_file));
                }

                RequestHelper.getHandle(url, params, new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("errcode");
                            String info = JsonUtils.getString(response, "errmsg");

                            if (code != 0 && -6 != code) {
                                // 发送失败,刷新发送状态
                                notifySendFailed(msg, info);
                            } else {
                                String uId = response.getString("uid");
                                msg.getMessage().getFmfb().setuId(uId);
                                sendMessageFrame(msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailed(msg, failMsg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailed(msg, failMsg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifySendFailed(msg, failMsg);
        }
    }

    /**
     * 　发送带上传的文件信息
     * @param msg 消息体
     */
    public void sendMessageWithUpload(final ReceivedMessageBodyBean msg) {

        saveLocalMessage(msg);
        updateRecentChat(msg);

        getPendingMessages().put(msg.getId(), msg);
        final String sendFailedMsg = context.getString(R.string.chat_send_failed);

        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        try {
            if (CommonUtils.isEqual(fmfb.getFrom(), "") || CommonUtils.isEqual(fmfb.getFrom(), "location") || CommonUtils.isEqual(fmfb.getFrom(), "contact")
                    || "GroupQRCard".equals(fmfb.getFrom()) || "public_account".equals(fmfb.getFrom())
                    || "public_account_article".equals(fmfb.getFrom())
                    ||"url".equals(msg.getMessage().getType())) {
                //位置发送,发送联系人,群二维码分享,公众号分享,公众号文章分享
                sendMessageFrame(msg);
            } else if (CommonUtils.isEqual(fmfb.getFrom(), "file")) {
                //发送普通文件
                RequestParams params = new RequestParams();
                params.put("creator", UserProfileManager.getInstance().getCurrentUser().getUserId());
                params.put("mfile", new File(fmfb.getThumbnailPath()));

                RequestHelper.postWithTenant(context, "mobile/file/voice/upload", params, new JsonResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                String fileId = response.getJSONObject("data").getString("fileId");
                                fmfb.setId(fileId);
                                sendMessageFrame(msg);
                            } else {
                                notifySendFailed(msg, sendFailedMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailed(msg, sendFailedMsg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailed(msg, sendFailedMsg);

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            } else if (CommonUtils.isEqual(fmfb.getFrom(), "video")) {
                //发送视频
                if (!ImageUtils.isValidImage(fmfb.getVideoImageRealPath())) {
                    notifySendFailed(msg, context.getString(R.string.chat_send_failed_error1));
                    return;
                }

                RequestParams params = new RequestParams();
                params.put("creator", UserProfileManager.getInstance().getCurrentUser().getUserId());
                params.put("name", "image");
                params.put("image", new File(fmfb.getVideoImageRealPath()));

                RequestHelper.postWithTenant(context, "image/upload", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                String jFileId = JsonUtils.getJSONObject(response, "data").getString("imageId");
                                fmfb.setVideoImage(jFileId);

                                //发送视频
                                RequestParams params = new RequestParams();
                                params.put("creator", UserProfileManager.getInstance().getCurrentUser().getUserId());
                                params.put("mfiles", new File(fmfb.getRealPath()));
                                params.put("needCompress", Boolean.valueOf(false));
                                RequestHelper.postWithTenant(context, "file/upload", params, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        try {
                                            int code = JsonUtils.getInt(response, "code", -1);
                                            JSONArray dataArray = JsonUtils.getJSONArray(response, "data");
                                            JSONObject data = JsonUtils.getJSONObjectAt(dataArray, 0);
                                            if (code == 0) {
                                                String fileId = JsonUtils.getString(data, "fileId");
                                                fmfb.setId(fileId);
                                                sendMessageFrame(msg);
                                            } else {
                                                notifySendFailed(msg, sendFailedMsg);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            notifySendFailed(msg, sendFailedMsg);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        notifySendFailed(msg, sendFailedMsg);
                                    }
                                });
                            } else {
                                notifySendFailed(msg, sendFailedMsg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailed(msg, sendFailedMsg);
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailed(msg, sendFailedMsg);
                    }
                });
            } else if (CommonUtils.isEqual(fmfb.getFrom(), "image")) {
                //发送图片
                if (!ImageUtils.isValidImage(fmfb.getThumbnailPath())) {
                    notifySendFailed(msg, context.getString(R.string.chat_send_failed_error2));
                    return;
                }

                RequestParams params = new RequestParams();
                params.put("creator", UserProfileManager.getInstance().getCurrentUser().getUserId());
                params.put("name", "image");
                params.put("image", new File(fmfb.getThumbnailPath()));
                //是否上传原图
                params.put("imgType", fmfb.getHaveOriginal());

                RequestHelper.postWithTenant(context, "image/upload", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                String fileId = response.getJSONObject("data").getString("imageId");
                                int imageWidth = response.getJSONObject("data").getInt("imageWidth");
                                int imageHeight = response.getJSONObject("data").getInt("imageHeight");
                                int mthumbnailWidth = response.getJSONObject("data").getInt("mthumbnailWidth");
                                int mthumbnailHeight = response.getJSONObject("data").getInt("mthumbnailHeight");

                                fmfb.setId(fileId);
                                fmfb.setImageWidth(imageWidth);
                                fmfb.setImageHeight(imageHeight);
                                fmfb.setMthumbnailWidth(mthumbnailWidth);
                                fmfb.setMthumbnailHeight(mthumbnailHeight);

                                sendMessageFrame(msg);
                            } else {
                                notifySendFailed(msg, sendFailedMsg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailed(msg, sendFailedMsg);
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailed(msg, sendFailedMsg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } else if (CommonUtils.isEqual(fmfb.getFrom(), "CloudFile")) {
                //云盘文件发送
                RequestParams params = new RequestParams();
                //单聊参数
                if (CommonUtils.isEqual(msg.getType(), "user")) {
                    // 文件ID
                    params.put("id", fmfb.getId());
                    // 文件名称
                    params.put("filename", URLEncoder.encode(fmfb.getName()));
                    // 路径ID
                    params.put("pathId", "0");
                    // 文件尺寸
                    params.put("sizeInBytes", fmfb.getSize());
                    // 操作人id
                    params.put("user1", UserProfileManager.getInstance().getCurrentUser().getUserId());
                    // 接受人id
                    params.put("user2", msg.getRecipient());
                    // 是否是图片
                    params.put("isImage", 0);
                } else if (CommonUtils.isEqual(msg.getType(), "group")
                        ||CommonUtils.isEqual(msg.getType(), "teamGroup")
                        || CommonUtils.isEqual(msg.getType(), "groupMeeting")
                        || CommonUtils.isEqual(msg.getType(), "groupActivity")
                        || CommonUtils.isEqual(msg.getType(), "groupCourse")
                        ) {
                    //群聊参数
                    // 文件ID
                    params.put("id", fmfb.getId());
                    // 文件名称
                    params.put("filename", URLEncoder.encode(fmfb.getName()));
                    // 路径ID
                    params.put("pathId", "0");
                    // 文件尺寸
                    params.put("sizeInBytes", fmfb.getSize());
                    // 接受群
                    params.put("groupId", msg.getDiscussionGroupId());
                    // 是否是图片
                    params.put("isImage", 0);
                }
                String url = "";
                if (ImageUtils.isImageFile(fmfb.getExt())) {
                    url = ImUrls.getRootBaseUrl() + "uploadimage";
                    msg.getMessage().setMsg(context.getString(R.string.msg_body_image));
                    fmfb.setFrom("image");
                    fmfb.setImageHeight(100);
                    fmfb.setImageWidth(100);
                } else {
                    url = ImUrls.getRootBaseUrl() + "uploadfile";
                    fmfb.setFrom("CloudFile");
                    msg.getMessage().setMsg(context.getString(R.string.msg_body_file));
                }

                RequestHelper.getHandle(url, params, new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("errcode");

                            if (code != 0 && -6 != code) {
                                // 发送失败,刷新发送状态
                                String info = JsonUtils.getString(response, "errmsg");
                                notifySendFailed(msg, info);
                            } else {
                                String uId = response.getString("uid");
                                msg.getMessage().getFmfb().setuId(uId);
                                sendMessageFrame(msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailed(msg, sendFailedMsg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailed(msg, sendFailedMsg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            } else if (CommonUtils.isEqual(fmfb.getFrom(), "folder")) {
                //文件夹分享到群聊或单聊,客户端上传文件夹id和接收对象即可

                RequestParams params = new RequestParams();
                params.put("dirId", fmfb.getId());
                params.put("shareToId", msg.getRecipient());
                if (CommonUtils.isEqual(msg.getType(), "user")) {
                    params.put("shareType", "0");
                } else if (CommonUtils.isEqual(msg.getType(), "group")
                        || CommonUtils.isEqual(msg.getType(), "teamGroup")
                        || CommonUtils.isEqual(msg.getType(), "groupMeeting")
                        || CommonUtils.isEqual(msg.getType(), "groupActivity")
                        || CommonUtils.isEqual(msg.getType(), "groupCourse")
                        ) {
                    params.put("shareType", "1");
                }
                String url = ImUrls.getFileShareRoot() + "fileDirShare/share";

                RequestHelper.getHandle(url, params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = JsonUtils.getInt(response, "errcode", -1);
                            String info = JsonUtils.getString(response, "errmsg");

                            if (code != 0) {
                                // 发送失败,刷新发送状态
                                notifySendFailed(msg, info);
                            } else {
                                String shareId = JsonUtils.getString(response, "shareId");
                                msg.getMessage().getFmfb().setshareId(shareId);
                                sendMessageFrame(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifySendFailed(msg, sendFailedMsg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        notifySendFailed(msg, sendFailedMsg);
                    }

                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifySendFailed(msg, sendFailedMsg);
        }
    }


    /**
     * 　将消息标记为发送失败并通知界面
     * @param msg 消息body
     * @param errmsgstr 错误信息
     */
    private void notifySendFailed(ReceivedMessageBodyBean msg, String errmsgstr) {
        msg.setLocalMsgStatus(1);
        String bothId = MessageUtils.getChatId(msg);
        String bodyStr = JsonUtils.toJson(msg);

        Log.d("snap_im_test", "notifyHandler:\t" + bodyStr);

        //从待发送队列中移除
        getPendingMessages().remove(msg.getId());
        getDbManager().saveOrUpdateMessage(msg.getLocalMsgStatus(),
                                            bothId,
                                            msg.getId(),
                                            msg.getTime(),
                                            bodyStr);
        updateRecentChat(msg);

        //　广播消息发送失败
        UIEvent event = new UIEvent(UIEventType.SendMsgFail);
        event.putData("message", msg);
        event.putData("errmsgstr", errmsgstr);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 获取发送消息的缓存
     * @return 返回发送消息的缓存
     */
    public Map<String, ReceivedMessageBodyBean> getPendingMessages() {

        if (pendingMessages == null) {
            pendingMessages = new ConcurrentHashMap<String, ReceivedMessageBodyBean>();
        }

        return pendingMessages;
    }

    /**
     * 组装发送消息给服务器
     * @param messageBodyBean 消息体
     */
    public void sendMessageFrame(ReceivedMessageBodyBean messageBodyBean) {
        if (isOpen()
                && NetworkUtils.isNetworkAvailable()) {
            if (isSendableType(messageBodyBean.getType())) {
                // 接收目的地址
                String receiveDestination = null;
                if ("user".equals(messageBodyBean.getType())) {
                    receiveDestination = Constant.Topic.SEND_DESTINATION.getTopicStr();
                } else if ("group".equals(messageBodyBean.getType()) ||
                        "teamGroup".equals(messageBodyBean.getType()) ||
                        "groupMeeting".equals(messageBodyBean.getType()) ||
                        "groupActivity".equals(messageBodyBean.getType()) ||
                        "groupCourse".equals(messageBodyBean.getType())
                    ) {
                    receiveDestination = Constant.Topic.SEND_MSG_FOR_GROUP.getTopicStr();
                } else if ("security".equals(messageBodyBean.getType())) {
                    //私密聊天,tip消息发送
                    receiveDestination = Constant.App.SECURITY_CHAT_SENDMSG.getAppStr();
                }
                FileInfo fileInfo = null;
                ReceivedMessageFileBean fmfb = messageBodyBean.getMessage().getFmfb();
                if (!CommonUtils.isEqual(fmfb.getFrom(), "")) {
                    fileInfo = new FileInfo();
                    fileInfo.setId(fmfb.getId());
                    fileInfo.setName(fmfb.getName());
                    fileInfo.setSize(fmfb.getSize());
                    fileInfo.setExt(fmfb.getExt());
                    fileInfo.setFrom(fmfb.getFrom());
                    fileInfo.setUId(fmfb.getuId());
                    fileInfo.setPathId(fmfb.getPathId());
                    fileInfo.setShareId(fmfb.getshareId());
                    fileInfo.setOwner(fmfb.getOwner());
                    fileInfo.setOwnerName(fmfb.getOwnerName());
                    fileInfo.setSecond(fmfb.getSecond());
                    fileInfo.setImageWidth(fmfb.getImageWidth());
                    fileInfo.setImageHeight(fmfb.getImageHeight());
                    fileInfo.setMthumbnailWidth(fmfb.getMthumbnailWidth());
                    fileInfo.setMthumbnailHeight(fmfb.getMthumbnailHeight());
                    fileInfo.setHaveOriginal(fmfb.getHaveOriginal());
                    fileInfo.setLocation(fmfb.getLocation());
                    fileInfo.setContact(fmfb.getContact());
                    fileInfo.setVideoImage(fmfb.getVideoImage());
                    fileInfo.setInfo(fmfb.getInfo());
                    fileInfo.setContent(fmfb.getContent());
                }
                SendBody body = new SendBody(messageBodyBean.getId(), messageBodyBean.getMessage().getMsg(), fileInfo);
                SendFrame frame = new SendFrame("SEND", receiveDestination, messageBodyBean.getRecipient(), body);
                frame.setReferUserIds(messageBodyBean.getReferUserIdList());
                sendFrame(frame.toString());
            }else {
               	throw new RuntimeException(context.getString(R.string.chat_send_failed_error3)+messageBodyBean.getType());
            }
        } else {
            notifySendFailed(messageBodyBean, context.getString(R.string.network_error));
        }
    }

    /**
     * 检查会话消息类型是否用于生成需要发送的Frame对象
     * @param sessionType 会话消息类型
     * @return 是否可以用于生成需要发送的Frame对象
     */
    private boolean isSendableType(String sessionType) {
        return CommonUtils.isEqual(sessionType, "user") || CommonUtils.isEqual(sessionType, "group")
                || CommonUtils.isEqual(sessionType, "teamGroup")
                || CommonUtils.isEqual(sessionType, "groupMeeting")
                || CommonUtils.isEqual(sessionType, "groupActivity")
                || CommonUtils.isEqual(sessionType, "groupCourse");
    }

    /**
     * 保存本地消息到数据库
     * @param message 消息体
     */
    private void saveLocalMessage(ReceivedMessageBodyBean message) {
        MessageVO convert = new MessageVO(message);
        ReceivedMessageFileBean fbb=message.getMessage().getFmfb();
        //判断如果是图片 则标记为图片
        if(ImageUtils.isImageFile(fbb.getExt())){
            convert.setMediaType("image");
        }
        //本地保存,修改消息为当前时间
        convert.setDate(new Date().getTime());
        // 消息默认已读
        convert.setReadState(1);
        convert.setSendState(message.getLocalMsgStatus());
        // 保存消息
        convert.setBothId(MessageUtils.getChatId(message));
        getDbManager().saveMessage(convert);
    }

    /**
     * 更新最近聊天列表
     * @param message 消息体
     */
    public void updateRecentChat(ReceivedMessageBodyBean message) {
        if (message != null){
            String recipientId ;
            String recipientName ;
            //判断是否是单聊
            if(CommonUtils.isEqual(message.getType(), "user")
                    ||TextUtils.equals("micro_app_msg",message.getType())){
                if(MessageUtils.isSelfSent(message)){
                    recipientId = message.getRecipient();
                    recipientName = message.getRecipientName();
                }else{
                    recipientId = message.getSender();
                    recipientName = message.getSenderName();
                }
                //判断是否是群聊
            }else if (CommonUtils.isEqual(message.getType(), "group")
                    || CommonUtils.isEqual(message.getType(), "teamGroup")
                    || CommonUtils.isEqual(message.getType(), "groupMeeting")
                    || CommonUtils.isEqual(message.getType(), "groupActivity")
                    || CommonUtils.isEqual(message.getType(), "groupCourse")
                    || CommonUtils.isEqual(message.getType(), "public_account_0")
                    || CommonUtils.isEqual(message.getType(), "public_account_1")) {
                if(MessageUtils.isSelfSent(message)){
                    recipientId = message.getRecipient();
                    recipientName = message.getName();
                }else{
                    recipientId = message.getRecipient();
                    recipientName = message.getRecipientName();
                }
                //判断是否是公众号
            } else if (CommonUtils.isEqual(message.getType(), "public_account")) {
                recipientId = message.getSender();
                recipientName = message.getSenderName();
                //判断是否是其它类型
            } else {
                throw new RuntimeException(context.getString(R.string.chat_send_failed_error3)+message.getType());

            }
            RecentChatVO chat = new RecentChatVO(recipientId,
                    recipientName,
                    message.getMessage().getMsg(),
                    message.getMessage().getSubType(),
                    message.getMessage().getLangJson(),
                    message.getTime(),
                    message.getType(),
                    message.getNewMsgCtr(),
                    message.getDiscussionGroupId(),
                    message.getDept(),
                    message.getCreatorId(),
                    message.getLocalMsgStatus(),
                    message.getAvatar());
            // 更新消息主题部分
            String msgShow = "";
            if (message.getMessage().getMsgJson() != null){
                msgShow = message.getMessage().getMsgJson().title;
                chat.setMsgShow(msgShow);
            }

            getDbManager().updateRecentChat(chat,false,false);
        }
    }

    private SnapDBManager getDbManager() {
        return SnapDBManager.getInstance(context);
    }

    /**
     * 删除信息
     * @param targetId 目标id
     * @param deleteMsgId 删除信息id
     * @param messageType 消息类型
     */
    public void deleteLocalMessage(String targetId, String deleteMsgId, String messageType) {

        //最新一条消息
        MessageVO newMsg = getDbManager().getLatestMessage(targetId, messageType);
        if (newMsg == null){
            return;
        }
        ReceivedMessageBodyBean newData = JsonUtils.fromJson(newMsg.getBody(), ReceivedMessageBodyBean.class);

        // 单聊和密聊使用双方id组成的会话id
        String bothId = !messageType.equals("user") && !messageType.equals("security")
                ? targetId
                : MessageUtils.makeChatKey(UserProfileManager.getInstance().getUserId(), targetId);

        MessageVO msgVo = getDbManager().getMessageByBothIdTypeMid(bothId, messageType, deleteMsgId);

        // 从待发送队列中移除
        getPendingMessages().remove(deleteMsgId);
        // 将消息删除
        getDbManager().deleteMessage(deleteMsgId);

        // 如果要删除的信息恰好是最新的信息,则更新聊天列表的内容
        boolean hasChanged = CommonUtils.isEqual(newData.getId(), deleteMsgId);

        ReceivedMessageBodyBean delData = null;
        if (hasChanged){
            MessageVO vo = getDbManager().getLatestMessage(targetId, messageType);
            if (vo != null) {
                delData = JsonUtils.fromJson(vo.getBody(), ReceivedMessageBodyBean.class);
                updateRecentChat(delData);
            } else {
                getDbManager().clearLastMessage(targetId, messageType);
            }

            //广播更新聊天列表中的最新一条消息
            UIEvent event = new UIEvent(UIEventType.RefreshRecentChatLastMsg);
            event.putData("targetId", targetId);
            event.putData("messageType", messageType);
            event.putData("lastMsg", delData);
            UIEventManager.getInstance().broadcast(event);
        }

        Activity topActivity = NMafApplication.getInstance().getCommonManager().getTopActivity();
        if(topActivity instanceof BaseChatActivity){
            if (targetId.equals(((BaseChatActivity) topActivity).getTargetId())) {
                ArrayList<ReceivedMessageBodyBean> list = null;
                if (msgVo != null){

                    ReceivedMessageBodyBean irrelvantData = JsonUtils.fromJson(msgVo.getBody(), ReceivedMessageBodyBean.class);
                    list = new ArrayList<ReceivedMessageBodyBean>();
                    if (irrelvantData != null){
                        list.add(irrelvantData);
                    }
                }
                if (list != null && list.size() > 0) {
                    //针对其他客户端而删除了聊天列表中选中的信息
                    UIEvent event = new UIEvent(UIEventType.RefreshChatMessage);
                    event.putData("messageType", messageType);
                    event.putData("targetId", targetId);
                    event.putData("deletedMsgBodyBean", list);
                    UIEventManager.getInstance().broadcast(event);
                }

            }
        }
    }

    /**
     * 删除本地信息
     * @param targetId 目标id
     * @param deleteMsgIds 删除信息id列表
     * @param messageType 消息类型
     */
    public void deleteLocalMessages(String targetId, ArrayList<String> deleteMsgIds, String messageType) {
        Activity topActivity = NMafApplication.getInstance().getCommonManager().getTopActivity();
        boolean isSameTargetId = topActivity instanceof BaseChatActivity
                && targetId.equals(((BaseChatActivity) topActivity).getTargetId());
        if(!isSameTargetId){
            SnapDBManager.getInstance(topActivity).deleteMessagesByMids(deleteMsgIds);
            return;
        }
        int size = deleteMsgIds.size();
        // 单聊和密聊使用双方id组成的会话id
        String bothId = !messageType.equals("user") && !messageType.equals("security")
                ? targetId
                : MessageUtils.makeChatKey(UserProfileManager.getInstance().getUserId(), targetId);

        List<ReceivedMessageBodyBean> irrelvantMsgList = null;

        for (int i = 0; i < size; i++) {

            String deleteMsgId = deleteMsgIds.get(i);

            MessageVO msgVo = getDbManager().getMessageByBothIdTypeMid(bothId, messageType, deleteMsgId);

            if (msgVo != null){
                ReceivedMessageBodyBean irrelvantData = JsonUtils.fromJson(msgVo.getBody(), ReceivedMessageBodyBean.class);

                if (irrelvantMsgList == null){
                    irrelvantMsgList = new ArrayList<ReceivedMessageBodyBean>();
                }

                if (irrelvantData != null){
                    irrelvantMsgList.add(irrelvantData);
                }
            }

            // 从待发送队列中移除
            getPendingMessages().remove(deleteMsgId);

        }

        // 将消息全部删除
        SnapDBManager.getInstance(topActivity).deleteMessagesByMids(deleteMsgIds);

        if(irrelvantMsgList != null && irrelvantMsgList.size() > 0){
            // 针对其他客户端而删除了聊天列表中选中的信息
            UIEvent event = new UIEvent(UIEventType.RefreshChatMessage);
            event.putData("deletedMsgBodyBean", irrelvantMsgList);
            event.putData("messageType", messageType);
            event.putData("targetId", targetId);
            UIEventManager.getInstance().broadcast(event);
        }
    }

    /**
     * 按时间清理信息
     * @param targetId 消息所属目标id
     * @param cutoffTime 截止时间
     * @param messageType 消息类型
     */
    public void clearSingleLocalMessageByTime(String targetId, String cutoffTime, String messageType) {
        // 从截止时间删除聊天
        getDbManager().deleteMessagesBefore(targetId, messageType, cutoffTime);
        Log.d("snap_im_provider","lin.tao clearSingleLocalMessageByTime ");
        UIEvent event = new UIEvent();
        event.setType(UIEventType.ClearChatLog);
        event.putData("messageType",messageType);
        event.putData("targetId", targetId);
        UIEventManager.getInstance().broadcast(event);
    }
    /**
     * 清理信息
     * @param targetId 目标id
     * @param messageType 信息类型
     */
    public void clearLocalMessage(String targetId, String messageType, String cutoffTime) {
        // 从截止时间删除聊天
        getDbManager().deleteMessagesBefore(targetId, messageType, cutoffTime);

        // 如果当前在和该目标聊天,则通知界面清理聊天内容
        Activity topActivity = NMafApplication.getInstance().getCommonManager().getTopActivity();
        if(topActivity instanceof BaseChatActivity){
            if (targetId.equals(((BaseChatActivity) topActivity).getTargetId())) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.ClearChatLog);
                event.putData("messageType", messageType);
                event.putData("targetId", targetId);
                UIEventManager.getInstance().broadcast(event);
            }
        }

    }
    /**
     * 在获取离线消息中，处理删除聊天记录的消息
     * @param delArray 删除聊天记录的数据列表
     */
    private void handleDeleteRecords(JSONArray delArray){
        if(delArray == null){
            return;
        }
        int size  = delArray.length();
        String id = null;
        JSONArray recordIds = null;
        String type = null;
        ArrayList<String> deleteMsgIds = null;
        for(int i = 0;i < size;i++){
            try {
                JSONObject item = delArray.getJSONObject(i);
                if(item.has("id")){
                    id = item.getString("id");
                }
                if(item.has("value")){
                    recordIds = item.getJSONArray("value");
                }
                if(item.has("type")){
                    type = item.getString("type");
                }
                //过滤掉本地不存在的信息
                int idSize = recordIds.length();
                for(int j = 0;j < idSize;j++){
                    String recordId = recordIds.optString(j);
                    if(SnapDBManager.getInstance(context).hasMessage(recordId)){
                        if(deleteMsgIds == null){
                            deleteMsgIds = new ArrayList<String>();
                        }
                        deleteMsgIds.add(recordId);
                    }
                }
                if(TextUtils.isEmpty(type)){
                    type = "user";
                }
                //根据消息进行删除处理
                if(deleteMsgIds != null && deleteMsgIds.size() > 0){
                    deleteLocalMessages(id, deleteMsgIds, type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在获取离线消息中，处理清理聊天记录的相关消息
     * @param clearArray 清理聊天记录的数据列表
     */
    private void handleClearRecords(JSONArray clearArray){
        if(clearArray == null){
            return;
        }
        int size  = clearArray.length();
        String id = null;
        String type = null;
        String fromTime = null;
        for(int i = 0;i < size;i++){
            try {
                JSONObject item = clearArray.getJSONObject(i);
                if(item.has("id")){
                    id = item.getString("id");
                }
                if(item.has("value")){
                    fromTime = item.getString("value");
                }
                if(item.has("type")){
                    type = item.getString("type");
                }
                if(TextUtils.isEmpty(type)){
                    type = "user";
                }
                //根据消息进行清理处理(清理时间之前的信息)
                clearLocalMessage(id, type, fromTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取群未下发消息，处理消息的下发操作
     */
    private void fetchUnPushedGroupMessages() {
        final Map<String, String> unPushedGroups = new HashMap<String, String>();
        final List<ReceivedMessageBodyBean> unPushedMessages = new ArrayList<ReceivedMessageBodyBean>();

        // 获取群未下发消息
        ImHelper.getHttpClient().getRaw(ImUrls.getUnpushedGroupRecordUrl(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject serverJSONObject) {
                super.onSuccess(statusCode, serverJSONObject);

                UIEvent event = new UIEvent(UIEventType.GetUnPushedMsg);
                UIEventManager.getInstance().broadcast(event);

                if ("0".equals(JsonUtils.getString(serverJSONObject, "code"))) {
                    JSONArray jsonArray = JsonUtils.getJSONArray(serverJSONObject, "data");
                    int length = 0;
                    try {
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                        }
                        length = jsonArray.length();
                        if (length == 0) {
                            // 获取撤消的信息
                            JSONArray recallArray = JsonUtils.getJSONArray(serverJSONObject, "recall");
                            if (recallArray != null) {
                                int recallSize = recallArray.length();
                                for (int i = 0; i < recallSize; i++) {
                                    JSONObject item = (JSONObject) recallArray.get(i);
                                    JSONArray value = item.getJSONArray("value");
                                    int valueSize = value.length();
                                    for (int j = 0; j < valueSize; j++) {
                                        jsonArray.put(value.get(j));
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ReceivedMessageBodyBean messageBodyBean = new ReceivedMessageBodyBean();
                            ReceivedMessageBaseBean messageBaseBean = new ReceivedMessageBaseBean();
                            // 填充消息体
                            MessageBeanParser.parse(messageBodyBean, messageBaseBean, (JSONObject) jsonArray.get(i));
                            unPushedMessages.add(messageBodyBean);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    Collections.sort(unPushedMessages);

                    for (ReceivedMessageBodyBean messageBodyBean : unPushedMessages) {
                        // 更新群组最后一条记录的ID
                        String groupId = messageBodyBean.getDiscussionGroupId();
                        String recordId = groupId + ":" + messageBodyBean.getId();
                        unPushedGroups.put(groupId, recordId);
                    }

                    // 开线程处理群聊离线消息
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            MessageUtils.handleGroupMessages(unPushedMessages);

                            UIEvent event = new UIEvent(UIEventType.RefreshImList);
                            UIEventManager.getInstance().broadcast(event);
                        }
                    }).start();

                    // 通知服务器各群已下发的最后一条记录
                    ArrayList<String> groupLastIds = new ArrayList<String>();
                    Set<String> keys = unPushedGroups.keySet();
                    for (String key : keys) {
                        groupLastIds.add(unPushedGroups.get(key));
                    }
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("groupLastRecordIds", CommonUtils.join(groupLastIds, ",", ""));
                    ImHelper.getHttpClient().getHandle(ImUrls.getRemoveUnpushedUrl(), requestParams,
                            new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject serverJSONObject) {
                                    super.onSuccess(statusCode, serverJSONObject);
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);
                                }
                            });

                    //存在删除、清理的信息需要处理
                    JSONArray delArray = JsonUtils.getJSONArray(serverJSONObject, "delete");
                    if(delArray != null && delArray.length() > 0){
                        Log.d("snap_im_provider","lin.tao getUnPushedGroupMessages()  deleteArray,deleteArray.length = "+ delArray.length() );
                        handleDeleteRecords(delArray);
                    }
                    JSONArray clearArray = JsonUtils.getJSONArray(serverJSONObject, "clear");
                    if(clearArray != null && clearArray.length() > 0){
                        Log.d("snap_im_provider","lin.tao getUnPushedGroupMessages()  clearArrayArray,clearArrayArray.length = "+clearArray.length() );
                        handleClearRecords(clearArray);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                RequestParams requestParams = new RequestParams();
                requestParams.put("groupLastRecordIds", "");
                ImHelper.getHttpClient().getHandle(ImUrls.getRemoveUnpushedUrl(), requestParams,
                        new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject serverJSONObject) {
                                super.onSuccess(statusCode, serverJSONObject);
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                            }
                        });
            }
        });
    }

    /**
     * 获取未下发的消息，处理单聊未接收消息的操作
     */
    public void fetchUnPushedMessages() {
        final List<ReceivedMessageBodyBean> unPushedMessages = new ArrayList<ReceivedMessageBodyBean>();

        // 获取单聊未下发消息并处理消息
        ImHelper.getHttpClient().getRaw(ImUrls.getUnpushedSingleRecordUrl(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject serverJSONObject) {
                super.onSuccess(statusCode, serverJSONObject);

                if ("0".equals(JsonUtils.getString(serverJSONObject, "code"))) {

                    JSONArray jsonArray = JsonUtils.getJSONArray(serverJSONObject, "data");
                    int length = 0;
                    try {
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                        }
                        length = jsonArray.length();
                        if (length == 0) {
                            // 获取撤消的信息
                            JSONArray recallArray = JsonUtils.getJSONArray(serverJSONObject, "recall");
                            if (recallArray != null) {
                                int recallSize = recallArray.length();
                                for (int i = 0; i < recallSize; i++) {
                                    JSONObject item = (JSONObject) recallArray.get(i);
                                    JSONArray value = item.getJSONArray("value");
                                    int valueSize = value.length();
                                    for (int j = 0; j < valueSize; j++) {
                                        jsonArray.put(value.get(j));
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ReceivedMessageBodyBean messageBodyBean = new ReceivedMessageBodyBean();
                            ReceivedMessageBaseBean messageBaseBean = new ReceivedMessageBaseBean();
                            // 填充消息体
                            MessageBeanParser.parse(messageBodyBean, messageBaseBean, (JSONObject) jsonArray.get(i));
                            unPushedMessages.add(messageBodyBean);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (unPushedMessages.size() != 0) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                MessageUtils.handleSingleMessages(unPushedMessages);

                                UIEvent event = new UIEvent(UIEventType.RefreshImList);
                                UIEventManager.getInstance().broadcast(event);
                            }
                        }).start();
                    }

                    //存在删除、清理的信息需要处理
                    JSONArray delArray = JsonUtils.getJSONArray(serverJSONObject, "delete");
                    if(delArray != null && delArray.length() > 0){
                        handleDeleteRecords(delArray);
                    }
                    JSONArray clearArray = JsonUtils.getJSONArray(serverJSONObject, "clear");
                    if(clearArray != null && clearArray.length() > 0){
                        handleClearRecords(clearArray);
                    }
                }

				// 接着获取离线群聊消息
				fetchUnPushedGroupMessages();
                
            }

            @Override
            public void onFailure(Throwable error, String content) {
				// 失败时也接着获取离线群聊消息
				fetchUnPushedGroupMessages();
            }

        });
    }

    private void refreshAvatars(Collection<String> avatarIds) {
        if (avatarIds == null){
            return;
        }

        RequestParams params = new RequestParams();
        params.add("avatarIdList", CommonUtils.join(avatarIds, ",", ""));
        RequestHelper.postWithTenantParam(ImUrls.appendTenantId(ImUrls.getFileRoot() + "avatar/obtain/uploaddates"), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject serverJSONObject){
                try {
                    String resultCode = JsonUtils.getString(serverJSONObject, "code");
                    if (resultCode.equals("0")){
                        JSONArray array = JsonUtils.getJSONArray(serverJSONObject, "data");

                        List<RecentChatVO> needUpdate = new ArrayList<RecentChatVO>();
                        List<RecentChatVO> current = SnapDBManager.getInstance(context).getNonPublicRecentChats();
                        for(int i = 0; i < array.length(); ++i){
                            JSONObject obj = array.getJSONObject(i);
                            String imageId = JsonUtils.getString(obj, "imageId");
                            String uploadTime = JsonUtils.getString(obj, "uploadDate");
                            RecentChatVO chatVO = new RecentChatVO();
                            if (imageId.endsWith("_discussionGroup")) {
								String targetId = imageId.substring(0, imageId.indexOf(
                                        "_discussionGroup"));
								chatVO.setTargetId(targetId);
                                chatVO.setAvatarUploadTime(uploadTime);

                                for (RecentChatVO vo : current){
                                    if (targetId.equals(vo.getTargetId()) &&
                                            !uploadTime.equals(vo.getAvatarUploadTime())) {
                                        needUpdate.add(chatVO);
                                        // 清除缓存的图片
                                        SnapUtils.clearImageCache(ImUrls.getDiscussionGroupAvatarUrl(targetId));
                                        break;
                                    }
                                }
                            } else if (imageId.endsWith("_user_mobile_middle")){
                                String targetId = imageId.substring(0, imageId.indexOf(
                                        "_user_mobile_middle"));
                                chatVO.setTargetId(targetId);
                                chatVO.setAvatarUploadTime(uploadTime);

                                for (RecentChatVO vo : current){
                                    if ((targetId.equals(vo.getTargetId()) || targetId.equals(vo.getAvatar())) &&
                                            !uploadTime.equals(vo.getAvatarUploadTime())) {
                                        needUpdate.add(chatVO);
                                        // 清除缓存的图片
                                        SnapUtils.clearImageCache(ImUrls.getSmallAvatarUrl(targetId));
                                        SnapUtils.clearImageCache(ImUrls.getMiddleAvatarUrl(targetId));
                                        SnapUtils.clearImageCache(ImUrls.getLargeAvatarUrl(targetId));
                                        SnapUtils.clearImageCache(ImUrls.getOriginalAvatarUrl(targetId));
                                        break;
                                    }
                                }
                            }
                        }
                        SnapDBManager.getInstance(context).updateAvatarTimes(needUpdate);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
            }
        });
    }
}
