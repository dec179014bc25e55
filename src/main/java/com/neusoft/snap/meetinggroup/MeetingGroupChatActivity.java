/*
 * Chat screen for a meeting group. It keeps TalkGroupChatActivity's behaviour, reports
 * "groupMeeting" as its message type, and after super.onCreate adds two entries.
 */
package com.neusoft.snap.meetinggroup;

import android.content.Intent;
import android.os.Bundle;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.activities.qrcode.QrcodeCaptureActivity;
import com.neusoft.snap.meetinggroup.meetingrecords.MeetingRecordsActivity;

/** 会议群聊天 */
public class MeetingGroupChatActivity extends TalkGroupChatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scan entry opens the QR capture screen with no extras.
        addMoreEntry(R.string.meeting_scan_sign, new Intent(this, QrcodeCaptureActivity.class));
        // The records entry carries the inherited groupId and creatorId as they stand at this
        // point.
        addMoreEntry(R.string.meeting_records, new Intent(this, MeetingRecordsActivity.class).putExtra("TEAM_TEAM_ID", groupId)
                .putExtra("creatorId", creatorId));
    }

    @Override
    public String getMessageType() {
        return "groupMeeting";
    }
}
