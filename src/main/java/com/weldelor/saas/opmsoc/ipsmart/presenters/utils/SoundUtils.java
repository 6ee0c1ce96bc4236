/*
 * Plays notification-stream tones at maximum volume for one second through a single lazily created
 * ToneGenerator shared by all calls.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 提示音工具类
 */
public class SoundUtils {
    /** GPS关闭提示音 */
    public static final int SOUND_GPS = ToneGenerator.TONE_PROP_BEEP2;

    private static final int SOUND_DURATION = 1000;
    private static ToneGenerator toneGenerator;

    /** 播放提示音 */
    public static void playSound(int sound) {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        toneGenerator.startTone(sound, SOUND_DURATION);
    }
}
