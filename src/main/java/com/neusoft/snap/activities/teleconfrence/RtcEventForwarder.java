/*
 * Receives RTC engine callbacks from the Agora SDK and passes each one on to the
 * BaseEngineEventHandlerActivity currently attached through setActivity. Every override reads the
 * activity once through getActivity, drops the event if none is attached, and otherwise calls the
 * method of the same name. Attach an activity before the events it needs arrive; calling
 * setActivity(null) makes later events be discarded.
 */
package com.neusoft.snap.activities.teleconfrence;

import io.agora.rtc.IRtcEngineEventHandler;

public class RtcEventForwarder extends IRtcEngineEventHandler {

    /**
     * Null until setActivity is called; while it is null, every forwarded event is silently
     * ignored.
     */
    private BaseEngineEventHandlerActivity activity;

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // Reading into a local means the null check and the call use the same reference even if
        // setActivity replaces the field in between.
        BaseEngineEventHandlerActivity activity = getActivity();
        if (activity != null) {
            activity.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        BaseEngineEventHandlerActivity activity = getActivity();
        if (activity != null) {
            activity.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        BaseEngineEventHandlerActivity activity = getActivity();
        if (activity != null) {
            // Only the uid is passed on; the offline reason code is not forwarded.
            activity.onUserOffline(uid);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        BaseEngineEventHandlerActivity activity = getActivity();
        if (activity != null) {
            activity.onUserMuteVideo(uid, muted);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        BaseEngineEventHandlerActivity activity = getActivity();
        if (activity != null) {
            activity.onRtcStats(stats);
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        BaseEngineEventHandlerActivity activity = getActivity();
        if (activity != null) {
            activity.onLeaveChannel(stats);
        }
    }

    @Override
    public void onError(int err) {
        BaseEngineEventHandlerActivity activity = getActivity();
        if (activity != null) {
            activity.onError(err);
        }
    }

    public void setActivity(BaseEngineEventHandlerActivity activity) {
        this.activity = activity;
    }

    public BaseEngineEventHandlerActivity getActivity() {
        return activity;
    }
}
