/*
 * Wraps a runtime broadcast receiver for screen-off: begin stores the listener and registers the
 * receiver on the given context, after which each ACTION_SCREEN_OFF broadcast calls onScreenOff.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕状态监听：灭屏时回调
 */
public class ScreenListener {
    private Context context;
    private ScreenStateListener screenStateListener;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // begin sets the listener before registering, so it is present when broadcasts
                // arrive.
                screenStateListener.onScreenOff();
            }
        }
    };

    public ScreenListener(Context context) {
        this.context = context;
    }

    /** 开始监听屏幕状态 */
    public void begin(ScreenStateListener listener) {
        screenStateListener = listener;
        // ACTION_SCREEN_OFF reaches only receivers registered at runtime, as here.
        context.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public interface ScreenStateListener {
        void onScreenOff();
    }
}
