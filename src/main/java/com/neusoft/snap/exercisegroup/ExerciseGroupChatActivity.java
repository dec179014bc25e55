/*
 * Chat screen for an activity group. It keeps TalkGroupChatActivity's behaviour and reports
 * "groupActivity" as its message type. After super.onCreate it adds one extra entry that opens the
 * activity record list, passing groupId under "TEAM_TEAM_ID".
 */
package com.neusoft.snap.exercisegroup;

import android.content.Intent;
import android.os.Bundle;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.exercisegroup.exercisegrecordlist.ExerciseRecordListActivity;

/** 活动群聊天 */
public class ExerciseGroupChatActivity extends TalkGroupChatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMoreEntry(R.string.exercise_records, new Intent(this, ExerciseRecordListActivity.class).putExtra("TEAM_TEAM_ID", groupId));
    }

    @Override
    public String getMessageType() {
        return "groupActivity";
    }
}
