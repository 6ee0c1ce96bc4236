/*
 * Binds a list of EventBo records to rows of the item_my_event layout. Each row shows the event's
 * code, its type name looked up through AssetsAnalysis, the logged-in user's name and an
 * uploaded/not-uploaded badge. getView reuses recycled rows through a ViewHolder kept in the row's
 * tag, then fills the fields from the event at that position. The location view gets the shared
 * TurnToMapListener and the row's EventBo as its tag, so a click hands that event to
 * turnToMapClick.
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
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.AssetsAnalysis;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;

import java.util.List;

/**
 * 我的事件
 *
 */
public class MyEventAdapter extends BaseAdapter {
    public static final String TAG = "MyEventAdapter";
    private Context mContext;
    private List<EventBo> mEvents;
    /**
     * Shared by every row's location view; it stays null when the two-argument constructor is
     * used.
     */
    private TurnToMapListener mapListener;
    private Dao dao;

    public MyEventAdapter(Context context, List<EventBo> events) {
        mContext = context;
        mEvents = events;
        dao = new DaoImpl();
    }
    public MyEventAdapter(Context context, List<EventBo> events, TurnToMapListener listener) {
        mContext = context;
        mEvents = events;
        dao = new DaoImpl();
        mapListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows rather than failing.
        return (mEvents == null) ? 0 : mEvents.size();
    }

    @Override
    public Object getItem(int position) {
        return (mEvents == null) ? null : mEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView eventCode, eventType, mapLocation, eventUploader, isUpload;
        // A null convertView means there is no recycled row. One is inflated and its five text
        // views are cached in a ViewHolder tag, so later reuse of this row skips the findViewById
        // lookups.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_event, null);
            eventCode = (TextView) convertView.findViewById(R.id.item_my_event_code);
            eventType = (TextView) convertView.findViewById(R.id.item_my_event_type);
            mapLocation = (TextView) convertView.findViewById(R.id.item_my_event_location);
            eventUploader = (TextView) convertView.findViewById(R.id.item_my_event_upload_user);
            isUpload = (TextView) convertView.findViewById(R.id.item_my_event_is_upload);
            convertView.setTag(new ViewHolder(eventCode, eventType, mapLocation, eventUploader, isUpload));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            eventCode = viewHolder.eventCode;
            eventType = viewHolder.eventType;
            eventUploader = viewHolder.eventUploader;
            mapLocation = viewHolder.mapLocation;
            isUpload = viewHolder.isUpload;
        }

        if(mEvents != null && mEvents.size() > 0) {
            EventBo eventBo = mEvents.get(position);
            String eventTypeCode = eventBo.getEventType();
            String eventTypeName = AssetsAnalysis.getEventTypeName(eventTypeCode);

            String eventCodeStr = eventBo.getEventCode();
            // The uploader shown comes from UserInfo, not from the event, so every row shows the
            // same name.
            String eventUploaderStr = UserInfo.getUserName();
            String isUploadStr;
            // getIsUpload is compared only with YesNo.YES's index, so any other value falls into
            // the not-uploaded branch. Both branches set the background because a recycled row may
            // still carry the other state's background.
            if(eventBo.getIsUpload() == YesNo.YES.getIndex()) {
                isUploadStr = mContext.getResources().getString(R.string.txt_uploaded);
                isUpload.setBackgroundResource(R.drawable.txtv_circle_shape_done);
            } else {
                isUploadStr =  mContext.getResources().getString(R.string.txt_not_uploaded);
                isUpload.setBackgroundResource(R.drawable.txtv_circle_shape_nodone);
            }
            eventCode.setText(eventCodeStr);
            eventType.setText(eventTypeName);
            eventUploader.setText(eventUploaderStr);
            isUpload.setText(isUploadStr);
            // The listener and tag are set again on each bind because a recycled row still holds
            // its previous event as the tag; without this, a click would report the wrong event.
            mapLocation.setOnClickListener(mapListener);
            mapLocation.setTag(eventBo);
            CustomUtils.d(TAG, "eventCode:" + eventCodeStr + "/r eventType:" + eventTypeName + "/r eventUploader:" + eventUploaderStr);
        }
        return convertView;
    }

    /**
     * Subclasses implement turnToMapClick. onClick casts the clicked view's tag to EventBo, so
     * attach it only to views whose tag getView set to an event.
     */
    public static abstract class TurnToMapListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            turnToMapClick((EventBo) v.getTag(), v);
        }
        public abstract void turnToMapClick(EventBo eventBo, View v);
    }

    /**
     * Holds a row's text views; it is stored as the row's tag when the row is first inflated.
     */
    public final class ViewHolder {
        public TextView eventCode;
        public TextView eventType;
        public TextView mapLocation;
        public TextView eventUploader;
        public TextView isUpload;

        public ViewHolder(TextView eventCode, TextView eventType, TextView mapLocation, TextView eventUploader, TextView isUpload) {
            this.eventCode = eventCode;
            this.eventType = eventType;
            this.mapLocation = mapLocation;
            this.eventUploader = eventUploader;
            this.isUpload = isUpload;
        }
    }
}
