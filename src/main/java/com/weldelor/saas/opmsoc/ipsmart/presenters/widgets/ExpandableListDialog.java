/*
 * Shows event types as an expandable list in a dialog, reports one pick to the caller's Handler,
 * then closes. A group with subitems expands instead of being picked, so only childless groups and
 * child items can be chosen. Both kinds of click end in choose, which sends the message and
 * dismisses the dialog.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.weldelor.saas.opmsoc.ipsmart.model.EventTypeBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.ExpandableAdapter;

import java.util.List;

/**
 * 事件类型选择对话框：选中后发送 what=1，数据为 name、code
 */
public class ExpandableListDialog extends Dialog {

    private Handler handler;

    public ExpandableListDialog(Context context, final List<EventTypeBo> eventTypes, Handler handler) {
        super(context);
        this.handler = handler;
        setTitle("选择事件类型");
        ExpandableListView listView = new ExpandableListView(context);
        // The listeners look up eventTypes by the adapter's positions. The adapter must therefore
        // show groups and children in this list's order, and the list must not change while the
        // dialog is open.
        listView.setAdapter(new ExpandableAdapter(context, eventTypes));
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                EventTypeBo eventType = eventTypes.get(groupPosition);
                if (eventType.getSUBITEM() != null && eventType.getSUBITEM().size() > 0) {
                    // Returning false lets the list handle the click itself, which toggles the
                    // group open or closed.
                    return false;   //有子类型：展开
                }
                choose(eventType.getNAME(), eventType.getCODE());
                // true consumes the click, so a group without subitems is picked and not toggled.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                EventTypeBo.SubEventTypeBo subEventType = eventTypes.get(groupPosition).getSUBITEM().get(childPosition);
                choose(subEventType.getNAME(), subEventType.getCODE());
                return true;
            }
        });
        setContentView(listView);
    }

    private void choose(String name, String code) {
        // obtainMessage binds the message to this handler, so sendToTarget delivers it on the
        // handler's thread after this click returns.
        Message msg = handler.obtainMessage(1);
        Bundle data = new Bundle();
        data.putString("name", name);
        data.putString("code", code);
        msg.setData(data);
        msg.sendToTarget();
        dismiss();
    }
}
