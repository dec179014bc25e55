package com.neusoft.snap.config;

import android.content.Context;

import com.neusoft.nmaf.base.NMafApplication;

import java.io.File;

/** The app's directories, under its own files and cache folders; each is created when asked for. */
public class AppConfig {

    private static Context context() {
        return NMafApplication.getInstance();
    }

    private static File dir(File parent, String name) {
        File f = name == null ? parent : new File(parent, name);
        if (!f.exists()) f.mkdirs();
        return f;
    }

    public static File getInternalDir() {
        return dir(context().getFilesDir(), null);
    }

    /** External app files folder, or the internal one when there is no external storage. */
    public static File getExternalDir() {
        File f = context().getExternalFilesDir(null);
        return f != null ? dir(f, null) : getInternalDir();
    }

    public static File getCacheDir() {
        File f = context().getExternalCacheDir();
        return dir(f != null ? f : context().getCacheDir(), null);
    }

    public static String getAppDirPath() {
        return getExternalDir().getAbsolutePath() + File.separator;
    }

    public static File getLogDir() {
        return dir(getExternalDir(), "log");
    }

    /** Voice clips, kept in one sub-folder per chat; ends with a separator. */
    public static String getVoiceDir() {
        return dir(getExternalDir(), "voice").getAbsolutePath() + File.separator;
    }

    public static File getCompressDir() {
        return dir(getCacheDir(), "compress");
    }

    public static File getPhotoDir() {
        return dir(getExternalDir(), "photo");
    }

    /** Where pictures the user saves (QR codes, images from chats) go. */
    public static File getImageSaveDir() {
        return dir(getExternalDir(), "image");
    }
}
