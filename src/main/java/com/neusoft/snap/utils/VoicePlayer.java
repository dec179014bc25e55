/*
 * Plays one voice message file at a time through a single shared player, downloading the file
 * first when it is not stored locally. It also reroutes audio between earpiece and speaker when
 * the proximity sensor changes. Callers set the message and the sub-directory, then call
 * playVoiceMessage. The path it builds is kept in localPath for startPlayback, which also runs
 * after a download or a sensor change. The instance listens to the proximity sensor from
 * construction until release, and release also clears the singleton.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 语音播放工具类
 * <p>
 * 扬声器播放和听筒播放状态进行切换
 */

public class VoicePlayer implements SensorEventListener {

    /**
     * getInstance creates this lazily. The context of the first call supplies the sensor and audio
     * services, and later contexts are ignored.
     */
    private static VoicePlayer instance;
    private MediaPlayer mediaPlayer;

    /**
     * 管理audio输出的设备，调节音量，修改audio模式对于sip，micro，speaker等
     */
    private AudioManager audioManager;
    private SensorManager sensorManager;
    /**
     * 是否在播放语音标志
     */
    private boolean playing;
    /**
     * Set by setVoiceMessage. Its id and extension name the local file, and its id also builds the
     * download URL.
     */
    private ReceivedMessageFileBean voiceMessage;
    /**
     * Full path of the last requested file. startPlayback does nothing while it is empty.
     */
    private String localPath;
    private String subDir;
    private VoicePlayListener playListener;

    public interface VoicePlayListener {
        void onDownloadStart();

        void onDownloadFinish();

        void onPlayStart();

        void onPlayStop();
    }

    public void setPlayListener(VoicePlayListener playListener) {
        this.playListener = playListener;
    }

    public static VoicePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new VoicePlayer(context);
        }
        return instance;
    }

    public void setVoiceMessage(ReceivedMessageFileBean voiceMessage) {
        this.voiceMessage = voiceMessage;
    }

    public void setSubDir(String subDir) {
        this.subDir = subDir;
    }

    private VoicePlayer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registered at construction, so the player receives proximity events until release
        // unregisters it.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 开始播放语音
     *
     * @param context 上下文
     */
    public void playVoiceMessage(Context context) {
        // With no message set, the call does nothing and no listener event is sent.
        if (voiceMessage == null) {
            return;
        }
        // The sub-directory is appended to the voice directory and created if missing. The file
        // inside it is named by the message id, a dot and the extension.
        String voiceDir = AppConfig.getVoiceDir() + subDir + File.separator;
        File file = new File(voiceDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = voiceMessage.getId() + "." + voiceMessage.getExt();
        localPath = voiceDir + fileName;
        // 检查本地是否存在语音文件
        if (!new File(localPath).exists()) {
            // 检测当前是否有网络连接
            if (NetworkUtils.isConnected()) {
                // 下载语音文件并播放
                String downloadUrl = ImUrls.getVoiceUrl(voiceMessage.getId());
                // The download runs off the main thread, and its result decides whether
                // startPlayback runs.
                new VoiceDownloadTask(context).execute(new String[]{downloadUrl, voiceDir, fileName});
            } else {
                // 当前无网络连接
                ToastUtils.showToastOnUiThread(context, context.getString(R.string.network_error));
            }
        } else {
            // 本地语音文件存在，直接播放
            startPlayback();
        }
    }

    /**
     * 播放语音
     */
    private void startPlayback() {
        try {
            if (TextUtils.isEmpty(localPath)) {
                return;
            }
            if (playListener != null) {
                // Fired before prepare. If prepare throws, the catch below releases the player
                // and sends onPlayStop.
                playListener.onPlayStart();
            }
            // A new MediaPlayer is created on every call, so playback always begins at the start
            // of the file. prepare is synchronous on the calling thread.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(localPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // playing becomes true only after start succeeds. stopPlayback checks this flag, so a
            // failed prepare leaves nothing for it to stop.
            playing = true;
            // When playback ends naturally it goes through stopPlayback, which releases the player
            // and sends onPlayStop.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            if (playListener != null) {
                playListener.onPlayStop();
            }
        }
    }

    /**
     * stop play
     */
    public void stopPlayback() {
        if (isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            // Restores the normal audio mode, which switchToEarpiece may have changed.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            playing = false;
            if (playListener != null) {
                playListener.onPlayStop();
            }
        }
    }

    public void release() {
        stopPlayback();
        // The static instance is cleared, so a later getInstance creates a player with its
        // proximity listener.
        sensorManager.unregisterListener(this);
        if (instance == this) {
            instance = null;
        }
    }

    class VoiceDownloadTask extends AsyncTask {

        private Context context;

        VoiceDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (playListener != null) {
                // 弹出dialog文件下载中状态
                playListener.onDownloadStart();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params are the URL, the target directory and the file name, in the order
            // playVoiceMessage passes them.
            return downloadVoice((String[]) params);
        }

        protected Integer downloadVoice(String... voices) {
            return FileDownloader.download(voices[0], voices[1], voices[2]);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread with the Integer returned by FileDownloader.
            onDownloadResult((Integer) o);
        }

        protected void onDownloadResult(Integer result) {
            // onDownloadFinish is sent on failure too. A null result or -1 counts as failure.
            if (playListener != null) {
                playListener.onDownloadFinish();
            }
            if (result == null || result == -1) {
                // 显示下载语音文件失败提示
                ToastUtils.showToastOnUiThread(context, StringResources.getString(R.string.msg_voice_download_failed));
                return;
            }
            // 文件下载成功，开始播放语音
            startPlayback();
        }
    }

    private void switchToEarpiece() {
        // From API 21 on, communication mode is used, plus a reflective call to the hidden
        // AudioSystem.setForceUse with the arguments shown. Reflection failures are only logged,
        // and the mode change still stands. Older versions use in-call mode.
        if (Build.VERSION.SDK_INT >= 21) {// 5.0以上 通话
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            try {
                Class<?> c = Class.forName("android.media.AudioSystem");
                Method m = c.getMethod("setForceUse", int.class, int.class);
                m.invoke(null, 1, 1);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else { // 5.0以下 通话
            if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

        // Turning the speaker off also raises music volume to its maximum, with no UI flags.
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }

    private void switchToSpeaker() {
        // The speaker is turned on before the mode change and again if the change left it off,
        // with music volume raised to its maximum in that case.
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!isPlaying()) {
            return;
        }
        // Any sensor change during playback stops it, which resets the mode to normal and sends
        // onPlayStop. It then picks the route and starts the file again from the beginning.
        stopPlayback();
        float[] its = event.values;
        if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading of exactly 0 is taken as near and selects the earpiece. Any other value
            // selects the speaker.
            if (its[0] == 0.0) {// 贴近手机
                switchToEarpiece();
            } else {// 远离手机
                switchToSpeaker();
            }
        }
        startPlayback();
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
