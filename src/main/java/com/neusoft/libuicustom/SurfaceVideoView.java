/*
 * Plays the video at a path on this SurfaceView, one MediaPlayer at a time. setVideoPath and
 * reOpen release any current player and build a new one that prepares asynchronously. A start
 * before preparation is only remembered, and the prepared callback starts playback then. Surface
 * callbacks attach or detach the display, so the player may exist before or after its surface.
 * Listeners live in fields so each new player gets them.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** SurfaceView playing one video file with a MediaPlayer; can be released and reopened. */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    /**
     * Null until a path is opened, and null again after release; isReleased reports this state.
     */
    private MediaPlayer player;
    private String path;
    /**
     * The current surface, or null while none exists; openVideo uses it when the surface came
     * first.
     */
    private SurfaceHolder holder;
    /**
     * True only from onPrepared until the next release or reopen; playback calls check it.
     */
    private boolean prepared;
    /**
     * A pending start request, set by start before preparation or by reOpen. start and pause clear
     * it.
     */
    private boolean startWhenPrepared;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private OnPlayStateListener onPlayStateListener;

    public SurfaceVideoView(Context context) {
        this(context, null);
    }

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public static float getSystemVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Gives the fraction of the music stream's maximum, e.g. 6 of 15 gives 0.4. A maximum of 0
        // gives 0 instead of dividing by zero.
        return max == 0 ? 0f : am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    public void reOpen() {
        startWhenPrepared = true;
        openVideo();
    }

    private void openVideo() {
        if (path == null) return;
        // The old player is released first, so only one player exists at a time.
        release();
        prepared = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
                // Playback begins here when start or reOpen asked for it before preparation
                // finished.
                if (startWhenPrepared) start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyState(false);
                if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
            }
        });
        // The error and info listeners go straight to MediaPlayer. The prepared and completion
        // wrappers update this view's state before calling the user listeners.
        player.setOnErrorListener(onErrorListener);
        player.setOnInfoListener(onInfoListener);
        try {
            player.setDataSource(path);
            if (holder != null) player.setDisplay(holder);
            player.prepareAsync();
        } catch (Exception e) {
            // A failure in setDataSource or prepareAsync is reported as MEDIA_ERROR_UNKNOWN with
            // extra 0; that player never becomes prepared.
            if (onErrorListener != null) onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (player != null && prepared) {
            player.start();
            startWhenPrepared = false;
            notifyState(true);
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        // Cleared even when the player isn't prepared, so a pause also cancels a pending start.
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            notifyState(false);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean isReleased() {
        return player == null;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    public void setVolume(float volume) {
        if (player != null) player.setVolume(volume, volume);
    }

    /** Volume keys change the music stream and the player follows it. */
    public void dispatchKeyEvent(Context context, KeyEvent event) {
        // Acts on key down only, so each press adjusts once; any key other than volume up lowers
        // the volume.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        // After the system change, the player's volume follows the stream's new fraction.
        setVolume(getSystemVolume(context));
    }

    private void notifyState(boolean playing) {
        if (onPlayStateListener != null) onPlayStateListener.onStateChanged(playing);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
        // Also applied to the live player, because openVideo copies the field only when it creates
        // a player.
        if (player != null) player.setOnErrorListener(l);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
        if (player != null) player.setOnInfoListener(l);
    }

    public void setOnPlayStateListener(OnPlayStateListener l) {
        onPlayStateListener = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        holder = h;
        // An existing player gets the new surface now; a later player picks up holder in
        // openVideo.
        if (player != null) player.setDisplay(h);
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        holder = null;
        // Detaches the display but keeps the player.
        if (player != null) player.setDisplay(null);
    }
}
