package com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * 作为服务端等待蓝牙RFID读写器连入（串口协议SPP）
 * <p>
 * 有设备连入时发送 CONNECT_SUCCEED_N(6)，Bundle中"name"为设备名称
 */
public class AcceptThread extends Thread {

    public static final int CONNECT_SUCCEED_N = 6;

    private BluetoothServerSocket serverSocket;
    private BluetoothSocket socket;
    private Handler handler;

    public AcceptThread(BluetoothAdapter adapter, Handler handler) throws IOException {
        this.handler = handler;
        serverSocket = adapter.listenUsingRfcommWithServiceRecord("IPSmart", ConnectThread.SPP_UUID);
    }

    @Override
    public void run() {
        try {
            socket = serverSocket.accept();
            serverSocket.close();
        } catch (IOException e) {
            return;
        }
        Message msg = handler.obtainMessage(CONNECT_SUCCEED_N);
        Bundle bundle = new Bundle();
        bundle.putString("name", socket.getRemoteDevice().getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 停止等待：关闭服务端socket
     */
    @Override
    public void interrupt() {
        super.interrupt();
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public BluetoothSocket getSocket() {
        return socket;
    }
}
