/*
 * Shows a flattened tree as a list, one row per map in elements. Each row is indented by its depth
 * and given a disclosure arrow that depends on its child and expanded flags. Each map must hold an
 * Integer LEVEL, a NAME, and Boolean HASCHILDREN and ISEXPANDED, or the casts in getView fail.
 * elementsData is only stored and handed back; callers reach both lists through the getters.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;

import java.util.List;
import java.util.Map;

public class TreeViewAdapter extends BaseAdapter{
	private List<Map<String, Object>> elements;
	private List<Map<String, Object>> elementsData;
	private int indentionBase;
	private Context mContext;
	
	public TreeViewAdapter(List<Map<String, Object>> elements,List<Map<String, Object>> elementsData, Context context){
		this.elements=elements;
		this.elementsData=elementsData;
		this.mContext=context;
		// Pixels of left padding added per tree level.
		indentionBase=40;
	}
	
	public List<Map<String, Object>> getElements(){
        return this.elements;
	}
	
	public List<Map<String, Object>> getElementsData(){
        return this.elementsData;
	}
	
	@Override
	public int getCount() {
		if(elements==null || elements.size()==0)return 0;
		return elements.size();
	}
	
	@Override
	public Object getItem(int position) {
		if(elements==null || elements.size()==0)return null;
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> element=elements.get(position);
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.treeview_item, null);
			holder.disclosureImg=(ImageView)convertView.findViewById(R.id.disclosureImg);
			holder.contentText=(TextView)convertView.findViewById(R.id.contentText);
			convertView.setTag(holder);				
		}else{
	        holder=(ViewHolder)convertView.getTag();
		}
		// The left padding of the arrow is indentionBase times LEVEL, so level 2 gives 80 pixels.
		// The other paddings are kept, and setting it on every call overwrites whatever a recycled
		// row had.
		int level=(Integer)element.get("LEVEL");
		holder.disclosureImg.setPadding(indentionBase*level, holder.disclosureImg.getPaddingTop(),
				holder.disclosureImg.getPaddingRight(), holder.disclosureImg.getPaddingBottom());

		holder.contentText.setText(element.get("NAME").toString());
		// A collapsed parent shows the right arrow and an expanded parent the down arrow. A leaf's
		// arrow is INVISIBLE rather than GONE, so it still takes space and the leaf's text lines
		// up with siblings at the same depth.
		if((Boolean)element.get("HASCHILDREN") && !(Boolean)element.get("ISEXPANDED")){
		    holder.disclosureImg.setImageResource(R.mipmap.luru_icon_right);
		    holder.disclosureImg.setVisibility(View.VISIBLE);
		} else if((Boolean)element.get("HASCHILDREN") && (Boolean)element.get("ISEXPANDED")){
	        holder.disclosureImg.setImageResource(R.mipmap.luru_icon_down);
	        holder.disclosureImg.setVisibility(View.VISIBLE);
		} else if(!(Boolean)element.get("HASCHILDREN")){
	        holder.disclosureImg.setImageResource(R.mipmap.luru_icon_right);
	        holder.disclosureImg.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
    static class ViewHolder{
    	
    	ImageView disclosureImg;
    	TextView contentText;
		CheckBox checkBox;

    }

}
