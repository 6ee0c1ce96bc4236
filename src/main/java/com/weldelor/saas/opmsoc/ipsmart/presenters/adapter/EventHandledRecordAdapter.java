/*
 * Fills a flat list with one row per EventHandleRecordBo, showing its handle time, the name
 * ProcessState gives its state, and its remark. The uploader column always shows
 * UserInfo.getUserName(), not a value from the record. Rows are recycled: each inflated row
 * carries a ViewHolder as its tag, and later calls read the cached TextViews from it. A null
 * record list is treated as empty.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.ProcessState;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;

import java.util.List;

public class EventHandledRecordAdapter extends BaseAdapter {

    /**
     * Tag passed to CustomUtils.d for each log line from this adapter.
     */
    public static final String TAG = "MyEventAdapter";
    private Context mContext;
    private List<EventHandleRecordBo> mHandleRecords;

    private Dao dao = new DaoImpl();

    public EventHandledRecordAdapter(Context context,
                                     List<EventHandleRecordBo> records) {
        CustomUtils.d(TAG, "EventHandledRecordAdapter constructor");
        // Logs either a null marker or the whole list's toString text.
        CustomUtils.d(TAG, records == null ? "mEvents list is null" : "mEvents list :"
                + records.toString());
        mContext = context;
        mHandleRecords = records;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so the list view never asks for a row in that case.
        return mHandleRecords == null ? 0 : mHandleRecords.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list. Otherwise List.get throws when position is out of range.
        return mHandleRecords == null ? null : mHandleRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the four TextViews of a row so a recycled row skips findViewById. An instance is
     * stored as the row's tag.
     */
    public final class ViewHolder {

        public TextView eventHandledDate;
        public TextView eventHandledState;
        public TextView eventHandledRemark;
        public TextView eventHandledUploader;

        public ViewHolder(TextView eventHandledDate,
                          TextView eventHandledState, TextView eventHandledRemark,
                          TextView eventHandledUploader) {
            this.eventHandledDate = eventHandledDate;
            this.eventHandledState = eventHandledState;
            this.eventHandledRemark = eventHandledRemark;
            this.eventHandledUploader = eventHandledUploader;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomUtils.d(TAG, "position:" + position);
        TextView eventHandledDate;
        TextView eventHandledState;
        TextView eventHandledRemark;
        TextView eventHandledUploader;
        // A null convertView means there is no row to recycle, so a row is inflated and its holder
        // attached. Otherwise the holder is read back from the tag. This works because every row
        // this adapter returns was tagged here.
        if (convertView == null) {
            // Inflating with a null root means the layout's own root layout_ attributes are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_event_handled_record, null);
            eventHandledDate = (TextView) convertView
                    .findViewById(R.id.item_event_handled_record_date);
            eventHandledState = (TextView) convertView
                    .findViewById(R.id.item_event_handled_record_state);
            eventHandledRemark = (TextView) convertView
                    .findViewById(R.id.item_event_handled_record_remark);
            eventHandledUploader = (TextView) convertView
                    .findViewById(R.id.item_event_handled_record_upload_user);
            convertView.setTag(new ViewHolder(eventHandledDate,
                    eventHandledState, eventHandledRemark,
                    eventHandledUploader));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            eventHandledDate = viewHolder.eventHandledDate;
            eventHandledState = viewHolder.eventHandledState;
            eventHandledRemark = viewHolder.eventHandledRemark;
            eventHandledUploader = viewHolder.eventHandledUploader;
        }
        // When the list is null or empty, the row is returned without new text. A recycled row
        // then keeps its earlier values.
        if (mHandleRecords != null && mHandleRecords.size() > 0) {
            EventHandleRecordBo eventHandleRecordBo = mHandleRecords
                    .get(position);

            int processState = eventHandleRecordBo.getProcessState();
            String eventRemark = eventHandleRecordBo.getEventRemark();
            String handleTime = eventHandleRecordBo.getHandleTime();

            // Every row shows the same uploader: the current user name held by UserInfo.
            String eventUploaderStr = UserInfo.getUserName();
            eventHandledDate.setText(handleTime);
            // The state is stored as an int. ProcessState.getName turns it into the text for the
            // state column.
            eventHandledState.setText(ProcessState.getName(processState));
            eventHandledRemark.setText(eventRemark);
            eventHandledUploader.setText(eventUploaderStr);
            CustomUtils.d(TAG, "eventHandledDate:" + handleTime + "/r eventHandledState:"
                    + processState + "/r eventHandledRemark:" + eventRemark
                    + "/r eventHandledUploader:" + eventUploaderStr);
        }

        return convertView;
    }

}
