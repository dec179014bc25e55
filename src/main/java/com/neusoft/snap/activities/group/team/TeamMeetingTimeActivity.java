/*
 * Picks a meeting date and time and returns it to the caller. The back button finishes without
 * setting a result, so the caller gets RESULT_CANCELED. The save button combines both pickers into
 * one Calendar and returns its epoch milliseconds as text under result_from_edit.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;

import java.util.Calendar;

/**
 * 选择会议时间: date and time pickers; save returns RESULT_OK with "result_from_edit" = the chosen
 * time in milliseconds, as text.
 */
public class TeamMeetingTimeActivity extends TeamBaseActivity {
    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_meeting_time);
        datePicker = (DatePicker) findViewById(R.id.team_meeting_date_picker);
        timePicker = (TimePicker) findViewById(R.id.team_meeting_time_picker);
        // 24-hour mode, so getCurrentHour is already 0 to 23 and can go into the Calendar
        // unchanged.
        timePicker.setIs24HourView(true);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.team_meeting_time_title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so no adjustment is needed;
                // seconds are fixed at 0.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                // Calendar.getInstance starts with the current milliseconds, so without this line
                // a 14:30 pick would carry a leftover fraction of a second.
                calendar.set(Calendar.MILLISECOND, 0);
                Intent data = new Intent();
                // Passed as text rather than a long, because the receiver reads a string extra and
                // parses it with Long.parseLong.
                data.putExtra("result_from_edit", String.valueOf(calendar.getTimeInMillis()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
