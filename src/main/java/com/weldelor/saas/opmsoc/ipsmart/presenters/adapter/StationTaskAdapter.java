/*
 * Feeds a pinned-section list of station tasks. Each STaskListItem is either a type 0 section
 * header or a type 1 task row. getItemViewType reports the item's type, and isItemViewTypePinned
 * makes type 0 headers stick to the top of PinnedSectionListView. getView inflates a fresh layout
 * on each call and fills it from the item. For a task whose points are all patrolled but which is
 * not yet reported, it shows an upload button whose clicks reach the shared TaskListener with the
 * task id as the view tag.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.model.STaskListItem;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PinnedSectionListView;

import java.util.List;

public class StationTaskAdapter extends ArrayAdapter<STaskListItem> implements PinnedSectionListView.PinnedSectionListAdapter {
	
    /**
     * Held by reference, so changes the caller makes to the list show up after
     * notifyDataSetChanged; null counts as an empty list.
     */
    private List<STaskListItem> mDatas = null;
    private Context mContext = null;
    
    private TaskListener taskListener;
    private LayoutInflater inflater = null;
    
	public StationTaskAdapter(Context context, int resource,
			List<STaskListItem> objects,TaskListener taskListener) {
		// super gets no objects, so ArrayAdapter's own storage stays empty and count and lookup
		// are overridden to read mDatas instead.
		super(context, resource );
		this.mContext=context;
		this.mDatas=objects;
		this.taskListener=taskListener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	/**
	 * Turns a click into taskItemClick with the view's tag as a string, so the view must carry a
	 * non-null tag; getView sets it to the task id on the upload button.
	 */
	public abstract static class TaskListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			taskItemClick(v.getTag().toString(),v);
		}
		public abstract void taskItemClick(String tag,View v);
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public STaskListItem getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    /**
     * Must return 0 or 1 to fit getViewTypeCount of 2; the value picks both the row layout and
     * whether the row pins.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is only a local bundle of view references and is never stored on the view;
		// convertView is replaced by a new inflation for both types, so each row starts from its
		// layout defaults.
		final ViewHolder holder = new ViewHolder();
        final STaskListItem item = mDatas.get(position);
        int type = item.type;
        if (type == 0) {
            convertView = inflater.inflate(R.layout.simple_textview_start, null);
            holder.text = (TextView) convertView.findViewById(android.R.id.text1);
            holder.text.setText(item.text);
        } else if (type == 1) {
        	convertView = inflater.inflate(R.layout.item_stask_list, null);
        	holder.taskName = (TextView) convertView.findViewById(R.id.s_taskName);
        	holder.beginTime = (TextView) convertView.findViewById(R.id.s_beginTime);
            holder.endTime = (TextView) convertView.findViewById(R.id.s_endTime);
            holder.pointNum = (TextView) convertView.findViewById(R.id.st_txtv_point_num);
            holder.patroledNum=(TextView) convertView.findViewById(R.id.st_txtv_task_patroled_num);
            holder.isUpload=(TextView) convertView.findViewById(R.id.s_is_upload);
            holder.beginToEnd=(TextView) convertView.findViewById(R.id.begin_to_end);
            ImageView uploadBtn=(ImageView) convertView.findViewById(R.id.imgb_task_upload);
            
            holder.taskName.setText(item.taskName);
            // For a timestamp laid out as yyyy-MM-dd HH:mm..., characters 11 to 15 are the hour
            // and minute.
            if(item.taskBeginTime.length()>11)holder.beginTime.setText(item.taskBeginTime.substring(11, 16));
            if(item.taskEndTime!=null&&item.taskEndTime.length()>11){
                holder.beginToEnd.setVisibility(View.VISIBLE);
            	// Compares the first ten characters, the day part; when they differ, characters 5
            	// to 15 give MM-dd HH:mm for both ends.
            	if(item.taskBeginTime.substring(0, 10).equals(item.taskEndTime.substring(0, 10))){
            		holder.endTime.setText(item.taskEndTime.substring(11, 16));
            	}else{//跨时间的则同时显示月份日期
            		holder.beginTime.setText(item.taskBeginTime.substring(5, 16));
            		holder.endTime.setText(item.taskEndTime.substring(5, 16));
            	}
            }
            
            holder.pointNum.setText(item.pointNum+"个巡检点");
            holder.patroledNum.setText("已巡检"+item.patroledNum+"个");
            
            // The button needs both conditions: with 5 of 5 points patrolled and upload 0 it
            // shows, but with 4 of 5 neither branch changes anything.
            if(item.pointNum==item.patroledNum&&item.upload==0){//未上报，但显示上报按钮
            	uploadBtn.setVisibility(View.VISIBLE);
            	uploadBtn.setOnClickListener(taskListener);
            	uploadBtn.setTag(item.taskId);
            	holder.isUpload.setText("未上报");
            	holder.isUpload.setBackgroundResource(R.color.gray_99);
            }else{
            	// With upload 1 and all points patrolled the label turns to the reported state and
            	// colour; in any other case it keeps the just-inflated layout's default.
            	if(item.upload==1&&item.pointNum==item.patroledNum){
            		holder.isUpload.setText("已上报");
                	holder.isUpload.setBackgroundResource(R.color.green_00B11D);
            	}
            }
            
            
        }
		return convertView;
	}
	
    public final class ViewHolder {
        public TextView beginTime = null;
        public TextView endTime = null;
        public TextView pointNum = null;
        public TextView patroledNum = null;
        public TextView isUpload=null;
        public TextView taskName = null;
        public TextView text = null;
        public TextView beginToEnd=null;
    }

	/**
	 * Only section headers (type 0) pin; task rows and any other type scroll normally.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
        switch (viewType) {
        case 0:
            return true;
        case 1:
            return false;
        default:
            return false;
    }
	}

}
