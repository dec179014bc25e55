// Stand-in for the Agora RTC event callbacks (empty by default).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onError(int err) {
    }

    /**
     * Only two fields; the library's RtcStats also reports traffic, bitrate and CPU.
     */
    public static class RtcStats {
        public int totalDuration;
        public int users;
    }
}
