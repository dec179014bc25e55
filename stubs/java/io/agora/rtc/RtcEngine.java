// Stand-in for the Agora RTC engine on a device with no media service: it accepts every call, and
// reports joining and leaving a channel, plus the call statistics every 2 s while in it, through
// the handler on the main thread. No other user ever joins.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.Random;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private long joinedAt = -1;

    private final Runnable stats = new Runnable() {
        @Override
        public void run() {
            if (joinedAt < 0) return;
            handler.onRtcStats(currentStats());
            main.postDelayed(this, 2000);
        }
    };

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Context and app id are ignored, so creation never fails.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Token and optionalInfo are ignored; a uid of 0 is replaced by a random positive one, as the
     * library also assigns one.
     */
    public int joinChannel(String token, final String channelName, String optionalInfo, int uid) {
        final int myUid = uid != 0 ? uid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        joinedAt = SystemClock.elapsedRealtime();
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, myUid, 0);
            }
        });
        main.postDelayed(stats, 2000);
        return 0;
    }

    public int leaveChannel() {
        if (joinedAt < 0) return 0;
        final IRtcEngineEventHandler.RtcStats last = currentStats();
        joinedAt = -1;
        main.removeCallbacks(stats);
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(last);
            }
        });
        return 0;
    }

    private IRtcEngineEventHandler.RtcStats currentStats() {
        IRtcEngineEventHandler.RtcStats s = new IRtcEngineEventHandler.RtcStats();
        s.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        s.users = 1;
        return s;
    }

    public int enableVideo() { return 0; }
    public int disableVideo() { return 0; }
    public int muteLocalAudioStream(boolean muted) { return 0; }
    public int setEnableSpeakerphone(boolean enabled) { return 0; }
    public int setChannelProfile(int profile) { return 0; }
    public int setClientRole(int role) { return 0; }
    /**
     * Canvases are ignored, so nothing is drawn into the views from CreateRendererView.
     */
    public int setupLocalVideo(VideoCanvas canvas) { return 0; }
    public int setupRemoteVideo(VideoCanvas canvas) { return 0; }
}
