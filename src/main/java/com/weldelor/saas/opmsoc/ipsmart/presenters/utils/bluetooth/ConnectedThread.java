/*
 * Holds the streams of one connected Bluetooth socket and watches the link. The constructor
 * publishes the streams in static fields, so other code reaches the latest connection's streams
 * without holding the thread. run polls isConnected every 500 ms. When the link drops,
 * connectionLost clears those fields and sends CONNECT_INTERRUPT to the static handler. interrupt
 * closes this instance's streams and clears the shared ones only if they still belong to it.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 已连接的蓝牙RFID读写器
 * <p>
 * 构造时取得socket的输入、输出流（start()之后即可由CommonBluetooth使用）；
 * 线程监视连接，连接断开或读写出错时发送 CONNECT_INTERRUPT(101)
 */
public class ConnectedThread extends Thread {

    public static final int CONNECT_INTERRUPT = 101;

    /**
     * Shared by all instances. Each constructor or setHandler call replaces it, and connectionLost
     * uses whichever handler was set last.
     */
    private static Handler handler;
    private static InputStream socketInputStream;
    private static OutputStream socketOutputStream;

    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    public ConnectedThread(BluetoothSocket socket, Handler handler) {
        this.socket = socket;
        ConnectedThread.handler = handler;
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            // If either stream can't be obtained, both are null. run then leaves its loop at once
            // and reports a lost connection.
            inputStream = null;
            outputStream = null;
        }
        // Published here in the constructor, so the streams are available even before start().
        socketInputStream = inputStream;
        socketOutputStream = outputStream;
    }

    public static void setHandler(Handler handler) {
        ConnectedThread.handler = handler;
    }

    public static InputStream getSocketInoutStream() {
        return socketInputStream;
    }

    public static OutputStream getSocketOutoutStream() {
        return socketOutputStream;
    }

    /**
     * 连接已断开：清除流并通知界面
     */
    static void connectionLost() {
        // NewSendCommendManager also calls this when a read or write throws, so a failed command
        // and a dropped link both produce CONNECT_INTERRUPT.
        socketInputStream = null;
        socketOutputStream = null;
        if (handler != null) {
            handler.sendEmptyMessage(CONNECT_INTERRUPT);
        }
    }

    @Override
    public void run() {
        while (inputStream != null && socket.isConnected()) {
            try {
                sleep(500);
            } catch (InterruptedException e) {
                // An interrupt during sleep ends the thread without CONNECT_INTERRUPT, since a
                // deliberate stop is not a lost connection.
                return;
            }
        }
        // The flag check covers an interrupt that arrives between sleeps. The loop can also end
        // there, and then no loss is reported either.
        if (!isInterrupted()) {
            connectionLost();
        }
    }

    /**
     * 停止：关闭输入、输出流
     */
    @Override
    public void interrupt() {
        // The flag is set before the streams are closed, so a sleeping run wakes and returns
        // without reporting a lost connection.
        super.interrupt();
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is an identity comparison. Interrupting an older thread after a newer connection
        // exists leaves the newer streams in place.
        if (socketInputStream == inputStream) {
            socketInputStream = null;
            socketOutputStream = null;
        }
    }
}
