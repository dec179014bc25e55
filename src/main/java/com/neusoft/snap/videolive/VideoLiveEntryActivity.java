/*
 * Entry screen where the user joins a live room as broadcaster (role 1) or audience (role 2). The
 * choice comes either from tapping one of two layouts or from the dialog in onClickJoin. Both
 * routes end in joinRoom, which starts LiveRoomActivity with the role and a fixed channel name as
 * extras. Views are looked up in onLayoutReady, which the base class calls after the first layout.
 */
package com.neusoft.snap.videolive;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;

/**
 * 视频直播入口Activity
 */
public class VideoLiveEntryActivity extends LiveBaseActivity {

    private RelativeLayout broadcasterLayout;
    private RelativeLayout audienceLayout;
    private SnapTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The base class registered its layout listener in super.onCreate; it fires after this
        // content is laid out, so findViewById in onLayoutReady finds these views.
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onLayoutReady() {
        broadcasterLayout = (RelativeLayout) findViewById(R.id.video_live_broadcaster_layout);
        audienceLayout = (RelativeLayout) findViewById(R.id.video_live_audience_layout);
        titleBar = (SnapTitleBar) findViewById(R.id.video_live_main_title_bar);
        // Roles follow the dialog in onClickJoin: broadcaster 1, audience 2.
        broadcasterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinRoom(1);
            }
        });
        audienceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinRoom(2);
            }
        });
        // The title bar's left area closes the screen.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Nothing is held here; the base class calls this from onDestroy.
     */
    @Override
    protected void releaseResources() {

    }

    /**
     * on click join .
     *
     * @param view the view
     */
    public void onClickJoin(View view) {
        // The negative button joins as audience (2) and the positive one as broadcaster (1).
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_choose_role);
        builder.setNegativeButton(R.string.label_audience,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                joinRoom(2);
            }
        });
        builder.setPositiveButton(R.string.label_broadcaster,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                joinRoom(1);
            }
        });
        builder.create().show();
    }

    /**
     * Join room.
     *
     * @param role the role
     */
    public void joinRoom(int role){
        Intent intent = new Intent(this, LiveRoomActivity.class);
        // The role is 1 or 2 from the callers; the channel name is a constant, so every join
        // targets the same channel.
        intent.putExtra("C_Role",role);
        intent.putExtra("ecHANEL" , "partyVideoLive");
        startActivity(intent);
    }

}
