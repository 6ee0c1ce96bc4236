/*
 * Feeds a PinnedSectionListView with HistoryTaskListItem rows of two kinds, chosen by each item's
 * type field. Type 0 is a section header that the list pins while scrolling. Type 1 is a task row
 * with its name, begin and end clock times, and a completion badge. The superclass is built
 * without the items. getItem and getCount are overridden to read groupingList, so the displayed
 * data comes only from that list. getView inflates a new row on each call and ignores any recycled
 * view.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.model.HistoryTaskListItem;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PinnedSectionListView;

import java.util.List;

public class HistoryTaskListAdapter extends ArrayAdapter<HistoryTaskListItem> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Must match the item types in use, 0 and 1. The list requires every getItemViewType result to
     * lie in the range 0 to count minus 1.
     */
    private final int VIEW_TYPE_COUNT = 2;
    //Group of Data
    private List<HistoryTaskListItem> groupingList;
    private LayoutInflater inflater = null;
    private Context mContext;
    public HistoryTaskListAdapter(Context context, int textViewResourceId, List<HistoryTaskListItem> objects) {
        // No objects go to ArrayAdapter. groupingList alone backs getItem and getCount.
        super(context, textViewResourceId);
        mContext = context;
        groupingList = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // An item whose type is neither 0 nor 1 matches no branch, so the incoming convertView is
        // returned unchanged.
        int type = getItemViewType(position);

        //Inflate layouts according to required type for each line
        if (type == 0) {
            convertView = inflater.inflate(R.layout.simple_textview_start, null);
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(getItem(position).text);
        }

        if (type == 1) {
            convertView = inflater.inflate(R.layout.history_task_group_item, null);
            TextView taskName = (TextView) convertView.findViewById(R.id.taskName);
            taskName.setText(getItem(position).taskName);

            TextView realBeginTime = (TextView) convertView.findViewById(R.id.realBeginTime);
            // substring(11,16) takes characters 11 to 15. For a value shaped like yyyy-MM-dd
            // HH:mm:ss, that is HH:mm. Strings of 11 characters or fewer leave the field
            // unchanged.
            if(getItem(position).realBeginTime.length() > 11)
            realBeginTime.setText(getItem(position).realBeginTime.substring(11,16));

            TextView realEndTime = (TextView) convertView.findViewById(R.id.realEndTime);
            if(getItem(position).realEndTime.length() > 11)
            {
                // The separator between begin and end becomes visible only when an end time long
                // enough to slice is present.
                TextView begin_to_end = (TextView) convertView.findViewById(R.id.begin_to_end);
                begin_to_end.setVisibility(View.VISIBLE);
                realEndTime.setText(getItem(position).realEndTime.substring(11,16));
            }

            TextView hasOver = (TextView) convertView.findViewById(R.id.hasOver);
            // hasOver 0 shows "未完成" (not finished) on the nodone shape. Any other value shows
            // "已完成" (finished) on the done shape. Both use white text.
            if(getItem(position).hasOver==0){
                hasOver.setText("未完成");
                hasOver.setBackgroundResource(R.drawable.txtv_circle_shape_nodone);
                hasOver.setTextColor(Color.WHITE);
            }else {
                hasOver.setText("已完成");
                hasOver.setBackgroundResource(R.drawable.txtv_circle_shape_done);
                hasOver.setTextColor(Color.WHITE);
            }

        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only type 0 headers are pinned. Type 1 and any other value return false.
        switch (viewType) {
            case 0:
                return true;
            case 1:
                return false;
        }
        return false;
    }

    @Override
    public HistoryTaskListItem getItem(int position) {
        return groupingList.get(position);
    }

    @Override
    public int getCount() {
        return groupingList.size();
    }

}
