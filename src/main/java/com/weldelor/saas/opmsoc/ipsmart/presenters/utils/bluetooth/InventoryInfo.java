/*
 * Holds the EPC bytes of one tag read during an inventory, storing and returning the same array.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth;

/**
 * 盘存到的一个标签
 */
public class InventoryInfo {

    private byte[] epc;

    public InventoryInfo(byte[] epc) {
        this.epc = epc;
    }

    public byte[] getEpc() {
        return epc;
    }
}
