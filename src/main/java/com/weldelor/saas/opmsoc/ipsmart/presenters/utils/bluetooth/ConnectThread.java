/*
 * Opens one RFCOMM connection to a given Bluetooth device on its own thread, with an encrypted or
 * unencrypted socket. It reports the outcome to a Handler: an empty failure message, or a success
 * message whose bundle carries the device name. getSocket returns a connected socket only after
 * the success message has been sent.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.UUID;

/**
 * 作为客户端连接蓝牙RFID读写器（串口协议SPP）
 * <p>
 * 连接失败发送 CONNECT_FAIL(4)；连接成功发送 CONNECT_SUCCEED_P(5)，Bundle中"name"为设备名称
 */
public class ConnectThread extends Thread {

    /**
     * 蓝牙串口服务（SPP）的UUID
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int CONNECT_FAIL = 4;
    public static final int CONNECT_SUCCEED_P = 5;

    private BluetoothDevice device;
    private Handler handler;
    private boolean secure;
    private BluetoothSocket socket;

    /**
     * @param device  要连接的设备
     * @param handler 接收连接结果
     * @param secure  true：加密的RFCOMM连接；false：不加密的连接
     */
    public ConnectThread(BluetoothDevice device, Handler handler, boolean secure) {
        this.device = device;
        this.handler = handler;
        this.secure = secure;
    }

    @Override
    public void run() {
        try {
            if (secure) {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } else {
                socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            }
            // connect() blocks this thread until the link is made or an IOException is thrown.
            // That is why it runs off the UI thread.
            socket.connect();
        } catch (IOException e) {
            // socket is still null if creating it threw, so only a created socket is closed.
            // Errors from close are printed and otherwise ignored.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // On failure no bundle is attached, so the handler sees only the what code.
            handler.sendEmptyMessage(CONNECT_FAIL);
            return;
        }
        // obtainMessage binds the message to this handler, so the result is handled on the
        // handler's thread.
        Message msg = handler.obtainMessage(CONNECT_SUCCEED_P);
        Bundle bundle = new Bundle();
        bundle.putString("name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public BluetoothSocket getSocket() {
        return socket;
    }
}
