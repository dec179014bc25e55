package com.neusoft.snap.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.neusoft.newTimeBuildParty.R;

import java.util.HashMap;

/**
 * 声音播放类
 */
public class SoundPlayer {

    /**
     * The pool and both maps are static and filled by getInstance. Until that runs, soundPool is
     * null.
     */
    private static SoundPlayer instance;
    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> rawIdToIndex = new HashMap<>();
    private static HashMap<Integer, Integer> soundStreamIds = new HashMap<>();

    private SoundPlayer() {
        // 创建SoundPool对象
        if (Build.VERSION.SDK_INT >= 21) { // 判断手机系统, 兼容性问题, 5.0以下用老方法接口
            SoundPool.Builder builder = new SoundPool.Builder();
            // 传入最多播放音频数量,
            builder.setMaxStreams(10);

            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            // 第一个参数是可以支持的声音数量，第二个是声音类型，第三个是声音的品质
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        }
    }

    /**
     * Loads both sounds on the first call only, so keys 1 and 2 keep the sample ids that have
     * finished loading. Loading is asynchronous, so a play issued before it finishes makes no
     * sound.
     */
    public static SoundPlayer getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new SoundPlayer();

        Context applicationContext = context.getApplicationContext();
        // Maps raw resource ids to the keys 1 and 2 used in soundStreamIds. An id outside this map
        // makes get return null.
        rawIdToIndex.put(R.raw.normal_push_sound, 1);
        rawIdToIndex.put(R.raw.star_push_sound, 2);
        soundStreamIds.put(1, soundPool.load(applicationContext, R.raw.normal_push_sound, 1));
        soundStreamIds.put(2, soundPool.load(applicationContext, R.raw.star_push_sound, 1));
        return instance;
    }

    public static void playNormalSound() {
        // 播放音频，第二個參數為左聲道音量;第三個參數為右聲道音量;第四個參數為優先級;第五個參數為循環次數，0是不循环，-1是永遠循环;第六個參數為播放比率
        soundPool.play(soundStreamIds.get(1), 1, 1, 0, 0, 1);
    }

    public static void playStarSound() {
        soundPool.play(soundStreamIds.get(2), 1, 1, 0, 0, 1);
    }

    /**
     * 根据rawId获取对应的声音index并播放
     *
     * @param rawId 指定声音的rawId, 例如R.raw.test1
     */
    public static void playSound(int rawId) {
        soundPool.play(soundStreamIds.get(rawIdToIndex.get(rawId)), 1, 1, 0, 0, 1);
    }
}
