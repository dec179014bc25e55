/*
 * Static helpers behind the contact and chat screens. Network helpers send requests through
 * RequestHelper and report back either to an ImCallback through UIEventManager or by broadcasting
 * UIEvents; the unread helpers chain friend requests, then group applications, into stored counts
 * and a single badge total. The open* methods build Intents and, for chat screens, record
 * ImHelper.currentChatId and currentChatType before starting them. The select* methods register a
 * ContactSelectCallback with SelectMembersHelper and then start SelectMembersActivity, whose
 * picked entries arrive in that callback's onSelected. Sort letters follow one rule throughout:
 * first pinyin letter upper-cased, or "#".
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.common.AppActivityManager;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.TalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.snap.activities.department.MyDeptListActivity;
import com.neusoft.snap.activities.department.NewOrgMemberListActivity;
import com.neusoft.snap.activities.department.NewOrganizationActivity;
import com.neusoft.snap.activities.friends.FriendRequestListActivity;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.snap.activities.group.CreateGroupActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.ContactSelectCallback;
import com.neusoft.snap.activities.im.MicroAppChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.activities.im.RenameGroupActivity;
import com.neusoft.snap.activities.im.SecurityChatActivity;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.activities.im.TalkGroupDetailInfoActivity;
import com.neusoft.snap.activities.im.TalkGroupMemActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.contact.ContactService;
import com.neusoft.snap.contact.ContactServiceImpl;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.ContactDao;
import com.neusoft.snap.db.dao.GroupDao;
import com.neusoft.snap.exercisegroup.ExerciseGroupChatActivity;
import com.neusoft.snap.login.LoginActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.partylecture.PartyLectureGroupChatActivity;
import com.neusoft.snap.security.screenlock.config.FingerPrintUtil;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人相关帮助类
 */
public class ContactHelper {

    /**
     * 标记请求已读.
     */
    public static void markFriendRequestsRead(Context context, final ImCallback callback) {
        // Sends a GET with no parameters. Only a code of 0 triggers the success callback; a
        // nonzero code, a parsing exception or a network failure is just logged and the callback
        // gets no call at all.
        RequestHelper.getHandle(ImUrls.getWebImRoot() + "friend/setreadstate", null, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // The default passed here means a reply without a code field reads as 0 and so
                    // counts as success.
                    int code = JsonUtils.getInt(response, "code", 0);
                    JsonUtils.getString(response, "msg");

                    if (code == 0) {
                        UIEventManager.getInstance().sendSuccessCallBack(callback, null);
                    }
                    if (code != 0) {
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseText) {
                error.printStackTrace();
            }
        });
    }

    //是否打开好友开关
    public static boolean isFriendSwitchEnabled(ContactsInfoVO contact) {
        // A null contact counts as switched off; only the value 1 means on, and every other value
        // means off.
        if (contact != null && contact.getFriendSwitch() == 1) {
            //打开好友开关
            return true;
        }

        return false;
    }

    //申请好友
    public static void addFriendRequest(String userId, String message, final ContactService.FriendRequestCallback cb) {
        // When offline the localized network error is reported at once and no request is sent;
        // with a null cb the method simply returns.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (cb != null) {
                cb.onFailure(SnapApplication.getInstance().getString(R.string.network_error));
            }
            return;
        }
        // The wrapping callback checks cb for null before forwarding either outcome, so callers
        // may pass null to fire and forget.
        new ContactServiceImpl().sendFriendRequest(userId, message, new ContactService.FriendRequestCallback() {
            @Override
            public void onSuccess() {
                if (cb != null) {
                    cb.onSuccess();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (cb != null) {
                    cb.onFailure(msg);
                }
            }
        });
    }

    //更新申请数
    public static void updateUnreadCounts(int type, int count) {
        // Type 1 replaces the stored friend-request count and type 2 the group-application count;
        // any other type stores nothing but still rebroadcasts the current sum. Example: stored
        // friend count 3 and group count 2, then a call with (2, 5) stores 5 for groups and
        // broadcasts 3 + 5 = 8.
        UserPreferences p = UserPreferences.getInstance();

        // Both stored counts are read first so the broadcast total still includes the count that
        // is not being replaced.
        int groupApplyCount = p.getUnreadGroupApply();
        int friendCount = p.getUnreadFriendCount();
        //群申请
        if (type == 2) {
            groupApplyCount = count;
            p.setUnreadGroupApply(count);
        }
        //好友申请
        else if (type == 1) {
            friendCount = count;
            p.setUnreadFriendCount(count);
        }

        int total = friendCount + groupApplyCount;

        broadcastContactUnreadCount(total);
    }


    private static void broadcastContactUnreadCount(int count) {
        // Receivers must read the total under this exact data key.
        UIEvent e = new UIEvent();
        e.setType(UIEventType.ContactUnreadCount);
        e.putData("contact_unread_requst_count", count);
        UIEventManager.getInstance().broadcast(e);
    }

    //清除未读数
    public static void clearUnreadCounts() {
        // Only resets the stored counts; unlike updateUnreadCounts it broadcasts nothing, so
        // visible badges keep their number until the next update.
        UserPreferences.getInstance().setUnreadGroupApply(0);
        UserPreferences.getInstance().setUnreadFriendCount(0);
    }

    public static void showUnreadBadge(final int count, final TextView tv) {
        // View.post runs the update on the UI thread, so this may be called from any thread as
        // long as tv is attached.
        tv.post(new Runnable() {
            @Override
            public void run() {
                // Zero or negative hides the badge but keeps its space (INVISIBLE, not GONE). 1 to
                // 9 uses red_circle, 10 to 99 uses learn_unread_bg, and anything larger shows the
                // text 99+ on im_unread_99_bg; for example 150 is shown as 99+.
                if (count <= 0) {
                    tv.setText("");
                    tv.setVisibility(View.INVISIBLE);
                } else if (count > 0 && count <= 9) {
                    tv.setBackgroundResource(R.drawable.red_circle);
                    tv.setText("" + count);
                    tv.setVisibility(View.VISIBLE);
                } else if (count > 9 && count <= 99) {
                    tv.setBackgroundResource(R.drawable.learn_unread_bg);
                    tv.setText("" + count);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setBackgroundResource(R.drawable.im_unread_99_bg);
                    tv.setText("99+");
                    tv.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    //获取汉字对应的首拼音  以便于按照首拼音的字母来进行排序
    public static String getSortLetter(String userName) {

        // Starts empty so a blank or null name falls through to the "#" section below.
        String letter = "";

        if (CommonUtils.isNotBlank(userName)) {
            String pinyin = PinyinUtils.toPinyin(userName);
            letter = pinyin.substring(0, 1).toUpperCase();
        }

        // Anything that is not a single Latin capital after the pinyin step, such as a digit or
        // symbol, is grouped under "#".
        if (letter.matches("[A-Z]")) {
            letter = letter.toUpperCase();
        } else {
            letter = "#";
        }

        return letter;
    }

    //根据拼音首字母的类型 在数据集合中进行过滤 放在新的List中的index 等于原先对应的index
    public static List<ContactsInfoVO> filterBySortLetter(List<ContactsInfoVO> list, String sortLetter) {
        // The result is a new list that keeps the input order and holds only entries whose sort
        // letter equals sortLetter; sortLetter must be non-null because equals is called on it,
        // and entries with a null letter never match.
        List<ContactsInfoVO> result = new ArrayList<ContactsInfoVO>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (sortLetter.equals(list.get(i).getSortLetters())) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    //从服务器加载好友列表 转化为联系人结构后保存到本地数据库
    public static void loadFriendList() {

        // The request carries the signed-in user's id; the reply is used only when its code is the
        // string "0".
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getUserId());

        RequestHelper.getHandle(ImUrls.getFriendAllUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);

                try {
                    // getString throws JSONException when code is missing; the catch below then
                    // drops the whole reply and the local table is left unchanged.
                    if (TextUtils.equals("0", response.getString("code"))) {
                        final List<ContactsInfoVO> friends = new ArrayList<>();
                        JSONArray arr = JsonUtils.getJSONArray(response, "friends");
                        // Without a friends array nothing is saved and no event is sent, so the
                        // local contact table keeps its old rows.
                        if (arr != null) {
                            final int length = arr.length();
                            for (int i = 0; i < length; i++) {
                                PersonalInfoVO p = JsonUtils.fromJson(arr.getJSONObject(i).toString(), PersonalInfoVO.class);
                                ContactsInfoVO c = toContactsInfo(p);
                                // toContactsInfo returns null only for a null profile, and such
                                // entries are skipped.
                                if (c != null) {
                                    String userName = c.getUserName();

                                    // Same letter rule as getSortLetter, applied again to the
                                    // converted contact.
                                    String letter = "";

                                    if (CommonUtils.isNotBlank(userName)) {
                                        String pinyin = PinyinUtils.toPinyin(userName);
                                        letter = pinyin.substring(0, 1).toUpperCase();
                                    }

                                    if (letter.matches("[A-Z]")) {
                                        letter = letter.toUpperCase();
                                        c.setSortLetters(letter);
                                    } else {
                                        letter = "#";
                                        c.setSortLetters(letter);
                                    }
                                    friends.add(c);
                                }

                            }

                            new Thread(new Runnable() {
                                public void run() {
                                    // Clear runs before save on a plain background thread, so the
                                    // table ends up holding exactly this server list. The event
                                    // below is sent only after both steps finish, so receivers
                                    // that re-query the database see the new rows.
                                    SnapDBManager.getInstance(SnapApplication.getInstance()).clearContacts();
                                    SnapDBManager.getInstance(SnapApplication.getInstance()).saveContacts(friends);
                                    UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.GetUnReadFriendRequest)); // the contacts tab redraws its friends
                                }
                            }).start();


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Network failures are ignored; the local contact table keeps whatever it held before.
            @Override
            public void onFailure(Throwable error, String content) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Copies a server profile field by field into a contact entry. Returns null only for null
     * input. Both name and userName receive the user name. The department, outside-department and
     * hidden-field lists are stored as JSON strings, and the sort letter is derived with the same
     * pinyin rule as getSortLetter.
     */
    public static ContactsInfoVO toContactsInfo(PersonalInfoVO p) {
        if (p == null) return null;
        ContactsInfoVO c = new ContactsInfoVO();
        c.setUserId(p.getUserId());
        c.setUserName(p.getUserName());
        c.setRelation(p.getRelation());
        c.setPos(p.getPos());
        c.setVp(p.getVp());
        c.setMobilephone(p.getMobilephone());
        c.setTelephone(p.getTelephone());
        c.setGender(p.getGender());
        c.setEmail(p.getEmail());
        c.setType(p.getType());
        c.setWorkPlace(p.getWorkPlace());
        c.setBirthday(p.getBirthday());
        c.setStaffId(p.getStaffId());
        c.setTeamAdmin(p.getTeamAdmin());
        c.setRegion(p.getRegion());
        c.setAddress(p.getAddress());
        c.setFax(p.getFax());
        c.setStarFriend(p.isStarFriend());
        c.setName(p.getUserName());
        c.setIntroduce(p.getIntroduce());
        // Kept as JSON text in the contact, so readers must parse these three fields back into
        // lists.
        c.setDeptInfos(JsonUtils.toJson(p.getDeptInfos()));
        c.setOuterDepts(JsonUtils.toJson(p.getOuterDepts()));
        c.setNotShowFields(JsonUtils.toJson(p.getNotShowFields()));
        c.setHide(p.getHide());
        c.setHideMobile(p.getHideMobile());
        c.setCompany(p.getCompany());
        String name = c.getUserName();
        String letter = "";

        if (CommonUtils.isNotBlank(name)) {
            String pinyin = PinyinUtils.toPinyin(name);
            letter = pinyin.substring(0, 1).toUpperCase();
        }

        if (letter.matches("[A-Z]")) {
            letter = letter.toUpperCase();
            c.setSortLetters(letter);
        } else {
            letter = "#";
            c.setSortLetters(letter);
        }

        c.setFriendSwitch(p.getFriendSwitch());
        c.setImPermit(p.getImPermit());

        //====党员 begin====
        c.setPanPermit(p.getPanPermit());/*网盘权限*/
        c.setEducation(p.getEducation());/*学历*/
        c.setJoinPartyDate(p.getJoinPartyDate());/*入党日期*/
        c.setDzbName(p.getDzbName());/*党支部名称*/
        c.setDjCompany(p.getDjCompany());/*所属组织*/
        c.setTotalScore(p.getTotalScore());/*累计学分*/
        c.setRank(p.getRank());/*党内排名*/
        c.setDjTypeName(p.getDjTypeName());/*党员类型*/
        c.setNation(p.getNation());/*民族*/
        c.setOrigin(p.getOrigin());/*籍贯*/
        c.setFormalPartyDate(p.getFormalPartyDate());/*转正日期*/
        c.setActivistDate(p.getActivistDate());/*入党积极分子日期*/
        c.setDevelopmentDate(p.getDevelopmentDate());/*发展对象日期*/
        //====党员 end  ====
        return c;
    }

    /**
     * Builds the section list for a letter index bar. The map keeps, for each letter, the last
     * position where it occurs, but only its keys are used. Letters other than "#" are sorted, and
     * "#" is always put last, even when no contact has it. Example: letters B, A, #, A give [A, B,
     * #]; an empty list gives just [#].
     */
    public static String[] getSortLetterIndex(List<ContactsInfoVO> list) {
        HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
        String[] sections = null;

        int size = list.size();

        for (int i = 0; i < size; i++) {
            // Every contact needs a non-null sort letter, because each key is later compared with
            // equals.
            alphaIndexer.put(list.get(i).getSortLetters(), i);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();
        // 将sectionLetters转化为list
        ArrayList<String> sectionList = new ArrayList<String>();
        for (Iterator<String> iterator = sectionLetters.iterator(); iterator.hasNext(); ) {
            String letter = iterator.next();
            if (!letter.equals("#")) {
                sectionList.add(letter);
            }
        }
        // 排序
        Collections.sort(sectionList);

        // One extra slot: toArray fills the first positions because the array is large enough, and
        // the last slot is then set to "#".
        sections = new String[sectionList.size() + 1];
        // 将list转化为String[]
        sectionList.toArray(sections);
        sections[sections.length - 1] = "#";

        return sections;
    }

    /**
     * Removes spaces and hyphens, then drops three characters when the raw input starts with +86.
     * Example: "+86 123-456" becomes "+86123456" and then "123456". The prefix test uses the raw
     * string, so a number with a leading space keeps its prefix. phone must be non-null.
     */
    public static String normalizePhone(String phone) {
        String normalizedPhone = phone.replaceAll(" ", "").replaceAll("-", "");
        if (phone.startsWith("+86")) {
            // start with "+86", remove it
            normalizedPhone = normalizedPhone.substring(3, normalizedPhone.length());
        }
        return normalizedPhone;
    }

    //清除头像缓存
    public static void clearAvatarCache(String userId) {
        // Clears each of the four cached avatar sizes for the user, so the next display of any
        // size loads the image again.
        SnapUtils.clearImageCache(ImUrls.getSmallAvatarUrl(userId));
        SnapUtils.clearImageCache(ImUrls.getMiddleAvatarUrl(userId));
        SnapUtils.clearImageCache(ImUrls.getLargeAvatarUrl(userId));
        SnapUtils.clearImageCache(ImUrls.getOriginalAvatarUrl(userId));
    }

    //加载手机通讯录
    public static List<ContactsInfoVO> loadPhoneContacts(final Activity activity) {
        // Reads phone-number rows from the device contacts provider and keeps one entry per
        // distinct normalized number, so one person with two numbers gives two entries. userId
        // holds the provider's contact id and avatarUrl its photo id, not server values. An empty
        // result, including the case of a null cursor, shows the permission dialog; the activity
        // finishes when the dialog reports its result. The list is returned in either case.
        List<ContactsInfoVO> result = new ArrayList<>();

        Set<String> mobiles = new HashSet<>();

        // The getString indexes below follow this array order: 0 name, 1 number, 2 photo id, 3
        // contact id.
        String[] columns = {Phone.DISPLAY_NAME, Phone.NUMBER,
                Phone.PHOTO_ID, Phone.CONTACT_ID};
        // 得到手机通讯录联系人信息
        Cursor phoneCursor = SnapApplication.getInstance().getContentResolver().query(Phone.CONTENT_URI, columns, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = normalizePhone(phoneCursor.getString(1));

                // 得到联系人名称
                String contactName = phoneCursor.getString(0);

                // 得到联系人头像ID
                String avatar = phoneCursor.getString(2);

                // 得到联系人ID
                String contactId = phoneCursor.getString(3);


                // 去除重复的手机号
                if (mobiles.contains(phoneNumber)) continue;
                // The set holds normalized numbers, so spacing, hyphens or a +86 prefix do not
                // make a repeated number look new; the first row seen for a number is the one
                // kept.
                mobiles.add(phoneNumber);

                ContactsInfoVO c = new ContactsInfoVO();
                c.setMobilephone(phoneNumber);
                c.setMobileContactName(contactName);
                c.setUserId(contactId);
                c.setAvatarUrl(avatar);

                String letter = "";

                if (CommonUtils.isNotBlank(contactName)) {
                    String pinyin = PinyinUtils.toPinyin(contactName);
                    letter = pinyin.substring(0, 1).toUpperCase();
                }

                if (letter.matches("[A-Z]")) {
                    letter = letter.toUpperCase();
                    c.setSortLetters(letter);
                } else {
                    letter = "#";
                    c.setSortLetters(letter);
                }
                result.add(c);
            }
            phoneCursor.close();
        }
        // The dialog is shown before the list is returned, so the caller still receives the empty
        // list while the dialog is open.
        if(result.isEmpty()) {
            PermissionUtils.showContactPermissionDialog(activity, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult() {
                    activity.finish();
                }
            });
        }

        return result;
    }

    //设为管理员
    public static void setTeamAdmin(String teamId, String userId, final ImCallback callback) {
        // Posts teamId and userId, with the tenant parameter added by RequestHelper. A nonzero
        // code passes the server msg to the callback with code -1. A parsing exception or a
        // network failure passes -1 with the generic operation_failed text. A reply without a code
        // reads as 0 and counts as success.
        RequestParams params = new RequestParams();
        params.put("teamId", teamId);
        params.put("userId", userId);
        RequestHelper.postWithTenantParam(ImUrls.getWebImRoot() + "team/member/setadmin", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = JsonUtils.getInt(response, "code", 0);
                    String msg = JsonUtils.getString(response, "msg");

                    if (code != 0) {
                        UIEventManager.getInstance().sendErrorCallBack(callback, -1, msg);
                        return;
                    }

                    UIEventManager.getInstance().sendSuccessCallBack(callback, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, -1, StringResources.getString(R.string.operation_failed));
                }
            }

            @Override
            public void onFailure(Throwable error, String responseText) {
                error.printStackTrace();
                UIEventManager.getInstance().sendErrorCallBack(callback, -1, StringResources.getString(R.string.operation_failed));

            }
        });
    }

    //取消管理员
    public static void cancelTeamAdmin(String teamId, String userId, final ImCallback callback) {
        // Same request shape and reply handling as setTeamAdmin, sent to the canceladmin endpoint.
        RequestParams params = new RequestParams();
        params.put("teamId", teamId);
        params.put("userId", userId);

        RequestHelper.postWithTenantParam(ImUrls.getWebImRoot() + "team/member/canceladmin", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = JsonUtils.getInt(response, "code", 0);
                    String msg = JsonUtils.getString(response, "msg");

                    if (code != 0) {
                        UIEventManager.getInstance().sendErrorCallBack(callback, -1, msg);
                        return;
                    }

                    UIEventManager.getInstance().sendSuccessCallBack(callback, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, -1, StringResources.getString(R.string.operation_failed));
                }
            }

            @Override
            public void onFailure(Throwable error, String responseText) {
                error.printStackTrace();
                UIEventManager.getInstance().sendErrorCallBack(callback, -1, StringResources.getString(R.string.operation_failed));

            }
        });
    }

    /**
     * Removes a member from a team with the same request shape and reply handling as setTeamAdmin:
     * server msg on a nonzero code, generic operation_failed text on exceptions and network
     * failures, -1 in every error case.
     */
    public static void removeTeamMember(String teamId, String userId, final ImCallback callback) {
        RequestParams params = new RequestParams();
        params.put("teamId", teamId);
        params.put("userId", userId);

        RequestHelper.postWithTenantParam(ImUrls.getWebImRoot() + "team/member/remove", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = JsonUtils.getInt(response, "code", 0);
                    String msg = JsonUtils.getString(response, "msg");

                    if (code != 0) {
                        UIEventManager.getInstance().sendErrorCallBack(callback, -1, msg);
                        return;
                    }

                    UIEventManager.getInstance().sendSuccessCallBack(callback, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, -1, StringResources.getString(R.string.operation_failed));
                }
            }

            @Override
            public void onFailure(Throwable error, String responseText) {
                error.printStackTrace();
                UIEventManager.getInstance().sendErrorCallBack(callback, -1, StringResources.getString(R.string.operation_failed));

            }
        });
    }


    /**
     * Fetches the unread friend requests and stores their count as the friend part of the badge
     * total. It then broadcasts the requesters' ids and names as a GetUnReadFriendRequest event.
     * Afterwards it asks for unread group applications, also when the code was nonzero.
     */
    public static void loadUnreadFriendRequests () {
        RequestHelper.getHandle(ImUrls.getWebImRoot() + "friend/unread", null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = JsonUtils.getInt(response, "code", 0);

                    if (code == 0) {
                        List<ContactsInfoVO> list = new ArrayList<>();
                        JSONArray array = JsonUtils.getJSONArray(response, "result");
                        if (array != null) {
                            final int length = array.length();
                            for (int i = 0; i < length;i++) {
                                JSONObject item = array.getJSONObject(i);
                                ContactsInfoVO contact = new ContactsInfoVO();
                                // Only id and name are filled from each item; every other contact
                                // field stays unset in the broadcast list.
                                String userId = JsonUtils.getString(item, "friendId");
                                String name = JsonUtils.getString(item, "friendName");
                                contact.setUserId(userId);
                                contact.setUserName(name);
                                list.add(contact);
                            }
                        }
                        int count = list.size();
                        // updateUnreadCounts broadcasts the new badge total before the list event
                        // below is sent.
                        updateUnreadCounts(1, count);
                        UIEvent e = new UIEvent();
                        e.setType(UIEventType.GetUnReadFriendRequest);
                        e.putData("friendlist",list);
                        UIEventManager.getInstance().broadcast(e);

                    }
                    // Chained here so the group count is fetched after the friend count has been
                    // stored; a JSON exception earlier in this try skips the call, and a network
                    // failure never reaches it.
                    loadUnreadGroupApply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseText) {
                error.printStackTrace();
            }
        });
    }

    /**
     * For code "0" reads data.count and stores it as the group part of the total (type 2) before
     * broadcasting the count by itself. A missing data or count throws JSONException, which is
     * only logged. This handler overrides the one-argument onSuccess and no failure handler, so a
     * failed request produces no event.
     */
    public static void loadUnreadGroupApply() {
        RequestHelper.postWithTenantParam(ImUrls.getGroupApplyUnreadUrl(), null, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if(TextUtils.equals("0", response.getString("code"))) {
                        int unReadCount = response.getJSONObject("data").getInt("count") ;
                        updateUnreadCounts(2, unReadCount);

                        UIEvent e = new UIEvent();
                        e.setType(UIEventType.GetUnReadGroupApply);
                        e.putData("unReadCount", unReadCount);
                        UIEventManager.getInstance().broadcast(e);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //删除好友
    public static void deleteFriend(Context context, String userId, final ImCallback callback) {
        // Posts friendId. Every error, a nonzero server code included, reports -3 with the generic
        // operation_failed text rather than the server msg. A reply without a code counts as
        // success.
        RequestParams params = new RequestParams();
        params.put("friendId", userId);

        RequestHelper.postWithTenantParam(ImUrls.getWebImRoot() + "friend/delete", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                try {
                    int code = JsonUtils.getInt(result, "code", 0);
                    JsonUtils.getString(result, "msg");

                    if (code != 0) {
                        UIEventManager.getInstance().sendErrorCallBack(callback, -3, StringResources.getString(R.string.operation_failed));
                        return;
                    }

                    UIEventManager.getInstance().sendSuccessCallBack(callback, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, -3, StringResources.getString(R.string.operation_failed));
                }
            }

            @Override
            public void onFailure(Throwable error, String responseText) {
                error.printStackTrace();
                UIEventManager.getInstance().sendErrorCallBack(callback, -3, StringResources.getString(R.string.operation_failed));
            }
        });

    }

    //跳转到打开好友验证的界面
    public static void openFriendVerify(Context context, String userId) {
        // Refuses to open the request screen for the signed-in user's own id; userId must be
        // non-null because equals is called on it.
        if (userId.equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
            Toast.makeText(context, R.string.contact_add_self, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(context, FriendVerifyRequestActivity.class);
            intent.putExtra("userId", userId);
            context.startActivity(intent);
        }
    }

    //跳转到群组聊天
    public static void openTeamGroupChat (Context context, String groupId, String groupName,
                                          String msgType,
                                          String groupPortrait,
                                          String creatorId,
                                          long time) {
        // Does nothing unless groupId, creatorId and msgType are all non-empty. Only msgType
        // teamGroup adds team_group_flag, but currentChatType is set to teamGroup whatever msgType
        // is. searchFlag and time are always sent. A null groupName becomes the text "null"
        // through the string concatenation.
        if(!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(creatorId) && !TextUtils.isEmpty(msgType)){
            Intent intent = new Intent();
            intent.setClass(context, TalkGroupChatActivity.class);
            if(TextUtils.equals("teamGroup", msgType)){
                intent.putExtra("team_group_flag", true);
            }
            intent.putExtra("searchFlag", true);
            intent.putExtra("time", time);
            intent.putExtra("team_group_avatar", groupPortrait);
            intent.putExtra("discussionGroupId", groupId);
            intent.putExtra("name", "" + groupName);
            intent.putExtra("creatorId", creatorId);
            // The current chat id and type are recorded before the screen starts, so they already
            // name this group when the chat screen comes up.
            ImHelper.currentChatId = groupId;
            ImHelper.currentChatType = "teamGroup";
            context.startActivity(intent);
        }
    }

    //跳转到会议群组聊天界面
    public static void openMeetingGroupChat (Context context, String groupId, String groupName,
                                          String msgType,
                                          String groupPortrait,
                                          String creatorId,
                                          long time) {
        // Same checks and extras as openTeamGroupChat but without team_group_flag; msgType is only
        // tested for emptiness, and the stored chat type is always groupMeeting.
        if(!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(creatorId) && !TextUtils.isEmpty(msgType)){
            Intent intent = new Intent();
            intent.setClass(context, MeetingGroupChatActivity.class);
            //如果从搜索页面跳转过来，需要携带的参数
            intent.putExtra("searchFlag", true);
            intent.putExtra("time", time);
            intent.putExtra("team_group_avatar", groupPortrait);
            intent.putExtra("discussionGroupId", groupId);
            intent.putExtra("name", "" + groupName);
            intent.putExtra("creatorId", creatorId);

            ImHelper.currentChatId = groupId;
            ImHelper.currentChatType = "groupMeeting";
            context.startActivity(intent);
        }
    }

    //跳转到活动群组聊天界面
    public static void openExerciseGroupChat (Context context, String groupId, String groupName,
                                              String msgType,
                                             String groupPortrait,
                                             String creatorId,
                                             long time) {
                // Same checks and extras as openMeetingGroupChat, opening the exercise group
                // screen with the stored chat type groupActivity.
                if(!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(creatorId) && !TextUtils.isEmpty(msgType)) {
                    Intent intent = new Intent();
                    intent.setClass(context, ExerciseGroupChatActivity.class);
                    intent.putExtra("searchFlag", true);
                    intent.putExtra("time", time);
                    intent.putExtra("team_group_avatar", groupPortrait);
                    intent.putExtra("discussionGroupId", groupId);
                    intent.putExtra("name", "" + groupName);
                    intent.putExtra("creatorId", creatorId);
                    ImHelper.currentChatId = groupId;
                    ImHelper.currentChatType = "groupActivity";
                    context.startActivity(intent);
                }
            }

    //跳转到党课群组聊天界面
    public static void openPartyLectureGroupChat (Context context, String groupId, String groupName,
                                              String msgType,
                                              String groupPortrait,
                                              String creatorId,
                                              long time) {
        // Same checks and extras as openMeetingGroupChat, opening the party lecture screen with
        // the stored chat type groupCourse.
        if(!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(creatorId) && !TextUtils.isEmpty(msgType)){
            Intent intent = new Intent();
            intent.setClass(context, PartyLectureGroupChatActivity.class);
            intent.putExtra("searchFlag", true);
            intent.putExtra("time", time);
            intent.putExtra("team_group_avatar", groupPortrait);
            intent.putExtra("discussionGroupId", groupId);
            intent.putExtra("name", "" + groupName);
            intent.putExtra("creatorId", creatorId);

            ImHelper.currentChatId = groupId;
            ImHelper.currentChatType = "groupCourse";
            context.startActivity(intent);
        }
    }



    //跳转到聊天界面
    public static void openUserChat(Context context, ChatTarget target, long time) {
        // A chat with oneself is refused with a toast. target and its userId must be non-null, and
        // a signed-in current user must exist.
        if (target.getUserId().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
            Toast.makeText(context, R.string.contact_self_chat, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("avatarUrl", target.getAvatarUrl());
        intent.putExtra("name", target.getName());
        intent.putExtra("userId", target.getUserId());
        //如果从搜索页面跳转过来，需要携带的参数
        intent.putExtra("searchFlag", true);
        intent.putExtra("time", time);
        ImHelper.currentChatId = target.getUserId();
        ImHelper.currentChatType = "user";
        context.startActivity(intent);

    }

    //跳转到聊天界面 with draft message
    public static void openUserChatWithDraft(Context context, ChatTarget target) {
        // Same self-check as openUserChat, but it sends the draft under DRAFT and no searchFlag or
        // time extras.
        if (target.getUserId().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
            Toast.makeText(context, R.string.contact_self_chat, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("avatarUrl", target.getAvatarUrl());
        intent.putExtra("name", target.getName());
        intent.putExtra("userId", target.getUserId());
        //需要携带草稿的内容
        intent.putExtra("DRAFT", target.getDraft());
        ImHelper.currentChatId = target.getUserId();
        ImHelper.currentChatType = "user";
        context.startActivity(intent);

    }

    //跳转到原生应用（公众号）聊天界面
    public static void openOfficialAccountsChat(Context context, String targetUserId, String targetUserName, String msgType, String groupPortrait, boolean isHistory) {
        // msgType serves both as the stored chat type and as the officail_accounts_type extra.
        if (context == null){
            return;
        }
        Intent intent = new Intent();
        ImHelper.currentChatId = targetUserId;
        ImHelper.currentChatType = msgType;

        intent.setClass(context, OfficialAccountsChatActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        intent.putExtra("targetUserName", targetUserName);
        intent.putExtra("officail_accounts_avatar", groupPortrait);
        intent.putExtra("officail_accounts_type", msgType);
        intent.putExtra("officail_accounts_history_flag", isHistory);
        // The cached large, middle and small avatars are cleared only while the network is up, so
        // the chat screen loads them fresh; offline the cached images are kept.
        if(NetworkUtils.isNetworkAvailable()) {
            SnapUtils.clearImageCache(ImUrls.getUserLargeAvatarUrl(groupPortrait));
            SnapUtils.clearImageCache(ImUrls.getUserMiddleAvatarUrl(groupPortrait));
            SnapUtils.clearImageCache(ImUrls.getUserSmallAvatarUrl(groupPortrait));
        }
        context.startActivity(intent);
    }

    //跳转到微应用聊天界面
    public static void openMicroAppChat(Context context,String targetUserId, String targetUserName, String groupPortrait) {
        // Same as openOfficialAccountsChat except that the stored chat type is always
        // micro_app_msg and no type or history extras are sent.
        if (context == null){
            return;
        }
        Intent intent = new Intent();
        ImHelper.currentChatId = targetUserId;
        ImHelper.currentChatType = "micro_app_msg";

        intent.setClass(context, MicroAppChatActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        intent.putExtra("targetUserName", targetUserName);
        intent.putExtra("officail_accounts_avatar", groupPortrait);
        if(NetworkUtils.isNetworkAvailable()) {
            SnapUtils.clearImageCache(ImUrls.getUserLargeAvatarUrl(groupPortrait));
            SnapUtils.clearImageCache(ImUrls.getUserMiddleAvatarUrl(groupPortrait));
            SnapUtils.clearImageCache(ImUrls.getUserSmallAvatarUrl(groupPortrait));
        }
        context.startActivity(intent);
    }

    //发邮件
    public static void sendEmail(Context context, String email) {
        // Only null shows the toast; an empty string still opens a mailto: intent with no address.
        if (email != null) {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:" + email));
            context.startActivity(data);
        } else {
            Toast.makeText(context, R.string.contact_email_empty, Toast.LENGTH_SHORT).show();
        }

    }

    //拨打电话
    public static void dialPhone(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user; only null is refused.
        if (phone != null) {
            Intent dial_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + phone));
            context.startActivity(dial_intent);
        } else {
            Toast.makeText(context, R.string.contact_phone_empty, Toast.LENGTH_SHORT).show();
        }
    }

    //打开网页
    public static void openUrl(Context context, String url) {
        // Only null is refused; any other string is parsed and handed to whichever app handles
        // ACTION_VIEW for it.
        if (url != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.contact_url_empty, Toast.LENGTH_SHORT).show();
        }
    }

    //跳转到联系人详情界面
    public static void openContactDetail(Context context, ContactDetailParams params) {
        // isFromContact is always sent as true, whatever fromContact holds in params. canSendMsg
        // is added only when it was set, so the detail screen sees it absent rather than false.
        Intent intent = new Intent();
        intent.setClass(context, ContactDetailInfoActivity.class);
        intent.putExtra("userId", params.getUserId());
        intent.putExtra("isFromContact", true);
        if (params.getCanSendMsg() != null) {
            intent.putExtra("canSendMsg", params.getCanSendMsg());
        }
        context.startActivity(intent);
    }

    //显示我的部门列表
    public static void openMyDeptList(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MyDeptListActivity.class);
        context.startActivity(intent);
    }

    //重命名群组
    public static void openRenameGroup(Context context, String groupId, String groupName) {
        Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.setClass(context, RenameGroupActivity.class);
        context.startActivity(intent);
    }

    //群组成员列表
    public static void openTalkGroupMembers(Context context, String groupId, String groupName, String creatorId) {
        Intent intent = new Intent();
        intent.setClass(context, TalkGroupMemActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("creatorId", creatorId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    //群信息
    public static void openTalkGroupDetail(Context context, String groupId, String groupName, String creatorId) {
        Intent intent = new Intent();
        intent.setClass(context, TalkGroupDetailInfoActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("creatorId", creatorId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    //跳转到部门结构
    public static void openNewOrganization(Context context, String deptId, String deptName) {
        Intent intent = new Intent();
        intent.setClass(context, NewOrganizationActivity.class);
        // setFlags replaces any existing flags with just NO_ANIMATION, so the structure screen
        // opens without a transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("deptId", deptId);
        intent.putExtra("deptName", deptName);
        context.startActivity(intent);

    }

    //打开好友请求
    public static void openFriendRequestList(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FriendRequestListActivity.class);
        context.startActivity(intent);
    }

    //跳转到登录页面
    public static void logoutToLogin(Context context) {
        // Clears the login key and turns off auto-login before LoginActivity starts; the calling
        // screen is not finished here.
        ImHelper.setLoginKey(false);
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        UserProfileManager.getInstance().setAutoLogin(false);
        context.startActivity(intent);
    }

    //跳转到登录页面(登录页面显示提示信息)
    public static void logoutToLoginWithMessage(Context context, String msg) {
        // Same as logoutToLogin, and it also passes msg under login_dlg_tip_msg.
        ImHelper.setLoginKey(false);
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.putExtra("login_dlg_tip_msg", msg);
        UserProfileManager.getInstance().setAutoLogin(false);
        context.startActivity(intent);
    }

    //统一登出并清除所有数据
    public static void logoutAndClearData(String msg) {
        // Does nothing when no activity is on top. Otherwise it resets the first-run flags in the
        // config preferences and empties the contact and group tables. It then releases the
        // database manager, resets the fingerprint and screen-lock settings, and clears the stored
        // encrypted value and tokens. Last, it starts the login screen and exits the app through
        // AppActivityManager.
        Activity currentActivity = AppActivityManager.getInstance().getTopActivity();
        if (currentActivity == null) {
            return;
        }
        Activity myActivity = currentActivity;
        SharedPreferences preferences = myActivity.getSharedPreferences("config", myActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("group", true);
        editor.putBoolean("first", true);
        editor.putBoolean("dept", true);
        // commit writes the flags synchronously, so they are stored before the tables are cleared
        // and the app exits.
        editor.commit();// 修改完成标记
        final ContactDao contactDao = new ContactDao(myActivity);
        final GroupDao groupDao = new GroupDao(myActivity);
        //清空数据库
        contactDao.clearAll();
        groupDao.clearAll();
        // The database manager is released only after both DAOs have cleared their tables.
        SnapDBManager.getInstance(SnapApplication.getInstance()).release();
        //清空指纹相关数据
        FingerPrintUtil.setFingerPrintEnabled(false);
        FingerPrintUtil.setScreenLockSet(false);
        FingerPrintUtil.setFirstSetScreenLock(true);
        UserPreferences.getInstance().setEncryptedValue(null);
        //清空公众号相关数据
        UserPreferences.getInstance().setOhwyaaTokenLastTime(0L);
        //清空微应用相关数据
        UserPreferences.getInstance().setTenantToken(null);
        UserPreferences.getInstance().setTenantTokenLastTime(0L);

        // The top activity is read again after the clearing; if it is already the login screen,
        // the method stops without starting another login screen or exiting.
        Activity top = AppActivityManager.getInstance().getTopActivity();
        if (top instanceof LoginActivity) {//已经到达登录页面，不需要其他动作
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            logoutToLoginWithMessage(myActivity, msg);//跳到登录页面
        } else {
            logoutToLogin(myActivity);//跳到登录页面
        }
        // Runs last, after the login screen has been requested from the same activity.
        AppActivityManager.getInstance().exitApp(myActivity, true);
    }

    //打开部门成员列表
    public static void openDeptMemberList(Context context, String deptId, String deptName, int memberCount) {
        Intent intent = new Intent();
        intent.setClass(context, NewOrgMemberListActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("deptName", deptName);
        intent.putExtra("memberCount", memberCount);
        context.startActivity(intent);
    }


    //选择成员分享文件
    public static void selectMembersToShare(Context context, ArrayList<String> selected, ArrayList<String> exclude, final FileVO file) {
        // Opens the picker in forward mode. The selected ids are preset only when non-null, and
        // the current user plus any given ids are excluded. On selection a confirm dialog lists
        // the target names. Only OK closes the picker activities and, when file is non-null,
        // forwards the file to all selected targets. Cancel only dismisses the dialog and leaves
        // the picker open.
        Intent intent = new Intent();
        if (selected != null) {
            intent.putStringArrayListExtra("mySelectUserIds", selected);
        }
        // A new list, so the caller's exclude list is left unchanged; the current user's id always
        // comes first.
        ArrayList<String> excluded = new ArrayList<String>();
        excluded.add(UserProfileManager.getInstance().getUserId());
        if (exclude != null) {
            excluded.addAll(exclude);
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excluded);

        SelectMembersHelper.setForwardMode(intent);
        SelectMembersHelper.setListener(new ContactSelectCallback() {
            @Override
            public void onSelected(final List<SelectBaseVO> selected, final List<Activity> activities) {
                Activity topActivity = SelectMembersHelper.topActivity(activities);

                // With no activity left there is nothing to show the dialog on, so the selection
                // is dropped.
                if (topActivity == null) return;

                StringBuilder text = new StringBuilder();

                int len = selected.size();

                for (int i = 0; i < len; i++) {
                    SelectBaseVO vo = selected.get(i);
                    if (i > 0 && i < len) {
                        text.append("" + vo.getTargetName());
                    } else {
                        text.append(vo.getTargetName());
                    }
                }

                ConfirmDialog cd = new ConfirmDialog(topActivity);
                cd.setTitle(topActivity.getString(R.string.contact_share_to));
                cd.setMessage(text);
                cd.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker screens are closed before the file is sent.
                        finishSelection(activities);
                        //批量转发附件
                        if (file != null) {
                            ImMessageSender.getInstance().forwardFile(selected, file);
                        }
                    }
                });
                cd.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //取消操作
                    }
                });
                cd.show();
            }
        });
        intent.setClass(context, SelectMembersActivity.class);
        context.startActivity(intent);
    }


    //选择成员转发
    public static void selectMembersToForward(Context context, ArrayList<String> selected, ArrayList<String> exclude, final ReceivedMessageBodyBean message) {
        // Same flow as selectMembersToShare with the sendTo title, forwarding a received message
        // instead of a file; a null message only closes the picker.
        Intent intent = new Intent();
        if (selected != null) {
            intent.putStringArrayListExtra("mySelectUserIds", selected);
        }
        ArrayList<String> excluded = new ArrayList<String>();
        excluded.add(UserProfileManager.getInstance().getUserId());
        if (exclude != null) {
            excluded.addAll(exclude);
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excluded);

        SelectMembersHelper.setForwardMode(intent);
        SelectMembersHelper.setListener(new ContactSelectCallback() {
            @Override
            public void onSelected(final List<SelectBaseVO> selected, final List<Activity> activities) {
                final Activity topActivity = SelectMembersHelper.topActivity(activities);

                if (topActivity == null) return;

                StringBuilder text = new StringBuilder();

                int len = selected.size();

                for (int i = 0; i < len; i++) {
                    SelectBaseVO vo = selected.get(i);
                    if (i > 0 && i < len) {
                        text.append("" + vo.getTargetName());
                    } else {
                        text.append(vo.getTargetName());
                    }
                }

                ConfirmDialog cd = new ConfirmDialog(topActivity);
                cd.setTitle(topActivity.getString(R.string.sendTo));
                cd.setMessage(text);
                cd.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishSelection(activities);
                        if (message != null) {
                            ImMessageSender.getInstance().forwardMessage(selected, message);
                        }
                    }
                });
                cd.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 取消转发对话框
                    }
                });
                if (topActivity != null) {
                    cd.show();
                }
            }
        });
        intent.setClass(context, SelectMembersActivity.class);
        context.startActivity(intent);
    }

    //往群组里添加成员
    public static void selectMembersToAddToGroup(Context context, GroupSelection param) {


        // Of the param, only groupId and excludeUserIds are read here; creatorId and title are not
        // used.
        final String groupId = param.groupId;


        Intent intent = new Intent();

        intent.putExtra("myTitle", context.getString(R.string.title_add_group_member));

        // Exclude myself and already added to group users.
        ArrayList<String> exclude = new ArrayList<>();
        // excludeUserIds may be null because setExcludeUserIds can replace the default list with
        // null.
        if (param.excludeUserIds != null) {
            exclude.addAll(param.excludeUserIds);
        }
        // The current user is added only when missing, so the exclude list holds that id once.
        if (!exclude.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
            exclude.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
        }

        intent.putStringArrayListExtra("myExcludeUserIds", exclude);

        // The listener and the selection tag both name this group; AddMemberListener clears the
        // tag again when the add request finishes either way.
        SelectMembersHelper.setListener(new AddMemberCallback(groupId));
        SelectMembersHelper.setSelectionTag(groupId);

        intent.setClass(context, SelectMembersActivity.class);
        context.startActivity(intent);
    }

    //选择聊天对象
    public static void openSecurityChatSelect(Context context) {
        // Limits the picker to one member. The callback opens the security chat with the first
        // picked contact, passing from 4 and tag private, and then closes the picker.
        Intent intent = new Intent();

        intent.setClass(context, SelectMembersActivity.class);

        intent.putExtra("myTitle", context.getString(R.string.title_select_security_chat_member));
        ArrayList<String> exclude = new ArrayList<>();
        if (!exclude.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
            exclude.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
        }

        intent.putStringArrayListExtra("myExcludeUserIds", exclude);

        intent.putExtra("myMaxSelectMembers", 1);

        SelectMembersHelper.setListener(new ContactSelectCallback() {

            @Override
            public void onSelected(List<SelectBaseVO> s, List<Activity> activities) {
                // Requires a non-null top activity and a non-empty selection whose first entry is
                // a ContactsInfoVO.
                final Activity topActivity = getTopActivity(activities);

                ContactsInfoVO contactsInfoVO = (ContactsInfoVO) s.get(0);
                String targetUserId = contactsInfoVO.getUserId();
                String targetName = contactsInfoVO.getUserName();

                Intent intent = new Intent();
                intent.setClass(topActivity, SecurityChatActivity.class);
                intent.putExtra("userId", targetUserId);
                intent.putExtra("name", targetName);
                intent.putExtra("from", 4);
                intent.putExtra("tag", "private");
                topActivity.startActivity(intent);

                finishSelection(activities);
            }
        });

        context.startActivity(intent);
    }

    /**
     * Registers no listener; what happens on selection is left to the picker's add-friend mode.
     */
    public static void openAddFriendSelect(Context context) {
        Intent intent = new Intent();
        ArrayList<String> exclude = new ArrayList<>();
        exclude.add(UserProfileManager.getInstance().getCurrentUser().getUserId());

        intent.putStringArrayListExtra("myExcludeUserIds", exclude);
        intent.putExtra("myTitle", context.getString(R.string.title_add_friend));
        SelectMembersHelper.setAddFriendMode(intent);

        intent.setClass(context, SelectMembersActivity.class);
        context.startActivity(intent);
    }

    /**
     * Hands the preset and excluded ids to CreateGroupActivity as they are; unlike the select
     * helpers it does not add the current user to the exclude list.
     */
    public static void openCreateGroup(Context context, ArrayList<String> selectedUsers, ArrayList<String> excludeUsers) {
        Intent intent = new Intent();
        if(excludeUsers != null) {
            intent.putStringArrayListExtra("myExcludeUserIds", excludeUsers);
        }
        if(selectedUsers != null){
            intent.putStringArrayListExtra("mySelectUserIds", selectedUsers);
        }
        intent.setClass(context, CreateGroupActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs the picker for a new team group. On selection the preset ids become bare SelectBaseVOs
     * that hold only a target id. The picked entries follow them, and all ids are joined by commas
     * for the create call. Success closes all picker screens and opens the new group's chat from
     * context. Failure leaves the picker open and shows msg.
     */
    public static void createTeamGroup(final Context context, final ArrayList<String> selected, ArrayList<String> exclude, final String avatar, final String name, final String introduce) {

        Intent intent = new Intent();

        if (selected != null) {
            intent.putStringArrayListExtra("mySelectUserIds", selected);
        }

        ArrayList<String> excluded = new ArrayList<String>();
        excluded.add(UserProfileManager.getInstance().getUserId());
        if (exclude != null) {
            excluded.addAll(exclude);
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excluded);

        intent.putExtra("myTitle", context.getString(R.string.txt_create_group) + "");

        SelectMembersHelper.setListener(new ContactSelectCallback() {

            @Override
            public void onSelected(List<SelectBaseVO> s, final List<Activity> activities) {
                // Preset ids come first and the picked entries follow, and the joined id string
                // keeps that order.
                List<SelectBaseVO> members = new ArrayList<>();

                if (selected != null) {
                    for (String userId : selected) {
                        SelectBaseVO vo = new SelectBaseVO();
                        vo.setTargetId(userId);
                        members.add(vo);
                    }
                }

                for (SelectBaseVO vo : s) {
                    members.add(vo);
                }

                TalkGroupManager.getInstance().createTeamGroup(avatar, name, joinTargetIds(members), introduce, new ImCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        SelectMembersActivity.saveInProgress = false;
                        // Loading is hidden on the context that started the picker, not on the
                        // picker's top activity.
                        if (context instanceof NmafFragmentActivity) {
                            ((NmafFragmentActivity) context).hideLoading();
                        }
                        if (context instanceof SnapBaseActivity) {
                            ((SnapBaseActivity) context).hideLoading();
                        }

                        // Every picker screen is closed before the chat screen starts.
                        SelectMembersHelper.finishAllActivities();
                        //创建成功跳转到群组列聊天界面
                        Map result = (Map) data;
                        // data must be a Map; the concatenation turns a missing groupId into the
                        // text "null".
                        String groupId = "" + result.get("groupId");

                        Intent intent = new Intent();
                        intent.setClass(context, TalkGroupChatActivity.class);
                        intent.putExtra("team_group_flag", true);
                        intent.putExtra("team_group_avatar", avatar);
                        intent.putExtra("discussionGroupId", groupId);
                        intent.putExtra("name", "" + result.get("groupName"));
                        intent.putExtra("creatorId", "" + result.get("creatorId"));
                        ImHelper.currentChatId = groupId;
                        ImHelper.currentChatType = "teamGroup";
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        SelectMembersActivity.saveInProgress = false;
                        if (context instanceof NmafFragmentActivity) {
                            ((NmafFragmentActivity) context).hideLoading();
                        }
                        if (context instanceof SnapBaseActivity) {
                            ((SnapBaseActivity) context).hideLoading();
                        }
                        ToastUtils.showToastOnUiThread(context, msg);
                    }
                });
            }
        });

        intent.setClass(context, SelectMembersActivity.class);

        context.startActivity(intent);
    }

    /**
     * A null callback returns before anything is registered or started. The current user is always
     * excluded, and the callback is registered before the picker starts.
     */
    public static void openSelectMembers(Context context, ArrayList<String> selected, ArrayList<String> exclude, String title, ContactSelectCallback callback) {
        if (callback == null) {
            return;
        }

        Intent intent = new Intent();

        if (selected != null) {
            intent.putStringArrayListExtra("mySelectUserIds", selected);
        }

        ArrayList<String> excluded = new ArrayList<String>();
        excluded.add(UserProfileManager.getInstance().getUserId());
        if (exclude != null) {
            excluded.addAll(exclude);
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excluded);

        intent.putExtra("myTitle", title);
        SelectMembersHelper.setListener(callback);
        intent.setClass(context, SelectMembersActivity.class);
        context.startActivity(intent);
    }


    /**
     * Joins target ids with commas and drops the trailing one. Example: ids 7 and 9 give "7,9,"
     * and then "7,9". Null or empty input gives an empty string, and a null id appears as "null".
     */
    public static String joinTargetIds(List<SelectBaseVO> members) {
        StringBuilder ids = new StringBuilder();

        if (members == null || members.isEmpty()) return ids.toString();

        for (SelectBaseVO vo : members) {
            ids.append(vo.getTargetId());
            ids.append(",");
        }

        String r = ids.toString();

        // Each member adds at least one comma, so r is non-empty here and the character removed is
        // always that trailing comma.
        if (!TextUtils.isEmpty(r)) {
            r = r.substring(0, r.length() - 1);
        }

        return r;
    }

    //发起讨论组 任意选人
    public static void openCreateTeamGroup(Context context, ArrayList<String> selectedIds, ArrayList<String> exclude, String type) {
        // Opens the picker for a new discussion group. The current user is always excluded, and
        // CreateGroupCallback receives the preset ids and the type.
        Intent intent = new Intent();
        if (selectedIds != null) {
            intent.putStringArrayListExtra("mySelectUserIds", selectedIds);
        }
        ArrayList<String> excluded = new ArrayList<String>();
        excluded.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
        if (exclude != null) {
            excluded.addAll(exclude);
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excluded);

        // type must be non-null. "1" adds the contact_talk_team suffix to the title, and every
        // other value adds contact_es_team.
        if (type.equals("1")) {
            intent.putExtra("myTitle", context.getString(R.string.txt_create_group) + context.getString(R.string.contact_talk_team));
        } else {
            intent.putExtra("myTitle", context.getString(R.string.txt_create_group) + context.getString(R.string.contact_es_team));
        }
        SelectMembersHelper.setListener(new CreateGroupCallback(selectedIds, type));
        intent.setClass(context, SelectMembersActivity.class);
        context.startActivity(intent);
    }

    //判断是否是当前登录用户
    public static boolean isCurrentUser(String userId) {
        // null is never the current user; a signed-in current user object must exist for the
        // comparison.
        return userId != null && userId.equals(UserProfileManager.getInstance().getCurrentUser().getUserId());
    }

    //打开主页
    public static void openMainTab(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        context.startActivity(intent);
    }

    //打开H5应用
    public static void openH5App(Context context, Intent intent){
        Intent in = new Intent(context, H5AppActivity.class);
        if(intent != null){
            // putExtras copies every extra of the given intent; a null intent starts the H5 screen
            // with no extras.
            in.putExtras(intent);
        }

        context.startActivity(in);
    }

    public static void openCommonFragment(Context context, Class<? extends Fragment> f, Intent extra) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        // Only the fragment's class name travels in the intent; the extras of extra are copied
        // alongside it.
        intent.putExtra("fragmentClassFullName", f.getName());
        if (extra != null) {
            intent.putExtras(extra);
        }
        context.startActivity(intent);
    }

    //判断是否是好友
    public static boolean isFriend(String userId) {
        // Checks only the local contact table: a stored contact with relation "2" counts as a
        // friend, and an id that is not stored does not.
        SnapDBManager db = SnapDBManager.getInstance(SnapApplication.getInstance());

        ContactsInfoVO contactsInfoVO = db.getContact(userId);

        if (contactsInfoVO != null) {
            return CommonUtils.isEqual("2", contactsInfoVO.getRelation());
        }

        return false;
    }

    //判断是否是外部联系人
    public static boolean isOutsideRelation(String relation) {
        // null and empty give false; only the exact value "2" gives true.
        if (relation == null || relation.equals("")) return false;
        return relation.equals("2");
    }

    //刷新服务器数据
    public static void refreshServerData() {
        // Skips the request when offline. For code "0" the data field is a JSON string parsed into
        // an object, and each optional key triggers its own update. A screenshot notice is
        // broadcast, imPermit and panPermit are stored, and a logon request stores the uids and
        // opens the QR login result screen one second later. The microblog red-dot count is stored
        // even when parsing fails and broadcast only when above zero.
        String url = ImUrls.getWebImRoot() + "refresh/all";

        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        RequestHelper.getHandle(url, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The whole reply is recorded as a breadcrumb in the crash reporter before any
                // parsing.
                com.xsj.crasheye.Crasheye.leaveBreadcrumb(response.toString());
                String code = JsonUtils.getString(response, "code");

                if (TextUtils.equals("0", code)) {
                    String dataStr = JsonUtils.getString(response, "data");
                    int redCircleCount = 0;
                    try {
                        //将dataStr解析成JSONObject
                        JSONObject result = new JSONObject(dataStr);
                        // A missing key leaves the count at 0, which clears the stored red dot
                        // below.
                        redCircleCount = JsonUtils.getInt(result, "refresh_microblog_publish", 0);

                        if (result.has("notification_screenshot")) {
                            JSONObject notificationObj = JsonUtils.getJSONObject(result, "notification_screenshot");
                            String msg = "";
                            if (notificationObj != null) {
                                msg = JsonUtils.getString(notificationObj, "msg");
                            }
                            // An empty or missing msg sends no screenshot event.
                            if (!TextUtils.isEmpty(msg)) {
                                UIEvent ee = new UIEvent();
                                ee.setType(UIEventType.SrceenShotMsg);
                                ee.putData("message", msg);
                                UIEventManager.getInstance().broadcast(ee);
                            }
                        }

                        if (result.has("imPermit")) {
                            String imPermit = JsonUtils.getString(result, "imPermit");
                            MessageUtils.updateImPermit(imPermit);
                        }

                        // 网盘权限标识
                        if (result.has("panPermit")) {
                            String panPermit = JsonUtils.getString(result, "panPermit");
                            UserProfileManager.getInstance().setPanPermit(panPermit);
                        }

                        if(result.has("notification_logon_request")) {
                            JSONObject notificationObj = JsonUtils.getJSONObject(result, "notification_logon_request");
                            if(notificationObj != null) {
                                // getString throws when uids is missing; the catch then skips the
                                // delayed screen.
                                final String uids = notificationObj.getString("uids");
                                UserPreferences.getInstance().setWebLoginValue(uids);
                                // new Handler() binds to the calling thread's looper, so the
                                // response must arrive on a looper thread such as the main thread.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        QrcodeLoginResultActivity.start(SnapApplication.getInstance(), uids, "");
                                    }
                                }, 1000);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stored outside the try, so a parse failure still writes the count read so
                    // far, or 0.
                    UserPreferences.getInstance().setRedCirclePoint(redCircleCount);
                    //微博红圈
                    if (redCircleCount > 0) {
                        UIEvent e = new UIEvent();
                        e.setType(UIEventType.RefreshMicroBlog);
                        UIEventManager.getInstance().broadcast(e);
                    }
                }
            }
        });
    }

    /**
     * userId is sent as the creatorId extra, and type is stored as the current chat type exactly
     * as given.
     */
    public static void openTalkGroupChat(Context context, String userId,String discussionGroupId, String name, String type) {
        Intent intent = new Intent();
        intent.putExtra("discussionGroupId", discussionGroupId);
        intent.putExtra("creatorId", userId);
        intent.putExtra("name", name);
        intent.setClass(context, TalkGroupChatActivity.class);
        ImHelper.currentChatId = discussionGroupId;
        ImHelper.currentChatType = type;
        context.startActivity(intent);
    }

    public static void openSplash(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Parameters for openContactDetail, which reads only userId and canSendMsg. canSendMsg has no
     * setter, so it stays null unless it is set directly from this package.
     */
    public static class ContactDetailParams {

        String userId;
        boolean fromContact = false;
        /**
         * A Boolean rather than boolean, so null can mean not given; openContactDetail then leaves
         * the extra out.
         */
        Boolean canSendMsg;

        public void setFromContact(boolean f) {
            fromContact = f;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public Boolean getCanSendMsg() {
            return canSendMsg;
        }
    }

    /**
     * Its fields are package-private and read directly by selectMembersToAddToGroup, which uses
     * only groupId and excludeUserIds.
     */
    public static class GroupSelection {
        /**
         * Starts empty, so an unset exclude list adds no ids; setExcludeUserIds may replace it
         * with null, which the reader checks for.
         */
        ArrayList<String> excludeUserIds = new ArrayList<>();
        String groupId;
        String creatorId;
        String title;

        public void setTitle(String t) {
            this.title = t;
        }

        public void setExcludeUserIds(ArrayList<String> excludeUserIds) {
            this.excludeUserIds = excludeUserIds;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }
    }

    /**
     * Holds the avatar, name, user id and optional draft that openUserChat and
     * openUserChatWithDraft put into the chat intent.
     */
    public static class ChatTarget {

        private int type = 0;

        private String avatarUrl;


        private String name;


        private String userId;

        private String draft;

        public String getDraft() {
            return draft;
        }

        public void setDraft(String draft) {
            this.draft = draft;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }


        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
