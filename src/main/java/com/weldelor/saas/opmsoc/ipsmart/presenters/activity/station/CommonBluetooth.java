/*
 * Reads one RFID tag over a Bluetooth link whose streams come from ConnectedThread and are wrapped
 * in a NewSendCommendManager by init. readTag relies on the static connFlag set by other code and
 * fetches the streams lazily on first use. It returns the first tag's decoded EPC text, an empty
 * string when no tag is found or the streams are missing, or a not-connected message.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station;

import android.content.Context;

import com.BRMicro.Tools;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.RFIDUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.ConnectedThread;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.InventoryInfo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.NewSendCommendManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CommonBluetooth {
	
	public static boolean  connFlag=false;
	
	private InputStream  is ;
	
	private  OutputStream os ;
	
	private NewSendCommendManager manager;
	
	private List<InventoryInfo> listTag = new ArrayList<InventoryInfo>();
	
	public CommonBluetooth(Context context){
	}
	
	public void init(){
		is = ConnectedThread.getSocketInoutStream();
		os = ConnectedThread.getSocketOutoutStream();
		manager = new NewSendCommendManager(is,os);
		
	}
	

	public String readTag(){
		String rfidCode = "";		
		if (!connFlag) {
			rfidCode = "蓝牙未连接";
		} else {
			if (is == null || os == null) {
				init();
			}
			if (is != null && os != null) {
				int trycount = 3;
				// At most three inventory calls: trycount 3 → call, 2 → call, 1 → call, then 0
				// ends the loop even if nothing was found.
				do {
					listTag = manager.inventoryRealTime();
				} while (--trycount >= 1
						&& (listTag == null || listTag.isEmpty() || listTag.size() == 0));

				if (listTag != null && !listTag.isEmpty()) {
					// Only the first tag is used; its EPC bytes become a hex string, go through
					// RFIDUtil.toStringHex, and are trimmed with every '#' removed.
					String epcStr = Tools.Bytes2HexString(
							listTag.get(0).getEpc(), listTag.get(0).getEpc().length);
					String valCode = RFIDUtil.toStringHex(epcStr);
					rfidCode = valCode.trim();
					if(rfidCode.contains("#")){
						rfidCode = rfidCode.replaceAll("#", "");
					}
				}
			}
		}
		return rfidCode;
	}
}
