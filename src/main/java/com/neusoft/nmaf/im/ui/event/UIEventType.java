/*
 * Closed set of event kinds that UIEvent carries and UIEventHandler annotations name; both the
 * manager and each dispatcher key EnumMaps by these constants.
 */
package com.neusoft.nmaf.im.ui.event;

/** Kinds of UI events carried by {@link UIEventManager}. */
public enum UIEventType {
    /**
     * EnumMap iterates keys in declaration order, so getEventTypes lists types in the order
     * written here; renaming a constant also requires changing every annotation that names it.
     */
    ChangeScreenClockState, ClearChatLog, ClearChatRecent, CommandClick, ConferenceMsg, ContactUnreadCount,
    CreateExerciseGroupSuccess, CreateFolderSuccess, CreateMeetingSuccess, CreatePartyLectureSuccess,
    DeleteFileSuccess, DeleteRecentMsg, DisMissMicroBlog, EditCollectRemark, FriendMsgAccept, FriendMsgDelete,
    GetConfigInfoSuccess, GetUnPushedMsg, GetUnReadFriendRequest, GetUnReadGroupApply, GroupExitMsg,
    GroupMemChangeMsg, GroupNameChangeMsg, H5ClosePage, H5ReturnHome, LabelFinish, MultiDeleteFileSuccess,
    NetworkStatusChanged, NewGroupMsg, OfficialAccountsFollowStatusMsg, OfficialAccountsRenameMsg, OfflineMsg,
    PanMoveSuccess, PublishExerciseSuccess, ReceivedSecurityMsg, ReceivedSendMsgAck, ReceivedSingleMsg,
    RecentAllRead, RecentTopMsg, RefreshChatMessage, RefreshGroupApplyList, RefreshIMPermission, RefreshImList,
    RefreshMeetingState, RefreshMicroBlog, RefreshMsgToDoList, RefreshOfficialAccountsMsgList,
    RefreshRecentChatLastMsg, RefreshRecentMsg, RenameFileSuccess, ReturnFromH5Center, SendMsgFail,
    SrceenShotMsg, TaskContactUnreadCount, UIChatAvatarLongClick, UIChatMessageBubbleLongClick,
    UIChatMessageFailIconClick, UpdateDiscussDetailMsg, UpdateLabelInfo, UpdateTeamMainMsg, UpdateUserInfoMsg,
    UploadImageSuccess, UploadMsg, UploadProgressNotice, WebSocketConnSuccess, WebSocketStartConn,
    WechatPayCallback
}
