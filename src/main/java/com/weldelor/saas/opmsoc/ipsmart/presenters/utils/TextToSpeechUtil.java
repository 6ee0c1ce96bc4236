/*
 * Chinese speech output: building an instance starts a TextToSpeech engine held in static fields,
 * and the static speeking method speaks through it. Nothing is spoken until an instance exists, or
 * while the voice switch is off.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.SwitchNames;

import java.util.Locale;

/**
 * 语音播报工具类（中文）
 */
public class TextToSpeechUtil {
    private static final String TAG = "TextToSpeechUtil";
    private static TextToSpeech textToSpeech;
    private static Context appContext;

    public TextToSpeechUtil(Context context) {
        appContext = context.getApplicationContext();
        textToSpeech = new TextToSpeech(appContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The language is set only after the engine reports success; missing or
                    // unsupported Chinese data is logged, not thrown.
                    int result = textToSpeech.setLanguage(Locale.CHINESE);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        CustomUtils.e(TAG, "不支持中文语音播报");
                    }
                } else {
                    CustomUtils.e(TAG, "语音播报初始化失败：" + status);
                }
            }
        });
    }

    /**
     * 播报文字；“消息提醒”中关闭声音时不播报
     */
    public static void speeking(String text) {
        // The voice switch is read from the SET_NOTIFY preferences and defaults to true, so speech
        // stays on until the user turns it off.
        if (textToSpeech == null || !appContext.getSharedPreferences(SwitchNames.SET_NOTIFY, Context.MODE_PRIVATE)
                .getBoolean(SwitchNames.VOICE_SWITCH_IS_ON, true)) {
            return;
        }
        // QUEUE_FLUSH drops any sentence still being spoken in favour of the new one.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
}
