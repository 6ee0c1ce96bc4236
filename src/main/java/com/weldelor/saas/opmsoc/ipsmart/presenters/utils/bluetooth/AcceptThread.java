/*
 * Holds a Bluetooth socket for a server-side thread and hands it out through getSocket.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth;

import android.bluetooth.BluetoothSocket;

/**
 * 作为服务端等待蓝牙RFID读写器连入的线程（本工程无处创建它，界面只中断它、取它连入的socket）
 */
public class AcceptThread extends Thread {

    private BluetoothSocket socket;

    public BluetoothSocket getSocket() {
        return socket;
    }
}
