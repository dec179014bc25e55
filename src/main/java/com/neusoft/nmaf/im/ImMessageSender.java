/*
 * Builds outgoing chat messages of each content kind, hands them to ImProvider for sending,
 * forwarding, resending, deletion or clearing, and writes messages, drafts and recent-chat entries
 * to the local SnapDBManager database. Every create method starts from buildMessageBody, which
 * fills in sender, recipient, time and the avatar or discussion-group id. It then tags the fmfb
 * file bean with a "from" kind string ("", "image", "CloudFile", "location" and so on), which
 * forwardMessage later reads to decide how to rebuild a message. The link extractors scan message
 * text for web URLs, phone numbers and "(snapbot)" command lists and return start/length records
 * for display. The save methods derive a conversation key (bothId) and a recent-chat target from
 * the conversation type before writing to the database.
 */
package com.neusoft.nmaf.im;

import android.text.TextUtils;

import android.util.Patterns;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageLinkBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.vo.AddressInfoVO;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImMessageSender {

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static ImMessageSender instance;

    /**
     * Creates the instance lazily on first use; later calls return the same object.
     */
    public static ImMessageSender getInstance() {
        if (null == instance) {
            instance = new ImMessageSender();
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private ImMessageSender() {

    }

    /**
     * Resolves the database manager through the application context on each call instead of
     * caching it.
     */
    private SnapDBManager getDbManager() {
        return SnapDBManager.getInstance(SnapApplication.getInstance());
    }


    /**
     * 删除指定的最近会话并通知刷新
     *
     * @param targetId        消息目标
     * @param conversationKey 会话Key值
     */
    public void clearRecentChat(String targetId, String conversationKey) {
        // Removes the local recent-chat row first, so the list no longer holds it even before the
        // server request below completes.
        getDbManager().deleteRecentChat(
                targetId,
                conversationKey);

        // Request parameters for the server-side delete: conversation type, target id and a fixed
        // device type of "android".
        Map<String, String> m = new HashMap<String, String>();
        m.put("type", conversationKey);
        m.put("id", targetId);
        m.put("deviceType", "android");
        ImProvider.getInstance().deleteRecentContact(m);

        // 通知刷新
        UIEvent event = new UIEvent();
        // The ClearChatRecent event carries the target id and conversation type so listeners can
        // find and drop the matching row.
        event.setType(UIEventType.ClearChatRecent);
        event.putData("targetId", targetId);
        event.putData("messageType", conversationKey);
        UIEventManager.getInstance().broadcast(event);


    }

    /**
     * 删除最近会话并清空其消息
     */
    public void clearRecentChat(String targetId, String conversationKey, ImCallback callback) {
        // Runs the local and server-side recent-chat removal first, then asks ImProvider to clear
        // that conversation's messages, reporting the result through the callback.
        clearRecentChat(targetId, conversationKey);
        sendWithCallback(targetId, conversationKey, callback);
    }

    /**
     * 清空指定会话的消息
     *
     * @param targetId        targetId
     * @param conversationKey conversationKey
     */
    public void sendWithCallback(String targetId, String conversationKey,
                                 ImCallback callback) {
        // Delegates to ImProvider.clearMessages; the callback is passed through unchanged.
        ImProvider.getInstance().clearMessages(targetId, conversationKey,
                callback);

    }

    /**
     * 发送消息
     *
     * @param imMessage 消息体
     */
    public void sendMessage(ReceivedMessageBodyBean imMessage) {
        // Goes through ImProvider's upload-capable send path; forwardMessage uses this for URL and
        // plain-text forwards.
        ImProvider.getInstance().sendMessageWithUpload(imMessage);
    }


    /**
     * 重新发送消息
     *
     * @param imMessage imMessage
     */
    public void resendMessage(ReceivedMessageBodyBean imMessage) {
        // Delegates to ImProvider.sendFileMessage.
        ImProvider.getInstance().sendFileMessage(imMessage);
    }

    /**
     * @param imMessage imMessage
     * @param callback  callback
     */
    public void sendMessageWithCallback(ReceivedMessageBodyBean imMessage, ImCallback callback) {
        // Passes the message and callback to ImProvider.deleteMessage.
        ImProvider.getInstance().deleteMessage(imMessage, callback);
    }


    /**
     * 转发文件
     *
     * @param targetList targetList
     * @param fileVO     fileVO
     */
    public void forwardFile(List<SelectBaseVO> targetList, FileVO fileVO) {
        // A null file sends nothing; the target list itself must be non-null or the loop throws.
        if (fileVO == null) return;
        for (SelectBaseVO selectBaseVO : targetList) {

            String targetId = selectBaseVO.getTargetId();
            String targetName = selectBaseVO.getTargetName();
            // Targets default to the "user" conversation type; only TalkGroupVO targets supply
            // their own type, such as "group" or "teamGroup".
            String messageType = "user";
            if (selectBaseVO instanceof TalkGroupVO) {
                messageType = selectBaseVO.getTargetType();
            }
            // Each target gets a separate folder message with a fresh message id, all pointing at
            // the same file id and name.
            ReceivedMessageBodyBean imMessage = getInstance().createFolderMessage(targetId, targetName, messageType, fileVO.getId(), fileVO.getName());
            sendMessage(imMessage);
        }
    }

    /**
     * 重新发送
     *
     * @param imMessage imMessage
     * @param callback  callback
     */
    public void resendWithCallback(ReceivedMessageBodyBean imMessage, ImCallback callback) {
        // Forwards the message to ImProvider.resendMessage.
        ImProvider.getInstance().resendMessage(imMessage);
    }

    /**
     * 转发消息
     *
     * @param targetList     targetList
     * @param translatingMsg translatingMsg
     */
    public void forwardMessage(List<SelectBaseVO> targetList, ReceivedMessageBodyBean translatingMsg) {

        // A null source message returns at once and skips the tracking event at the end.
        if (translatingMsg == null) return;
        for (SelectBaseVO selectBaseVO : targetList) {

            String targetId = selectBaseVO.getTargetId();
            String targetName = selectBaseVO.getTargetName();
            // Same target-type rule as forwardFile: "user" unless the target is a TalkGroupVO.
            String messageType = "user";
            if (selectBaseVO instanceof TalkGroupVO) {
                messageType = selectBaseVO.getTargetType();
            }
            // The fmfb "from" tag set by the create methods picks the branch below; the URL check
            // comes first because URL messages are matched on the message type, not on fmfb.
            ReceivedMessageFileBean fmfb = translatingMsg.getMessage().getFmfb();
            ReceivedMessageBodyBean message = null;
            // 转发Url
            if (TextUtils.equals(translatingMsg.getMessage().getType(), "url")) {
                String msg = translatingMsg.getMessage().getMsg();
                message = getInstance().createUrlMessage(targetId, targetName, messageType, msg);
                getInstance().sendMessage(message);

                // 转发文本
            } else if (CommonUtils.isEqual(fmfb.getFrom(), "")) {
                String msg = translatingMsg.getMessage().getMsg();
                message = getInstance().createTextMessage(targetId, targetName, messageType, msg);
                getInstance().sendMessage(message);

                // 转发图片
            } else if (CommonUtils.isEqual(fmfb.getFrom(), "image")) {
                String realPath = fmfb.getRealPath();
                // Rebuilds the image from its local path, then copies the source file's id,
                // extension, size and dimensions over the values that createImageMessage derived
                // from the local file.
                message = getInstance().createImageMessage(targetId, targetName, messageType, realPath, fmfb.getHaveOriginal());
                // 使用原文件id
                message.getMessage().getFmfb().setId(fmfb.getId());
                // 使用原文件扩展名
                message.getMessage().getFmfb().setExt(fmfb.getExt());
                message.getMessage().getFmfb().setSize(fmfb.getSize());
                message.getMessage().getFmfb().setImageWidth(fmfb.getImageWidth());
                message.getMessage().getFmfb().setImageHeight(fmfb.getImageHeight());
                // 原文件缩略图宽高
                message.getMessage().getFmfb().setMthumbnailWidth(fmfb.getMthumbnailWidth());
                message.getMessage().getFmfb().setMthumbnailHeight(fmfb.getMthumbnailHeight());
                // Image, cloud-file, card and article forwards go through resendWithCallback,
                // while URL and text forwards go through sendMessage.
                getInstance().resendWithCallback(message, null);

            } else if (CommonUtils.isEqual(fmfb.getFrom(), "CloudFile")) {
                // 转发云文件
                FileVO fileVO = new FileVO();
                // Copies the cloud-file fields into a FileVO so createFileMessage can rebuild
                // them; the Long size is turned into a string here and parsed back there, so a
                // null size would fail at this point.
                fileVO.setId(fmfb.getId());
                fileVO.setUid(fmfb.getuId());
                fileVO.setName(fmfb.getName());
                fileVO.setSizeInBytes(fmfb.getSize().toString());
                fileVO.setType(fmfb.getExt());
                fileVO.setPath(fmfb.getPathId());
                message = getInstance().createFileMessage(targetId, targetName, messageType, fileVO);
                getInstance().resendWithCallback(message, null);
            } else if (TextUtils.equals(fmfb.getFrom(), "GroupQRCard")) {
                // 转发群名片
                message = getInstance().createGroupCardMessage(targetId, targetName, messageType, fmfb.getInfo());
                getInstance().resendWithCallback(message, null);
            } else if (TextUtils.equals(fmfb.getFrom(), "public_account")) {
                // The official-account card keeps the source account's id, uid and name.
                message = getInstance().createOfficialCardMessage(targetId, targetName, messageType, fmfb.getId(), fmfb.getuId(),
                        fmfb.getName());
                getInstance().resendWithCallback(message, null);
            } else if (TextUtils.equals(fmfb.getFrom(), "public_account_article")) {
                // 转发文章消息
                message = getInstance().createArticleMessage(targetId, targetName, messageType, fmfb.getContent());
                getInstance().resendWithCallback(message, null);
            }
        }

        // 结束埋点
        EventTracker.trackEvent("TRANSPOND");
    }

    /**
     * Builds a "url" type message whose msgJson title is a localized placeholder string; the fmfb
     * gets a random UUID as its id.
     */
    public ReceivedMessageBodyBean createUrlMessage(String targetId, String targetName, String messageType, String msg) {
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, msg);
        message.getMessage().setMsg(msg);
        ReceivedMessageMsgJsonBean messageJson = new ReceivedMessageMsgJsonBean();
        messageJson.title = SnapApplication.getInstance().getString(R.string.web_url_sending);
        message.getMessage().setMsgJson(messageJson);
        message.getMessage().setType("url");
        message.getMessage().getFmfb().setId(UUID.randomUUID().toString());
        return message;
    }


    /**
     * 提取网址，电话，指令
     *
     * @param msg
     */
    public List<ReceivedMessageLinkBean> extractLinks(String msg) {
        // Results are grouped as all URL matches, then all phone matches, then all command items,
        // and are not sorted by position; a phone number inside a URL can appear in both groups.
        List<ReceivedMessageLinkBean> startEndList = new ArrayList<ReceivedMessageLinkBean>();

        // 1. 提取网址
        List<ReceivedMessageLinkBean> urlList = findLinks(msg, Patterns.WEB_URL, "link_url");
        if (null != urlList && !urlList.isEmpty()) {
            startEndList.addAll(urlList);
        }

        // 2. 提取电话
        List<ReceivedMessageLinkBean> phoneList = findLinks(msg, Patterns.PHONE, "link_phone");
        if (null != phoneList && !phoneList.isEmpty()) {
            startEndList.addAll(phoneList);
        }

        // 3. 提取指令
        List<ReceivedMessageLinkBean> commandList = extractCommandLinks(msg);
        if (null != commandList && !commandList.isEmpty()) {
            startEndList.addAll(commandList);
        }

        return startEndList;
    }

    /**
     * Finds numbered command items in snapbot text: the message is split on "(snapbot)", and each
     * piece that contains "-*-" is split again into items. The message must be non-null.
     */
    private List<ReceivedMessageLinkBean> extractCommandLinks(String msg) {
        List<ReceivedMessageLinkBean> commandList = new ArrayList<ReceivedMessageLinkBean>();

        // Text without the "(snapbot)" marker yields an empty list.
        if (msg.contains("(snapbot)")) {

            // 切割第一级
            String[] msgStrings = msg.split("\\(snapbot\\)");
            if (null != msgStrings && msgStrings.length > 0) {
                // Running offset built from the lengths of the split segments; the removed
                // "(snapbot)" delimiters are not added to it.
                int startFirstLongArea = 0;
                for (int j = 0; j < msgStrings.length; j++) {
                    String msgString = msgStrings[j];
                    // Empty segments and bare newlines add no items, but their length is still
                    // added to the running offset below.
                    if (!TextUtils.isEmpty(msgString) && !TextUtils.equals(msgString, "\n")) {
                        if (msgString.contains("-*-")) {

                            // 切割第二级
                            String[] itemString = msgString.split("-\\*-");
                            if (null != itemString && itemString.length > 0) {
                                // Offset within the current segment, built from item lengths only;
                                // the removed "-*-" delimiters are not counted.
                                int startLinkMsg = 0;
                                for (int i = 0; i < itemString.length; i++) {
                                    String linkMessageItem = itemString[i];
                                    // Items that are empty, a newline or a single space are
                                    // skipped and do not advance startLinkMsg.
                                    if (!TextUtils.isEmpty(linkMessageItem) && !TextUtils.equals(linkMessageItem, "\n") && !TextUtils.equals(linkMessageItem, " ")) {
                                        ReceivedMessageLinkBean item = new ReceivedMessageLinkBean();
                                        // Start skips a prefix made of the digits of i+1 plus one
                                        // character. Trace for segment "-*-1、Help-*-2、Stop": the
                                        // split gives "", "1、Help", "2、Stop". The empty first item
                                        // is skipped. At i=1 the prefix length is 2, so start =
                                        // 0+0+2 = 2 and end = 6-2 = 4. startLinkMsg then becomes
                                        // 6, so at i=2 start = 0+6+2 = 8 and end = 4.
                                        item.setStart(String.valueOf(startFirstLongArea + startLinkMsg + String.valueOf(i + 1).length() + 1));
                                        // As in findLinks, "end" holds the length of the clickable
                                        // text, not an end index.
                                        item.setEnd(String.valueOf(linkMessageItem.length() - String.valueOf(i + 1).length() - 1));
                                        item.setType("link_command");
                                        // The text kept is the part after the "、" separator, for
                                        // example "Help" from "1、Help".
                                        item.setText(extractCommandText(linkMessageItem));
                                        commandList.add(item);
                                        startLinkMsg = startLinkMsg + linkMessageItem.length();
                                    }
                                }
                            }
                        }
                    }
                    // Advances by this segment's length whether or not it produced items.
                    startFirstLongArea = startFirstLongArea + msgString.length();
                }
            }
        }
        return commandList;
    }

    /**
     * extract command
     *
     * @param msg
     * @return
     */
    private String extractCommandText(String msg) {
        // Splits on the Chinese enumeration comma "、" and returns the second piece, so "1、Help"
        // gives "Help" and "a、b、c" gives "b". Without a "、" the whole input is returned.
        String commandText = msg;
        String[] command = msg.split("、");
        if (null != command && command.length > 1) {
            commandText = command[1];
        }
        return commandText;
    }


    /**
     * find links
     *
     * @param msg
     * @param infoPattern
     * @param type
     * @return
     */
    public List<ReceivedMessageLinkBean> findLinks(String msg, Pattern infoPattern, String type) {
        // Records one item per regex match, in match order, and returns an empty list when nothing
        // matches; msg must be non-null for Pattern.matcher.
        List<ReceivedMessageLinkBean> linkList = new ArrayList<ReceivedMessageLinkBean>();
        Matcher matcher = infoPattern.matcher(msg);
        while (matcher.find()) {
            ReceivedMessageLinkBean item = new ReceivedMessageLinkBean();
            item.setStart(String.valueOf(matcher.start()));
            // Stores the match length, not its end index: "see abc.com" matched at 4..11 gives
            // start "4" and end "7".
            item.setEnd(String.valueOf(matcher.end() - matcher.start()));
            item.setType(type);
            item.setText(matcher.group());
            linkList.add(item);
        }
        return linkList;
    }


    /**
     * create text message
     *
     * @param targetId    targetId
     * @param targetName  targetName
     * @param messageType messageType
     * @param msg         msg
     * @return ReceivedMessageBodyBean
     */
    public ReceivedMessageBodyBean createTextMessage(String targetId, String targetName, String messageType, String msg) {
        // The text itself is placed in the body by buildMessageBody; the empty "from" tag is what
        // forwardMessage checks to recognise text.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, msg);
        // 标记fmfb为文本发送
        message.getMessage().getFmfb().setFrom("");
        return message;
    }

    /**
     * 云文件转发
     *
     * @param targetId
     * @param targetName
     * @param messageType
     * @param file
     * @return
     */
    public ReceivedMessageBodyBean createFileMessage(String targetId, String targetName, String messageType, FileVO file) {
        // The displayed body is a localized "file" label, and the real file details go into fmfb.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, SnapApplication.getInstance().getString(R.string.msg_body_file));
        ReceivedMessageFileBean fb = message.getMessage().getFmfb();
        //云文件类型
        fb.setFrom("CloudFile");
        // markId is a fresh random UUID, while id keeps the cloud file's own id so that forwards
        // refer to the same file.
        fb.setMarkId(UUID.randomUUID().toString());
        fb.setId(file.getId());
        fb.setuId(file.getUid());
        fb.setName(file.getName());
        // getSizeInBytes must be a decimal integer string; anything else makes Long.parseLong
        // throw NumberFormatException.
        fb.setSize(Long.parseLong(file.getSizeInBytes()));
        fb.setExt(file.getType());
        fb.setPathId(file.getPath());

        return message;
    }

    /**
     * create share directory message
     *
     * @param targetId    targetId
     * @param targetName  targetName
     * @param messageType messageType
     * @param id          id
     * @param name        name
     * @return ReceivedMessageBodyBean
     */
    public ReceivedMessageBodyBean createFolderMessage(String targetId, String targetName, String messageType, String id, String name) {
        // A shared-folder message: the body is a localized label, and fmfb holds the folder id and
        // name.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, SnapApplication.getInstance().getString(R.string.msg_body_share_dir));
        ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
        // 标记fmfb为文件目录
        fmfb.setFrom("folder");
        fmfb.setId(id);
        // The owner is the current user, because buildMessageBody has just set the sender from the
        // current profile.
        fmfb.setOwner(message.getSender());
        fmfb.setOwnerName(message.getSenderName());
        fmfb.setName(name);
        return message;
    }

    /**
     * create location message
     *
     * @param targetId    targetId
     * @param targetName  targetName
     * @param messageType messageType
     * @param latitude    latitude
     * @param longitude   longitude
     * @param street      street
     * @param snippet     snippet
     * @param prictureid  prictureid
     * @return ReceivedMessageBodyBean
     */
    public ReceivedMessageBodyBean createLocationMessage(
            String targetId, String targetName, String messageType,
            double latitude, double longitude,
            String street, String snippet, String prictureid) {
        // The body is a localized location label; the coordinates and address go into fmfb.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, SnapApplication.getInstance().getString(R.string.msg_body_location));
        ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
        // 标记fmfb为地址
        fmfb.setFrom("location");
        // The ext field holds the picture id of the location snapshot, not a file extension.
        fmfb.setExt(prictureid);
        String id = UUID.randomUUID().toString();// * 随机生成地址Id
        // The address is stored as JSON made from the snippet and street.
        fmfb.setInfo(JsonUtils.toJson(new AddressInfoVO(snippet, street)));
        fmfb.setId(id);
        // Coordinates are joined as "lat,lng" with Java's default double formatting, for example
        // 39.9 and 116.4 give "39.9,116.4".
        fmfb.setLocation(latitude + "," + longitude);
        return message;
    }

    /**
     * create card message
     *
     * @param targetId    targetId
     * @param targetName  targetName
     * @param messageType messageType
     * @param card        card
     * @return ReceivedMessageBodyBean
     */
    public ReceivedMessageBodyBean createCardMessage(String targetId, String targetName, String messageType, CardVO card) {
        // Contact card: fmfb gets a random id and the CardVO itself, and the body shows a
        // localized card label.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, SnapApplication.getInstance().getString(R.string.msg_body_card));
        ReceivedMessageFileBean fb = message.getMessage().getFmfb();
        // 标记fmfb为名片
        fb.setFrom("contact");
        fb.setId(UUID.randomUUID().toString());
        fb.setContact(card);
        return message;
    }

    /**
     * create group card message
     *
     * @param targetId    targetId
     * @param targetName  targetName
     * @param messageType messageType
     * @param groupInfo   groupInfo
     * @return ReceivedMessageBodyBean
     */
    public ReceivedMessageBodyBean createGroupCardMessage(
            String targetId, String targetName, String messageType,
            String groupInfo) {
        // The group info string is stored untouched in fmfb's info field; forwardMessage passes it
        // back in when forwarding.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, SnapApplication.getInstance().getString(R.string.msg_body_group_card));
        ReceivedMessageFileBean fb = message.getMessage().getFmfb();
        // 标记fmfb为名片
        fb.setId(UUID.randomUUID().toString());
        fb.setFrom("GroupQRCard");
        fb.setInfo(groupInfo);
        return message;
    }

    /**
     * create official card message
     *
     * @param targetId    targetId
     * @param targetName  targetName
     * @param messageType messageType
     * @param id          id
     * @return ReceivedMessageBodyBean
     */
    public ReceivedMessageBodyBean createOfficialCardMessage(
            String targetId, String targetName, String messageType,
            String id, String uid, String name) {
        // Unlike the other card kinds, the fmfb id here is the account's own id rather than a
        // random UUID, so forwards carry the same account id.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, SnapApplication.getInstance().
                getString(R.string.msg_body_official_card_recommend));
        ReceivedMessageFileBean fb = message.getMessage().getFmfb();
        // 标记fmfb为名片
        fb.setFrom("public_account");
        fb.setId(id);
        fb.setuId(uid);
        fb.setName(name);
        return message;
    }

    /**
     * create article message
     *
     * @param targetId    targetId
     * @param targetName  targetName
     * @param messageType messageType
     * @param content     content
     * @return ReceivedMessageBodyBean
     */
    public ReceivedMessageBodyBean createArticleMessage(String targetId, String targetName, String messageType, String content) {

        // Article message: a random fmfb id and the article content string, with a localized label
        // as the body.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, SnapApplication.getInstance().
                getString(R.string.msg_body_official_account_article));
        ReceivedMessageFileBean fb = message.getMessage().getFmfb();
        fb.setId(UUID.randomUUID().toString());
        fb.setFrom("public_account_article");
        fb.setContent(content);
        return message;
    }

    /**
     * create video message
     *
     * @param targetId       targetId
     * @param targetName     targetName
     * @param messageType    messageType
     * @param videoPath      videoPath
     * @param videoImagePath videoImagePath
     * @return ReceivedMessageBodyBean
     */
    public ReceivedMessageBodyBean createVideoMessage(String targetId, String targetName, String messageType, String videoPath, String videoImagePath) {
        // Video message built from a local file path; name, extension and size are derived from
        // that path.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, SnapApplication.getInstance().getString(R.string.msg_body_video));
        ReceivedMessageFileBean fb = message.getMessage().getFmfb();
        // 标记fmfb为视频
        fb.setFrom("video");
        fb.setId(UUID.randomUUID().toString());
        File file = new File(videoPath);
        fb.setRealPath(videoPath);
        fb.setVideoImageRealPath(videoImagePath);
        // The name is everything after the last "/": "/sdcard/a/clip.mp4" gives "clip.mp4", and a
        // path with no "/" is kept whole.
        fb.setName(videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length()));
        // Takes the text after the last "."; "clip.mp4" gives "mp4". A path with no "." returns
        // the whole path, so the "mp4" default applies only when the path ends in ".".
        String extString = file.getPath().substring(file.getPath().lastIndexOf(".") + 1);
        if (CommonUtils.isBlank(extString)) {
            extString = "mp4";
        }
        fb.setExt(extString);
        // File.length() returns 0 when the file does not exist, so a missing file yields size 0
        // rather than an error.
        fb.setSize(file.length());
        // The self flag is set on locally created media messages (video, voice and image).
        fb.setSelfFlag(true);
        return message;
    }

    /**
     * create voice message
     *
     * @param targetId     targetId
     * @param targetName   targetName
     * @param messageType  messageType
     * @param voicePath    voicePath
     * @param durationTime durationTime
     * @return ReceivedMessageBodyBean
     */
    public ReceivedMessageBodyBean createVoiceMessage(String targetId, String targetName, String messageType, String voicePath, double durationTime) {
        // Voice message: the fmfb "from" tag is "file", and the duration is stored in seconds
        // rounded to one decimal.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, SnapApplication.getInstance().getString(R.string.msg_body_voice));
        // Pattern "######0.0" keeps one fractional digit with DecimalFormat's default half-even
        // rounding; 3.46 formats as "3.5", which is parsed back to 3.5.
        DecimalFormat decimalFormat = new DecimalFormat("######0.0");

        File file = new File(voicePath);
        ReceivedMessageFileBean fb = message.getMessage().getFmfb();
        //本地文件路径
        fb.setRealPath(voicePath);
        fb.setMarkId(UUID.randomUUID().toString());
        fb.setName(voicePath.substring(voicePath.lastIndexOf("/") + 1, voicePath.length()));
        fb.setFrom("file");
        fb.setSecond(Double.parseDouble(decimalFormat.format(durationTime)));
        // Same extension rule as the video method, here defaulting to "amr" only when the path
        // ends in ".".
        String extString = file.getPath().substring(file.getPath().lastIndexOf(".") + 1);
        if (CommonUtils.isBlank(extString)) {
            extString = "amr";
        }
        fb.setExt(extString);
        fb.setSize(file.length());
        fb.setSelfFlag(true);
        return message;
    }


    /**
     * create image message
     *
     * @param targetId     targetId
     * @param targetName   targetName
     * @param messageType  messageType
     * @param smallImgPath smallImgPath
     * @return ReceivedMessageBodyBean
     */
    public ReceivedMessageBodyBean createImageMessage(String targetId, String targetName, String messageType, String smallImgPath, int haveOriginal) {
        // Image message from a local image path; haveOriginal is stored unchanged, and
        // forwardMessage later passes the source message's value back in.
        ReceivedMessageBodyBean message = buildMessageBody(targetId, targetName, messageType, SnapApplication.getInstance().getString(R.string.msg_body_image));


        File file = new File(smallImgPath);
        ReceivedMessageFileBean fb = message.getMessage().getFmfb();
        //本地文件路径
        fb.setRealPath(smallImgPath);
        // A fresh markId is generated; forwardMessage replaces the id afterwards, but this markId
        // stays new.
        fb.setMarkId(UUID.randomUUID().toString());
        fb.setName(smallImgPath.substring(smallImgPath.lastIndexOf("/") + 1, smallImgPath.length()));
        // 标记fmfb为图片
        fb.setFrom("image");
        // Same extension rule as the other media methods, here defaulting to "jpg" only when the
        // path ends in ".".
        String extString = file.getPath().substring(file.getPath().lastIndexOf(".") + 1);
        if (CommonUtils.isBlank(extString)) {
            extString = "jpg";
        }
        fb.setExt(extString);
        fb.setSize(file.length());
        fb.setSelfFlag(true);
        fb.setHaveOriginal(haveOriginal);
        return message;
    }


    /**
     * 构建消息体
     *
     * @param targetId    targetId
     * @param targetName  targetName
     * @param messageType messageType
     * @param msg         msg
     * @return 构建的消息体
     */
    private ReceivedMessageBodyBean buildMessageBody(String targetId, String targetName, String messageType, String msg) {
        // Every create method starts here, so each new message gets its own generated id and the
        // current time in milliseconds.
        String id = MessageUtils.generateUuid();
        ReceivedMessageBodyBean message = new ReceivedMessageBodyBean(id,
                UserProfileManager.getInstance().getCurrentUser()
                        .getUserId(),
                targetId, new Date().getTime(), msg, null);
        // message type
        message.setType(messageType);
        // The target name is stored both as the recipient name and as the message name.
        message.setRecipientName(targetName);
        message.setName(targetName);
        message.setOnline(0);
        message.setMessageType(0);
        // userId is copied from the sender passed to the constructor, which is the current user's
        // id.
        message.setUserId(message.getSender());
        message.setLocalMsgStatus(2);
        // Sender id and name are read from the current user profile; a logged-in user is required.
        message.setSender(UserProfileManager.getInstance().getCurrentUser()
                .getUserId());
        message.setSenderName(UserProfileManager.getInstance().getCurrentUser()
                .getUserName());
        // message avater
        if (CommonUtils.isEqual("user", messageType)) {
            message.setAvatar(ImUrls.getUserAvatarUrl(targetId));

        } else if (CommonUtils.isEqual("group", messageType)) {
            // 讨论组时使用讨论组Id
            message.setDiscussionGroupId(targetId);
        } else if (CommonUtils.isEqual("teamGroup", messageType)) {
            message.setDiscussionGroupId(targetId);
        } else if (CommonUtils.isEqual("groupMeeting", messageType)) {
            message.setDiscussionGroupId(targetId);
        } else if (CommonUtils.isEqual("groupActivity", messageType)) {
            message.setDiscussionGroupId(targetId);
        } else if (CommonUtils.isEqual("groupCourse", messageType)) {
            message.setDiscussionGroupId(targetId);
        }

        return message;
    }


    /**
     * save message vo
     *
     * @param receivedMessageBodyBean receivedMessageBodyBean
     * @param conversationKey         conversationKey
     * @param isText                  isText
     */
    public void saveMessage(final ReceivedMessageBodyBean receivedMessageBodyBean, String conversationKey, boolean isText) {
        // 消息不更新未接消息计数，不存最近联系人，但存储到聊天消息中

        String bothId = "";
        // Stores one message only. bothId, the conversation key, is chosen by type: "user" and
        // "security" combine recipient and sender through makeChatKey; the five group kinds use
        // the recipient (the group); micro-app and public-account messages use the sender. Any
        // other type stores an empty key.
        MessageVO messageVO = new MessageVO(receivedMessageBodyBean);
        if (conversationKey.equals("user") || conversationKey.equals("security")) {
            bothId = MessageUtils
                    .makeChatKey(receivedMessageBodyBean.getRecipient(),
                            receivedMessageBodyBean.getSender());

        } else if (conversationKey.equals("group") || conversationKey.equals("teamGroup") || conversationKey.equals("groupMeeting") || conversationKey.equals("groupActivity") || conversationKey.equals("groupCourse")) {
            bothId = receivedMessageBodyBean.getRecipient();

        } else if (TextUtils.equals("micro_app_msg", conversationKey) || "public_account_1".equals(conversationKey) ||
                "public_account_0".equals(conversationKey)) {
            bothId = receivedMessageBodyBean.getSender();
        }
        messageVO.setBothId(bothId);


        // Writes through SnapDBManager.saveMessage; the recent-chat table is not touched here.
        SnapDBManager.getInstance(SnapApplication.getInstance()).saveMessage(messageVO);
    }

    /**
     * 更新草稿
     *
     * @param recentChatVO
     */
    public void saveDraft(String draft, final RecentChatVO recentChatVO) {

        // Stop if the draft is same as before
        String tempDraft = SnapDBManager.getInstance(SnapApplication.getInstance()).getDraft(recentChatVO.getTargetId(), recentChatVO.getMsgType());
        // TextUtils.equals treats two nulls as equal, so clearing an already empty draft does
        // nothing.
        if (TextUtils.equals(draft, tempDraft))
            return;
        recentChatVO.setDraft(draft);
        // The draft time is set to the current wall-clock time in milliseconds.
        recentChatVO.setDraftTime(System.currentTimeMillis());
        SnapDBManager.getInstance(SnapApplication.getInstance()).saveRecentChat(recentChatVO);
        // RefreshImList is broadcast only after the row is saved, so listeners reload the updated
        // draft.
        UIEvent event = new UIEvent(UIEventType.RefreshImList);
        UIEventManager.getInstance().broadcast(event);

    }

    /**
     * 保存消息并更新最近联系人
     *
     * @param receivedMessageBodyBean 消息
     * @param conversationKey         消息类型
     * @param isText                  isText
     */
    public void saveRecentChat(
            final ReceivedMessageBodyBean receivedMessageBodyBean,
            String conversationKey, boolean isText) {
        // Saves the message and always updates the recent-chat entry. Each type branch sets bothId
        // (the message key), chatId and chatName (the list row) and msgFrom.
        String bothId = "";
        String chatId = "";
        String message = receivedMessageBodyBean.getMessage().getMsg();

        String chatName = "";
        String msgFrom = "";
        MessageVO messageVO = new MessageVO(receivedMessageBodyBean);
        if (TextUtils.equals(conversationKey, "user") || TextUtils.equals(conversationKey, "security")) {
            bothId = MessageUtils.makeChatKey(receivedMessageBodyBean.getRecipient(), receivedMessageBodyBean.getSender());
            String currentUserId = UserProfileManager.getInstance().getUserId();
            // chatId is the other party: if the current user "u1" sent to "u2", it is "u2" (the
            // recipient); if "u2" sent to "u1", it is "u2" (the sender). chatName follows the same
            // choice.
            chatId = TextUtils.equals(currentUserId, receivedMessageBodyBean.getSender()) ? receivedMessageBodyBean.getRecipient() : receivedMessageBodyBean.getSender();
            chatName = TextUtils.equals(currentUserId, receivedMessageBodyBean.getSender()) ? receivedMessageBodyBean.getRecipientName() : receivedMessageBodyBean.getSenderName();

        } else if (TextUtils.equals(conversationKey, "group") || TextUtils.equals(conversationKey, "teamGroup") || TextUtils.equals(conversationKey, "groupMeeting") || TextUtils.equals(conversationKey, "groupActivity") || TextUtils.equals(conversationKey, "groupCourse")) {
            bothId = receivedMessageBodyBean.getRecipient();
            chatId = receivedMessageBodyBean.getRecipient();
            chatName = receivedMessageBodyBean.getRecipientName();
            // msgFrom is set only for group and public-account types and stays empty otherwise.
            msgFrom = receivedMessageBodyBean.getRecipient();

        } else if (TextUtils.equals("public_account_0", conversationKey) || TextUtils.equals("public_account_1", conversationKey)) {
            bothId = receivedMessageBodyBean.getRecipient();
            chatId = receivedMessageBodyBean.getRecipient();
            chatName = receivedMessageBodyBean.getRecipientName();
            msgFrom = receivedMessageBodyBean.getRecipient();

        } else if (TextUtils.equals("micro_app_msg", conversationKey)) {
            // Micro-app conversations are keyed by the sending app, not by the recipient.
            bothId = receivedMessageBodyBean.getSender();
            chatId = receivedMessageBodyBean.getSender();
            chatName = receivedMessageBodyBean.getSenderName();

        }
        messageVO.setBothId(bothId);

        // The message row is written before the recent-chat row is built and updated.
        SnapDBManager.getInstance(SnapApplication.getInstance()).saveMessage(messageVO);
        RecentChatVO recentChatVO = new RecentChatVO(chatId, chatName, message,
                receivedMessageBodyBean.getMessage().getSubType(),
                receivedMessageBodyBean.getMessage().getLangJson(),
                receivedMessageBodyBean.getTime(), conversationKey,
                receivedMessageBodyBean.getNewMsgCtr(), msgFrom,
                receivedMessageBodyBean.getDept(),
                receivedMessageBodyBean.getCreatorId(), 0,
                receivedMessageBodyBean.getAvatar());
        // 讨论组@消息 保存@我人员名称
        boolean isAtMeFlag = false;
        // The "@me" marker applies only to the five group kinds; the sender's name is kept so the
        // list can show who mentioned the user.
        if ((conversationKey.equals("group") || conversationKey.equals("teamGroup") || conversationKey.equals("groupMeeting") || conversationKey.equals("groupActivity") || conversationKey.equals("groupCourse")) && receivedMessageBodyBean.isAtMe()) {
            recentChatVO.setRecentAtMeInfos(receivedMessageBodyBean.getSenderName());
            isAtMeFlag = true;
        }

        if (TextUtils.equals("public_account", conversationKey)) {
            recentChatVO.setMessage(recentChatVO.getMessage());
        }

        // isText and the group-only at-me flag are passed on to the database update.
        SnapDBManager.getInstance(SnapApplication.getInstance()).updateRecentChat(
                recentChatVO, isText, isAtMeFlag);
    }

    /**
     * 保存消息，并在isText为true时更新最近聊天列表中的条目
     *
     * @param receivedMessageBodyBean
     */
    public void updateRecentChat(final ReceivedMessageBodyBean receivedMessageBodyBean,
                                 String conversationKey, boolean isText) {
        // Always saves the message, but updates the recent-chat row only when isText is true. It
        // uses the same key rules as saveRecentChat, except that micro-app entries show the
        // message title instead of its text.
        String bothId = "";
        String chatId = "";
        MessageVO messageVO = new MessageVO(receivedMessageBodyBean);
        String message = receivedMessageBodyBean.getMessage().getMsg();

        String chatName = "";
        String msgFrom = "";
        if (TextUtils.equals(conversationKey, "user") || TextUtils.equals(conversationKey, "security")) {
            bothId = MessageUtils.makeChatKey(receivedMessageBodyBean.getRecipient(), receivedMessageBodyBean.getSender());
            String currentUserId = UserProfileManager.getInstance().getUserId();
            // Same other-party choice as saveRecentChat: the recipient when the current user is
            // the sender, otherwise the sender.
            chatId = TextUtils.equals(currentUserId, receivedMessageBodyBean.getSender()) ? receivedMessageBodyBean.getRecipient() : receivedMessageBodyBean.getSender();
            chatName = TextUtils.equals(currentUserId, receivedMessageBodyBean.getSender()) ? receivedMessageBodyBean.getRecipientName() : receivedMessageBodyBean.getSenderName();

        } else if (TextUtils.equals(conversationKey, "group") || TextUtils.equals(conversationKey, "teamGroup") || TextUtils.equals(conversationKey, "groupMeeting") || TextUtils.equals(conversationKey, "groupActivity") || TextUtils.equals(conversationKey, "groupCourse")) {
            bothId = receivedMessageBodyBean.getRecipient();
            chatId = receivedMessageBodyBean.getRecipient();
            chatName = receivedMessageBodyBean.getRecipientName();
            msgFrom = receivedMessageBodyBean.getRecipient();

        } else if (TextUtils.equals("public_account_0", conversationKey) || TextUtils.equals("public_account_1", conversationKey)) {
            bothId = receivedMessageBodyBean.getRecipient();
            chatId = receivedMessageBodyBean.getRecipient();
            chatName = receivedMessageBodyBean.getRecipientName();
            msgFrom = receivedMessageBodyBean.getRecipient();

        } else if (TextUtils.equals("micro_app_msg", conversationKey)) {
            bothId = receivedMessageBodyBean.getSender();
            chatId = receivedMessageBodyBean.getSender();
            chatName = receivedMessageBodyBean.getSenderName();
            // For micro-app messages the recent-chat preview text comes from the title.
            message = receivedMessageBodyBean.getMessage().getTitle();

        }
        messageVO.setBothId(bothId);

        // The message row is written whether or not isText is true.
        SnapDBManager.getInstance(SnapApplication.getInstance()).saveMessage(messageVO);

        RecentChatVO recentChatVO = new RecentChatVO(chatId, chatName, message,
                receivedMessageBodyBean.getMessage().getSubType(),
                receivedMessageBodyBean.getMessage().getLangJson(),
                receivedMessageBodyBean.getTime(), conversationKey,
                receivedMessageBodyBean.getNewMsgCtr(), msgFrom,
                receivedMessageBodyBean.getDept(),
                receivedMessageBodyBean.getCreatorId(), 0,
                receivedMessageBodyBean.getAvatar());
        // 讨论组@消息
        if ((conversationKey.equals("group") || conversationKey.equals("teamGroup") || "groupMeeting".equals(conversationKey) || "groupActivity".equals(conversationKey) || "groupCourse".equals(conversationKey)) && receivedMessageBodyBean.isAtMe()) {
            // Records the mentioning sender's name for group kinds only, as in saveRecentChat.
            recentChatVO.setRecentAtMeInfos(receivedMessageBodyBean.getSenderName());
        }
        // 更新最近联系人的快照
        if (isText) {
            // Here the database update gets false for isText and the raw isAtMe value for every
            // conversation type, unlike saveRecentChat, which limits the at-me flag to group
            // kinds.
            SnapDBManager.getInstance(SnapApplication.getInstance()).updateRecentChat(recentChatVO, false, receivedMessageBodyBean.isAtMe());
        }
    }
}
