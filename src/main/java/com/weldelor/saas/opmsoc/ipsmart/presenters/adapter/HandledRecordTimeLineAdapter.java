/*
 * Draws a list of EventHandleRecordBo as a vertical timeline in a RecyclerView. Each card shows
 * handle time, state name, remark and the current user's name. getItemViewType asks TimelineView
 * for a line type per position. That type reaches onCreateViewHolder and then the holder
 * constructor, which draws the line once with initLine. onBindViewHolder styles the first row in
 * light red with a larger marker, and the last and middle rows with grey markers. Clicks on a card
 * are sent to a ClickCardViewListener, which reads the record from the card's tag.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.ProcessState;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.VectorDrawableUtils;
import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

public class HandledRecordTimeLineAdapter extends RecyclerView.Adapter<HandledRecordTimeLineAdapter.TimeLineViewHolder> {

    public static final String TAG = "HandledRecordTimeLineAdapter";
    private List<EventHandleRecordBo> mDatas;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * One listener instance is shared by every card. Each card identifies itself through its tag.
     */
    private ClickCardViewListener mClickListener;

    public HandledRecordTimeLineAdapter(List<EventHandleRecordBo> mDatas, ClickCardViewListener clickListener) {
        this.mDatas = mDatas;
        this.mClickListener = clickListener;
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext and mLayoutInflater are set here and read in onBindViewHolder. This relies on
        // RecyclerView creating a holder before it binds any.
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        // Passing parent with attachToRoot false applies the parent's layout params. RecyclerView
        // attaches the view itself.
        View view = mLayoutInflater.inflate(R.layout.item_event_handled_record, parent, false);
        // viewType is the TimelineView line type from getItemViewType, handed to the holder so it
        // can call initLine.
        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {

        EventHandleRecordBo eventHandleRecordBo = mDatas.get(position);

        CustomUtils.d(TAG, eventHandleRecordBo.toString());
        holder.mHandledDate.setText(eventHandleRecordBo.getHandleTime());
        holder.mHandledState.setText(ProcessState.getName(eventHandleRecordBo.getProcessState()));
        holder.mHandledRemark.setText(eventHandleRecordBo.getEventRemark());
        // The uploader text is the current user's name from UserInfo, not a field of the record.
        holder.mHandledUploader.setText(UserInfo.getUserName());

        // The tag carries the record so ClickCardViewListener.onClick can hand it to clickAction.
        holder.mCardView.setTag(mDatas.get(position));
        holder.mCardView.setOnClickListener(mClickListener);

        // Rows are checked in this order: first, then last, then middle. With three items, row 0
        // is red, row 2 takes the last branch and row 1 the middle one. With one item, row 0
        // matches the first branch only.
        if (position == 0) {
            // The first row gets a light-red marker at size 45, light-red text in all four fields,
            // and a visible bottom border.
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_inactive, R.color.light_red));
            holder.mTimelineView.setMarkerSize(45);
            holder.mHandledDate.setTextColor(mContext.getResources().getColor(R.color.light_red));
            holder.mHandledState.setTextColor(mContext.getResources().getColor(R.color.light_red));
            holder.mHandledRemark.setTextColor(mContext.getResources().getColor(R.color.light_red));
            holder.mHandledUploader.setTextColor(mContext.getResources().getColor(R.color.light_red));
            holder.mHandledBorder.setVisibility(View.VISIBLE);
        } else if (position == mDatas.size() - 1) {
            CustomUtils.d(TAG, "position:" + position);
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_inactive, R.color
                    .light_grey));
            // The last row keeps its border's visibility but paints the border background white.
            holder.mHandledBorder.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_inactive, R.color
                    .light_grey));
            holder.mHandledBorder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position and count decide the TimelineView line type, which doubles as the view
        // type. RecyclerView only reuses a holder for rows of the same type, so the line drawn by
        // initLine matches the row.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    public class TimeLineViewHolder extends RecyclerView.ViewHolder {
        public TimelineView mTimelineView;
        RelativeLayout mCardView;

        TextView mHandledDate;
        TextView mHandledState;
        TextView mHandledRemark;
        TextView mHandledUploader;
        TextView mHandledBorder;

        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            mHandledDate = (TextView) itemView.findViewById(R.id.item_event_handled_record_date);
            mHandledState = (TextView) itemView.findViewById(R.id.item_event_handled_record_state);
            mHandledRemark = (TextView) itemView.findViewById(R.id.item_event_handled_record_remark);
            mHandledUploader = (TextView) itemView.findViewById(R.id.item_event_handled_record_upload_user);

            mTimelineView = (TimelineView) itemView.findViewById(R.id.time_marker);
            mCardView = (RelativeLayout) itemView.findViewById(R.id.item_event_handled_record_card_view);

            mHandledBorder = (TextView) itemView.findViewById(R.id.timeline_bottom_border);
            ButterKnife.bind(this, itemView);

            // initLine runs once per holder. Later binds keep the line shape chosen from the view
            // type at creation.
            mTimelineView.initLine(viewType);
        }
    }

    /**
     * onClick casts the clicked view's tag to EventHandleRecordBo and passes it with the view to
     * clickAction. A view tagged with anything else throws ClassCastException.
     */
    public static abstract class ClickCardViewListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickAction((EventHandleRecordBo) v.getTag(), v);
        }

        public abstract void clickAction(EventHandleRecordBo record, View v);
    }
}
