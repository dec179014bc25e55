/*
 * Saves and checks an unlock pattern for each signed-in user. The cells' indices are joined into a
 * digit string and hashed with SHA-1, and the raw digest bytes are written to a file named after
 * the user id in the security config directory. checkPattern reads the whole file back and
 * compares it byte for byte with the digest of the drawn pattern, so it can only return true after
 * savePattern has run for that user.
 */
package com.neusoft.snap.security.screenlock.view;

import android.content.Context;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.security.screenlock.lock.AppFilePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * 手势图案的保存与校验: 每个用户一个文件, 内容为图案序号串的 SHA-1
 */
public class PatternChecker {

    /**
     * The path is fixed when the object is built, from the user id at that moment, so a different
     * signed-in user needs a new instance.
     */
    private final File patternFile;

    public PatternChecker(Context context) {
        patternFile = new File(AppFilePaths.getSecurityConfigDir(), UserProfileManager.getInstance().getUserId() + ".key");
    }

    /**
     * Indices run from 0 to 8, so each cell adds exactly one digit. For example, the top row left
     * to right and then the centre gives "0124". The digest is always 20 bytes, and a hashing
     * failure is rethrown unchecked.
     */
    private static byte[] hash(List<ScreenLockPatternView.PatternCell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (ScreenLockPatternView.PatternCell cell : pattern) sb.append(cell.getIndex());
        try {
            return MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean checkPattern(List<ScreenLockPatternView.PatternCell> pattern) {
        try {
            RandomAccessFile file = new RandomAccessFile(patternFile, "r");
            // A missing file or a read error falls into the catch and returns false, just as a
            // mismatch does.
            byte[] stored = new byte[(int) file.length()];
            file.readFully(stored);
            file.close();
            return Arrays.equals(stored, hash(pattern));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean savePattern(List<ScreenLockPatternView.PatternCell> pattern) {
        try {
            // The result of mkdirs is ignored; if the directory is still missing, FileOutputStream
            // fails and the method returns false. A save overwrites any earlier pattern.
            patternFile.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(patternFile);
            out.write(hash(pattern));
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
