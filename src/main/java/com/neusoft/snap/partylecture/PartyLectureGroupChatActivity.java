package com.neusoft.snap.partylecture;

import com.neusoft.snap.activities.im.TalkGroupChatActivity;

/** 党课群聊天 */
public class PartyLectureGroupChatActivity extends TalkGroupChatActivity {
    @Override
    public String getMessageType() {
        return "groupCourse";
    }
}
