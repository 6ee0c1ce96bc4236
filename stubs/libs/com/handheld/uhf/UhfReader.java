/*
 * 替身（stand-in）：代表手持机内置的超高频（UHF）RFID 读写器。
 * 真机上它由 MTK GPIO（/sys/class/misc/mtgpio/pin）上电、经串口与 UHF 模块通信，属于厂商 SDK 与硬件。
 * 这里没有该硬件：每次盘存都读不到标签（返回空表），RFIDUtil 因此给出含"失败"的提示。
 */
package com.handheld.uhf;

import java.util.ArrayList;
import java.util.List;

public class UhfReader {

    /**
     * 盘存一次
     *
     * @return 读到的各标签的 EPC；替身没有射频部分，总是空表
     */
    public List<byte[]> inventory() {
        return new ArrayList<byte[]>();
    }
}
