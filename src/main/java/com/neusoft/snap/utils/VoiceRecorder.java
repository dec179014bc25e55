/*
 * Records microphone audio to AMR-NB files in a subfolder of a base directory, through one shared
 * instance. startRecording creates the folder and file, starts a MediaRecorder and then calls the
 * listener's onFinished. getVolume scales the recorder's peak amplitude to a level. stopRecording
 * releases the recorder, and deleteRecording also removes the last file. A failure during setup
 * shows a voice permission dialog instead.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.media.MediaRecorder;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class VoiceRecorder {
    private MediaRecorder recorder;
    private String baseDir;

    public RecordCallback listener;
    private String filePath;

    public void setListener(RecordCallback listener) {
        this.listener = listener;
    }

    private VoiceRecorder(String baseDir) {
        this.baseDir = baseDir;
    }

    private boolean recording;

    private static VoiceRecorder instance;

    /**
     * Double-checked creation: the path is used only on the first call, and later calls get the
     * existing instance whatever path they pass.
     */
    public static VoiceRecorder getInstance(String path) {
        if (instance == null) {
            synchronized (VoiceRecorder.class) {
                if (instance == null) {
                    instance = new VoiceRecorder(path);
                }
            }
        }
        return instance;
    }

    public void startRecording(final Activity act, String dicName) {
        try {
            recording = false;

            // baseDir and dicName are joined with no separator, so baseDir must already end with
            // one.
            File dir = new File(baseDir + dicName + "/");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String fileName = generateFileName();
            File saveFile = new File(dir, fileName);
            // filePath is set before recording starts, so deleteRecording can remove the file even
            // if start fails.
            filePath = saveFile.getAbsolutePath();

            recorder = new MediaRecorder();
            recorder.setOutputFile(saveFile.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds; getVolume reads the recorder only while this is true.
            recording = true;
            if (listener != null){
                listener.onFinished();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure here is treated as missing microphone permission, and recording stays
            // false.
            PermissionUtils.showVoicePermissionDialog(act, null);
        }
    }

    private String generateFileName() {
        DateFormat df = new DateFormat();
        return df.format("", Calendar.getInstance(Locale.CHINA)) + ".amr";
    }

    public int getVolume(int maxLevel) {
        if (recording) {
            try {
                // Maps the amplitude range 0..32767 to levels 1..maxLevel, e.g. maxLevel 7 and
                // amplitude 16384 give 1 + 7*16384/32768 = 1 + 3 = 4.
                return 1 + maxLevel * recorder.getMaxAmplitude() / 32768;
            } catch (Exception e) {
                return 1;
            }
        }
        return 1;
    }

    public void stopRecording() {
        if (recorder != null) {
            // reset comes before release, and nulling the field makes repeated calls do nothing.
            // recording is not cleared, so a later getVolume call on the null recorder throws and
            // returns 1 from its catch.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    public void deleteRecording() {
        stopRecording();

        // filePath is cleared, so a second call deletes nothing.
        if (filePath != null) {
            File file = new File(filePath);
            file.delete();
            filePath = null;
        }
    }
    public String getFilePath(){
        return filePath;

    };
    public interface RecordCallback {
        public void onFinished();
    }
}
