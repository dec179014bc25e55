package com.neusoft.snap.activities.teleconfrence;

import com.neusoft.nmaf.base.NmafFragmentActivity;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Base of the conference screens: receives the RTC engine events that RtcEventForwarder passes on
 * (on the engine's thread) while the screen is bound through SnapApplication.bindActivity.
 */
public abstract class BaseEngineEventHandlerActivity extends NmafFragmentActivity {

    public abstract void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    public abstract void onUserJoined(int uid, int elapsed);

    public abstract void onUserOffline(int uid);

    public abstract void onUserMuteVideo(int uid, boolean muted);

    public abstract void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    public abstract void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    public abstract void onError(int err);
}
