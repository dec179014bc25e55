/*
 * Runs one live-video room screen on top of the RTC engine, session and status supplied by
 * LiveBaseActivity. onCreate only reads the role extra; views and the engine are wired in
 * onLayoutReady. The event handler is registered there before the engine is configured and joins,
 * so it is in place for the join callbacks. Each decoded remote stream gets its own SurfaceView
 * tagged with its uid, which lets onUserOffline find and remove it. releaseResources drops the
 * handler before leaving the channel.
 */
package com.neusoft.snap.videolive;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Live room: joins channel "ecHANEL" as broadcaster (C_Role 1, shows its own camera) or audience
 * (C_Role 2, shows the broadcasters' videos).
 */
public class LiveRoomActivity extends LiveBaseActivity {
    private ViewGroup videoLayout;
    private TextView statusText;
    private int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room);
        // A missing extra defaults to 2, so the screen opens as audience unless the caller passes
        // 1.
        role = getIntent().getIntExtra("C_Role", 2);
    }

    @Override
    protected void onLayoutReady() {
        videoLayout = (ViewGroup) findViewById(R.id.live_room_video_layout);
        statusText = (TextView) findViewById(R.id.live_room_status);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.live_room_title_bar);
        titleBar.setTitle(getString(role == 1 ? R.string.label_broadcaster : R.string.label_audience));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The role is stored in the live session as well as being passed to the engine below.
        getLiveSession().setRole(role);
        getLiveHelper().setEventHandler(new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                // Engine callbacks can arrive off the UI thread; showStatus posts its own update
                // to the UI thread.
                showStatus();
            }

            @Override
            public void onUserOffline(final int uid, int reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is the boxed uid set in onFirstRemoteVideoDecoded, and
                        // findViewWithTag compares tags with equals, so the same uid value finds
                        // that view.
                        View remoteView = videoLayout.findViewWithTag(uid);
                        if (remoteView != null) {
                            videoLayout.removeView(remoteView);
                        }
                        showStatus();
                    }
                });
            }

            @Override
            public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One renderer is made per remote uid; RENDER_MODE_HIDDEN fills the view
                        // and crops the video where the aspect ratios differ.
                        SurfaceView remoteView = RtcEngine.CreateRendererView(LiveRoomActivity.this);
                        remoteView.setTag(uid);
                        getRtcEngine().setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                        videoLayout.addView(remoteView);
                        showStatus();
                    }
                });
            }
        });
        RtcEngine engine = getRtcEngine();
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setClientRole(role);
        engine.enableVideo();
        // Only a broadcaster previews its own camera; uid 0 in the local canvas stands for the
        // local user.
        if (role == 1) {
            SurfaceView localView = RtcEngine.CreateRendererView(this);
            engine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
            videoLayout.addView(localView);
        }
        // A null token and uid 0 let the engine assign this user's uid; the channel name is read
        // from the ecHANEL extra.
        engine.joinChannel(null, getIntent().getStringExtra("ecHANEL"), null, 0);
    }

    private void showStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count adds 1 for the local user, so two remote uids show 3 online.
                statusText.setText(getLiveStatus().isJoined()
                        ? getString(R.string.live_room_online, getLiveStatus().getRemoteUids().size() + 1)
                        : getString(R.string.live_room_joining));
            }
        });
    }

    @Override
    protected void releaseResources() {
        getLiveHelper().setEventHandler(null);
        getRtcEngine().leaveChannel();
    }
}
