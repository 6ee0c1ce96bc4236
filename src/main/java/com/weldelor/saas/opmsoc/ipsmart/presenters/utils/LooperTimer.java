/*
 * Only schedule(task, delay, period) is rerouted to the main-thread Handler; the other Timer
 * schedule overloads keep running on the background Timer thread.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 在主线程消息循环上运行的定时器：任务按周期投递到主线程执行，cancel() 移除尚未执行的任务（任务执行中取消也不再投递）。
 * 巡检服务的定时（轨迹点、距离、报警）因此与界面使用同一个时钟。
 */
public class LooperTimer extends Timer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public LooperTimer() {
        // true makes the inherited Timer thread a daemon, so it does not keep the VM alive.
        super(true);
    }

    @Override
    public void schedule(final TimerTask task, long delay, final long period) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
                if (!cancelled) {
                    // The next run is timed from the end of this one, so a slow task stretches the
                    // period instead of overlapping itself.
                    handler.postDelayed(this, period);
                }
            }
        }, delay);
    }

    @Override
    public void cancel() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
        super.cancel();
    }
}
