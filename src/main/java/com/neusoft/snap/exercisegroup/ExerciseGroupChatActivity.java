package com.neusoft.snap.exercisegroup;

import com.neusoft.snap.activities.im.TalkGroupChatActivity;

/** 活动群聊天 */
public class ExerciseGroupChatActivity extends TalkGroupChatActivity {
    @Override
    public String getMessageType() {
        return "groupActivity";
    }
}
