/*
 * List adapter for Bluetooth devices, reading directly from the caller's list, so changes to that
 * list show after notifyDataSetChanged. Each row shows the device name, or 未知设备 when the name is
 * null, and its address.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;

import java.util.List;

/**
 * 蓝牙设备列表（已配对的设备、搜索到的设备）：每行显示设备名称和地址
 */
public class MyAdapter extends BaseAdapter {

    private Context context;
    private List<BluetoothDevice> devices;

    public MyAdapter(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; the list has no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row view and inflates only when none is given; inflating with
        // attachToRoot false leaves adding the view to the ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_device, parent, false);
        }
        BluetoothDevice device = devices.get(position);
        TextView txtvName = (TextView) convertView.findViewById(R.id.txtv_bt_name);
        TextView txtvAddress = (TextView) convertView.findViewById(R.id.txtv_bt_address);
        txtvName.setText(device.getName() == null ? "未知设备" : device.getName());
        txtvAddress.setText(device.getAddress());
        return convertView;
    }
}
