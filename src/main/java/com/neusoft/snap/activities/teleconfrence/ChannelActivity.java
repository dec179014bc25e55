/*
 * Runs a conference call on the application's shared RTC engine. onCreate initialises the engine
 * with the vendor key and binds this screen, so engine events reach the overrides here. It then
 * turns video on or off by the calling type and joins the channel; onDestroy unbinds the screen.
 * Engine callbacks arrive off the UI thread, so each one posts to runOnUiThread before touching
 * views or remoteUids. Hanging up or pressing back only asks the engine to leave; the screen
 * closes when onLeaveChannel arrives.
 */
package com.neusoft.snap.activities.teleconfrence;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.ToastUtils;

import java.util.HashSet;
import java.util.Set;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * In-call screen of a voice (EXTRA_CALLING_TYPE 257) or video (256) conference: joins the channel
 * EXTRA_CHANNEL_ID on the app's RTC engine, shows the local and remote videos, the number of people
 * in the call and its duration; mute, speaker and hang up.
 */
public class ChannelActivity extends BaseEngineEventHandlerActivity implements View.OnClickListener {
    /**
     * Values of the EXTRA_CALLING_TYPE extra.
     */
    public static final int CALLING_TYPE_VIDEO = 256;
    public static final int CALLING_TYPE_VOICE = 257;

    private RtcEngine rtcEngine;
    private ViewGroup videoLayout;
    private TextView membersText;
    private TextView durationText;
    private TextView muteText;
    private TextView speakerText;
    private boolean muted;
    private boolean speakerOn;
    /**
     * Remote users currently in the call; it is read and changed only on the UI thread, and the
     * shown count adds one for the local user.
     */
    private final Set<Integer> remoteUids = new HashSet<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.channel_title_bar);
        videoLayout = (ViewGroup) findViewById(R.id.channel_video_layout);
        membersText = (TextView) findViewById(R.id.channel_members_text);
        durationText = (TextView) findViewById(R.id.channel_duration_text);
        muteText = (TextView) findViewById(R.id.channel_mute_btn);
        speakerText = (TextView) findViewById(R.id.channel_speaker_btn);
        muteText.setOnClickListener(this);
        speakerText.setOnClickListener(this);
        findViewById(R.id.channel_hangup_btn).setOnClickListener(this);
        titleBar.setLeftLayoutClickListener(this);

        // A missing extra, or any value other than 256, gives a voice call.
        boolean video = getIntent().getIntExtra("EXTRA_CALLING_TYPE", CALLING_TYPE_VOICE) == CALLING_TYPE_VIDEO;
        titleBar.setTitle(getString(video ? R.string.conference_video : R.string.conference_voice));
        SnapApplication app = (SnapApplication) getApplication();
        app.initRtcEngine(getIntent().getStringExtra("EXTRA_VENDOR_KEY"));
        app.bindActivity(this);
        rtcEngine = app.getRtcEngine();
        if (video) {
            rtcEngine.enableVideo();
            SurfaceView localView = RtcEngine.CreateRendererView(this);
            // The local canvas uses uid 0, and its view is added first, so it sits before any
            // remote views.
            rtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
            videoLayout.addView(localView);
        } else {
            rtcEngine.disableVideo();
        }
        // The speaker starts on for video and off for voice. The value is stored in speakerOn so
        // the speaker button toggles from the right state.
        rtcEngine.setEnableSpeakerphone(speakerOn = video);
        rtcEngine.joinChannel(null, getIntent().getStringExtra("EXTRA_CHANNEL_ID"), null, 0);
        showMembers();
    }

    private void showMembers() {
        // For example, two remote users give a count of 3.
        membersText.setText(getString(R.string.conference_member_count, remoteUids.size() + 1));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.channel_mute_btn) {
            muted = !muted;
            rtcEngine.muteLocalAudioStream(muted);
            muteText.setSelected(muted);
        } else if (id == R.id.channel_speaker_btn) {
            speakerOn = !speakerOn;
            rtcEngine.setEnableSpeakerphone(speakerOn);
            speakerText.setSelected(speakerOn);
        } else {
            // This branch covers both the hang-up button and the title bar's left layout. Leaving
            // ends in onLeaveChannel, which finishes the screen.
            rtcEngine.leaveChannel();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it waits for
        // onLeaveChannel like a hang-up.
        rtcEngine.leaveChannel();
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Remote views are tagged with the boxed uid, and findViewWithTag compares by
                // equals. A repeated first-frame event for the same uid therefore adds no second
                // view.
                if (videoLayout.findViewWithTag(uid) != null) {
                    return;
                }
                SurfaceView remoteView = RtcEngine.CreateRendererView(ChannelActivity.this);
                remoteView.setTag(uid);
                rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                videoLayout.addView(remoteView);
            }
        });
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remoteUids.add(uid);
                showMembers();
            }
        });
    }

    @Override
    public void onUserOffline(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The uid is boxed, because Set has no remove(int); the user's entry is removed by
                // value.
                remoteUids.remove(uid);
                View remoteView = videoLayout.findViewWithTag(uid);
                if (remoteView != null) {
                    videoLayout.removeView(remoteView);
                }
                showMembers();
            }
        });
    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View remoteView = videoLayout.findViewWithTag(uid);
                if (remoteView != null) {
                    // A user who turns video off has the view hidden rather than removed, so
                    // turning it on again shows the same view.
                    remoteView.setVisibility(muted ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onRtcStats(final IRtcEngineEventHandler.RtcStats stats) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // totalDuration is split into minutes and seconds; 125 becomes "02:05". Minutes
                // are not capped, so 3725 becomes "62:05".
                durationText.setText(String.format("%02d:%02d", stats.totalDuration / 60, stats.totalDuration % 60));
            }
        });
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onError(final int err) {
        // Runs on the engine's thread, so the toast goes through the UI-thread helper.
        ToastUtils.showToastOnUiThread(this, getString(R.string.conference_error, err));
    }

    @Override
    protected void onDestroy() {
        ((SnapApplication) getApplication()).bindActivity(null);
        super.onDestroy();
    }
}
