/*
 * Builds one row of item_spoint_list per StationPointBo inspection point. Each row shows the
 * point's number and name and styles the scan result, the normal/abnormal choice and the checked
 * status from the point's fields. Each clickable part gets the shared PointListener and the row
 * position as its tag: the normal, abnormal and scan buttons, the right-side layout and, when
 * enabled, the image button. PointListener turns the tag back into an int for pointClick, so
 * callers find the point by position in their own list.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;

import java.util.List;

public class StationPointAdapter extends IPSmartBaseAdapter {

	private Context mContext;
	private List<StationPointBo> mDatas;
	private PointListener pointListener;
	
	public StationPointAdapter(Context context, List<StationPointBo> datas, PointListener listener) {
		super(context);
		mContext = context;
		mDatas = datas;
		
		pointListener = listener;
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

	@Override
	public int getItemViewType(int position){
		return super.getItemViewType(position);
	}
	
	public int getViewTypeCount(){
		return 2;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored. Each row therefore
		// starts from the layout's defaults, and the branches below only change what differs from
		// them.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spoint_list, null);
		
		holder.pointNum = (TextView) convertView.findViewById(R.id.txtv_s_point_num);
		holder.pointName = (TextView) convertView.findViewById(R.id.txtv_s_point_name);
		holder.codeBtn = (TextView) convertView.findViewById(R.id.txtv_s_code_btn);
		holder.btnNormal = (Button) convertView.findViewById(R.id.btn_s_point_normal);
		holder.btnAbnormal = (Button) convertView.findViewById(R.id.btn_s_point_abnormal);
		holder.status = (TextView) convertView.findViewById(R.id.txtv_s_point_statue);
		holder.imageButton = (ImageButton) convertView.findViewById(R.id.imgb_s_point_right);
		final LinearLayout rightLayout = (LinearLayout) convertView.findViewById(R.id.layout_s_point_right);
		StationPointBo pointBo = mDatas.get(position);
		holder.pointNum.setText(Integer.toString(position+1));
		holder.pointName.setText(pointBo.getPointName());
		
		// Scan styling applies only when scanResult is non-null and non-empty. A codeStatus of 1
		// swaps the scan button for the success text, 2 relabels the button as failed, and any
		// other value keeps the layout default.
		if(pointBo.getScanResult() != null
		        && ! pointBo
		        .getScanResult().equals("")){
			if(pointBo.getCodeStatus() == 1){	//编码成功
				TextView successText = (TextView) convertView.findViewById(R.id.txtv_s_code_success);
				
				holder.codeBtn.setVisibility(View.GONE);
				successText.setVisibility(View.VISIBLE);
			}else if(pointBo.getCodeStatus() == 2){		//编码失败
				holder.codeBtn.setText("扫描失败");
			}
		}
		
		// Status 1 greys the abnormal button and turns the normal button's text green. Status 2
		// does the reverse, with orange for abnormal. Other values keep the layout's styling.
		if(pointBo.getRadioStatus() == 1){	//1正常 2异常
			holder.btnAbnormal.setBackgroundResource(R.mipmap.station_abnormal_btn_hover);
			holder.btnAbnormal.setTextColor(mContext.getResources().getColor(R.color.gray_99));
			holder.btnNormal.setTextColor(mContext.getResources().getColor(R.color.green_00B11D));
		}else if(pointBo.getRadioStatus() == 2){
			holder.btnNormal.setBackgroundResource(R.mipmap.station_normal_btn_hover);
			holder.btnNormal.setTextColor(mContext.getResources().getColor(R.color.gray_99));
			holder.btnAbnormal.setTextColor(mContext.getResources().getColor(R.color.orange_F720));
		}
		if(pointBo.getCheckFlag()==1){	//1已检测
			holder.status.setText("已检");
			holder.status.setBackgroundResource(R.color.green_00B11D);
		}
		
		holder.btnNormal.setOnClickListener(pointListener);
		// The tag is an Integer position, which PointListener reads back with toString and
		// parseInt.
		holder.btnNormal.setTag(position);
		
		holder.btnAbnormal.setOnClickListener(pointListener);
		holder.btnAbnormal.setTag(position);
		
		holder.codeBtn.setOnClickListener(pointListener);
		holder.codeBtn.setTag(position);

        rightLayout.setOnClickListener(pointListener);
        rightLayout.setTag(position);

		// getCheckItemFlag must not be null here; only the string "1" shows and wires the image
		// button.
		if(pointBo.getCheckItemFlag().equals("1")){
			holder.imageButton.setVisibility(View.VISIBLE);
			holder.imageButton.setOnClickListener(pointListener);
			holder.imageButton.setTag(position);
		}

		return convertView;
	}

	final public class ViewHolder {
		public TextView pointNum = null;	//巡检点序号
		public TextView pointName = null;	//巡检点名称
		public LinearLayout codeLayout = null;	//扫码结果显示布局
		public TextView codeText = null;//扫码结果显示文本框
		public ImageView imgCode = null;//扫码结果显示图标
		public TextView codeBtn = null;
		public Button btnNormal = null;
		public Button btnAbnormal = null;
		public TextView status = null;		//已检未检状态
        private ImageButton imageButton = null;
    }
	
	/**
	 * Needs a view tag whose string form parses as an int; for example, a tag of Integer 3 calls
	 * pointClick(3, v).
	 */
	public static abstract class PointListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			pointClick(Integer.parseInt(v.getTag().toString()), v);
		}
		
		public abstract void pointClick(int postion, View v);
	}
	
}
