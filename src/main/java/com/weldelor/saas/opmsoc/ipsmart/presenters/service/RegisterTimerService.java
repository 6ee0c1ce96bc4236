/*
 * Countdown service for the verification-code button: each start cancels any running timer and
 * begins a fresh 60-second one that posts tick and finish messages to a Handler given beforehand
 * through setHandler.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * 获取验证码倒计时服务：每秒向界面发送1001（剩余秒数），结束时发送1002（可重新获取）
 */
public class RegisterTimerService extends Service {

    private static final long COUNT_DOWN_TIME = 60 * 1000;// 倒计时60秒
    /**
     * Static, so one Handler serves every start of the service; it has to be set before the
     * service starts.
     */
    private static Handler mHandler;
    private CountDownTimer timer;

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds by integer division; e.g. 59 600 ms left shows 59秒后重新获取.
                sendMsg(1001, (millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                sendMsg(1002, "获取验证码");
                stopSelf();
            }
        }.start();
        // Not sticky: if the process is killed, the countdown is not restarted.
        return START_NOT_STICKY;
    }

    private void sendMsg(int what, String text) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = text;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
