/*
 * A group chat screen that reports its message type as "groupCourse". After the base onCreate has
 * run, it adds four more-menu entries in this order: scan sign-in, lecture records, experiences
 * and reports. The experience and report entries carry groupId under "TEAM_TEAM_ID", and the
 * report entry also passes creatorId, so both values must be set by the time these entries are
 * built.
 */
package com.neusoft.snap.partylecture;

import android.content.Intent;
import android.os.Bundle;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.activities.qrcode.QrcodeCaptureActivity;
import com.neusoft.snap.partylecture.partylectureexperiencelist.PartyLectureExperienceListActivity;
import com.neusoft.snap.partylecture.partylecturelist.PartyLectureRecordsActivity;
import com.neusoft.snap.partylecture.partylecturereport.PartyLectureReportListActivity;

/** 党课群聊天 */
public class PartyLectureGroupChatActivity extends TalkGroupChatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMoreEntry(R.string.meeting_scan_sign, new Intent(this, QrcodeCaptureActivity.class));
        addMoreEntry(R.string.party_lecture_records, new Intent(this, PartyLectureRecordsActivity.class));
        addMoreEntry(R.string.party_lecture_experiences, new Intent(this, PartyLectureExperienceListActivity.class).putExtra("TEAM_TEAM_ID", groupId));
        addMoreEntry(R.string.party_lecture_reports, new Intent(this, PartyLectureReportListActivity.class).putExtra("TEAM_TEAM_ID", groupId)
                .putExtra("creatorId", creatorId));
    }

    @Override
    public String getMessageType() {
        return "groupCourse";
    }
}
