/*
 * Holds the instant-messaging client's shared settings and its table of server destination
 * strings. The heartbeat interval and retry count are mutable statics, while page size and the
 * text length limit are fixed. Each enum wraps one string or number per constant. Topic covers
 * most chat, group and panel paths, Queue the secure-chat inbox, App recent-contact and
 * secure-chat commands, and WebsocketVersion numeric protocol versions. getWebsocketUrl joins the
 * account API root from ImUrls with a fresh random identifier.
 */
package com.neusoft.nmaf.im;

import com.neusoft.nmaf.contact.DateFormatter;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.MessageBean;

public class Constant {

    /**
     * 15 * 60 = 900. The field is not final, so any code may change it at runtime.
     */
    public static int heartbeatInterval = 15 * 60;
    public static int retryCount = 10;
    /**
     * A boxed Integer, unlike the int constants beside it.
     */
    public static final Integer pageSize = 20;
    public static final int MAX_TEXT_MSG_LENGTH = 2000;

    public static final CharSequence contactTag = "contact";



    public static String getWebsocketUrl() {
        // A new 16-character identifier is made on each call, so two calls yield different URLs of
        // the form root + android/<id>/websocket.
        String wsIdentifier = DateFormatter.randomString(16);
        return ImUrls.getAccountApiRoot() + "android/" + wsIdentifier + "/websocket";
    }

    /**
     * The text comes wholly from MessageBean.toString.
     */
    static String describe(MessageBean frame) {
        return frame.toString();
    }


    /**
     * Some strings hold brace placeholders such as {ids}, {gId} or {cursor}, and some end in a
     * hyphen; the enum returns them verbatim and substitutes nothing.
     */
    public enum Topic {
        GET_CHAT_USER_STATE("/user/exchange/amq.direct/mobile-unread-state"),

        CREATE_GROUP("/app/discussiongroup-create-{ids}-{type}"),

        GET_GROUP_LIST("/app/discussiongroup-obtain"),

        GET_GROUP_USERS("/app/discussiongroup-member-obtain-"),
        GET_GROUP_HISTORY("/app/history-discussiongroup-"),
        QUIT_GROUP("/app/discussiongroup-quit-"),
        REMOVE_GROUP_MB("/app/discussiongroup-{gId}-remove-{uId}"),

        SEND_MSG_FOR_GROUP("/app/discussiongroup-chat"),
        GET_NEW_GROUPS("/topic/discussiongroup-obtain-"),
        RECEIVE_SINGLE_MSG_FOR_GROUP("/topic/discussiongroup-messages-"),
        RECEIVE_GROUP_CHANGE("/topic/discussiongroup-change-"),
        
        /*移动端群组接口*/
        MOBILE_GROUP_UNREAD("/app/mobile-unread-discussiongroup-"),   //群的未读数。  
        MOBILE_GROUP_HISTORY("/app/mobile-chat-records-discussiongroup-{id}-{cursor}"), 
        MOBILE_GROUP_CHAT_START("/app/mobile-discussiongroup-chating-start-"),  //开始聊天 
        MOBILE_GROUP_CHAT_END("/app/mobile-discussiongroup-chating-end-"),     //结束聊天
        
        GET_LAST_CHAT_LIST_FOR_GROUP("/app/panel-recent-discussiongroups"),
        
        MOBILE_OFFLINE("/user/exchange/amq.direct/mobile-login-new"),
        TOPIC_DEPS_CHANGE("/topic/panelSummary"),
        TOPIC_UNREADS("/user/exchange/amq.direct-unreads"),
        TOPIC_PANELMINIMUM("/topic/panelMinimum"),
        TOPIC_ONLINE_CHANGE("/topic/online-change-"),
        GET_MOBILE_UNREADS("/app/panel-mobile-unread"),
        GET_DEPT_SATTRS("/app/panel-init-start"), 
        GET_DEPT_USERS("/app/panel-group-"),
        GET_NEW_MSG_USERS("/app/panel-unread-users"), 
        GET_CHAT_HISTORY("/app/history-user-"),
        GET_CHAT_NEW_MSG("/app/mobile-history-user-"),
        GET_LAST_CHAT_LIST("/app/panel-mobile-recent"),

        GET_ONLINE_USERS_LIST("/app/panel-all-users"),
        GET_USERS_ONLINE_STATUS("/app/panel-ask-users-"),

        SEND_DESTINATION("/app/chat"),
        RECEIVE_SINGLE_MSG("/user/exchange/amq.direct/mobile-messages"), 
        RECEIVE_FRIEND_MSG("/user/exchange/amq.direct/friend-message"), 
        RECEIVE_GROUP_REQUEST_MSG("/user/exchange/amq.direct/apply-message"), 
        RECEIVE_REFRESH_MSG("/user/exchange/amq.direct/refresh-messages"), 
        CONFIRM_SINGLE_MSG("/app/remove-unpushed-{recordId}-{type}"), 
        
        MOBILE_CHAT_START("/app/mobile-chating-start-"),//开始聊天 
        MOBILE_CHAT_END("/app/mobile-chating-end-"),//结束聊天
        MOBILE_CHAT_UNREAD("/app/mobile-unread-user-"),
        
        TELE_CONFRENCE("/user/exchange/amq.direct/voice-conference"),
        
        MOBILE_CHAT_HISTORY("/app/mobile-chat-records-user-{id}-{cursor}");//聊天记录
        
        private String topicStr;
        Topic(String topicStr){
            setTopicStr(topicStr);
        }
        public String getTopicStr() {
            return topicStr;
        }

        /**
         * Each enum constant is a single shared instance, so this setter changes the string for
         * every user of the constant for the rest of the process.
         */
        public void setTopicStr(String topicStr) {
            this.topicStr = topicStr;
        }
    }
    
    public enum Queue{
        SECURITY_CHAT_RECEIVEMSG("/user/exchange/amq.direct/security-mobile-messages");
        private String queueStr;

        private Queue(String queueStr){
            setQueueStr(queueStr);
        }
        public String getQueueStr() {
            return queueStr;
        }
        /**
         * As with Topic, this alters the one shared constant.
         */
        public void setQueueStr(String queueStr) {
            this.queueStr = queueStr;
        }
    }
    
    public enum App{
        /**
         * Carries three placeholders, {id}, {type} and {deviceType}, none of them replaced here.
         */
        DELETE_RENCENT_CONTACT("/app/recent-delete-{id}-{type}-{deviceType}"),//删除最近联系人
        SECURITY_CHAT_SENDMSG("/app/mobile-security-chat"),
        SECURITY_CHAT_CONFIRM("/app/security-chat-record-confirm-"),
        SECURITY_CHAT_OPEN("/app/mobile-security-chat-open-"),
        SECURITY_CHAT_CLOSE("/app/mobile-security-chat-close-"),
        SECURITY_CHAT_INVITE("/app/mobile-security-chat-invite-");
        private String AppStr;
        private App(String str){
            setAppStr(str);
        }
        public String getAppStr() {
            return AppStr;
        }
        /**
         * Replaces the path on the shared constant for all later readers.
         */
        public void setAppStr(String appStr) {
            AppStr = appStr;
        }
    }

    public enum WebsocketVersion {
        /**
         * Declaration order is not numeric order, so ordinal() gives 0 for V17; getVersion gives
         * the number.
         */
        V17(17), V10(10), V75(75), V76(76);

        private int version;

        WebsocketVersion(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

        /**
         * Changes the number on the shared constant, so V17 could later report another value.
         */
        public void setVersion(int version) {
            this.version = version;
        }
    }

}
