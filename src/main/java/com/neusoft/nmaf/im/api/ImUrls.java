/*
 * Builds request URLs by appending fixed path strings to base roots read from the UserSession that
 * ServerUrls.getApiClient() returns. Every getter reads its root again on each call, so nothing is
 * cached and a URL reflects whatever roots and tenant are set at that moment. Because paths are
 * appended with plain concatenation, each root must end with "/" for the result to be well formed.
 * Some file, image and avatar URLs also carry a tenantId query parameter taken from
 * UserPreferences. Many getters are aliases that return exactly the same string as another getter.
 */
package com.neusoft.nmaf.im.api;

import com.neusoft.nmaf.common.ServerUrls;
import com.neusoft.snap.utils.UserPreferences;

import java.net.URI;

/**
 * Every server URL of the app, built over the base URLs that ServerUrls fills in UserSession.
 */
public class ImUrls {

    /**
     * All root lookups pass through here, so the session is fetched on each call; a null session
     * or a null root is not checked, and a null root turns into the text "null" in the URL.
     */
    private static UserSession s() { return ServerUrls.getApiClient(); }

    /**
     * Builds the query fragment from the stored tenant id with no URL encoding. For example,
     * tenant 42 gives "tenantId=42". Switching tenants changes every later URL that uses it.
     */
    private static String tenant() { return "tenantId=" + UserPreferences.getInstance().getTenantId(); }

    public static String appendTenantId(String url) { return url + (url.contains("?") ? "&" : "?") + tenant(); }

    // ---- roots ----
    public static String getWebImRoot() { return s().getWebImRoot(); }
    /**
     * Several roots share one session slot. getMobileApiRoot and getApiBaseUrl both return coRoot,
     * getPersonalFileRoot and getFileShareRoot both return panRoot, and getFileHost and
     * getFileRoot both return fileEngineRoot. Changing one of those slots therefore moves every
     * alias at once.
     */
    public static String getMobileApiRoot() { return s().getCoRoot(); }
    public static String getApiBaseUrl() { return s().getCoRoot(); }
    public static String getPersonalFileRoot() { return s().getPanRoot(); }
    public static String getRootBaseUrl() { return s().getPanGfileRoot(); }
    public static String getFileShareRoot() { return s().getPanRoot(); }
    public static String getFileHost() { return s().getFileEngineRoot(); }
    public static String getFileRoot() { return s().getFileEngineRoot(); }
    public static String getNoticeApiRoot() { return s().getCloudPushRoot(); }
    public static String getAccountApiRoot() { return s().getWebSocketRoot(); }
    public static String getTokenHost() { return s().getMicroInfoRoot(); }
    public static String getH5BaseUrl() { return URI.create(getWebImRoot()).resolve("/").toString(); }
    public static String getWebAppRoot() { return getH5BaseUrl() + "webapp/"; }
    /** Cookie path of the IM service (its cookie goes with the WebSocket). */
    public static String getRootPath() { String p = URI.create(getWebImRoot()).getPath(); return p.substring(0, p.length() - 1); }
    /** Cookie path of the site-wide session. */
    public static String getDefaultPath() { return "/"; }
    /**
     * These private shorthands serve the grouped getters below. Like the public roots, each one
     * reads the session again on every call.
     */
    private static String user() { return s().getUserOrgRoot(); }
    private static String dj() { return s().getDangjianRoot(); }
    private static String mpan() { return s().getPanMobileRoot(); }
    private static String data() { return s().getDataRoot(); }

    // ---- login, account ----
    public static String getTenantUrl() { return user() + "tenant/list"; }
    public static String getLoginCodeUrl() { return getWebImRoot() + "mobile/login/code"; }
    public static String getLoginUrl() { return getWebImRoot() + "mobile/login"; }
    public static String getLogoutUrl() { return getWebImRoot() + "mobile/logout"; }
    public static String getNewRegisterUrl() { return user() + "register/index"; }
    /**
     * Uses the tenantId argument as given, not the stored preference from tenant(). The id is not
     * encoded, so "t1" yields userOrgRoot + "tenant/movein?tenantId=t1".
     */
    public static String getMoveInUrl(String tenantId) { return user() + "tenant/movein?tenantId=" + tenantId; }
    public static String getSmsCodeUrl() { return user() + "sms/code"; }
    public static String getCheckCodeUrl() { return user() + "sms/check"; }
    public static String getResetPasswordUrl() { return user() + "password/reset"; }
    public static String getRegisterMobileUrl() { return user() + "register/mobile"; }
    public static String getModifyPasswordUrl() { return user() + "password/modify"; }
    public static String getDjMobileUserUrl() { return dj() + "mobile/user/obtain"; }
    public static String getUserObtainUrl() { return getWebImRoot() + "user/obtain"; }
    public static String getUpdateProfileUrl() { return getWebImRoot() + "user/update"; }
    /**
     * Both arguments become raw path segments. For example, field "nickName" and value "Bob" give
     * ".../user/update/nickName/Bob", and a value containing "/" would add further segments.
     */
    public static String getUpdateProfileFieldUrl(String field, String value) { return getWebImRoot() + "user/update/" + field + "/" + value; }
    public static String getDictionaryUrl() { return getWebImRoot() + "user/dictionary"; }
    public static String getMyDeptsUrl() { return getWebImRoot() + "user/depts"; }
    public static String getUserMsgUrl() { return getWebImRoot() + "user/msgsetting"; }
    /**
     * Builds on getUserMsgUrl, so v "1" gives webImRoot + "user/msgsetting/notification/1". The
     * sound and vibration setters follow the same pattern.
     */
    public static String getSetNotificationUrl(String v) { return getUserMsgUrl() + "/notification/" + v; }
    public static String getSetSoundUrl(String v) { return getUserMsgUrl() + "/sound/" + v; }
    public static String getSetVibrationUrl(String v) { return getUserMsgUrl() + "/vibration/" + v; }
    public static String getNotificationConfirmUrl() { return getWebImRoot() + "notification/confirm"; }
    public static String getScreenShotUrl() { return getWebImRoot() + "notification/screenshot"; }
    public static String getPushDescriptionUrl() { return getWebImRoot() + "push/description"; }
    /**
     * The token host is microInfoRoot, the same slot used by the mobile, group and home index
     * pages and the topic and skill endpoints further down.
     */
    public static String getAppTokenUrl() { return getTokenHost() + "rest/user/app/token"; }

    // ---- organisation, friends, search ----
    public static String getOrganizationsUrl() { return user() + "org/obtain"; }
    public static String getEmployeeLeaderListUrl() { return user() + "org/leaders"; }
    public static String getAllEmployeesUrl() { return user() + "org/members/all"; }
    public static String getEmployeesListUrl() { return user() + "org/members"; }
    public static String getExpertsUrl() { return user() + "experts"; }
    public static String getFriendAllUrl() { return getWebImRoot() + "friend/all"; }
    public static String getSendFriendRequestUrl() { return getWebImRoot() + "friend/send/friendreq"; }
    /**
     * The page number is written as a decimal path segment, so page 2 gives ".../friend/search/2".
     * No range check is made, so 0 or a negative page passes through unchanged.
     */
    public static String getFriendSearchUrl(int page) { return getWebImRoot() + "friend/search/" + page; }
    public static String getUserSearchUrlById(int page) { return getWebImRoot() + "user/search/" + page; }
    /**
     * Returns exactly getUserSearchUrlById(page), that is webImRoot + "user/search/" + page.
     */
    public static String getSearchUsersUrl(int page) { return getUserSearchUrlById(page); }
    public static String getSearchGroupUrl(int page) { return getWebImRoot() + "group/search/" + page; }
    public static String getSearchOfficialAccountsUrl(int page) { return getWebImRoot() + "publicaccount/search/" + page; }
    public static String getRecentPublicAccountUrl() { return getWebImRoot() + "publicaccount/recent"; }

    // ---- chat records ----
    public static String getUnpushedSingleRecordUrl() { return getWebImRoot() + "mobile/unpushed/single"; }
    public static String getUnpushedGroupRecordUrl() { return getWebImRoot() + "mobile/unpushed/group"; }
    public static String getRemoveUnpushedUrl() { return getWebImRoot() + "mobile/unpushed/remove"; }
    public static String getRecallSingleUrl() { return getWebImRoot() + "mobile/record/recall/single"; }
    public static String getRecallGroupUrl() { return getWebImRoot() + "mobile/record/recall/group"; }
    public static String getAssistantHelpUrl() { return getWebImRoot() + "assistant/help"; }
    public static String getCollectionSaveUrl() { return getWebImRoot() + "collection/save"; }
    public static String getCollectionListUrl() { return getWebImRoot() + "collection/list"; }
    public static String getCollectionDeleteUrl() { return getWebImRoot() + "collection/delete"; }
    public static String getCollectionRemarkUrl() { return getWebImRoot() + "collection/remark"; }

    // ---- groups, teams ----
    public static String getCreateDiscussionGroupUrl() { return getWebImRoot() + "discussiongroup/create"; }
    public static String getGroupBasicUrl() { return getWebImRoot() + "group/basic"; }
    public static String getGroupMsgUrl(String groupId) { return getWebImRoot() + "group/msgstatus/" + groupId; }
    /**
     * Extends getGroupMsgUrl with one more segment. For example, groupId "g7" and status "1" give
     * webImRoot + "group/msgstatus/g7/1".
     */
    public static String getSetGroupStatusUrl(String groupId, String status) { return getGroupMsgUrl(groupId) + "/" + status; }
    public static String getOpenGroupSetUrl() { return getWebImRoot() + "group/open/set"; }
    public static String getGroupApplyJoinUrl() { return getWebImRoot() + "group/apply/join"; }
    public static String getGroupApplyUpdateUrl() { return getWebImRoot() + "group/apply/update"; }
    public static String getGroupApplyUnreadUrl() { return getWebImRoot() + "group/apply/unread"; }
    public static String getTeamDetailUrl() { return getWebImRoot() + "team/detail"; }
    public static String getTeamDetailUpdateUrl() { return getWebImRoot() + "team/update"; }
    public static String getTeamDissolveUrl() { return getWebImRoot() + "team/dissolve"; }
    public static String getTeamDiscussSendUrl() { return getWebImRoot() + "team/discussion/send"; }
    public static String getDiscussionDetailUrl() { return getWebImRoot() + "team/discussion/detail"; }
    public static String getDiscussionDeleteUrl() { return getWebImRoot() + "team/discussion/delete"; }
    public static String getDiscussionCommentUrl() { return getWebImRoot() + "team/discussion/comment"; }
    public static String getDiscussionSupportUrl() { return getWebImRoot() + "team/discussion/support"; }
    public static String getCancelSupportUrl() { return getWebImRoot() + "team/discussion/support/cancel"; }
    public static String getSignMeetingUrl() { return getWebImRoot() + "meeting/sign"; }
    public static String getSignStatusUrl() { return getWebImRoot() + "meeting/sign/status"; }
    public static String getCreateConferenceUrl() { return getWebImRoot() + "teleconference/create"; }
    public static String getWechatOrderUrl() { return getWebImRoot() + "pay/wechat/order"; }
    public static String getAliOrderUrl() { return getWebImRoot() + "pay/ali/order"; }

    // ---- party building (dangjian) ----
    public static String getCreateDangjianConferenceUrl() { return dj() + "teleconference/create"; }
    public static String getThreeMeetingUrl() { return dj() + "conference/types"; }
    public static String getConferenceOverviewUrl() { return dj() + "conference/overview"; }
    public static String getConferenceRecordUrl() { return dj() + "conference/records"; }
    public static String getConferenceCountUrl() { return dj() + "conference/count"; }
    public static String getConferenceDataUrl() { return dj() + "conference/data"; }
    /**
     * Uses dangjianRoot + "conference/create". This differs from getCreateDangjianConferenceUrl
     * (dangjianRoot + "teleconference/create") and from getCreateConferenceUrl, which uses
     * webImRoot.
     */
    public static String getCreatePartyConferenceUrl() { return dj() + "conference/create"; }
    public static String getRecreateConferenceUrl() { return dj() + "conference/recreate"; }
    public static String getMeetingDiscussionDetailUrl() { return dj() + "discussion/detail"; }
    public static String getCourseListAllUrl() { return dj() + "course/listall"; }
    public static String getCreateCourseUrl() { return dj() + "course/create"; }
    public static String getCourseCountUrl() { return dj() + "course/count"; }
    public static String getEndAffairUrl() { return dj() + "course/end"; }
    public static String getAffairRecordUrl() { return dj() + "course/records"; }
    public static String getAffairDataUrl() { return dj() + "course/data"; }
    public static String getReportListUrl() { return dj() + "report/list"; }
    public static String getReportDetailUrl() { return dj() + "report/detail"; }
    public static String getApproveReportUrl() { return dj() + "report/approve"; }
    public static String getActivityListAllUrl() { return dj() + "activity/listall"; }
    public static String getCreateActivityUrl() { return dj() + "activity/create"; }
    public static String getCreatePartyGroupUrl() { return dj() + "activity/group/create"; }
    public static String getActivityDetailUrl() { return dj() + "activity/detail"; }
    public static String getEndActivityUrl() { return dj() + "activity/end"; }
    public static String getActivityRecordUrl() { return dj() + "activity/records"; }
    public static String getActivityGroupListUrl() { return dj() + "activity/groups"; }
    public static String getActivityCountUrl() { return dj() + "activity/count"; }

    // ---- work apps, H5 pages, topics ----
    public static String getMicroAppUserListUrl() { return getApiBaseUrl() + "microapp/user/list"; }
    /**
     * The action becomes the last path segment, so "add" gives coRoot + "microapp/user/add". The
     * action text is not encoded.
     */
    public static String getMicroAppUserUrl(String action) { return getApiBaseUrl() + "microapp/user/" + action; }
    public static String getMicroAppClickUrl() { return getApiBaseUrl() + "microapp/click"; }
    public static String getStatUrl() { return getApiBaseUrl() + "stat/module"; }
    public static String getMyInfoUrl() { return getTokenHost() + "mobile/index"; }
    public static String getGroupIndexUrl() { return getTokenHost() + "group/index"; }
    public static String getHomeIndexUrl() { return getTokenHost() + "home/index"; }
    public static String getRecommendTopicUrl() { return getTokenHost() + "rest/topic/recommend"; }
    public static String getUpdateSubscriptionUrl() { return getTokenHost() + "rest/topic/subscribe"; }
    public static String getCreateTopicUrl() { return getTokenHost() + "rest/topic/create"; }
    public static String getSearchTopicUrl() { return getTokenHost() + "rest/topic/search"; }
    public static String getTopicStateUpdateUrl() { return getTokenHost() + "rest/topic/state"; }
    public static String getRecommendSkillUrl() { return getTokenHost() + "rest/skill/recommend"; }
    public static String getSupportedSkillUrl() { return getTokenHost() + "rest/skill/supported"; }
    /**
     * The history and ai/visible or ai/match endpoints all sit on dataRoot.
     */
    public static String getHistoryUrl() { return data() + "read/history"; }
    public static String getUserVisibleStateUrl() { return data() + "ai/visible/user"; }
    public static String getVisibleStateUrl() { return data() + "ai/visible/app"; }
    public static String getMatchedUsersUrl() { return data() + "ai/match/users"; }
    public static String getMatchedExpertsUrl() { return data() + "ai/match/experts"; }
    public static String getMatchedGroupsUrl() { return data() + "ai/match/groups"; }
    public static String getMatchedArticlesUrl() { return data() + "ai/match/articles"; }
    public static String getMatchedMultipleUrl() { return data() + "ai/match/multiple"; }

    // ---- files ----
    public static String getFileExistUrl() { return getPersonalFileRoot() + "file/exist"; }
    /**
     * getSimpleUploadUrl and panUploadUrl return the same string built on panRoot.
     * getSimpleUploadBaseUrl builds the same path on panGfileRoot instead.
     */
    public static String getSimpleUploadUrl() { return getPersonalFileRoot() + "simpleupload"; }
    public static String panUploadUrl() { return getPersonalFileRoot() + "simpleupload"; }
    public static String getBatchUploadUrl() { return getPersonalFileRoot() + "uploadfile/batch"; }
    /**
     * The uid goes raw into the query. getThumbnailUrl then adds "&thumbnail=1", relying on the
     * "?" already present here, so uid "u1" gives panRoot + "download?id=u1&thumbnail=1".
     */
    public static String getDownloadUrl(String uid) { return getPersonalFileRoot() + "download?id=" + uid; }
    public static String getThumbnailUrl(String uid) { return getDownloadUrl(uid) + "&thumbnail=1"; }
    public static String getSimpleUploadBaseUrl() { return getRootBaseUrl() + "simpleupload"; }
    public static String getMobileFileExistUrl() { return mpan() + "file/exist"; }
    /**
     * This is the same shape as getDownloadUrl but on panMobileRoot, and getMobileThumbnailUrl
     * adds "&thumbnail=1" the same way.
     */
    public static String getMobileDownloadUrl(String uid) { return mpan() + "download?id=" + uid; }
    public static String getMobileThumbnailUrl(String uid) { return getMobileDownloadUrl(uid) + "&thumbnail=1"; }
    /**
     * The tenant parameter is added after the file id. For example, fileId "f9" with tenant 42
     * gives fileEngineRoot + "file/download?fileId=f9&tenantId=42". getVoiceUrl below builds its
     * URL the same way.
     */
    public static String getFileDownloadUrl(String fileId) { return getFileHost() + "file/download?fileId=" + fileId + "&" + tenant(); }
    public static String getVoiceUrl(String id) { return getFileHost() + "mobile/file/voice/download?fileId=" + id + "&" + tenant(); }
    /**
     * The center uses the first pair and the marker uses the second pair. Doubles print through
     * Java string conversion, so 116.0 appears as "116.0". Height and width are cast to int, which
     * truncates toward zero, so 120.7f becomes 120. No tenant parameter is added.
     */
    public static String getStaticMapUrl(double lat1, double lng1, double lat2, double lng2, float height, float width) {
        return getFileHost() + "map/static?center=" + lat1 + "," + lng1 + "&marker=" + lat2 + "," + lng2 + "&height=" + (int) height + "&width=" + (int) width;
    }

    // ---- images and avatars ----
    public static String getImageObtainUrl(String id) { return getFileHost() + "image/obtain/" + id + "?" + tenant(); }
    public static String getImageUrl(String id) { return getImageObtainUrl(id); }
    public static String getMobileImageUrl(String id) { return getImageObtainUrl(id); }
    public static String getOriginalImageUrl(String id) { return getImageObtainUrl(id) + "&original=1"; }
    public static String getAvatarUrl(String avatarId) { return getFileHost() + "avatar/obtain/" + avatarId + "?" + tenant(); }
    /**
     * Composes the avatar id from the user id and a size. For example, userId "u1" with "small"
     * and tenant 42 gives fileEngineRoot + "avatar/obtain/u1_user_mobile_small?tenantId=42".
     */
    private static String userAvatar(String userId, String size) { return getAvatarUrl(userId + "_user_mobile_" + size); }
    public static String getSmallAvatarUrl(String userId) { return userAvatar(userId, "small"); }
    public static String getMiddleAvatarUrl(String userId) { return userAvatar(userId, "middle"); }
    public static String getLargeAvatarUrl(String userId) { return userAvatar(userId, "large"); }
    public static String getOriginalAvatarUrl(String userId) { return userAvatar(userId, "original"); }
    /**
     * getUserAvatarUrl, getUserSmallAvatarUrl and getAvatarPath all return the small size. The
     * middle and large user variants delegate to the matching sized getter.
     */
    public static String getUserAvatarUrl(String userId) { return getSmallAvatarUrl(userId); }
    public static String getUserSmallAvatarUrl(String userId) { return getSmallAvatarUrl(userId); }
    public static String getUserMiddleAvatarUrl(String userId) { return getMiddleAvatarUrl(userId); }
    public static String getUserLargeAvatarUrl(String userId) { return getLargeAvatarUrl(userId); }
    public static String getAvatarPath(String userId) { return getSmallAvatarUrl(userId); }
    /**
     * The avatar id is the group id plus "_discussionGroup". getGroupAvatarUrl returns the same
     * URL.
     */
    public static String getDiscussionGroupAvatarUrl(String groupId) { return getAvatarUrl(groupId + "_discussionGroup"); }
    public static String getGroupAvatarUrl(String groupId) { return getDiscussionGroupAvatarUrl(groupId); }
    /**
     * The avatar id is the given id plus "_app_large", sent through the same avatar/obtain path
     * with the tenant parameter.
     */
    public static String getLargeAvatarByIdUrl(String id) { return getAvatarUrl(id + "_app_large"); }
}
