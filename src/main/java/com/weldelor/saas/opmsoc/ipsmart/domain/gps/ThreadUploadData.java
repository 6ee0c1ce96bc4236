/*
 * Sends unsent path points to the server over TCP on a fixed schedule. Starting the thread creates
 * a daemon Timer; every period milliseconds it checks for a network connection, loads up to 100
 * points with PathPointHelper.loadPoints, wraps them in one GPSInfoMsgBo and passes it to
 * sendpathPoints. The thread finishes as soon as the timer is scheduled. Cancelling the task from
 * getTimerTask also shuts the timer down.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.gps;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp.TCPConnector;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PathPointHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.GPSInfoMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.CallBackUtil;
import com.lidroid.xutils.exception.DbException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThreadUploadData extends Thread {
    private static final String TAG = "ThreadUploadData";
    private Context context;
    private TCPConnector tcp;
    private TimerTask task;
    private Timer timer;
    private int period;
    private List<PathPointBo> list;
    private PathPointHelper pathPointHelper;

    public ThreadUploadData(Context context, TCPConnector tcp, int period, PathPointHelper helper) {
        this.tcp = tcp;
        // Sets the shared send callback on the connector before any tick can call sendpathPoints.
        this.tcp.setSendMessageCallback(CallBackUtil.sendMessageCallback);
        this.period = period;
        this.context = context;
        this.pathPointHelper = helper;
    }

    /**
     * Tick counter used only in log output; only the timer thread changes it.
     */
    int num = 0;
    int index = 0;

    @Override
    public void run() {
        task = new TimerTask() {

            @Override
            public void run() {
                try {
                    num++;
                    // Without a connection the tick is skipped, and the points stay stored until a
                    // later tick finds a network.
                    if (CoreUtil.hasInternet(SAASIPSmartApplication.getContext())) {
                        CustomUtils.i(TAG, "上传路径点（有网）：" + num);
                        // Each tick sends at most 100 points, so a backlog of 250 takes three
                        // ticks: 100, 100, then 50.
                        list = pathPointHelper.loadPoints(100);
                        if (list != null && list.size() > 0) {
                            GPSInfoMsgBo msg = new GPSInfoMsgBo();
                            msg.setData(list);
                            tcp.sendpathPoints(msg);
                        }
                    } else {
                        CustomUtils.i(TAG, "上传路径点：" + num + "没有网络，不做上传操作");
                    }
                } catch (DbException e1) {
                    CustomUtils.e(TAG, "上传线程1-E" + e1.getMessage());
                } catch (NumberFormatException e2) {
                    CustomUtils.e(TAG, "上传线程2-E" + e2.getMessage());
                } catch (UnknownHostException e3) {
                    CustomUtils.e(TAG, "上传线程3-E" + e3.getMessage());
                } catch (IOException e4) {
                    CustomUtils.e(TAG, "上传线程4-E" + e4.getMessage());
                } catch (Exception e5) {
                    CustomUtils.e(TAG, "上传线程5-E：" + e5.getMessage());
                }
            }

            @Override
            public boolean cancel() {
                timer.cancel(); // 取消上传时一并结束定时器线程
                return super.cancel();
            }
        };
        // The timer thread is a daemon and will not hold the process open. With delay 0 the first
        // upload runs immediately, and fixed-rate scheduling runs delayed ticks back to back to
        // keep the rate.
        timer = new Timer(true);
        timer.scheduleAtFixedRate(task, 0, period);
        // With no Runnable given, Thread.run returns at once, so this thread ends after scheduling
        // and only the timer thread keeps working.
        super.run();
    }

    /**
     * Returns null if called before run, since the task is created there.
     */
    public TimerTask getTimerTask() {
        return task;
    }

}
