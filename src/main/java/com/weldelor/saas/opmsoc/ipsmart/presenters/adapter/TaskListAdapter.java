/*
 * Lists patrol tasks, one numbered row per PatrolTaskBo showing its limits, end time and key point
 * count. Rows are recycled through a ViewHolder kept as the row's tag. Whether a task already has
 * a real start time decides which of two buttons the row shows: start or continue. Both buttons
 * send the task itself as the view tag to the shared StartTaskListener.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;

import java.util.List;

public class TaskListAdapter extends IPSmartBaseAdapter {
	
    /**
     * Held by reference; null counts as empty.
     */
    private List<PatrolTaskBo> mDatas = null;

    private Context mContext = null;

    private StartTaskListener startTaskListener;

    public TaskListAdapter(Context context,List<PatrolTaskBo> mDatas,
								StartTaskListener startTaskListener){
		super(context);
		if(mDatas!=null)CustomUtils.d("PatrolTaskFragment", "init TaskList  Data:"+mDatas.toString());
		this.mContext=context;
		this.mDatas=mDatas;
		this.startTaskListener=startTaskListener;
	}
    
    /**
     * Casts the clicked view's tag to PatrolTaskBo, so it suits only views whose tag getView set
     * to a task.
     */
    public abstract static class StartTaskListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			startTaskClick((PatrolTaskBo)v.getTag(), v);
		}
		public abstract void startTaskClick(PatrolTaskBo task,View v);
    	
    }
    
    
    @Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}


	@Override
	public Object getItem(int position) {
		// Returns a placeholder object rather than null when there is no list.
		return mDatas == null ? new Object() : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}
	
    /**
     * The task type must be 0 or 1 to fit getViewTypeCount. getView builds the same layout for
     * every type, so the type only keeps recycled rows apart.
     */
    @Override
    public int getItemViewType(int position) {
        PatrolTaskBo task = mDatas.get(position);
        return task.getTaskType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
	
	public final class ViewHolder {
		public TextView taskNum = null;
		public TextView taskName = null;
        public TextView bufferLimit = null;
		public TextView speedLimit = null;
		public TextView itemTaskEndTime = null;
		public TextView pointNum = null;
		public TextView pointName = null;
        public Button taskStartBtn = null;
		public Button continueBtn = null;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
            holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_list,null);
            //获取屏幕的像素密度
            float density = context.getResources().getDisplayMetrics().density;
            //把115dp换算为像素
            int rowHeight=(int)(115*density+0.5f);
            // At density 2.0, 115 * 2.0 + 0.5 = 230.5, which truncates to 230 pixels;
            // AbsListView.LayoutParams is the type a ListView row takes.
            AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
	        convertView.setLayoutParams(rowParams);
            holder.taskNum = (TextView)convertView.findViewById(R.id.item_task_num);
			holder.taskName = (TextView)convertView.findViewById(R.id.item_task_name);
            holder.bufferLimit = (TextView)convertView.findViewById(R.id.item_buffer_limit);
			holder.speedLimit = (TextView)convertView.findViewById(R.id.item_speed_limit);
			holder.itemTaskEndTime = (TextView)convertView.findViewById(R.id.item_task_end_time);
			holder.pointNum = (TextView)convertView.findViewById(R.id.item_point_num);
			holder.taskStartBtn = (Button)convertView.findViewById(R.id.btn_start_task);
			holder.continueBtn = (Button)convertView.findViewById(R.id.btn_continue_task);
			holder.pointName = (TextView)convertView.findViewById(R.id.item_point_name);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		PatrolTaskBo task = mDatas.get(position);
		// The number shown is the 1-based position in the list, not a task field.
		holder.taskNum.setText(Integer.toString((position+1)));
		holder.taskName.setText(task.getTaskName());
		holder.bufferLimit.setText(Double.toString(task.getBufferLimit()));
		holder.speedLimit.setText(Double.toString(task.getSpeedLimit()));
		holder.itemTaskEndTime.setText(task.getTaskEndTime());
		holder.pointNum.setText(Integer.toString(task.getKeyPointNumber()));
        String realStarTime = task.getRealStartTime();
		// A null or empty real start time shows start and hides continue; otherwise the reverse.
		// Both branches set both buttons, because a recycled row may still carry the other state.
		if(realStarTime==null||realStarTime.isEmpty()){
            holder.continueBtn.setVisibility(View.GONE);
            holder.taskStartBtn.setVisibility(View.VISIBLE);
            holder.taskStartBtn.setOnClickListener(startTaskListener);
            // The tag is the task object itself, which StartTaskListener casts back.
            holder.taskStartBtn.setTag(task);

        }else
        {
            holder.continueBtn.setVisibility(View.VISIBLE);
            holder.taskStartBtn.setVisibility(View.GONE);
            holder.continueBtn.setOnClickListener(startTaskListener);
			holder.continueBtn.setTag(task);
        }


		return convertView;
	}


}
