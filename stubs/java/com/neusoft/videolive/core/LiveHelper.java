// Stand-in for the video-live SDK's LiveHelper (com.neusoft.videolive.core, not served here): a worker thread that creates
// the device's RTC engine (the io.agora.rtc stand-in), keeps the LiveSession/LiveStatus up to date from its events and
// passes the events on to the handler the live screen sets.
package com.neusoft.videolive.core;

import android.content.Context;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class LiveHelper extends Thread {
    private final Context context;
    private final LiveSession liveSession = new LiveSession();
    private final LiveStatus liveStatus = new LiveStatus();
    private volatile IRtcEngineEventHandler eventHandler;
    private RtcEngine rtcEngine;
    private boolean ready;

    public LiveHelper(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            rtcEngine = RtcEngine.create(context, null, new IRtcEngineEventHandler() {
                @Override
                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                    liveSession.setChannel(channel);
                    liveSession.setUid(uid);
                    liveStatus.setJoined(true);
                    if (eventHandler != null) eventHandler.onJoinChannelSuccess(channel, uid, elapsed);
                }

                @Override
                public void onUserJoined(int uid, int elapsed) {
                    liveStatus.getRemoteUids().add(uid);
                    if (eventHandler != null) eventHandler.onUserJoined(uid, elapsed);
                }

                @Override
                public void onUserOffline(int uid, int reason) {
                    liveStatus.getRemoteUids().remove(uid);
                    if (eventHandler != null) eventHandler.onUserOffline(uid, reason);
                }

                @Override
                public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                    if (eventHandler != null) eventHandler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                }

                @Override
                public void onLeaveChannel(RtcStats stats) {
                    liveStatus.setJoined(false);
                    liveStatus.getRemoteUids().clear();
                    if (eventHandler != null) eventHandler.onLeaveChannel(stats);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (this) {
            ready = true;
            notifyAll();
        }
    }

    public synchronized void waitForReady() {
        while (!ready) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void setEventHandler(IRtcEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public LiveSession getLiveSession() {
        return liveSession;
    }

    public LiveStatus getLiveStatus() {
        return liveStatus;
    }
}
