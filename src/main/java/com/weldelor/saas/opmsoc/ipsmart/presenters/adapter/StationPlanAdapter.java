/*
 * Binds StationPlanBo plans to fixed-height rows of item_splan_list, showing the row number, plan
 * name, end time and point count. A plan whose taskId is non-blank gets a continue button and an
 * in-progress status line; any other plan gets a start button. Both buttons share one
 * StartTaskListener and carry the plan as their tag, so a click passes the plan to startTaskClick.
 * Recycled rows reuse the ViewHolder stored in the view's tag.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPlanBo;

import java.util.List;

public class StationPlanAdapter extends IPSmartBaseAdapter {

	private Context mContext;
	private List<StationPlanBo> mDatas;
	private StartTaskListener startTaskListener;
	
	public StationPlanAdapter(Context context, List<StationPlanBo> datas, StartTaskListener listener) {
		super(context);
		mContext = context;
		mDatas = datas;
		startTaskListener = listener;
	}

	@Override
	public int getCount() {
		return (mDatas == null) ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return (mDatas == null) ? new Object() : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getItemViewType(int position){
		return super.getItemViewType(position);
	}
	
	/**
	 * Reports two view types to the list; the type of each row comes from the base adapter.
	 */
	public int getViewTypeCount(){
		return 2;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_splan_list, null);
			
			// Sets the row height to 115 dp in pixels, rounded, using the context inherited from
			// the base adapter. At density 2.0 this is 115*2.0+0.5 = 230.5, truncated to 230 px.
			float scale = context.getResources().getDisplayMetrics().density;
	        int px=(int)(115*scale+0.5f);
	        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  
	        		px);  
	        convertView.setLayoutParams(layoutParams);
			
			// Views are looked up only when a row is first inflated; reused rows take them from
			// the tag instead.
			viewHolder.taskNum = (TextView) convertView.findViewById(R.id.item_task_num);
			viewHolder.taskName = (TextView) convertView.findViewById(R.id.item_task_name);
			viewHolder.pointNum = (TextView) convertView.findViewById(R.id.st_txtv_num);
			viewHolder.itemTaskEndTime = (TextView) convertView.findViewById(R.id.item_task_end_time);
			viewHolder.statue = (TextView) convertView.findViewById(R.id.st_txtv_statue);
			viewHolder.taskStartBtn = (Button) convertView.findViewById(R.id.btn_start_task);
			viewHolder.continueBtn = (Button) convertView.findViewById(R.id.btn_continue_task);
			 
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		StationPlanBo planBo = mDatas.get(position);
		// Row numbers start at 1, so position 0 shows "1".
		viewHolder.taskNum.setText(Integer.toString(position+1));
		viewHolder.taskName.setText(planBo.getPlanName());
		viewHolder.statue.setText(Double.toString(planBo.getFrequency()));
		viewHolder.itemTaskEndTime.setText(planBo.getEndTime());
		viewHolder.pointNum.setText(Integer.toString(planBo.getPointNum()) + "个巡检点");
		
		String taskId = planBo.getTaskId();
		// Every visibility, listener and tag is set in both branches because a recycled row may
		// come from a plan that was in the other state.
		if (taskId != null && !taskId.trim().equals("")) {
			viewHolder.taskStartBtn.setVisibility(View.GONE);
			viewHolder.continueBtn.setVisibility(View.VISIBLE);
			viewHolder.statue.setVisibility(View.VISIBLE);
			viewHolder.continueBtn.setOnClickListener(startTaskListener);
			viewHolder.continueBtn.setTag(planBo);
			// Replaces the frequency text set earlier with the in-progress message.
			viewHolder.statue.setText("有一个正在进行的任务");
		} else {
			viewHolder.continueBtn.setVisibility(View.GONE);
			viewHolder.taskStartBtn.setVisibility(View.VISIBLE);
			viewHolder.taskStartBtn.setOnClickListener(startTaskListener);
			viewHolder.taskStartBtn.setTag(planBo);
			viewHolder.statue.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	final public class ViewHolder{
        public TextView taskNum = null;		//任务序号
        public TextView taskName = null;	//任务名称 
        public TextView itemTaskEndTime = null;
        public TextView pointNum = null;	//检测点个数
        public TextView statue = null;		//状态
        public Button taskStartBtn = null;
        public Button continueBtn = null; 
    }
	
	/**
	 * onClick casts the view's tag to StationPlanBo. It therefore suits only the start and
	 * continue buttons, which getView tags with a plan.
	 */
	public static abstract class StartTaskListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			startTaskClick((StationPlanBo)v.getTag(), v);
		}
		
		public abstract void startTaskClick(StationPlanBo planBo, View v);
	}
}
