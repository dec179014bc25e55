/*
 * One instance is made per voice bubble and used as its click listener. Static fields hold the
 * single clip playing across all bubbles, so starting one bubble stops any other. onClick first
 * notes whether this bubble's message is the one playing, then stops whatever plays, and starts
 * this clip only when it was not already playing. play and stop both refresh the adapter. When a
 * clip ends, the player is released and, in secret chat, the played message is broadcast.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.config.AppConfig;

import java.io.File;
import java.util.List;

/**
 * Click listener of a voice bubble: plays the clip (own recording, or the downloaded copy in the chat's voice
 * folder), a second tap or another bubble stops it. The adapter is refreshed so the bubble animates while playing.
 * A played secret-chat clip is announced to SecurityChatActivity (it removes the message 5 s later).
 */
public class AudioPlayerManager implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    /**
     * The manager whose clip is playing, or null; it is set in play and cleared in stop, so any
     * bubble's click can stop another bubble's clip.
     */
    public static AudioPlayerManager instance;
    public static boolean isPlaying;
    public static ReceivedMessageBodyBean currentMessage;

    private final Context context;
    private final BaseAdapter adapter;
    private final ReceivedMessageBodyBean message;
    private final String dir;
    private MediaPlayer mediaPlayer;
    private final boolean security;

    public AudioPlayerManager(Context context, BaseAdapter adapter, ReceivedMessageBodyBean message, ImageView voiceView,
                              String targetId, List<ReceivedMessageBodyBean> messages) {
        this(context, adapter, message, targetId, AppConfig.getVoiceDir(), false);
    }

    /** Security chat: clips are kept under snap_im/ on external storage. */
    public AudioPlayerManager(Context context, BaseAdapter adapter, ReceivedMessageBodyBean message, ImageView voiceView,
                              String targetId, boolean security) {
        this(context, adapter, message, targetId, security
                ? Environment.getExternalStorageDirectory().getAbsoluteFile() + "/snap_im/" : AppConfig.getVoiceDir(), security);
    }

    private AudioPlayerManager(Context context, BaseAdapter adapter, ReceivedMessageBodyBean message, String targetId, String baseDir, boolean security) {
        this.security = security;
        this.context = context;
        this.adapter = adapter;
        this.message = message;
        // Per-chat folder, baseDir + targetId + "/", e.g. the voice dir followed by u42/ for
        // target u42.
        this.dir = baseDir + targetId + "/";
    }

    @Override
    public void onClick(View v) {
        // This is computed before stop, because stop clears isPlaying and currentMessage; a tap on
        // the playing bubble therefore only stops it.
        boolean same = isPlaying && message.equals(currentMessage);
        if (instance != null) instance.stop();
        if (!same) play();
    }

    private String voicePath() {
        ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
        // The sender's own recording is used while that file still exists; otherwise the path is
        // the id.ext file in the chat folder, e.g. id 77 with ext amr gives dir/77.amr.
        if (fmfb.getRealPath() != null && new File(fmfb.getRealPath()).exists()) return fmfb.getRealPath();
        return dir + fmfb.getId() + "." + fmfb.getExt();
    }

    private void play() {
        String path = voicePath();
        // When the file does not exist, nothing plays, no static state changes and the adapter is
        // not refreshed.
        if (!new File(path).exists()) return;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(this);
            // prepare runs synchronously, so start follows directly and the static state is set
            // only after playback has begun.
            mediaPlayer.prepare();
            mediaPlayer.start();
            instance = this;
            isPlaying = true;
            currentMessage = message;
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        adapter.notifyDataSetChanged();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The static state is cleared whenever stop runs; onClick only calls stop on the current
        // instance.
        instance = null;
        isPlaying = false;
        currentMessage = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
        // The broadcast is sent after stop has refreshed the list; only clips played to the end
        // are reported, not clips stopped by a tap.
        if (security) context.sendBroadcast(new android.content.Intent("com.neusoft.snap.SEC_MESSAGE").putExtra("msg", "Sec_Audio_Played").putExtra("data", message));
    }

    private static AudioManager audio() {
        return (AudioManager) com.neusoft.snap.SnapApplication.appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void switchToEarpiece() {
        // Communication mode with the speakerphone off is the pair used for earpiece output;
        // switchToSpeaker reverses both settings.
        audio().setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio().setSpeakerphoneOn(false);
    }

    public static void switchToSpeaker() {
        audio().setMode(AudioManager.MODE_NORMAL);
        audio().setSpeakerphoneOn(true);
    }
}
