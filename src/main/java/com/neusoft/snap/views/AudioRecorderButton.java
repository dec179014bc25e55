/*
 * Drives the shared VoiceRecorder from touch events and reports finished clips to a listener.
 * ACTION_DOWN starts recording for targetUserId and sets the recording flag, and moves update the
 * hint. UP and CANCEL go through finish, which stops the recorder, measures the duration, and
 * either deletes the file or hands it on. The recording flag lets finish run only once per press,
 * including when stopRecording is called from outside.
 */
package com.neusoft.snap.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.VoiceRecorder;

import java.io.File;

/**
 * Hold-to-talk button: records while pressed (into the voice folder of the target chat), sends on release,
 * cancels when the finger is slid up out of the button; clips under one second are dropped.
 */
public class AudioRecorderButton extends Button {

    public interface AudioRecordListener {
        void onRecordFinished(double seconds, String filePath);
    }

    private AudioRecordListener listener;
    private String targetUserId = "";
    private int flag;
    private long startTime;
    private boolean recording;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.voice_press_to_talk);
    }

    public void setAudioFinshRecoderListener(AudioRecordListener l) {
        listener = l;
    }

    /** Kind of chat the button records for (1 chat, 3 security chat). */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    private VoiceRecorder recorder() {
        return VoiceRecorder.getInstance(AppConfig.getVoiceDir());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recording = true;
                startTime = System.currentTimeMillis();
                setText(R.string.voice_release_to_send);
                // The view's context must be an Activity, or this cast throws.
                recorder().startRecording((Activity) getContext(), targetUserId);
                break;
            case MotionEvent.ACTION_MOVE:
                // A y below 0 means the finger is above the button's top edge, where releasing
                // cancels.
                if (recording) setText(event.getY() < 0 ? R.string.voice_release_to_cancel : R.string.voice_release_to_send);
                break;
            case MotionEvent.ACTION_UP:
                if (recording) finish(event.getY() >= 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (recording) finish(false);
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    private void finish(boolean send) {
        recording = false;
        setText(R.string.voice_press_to_talk);
        // The duration runs from press to release, e.g. 1500 ms gives 1.5 s; anything under 1.0 is
        // deleted below.
        double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
        recorder().stopRecording();
        String path = recorder().getFilePath();
        // A cancel, or a null or non-file path, means there is nothing to send, so the recording
        // is deleted without a message.
        if (!send || path == null || !new File(path).isFile()) {
            recorder().deleteRecording();
        } else if (seconds < 1) {
            recorder().deleteRecording();
            ToastUtils.showToastOnUiThread(getContext(), getContext().getString(R.string.voice_too_short));
        } else if (listener != null) {
            listener.onRecordFinished(seconds, path);
        }
    }

    /** Stops a recording in progress without sending it (screen paused). */
    public void stopRecording() {
        if (recording) finish(false);
    }
}
