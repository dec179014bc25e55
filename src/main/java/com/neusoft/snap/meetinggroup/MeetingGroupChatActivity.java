package com.neusoft.snap.meetinggroup;

import com.neusoft.snap.activities.im.TalkGroupChatActivity;

/** 会议群聊天 */
public class MeetingGroupChatActivity extends TalkGroupChatActivity {
    @Override
    public String getMessageType() {
        return "groupMeeting";
    }
}
