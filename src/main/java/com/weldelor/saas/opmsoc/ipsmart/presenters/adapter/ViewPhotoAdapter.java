/*
 * Shows the photos of a record as image cells, decoding each one from its file path. A list
 * holding a single entry with an empty path counts as no photo and shows a default image. Only
 * positions 0 to 2 get a decoded bitmap, corrected for rotation and scaled to the device photo
 * size. Position 3 only logs, and later positions set nothing.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilPicture;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看照片详情时显示照片
 * 
 */
public class ViewPhotoAdapter extends BaseAdapter {
    public static final String TAG = "ViewPhotoAdapter";
    private List<PhotoBo> mData = new ArrayList<PhotoBo>(); // 记录所有的照片
    private Context mContext;
    private Boolean isCreate = true;
    
    public ViewPhotoAdapter(Context mContext, List<PhotoBo> imgs){
    	this.mContext=mContext;
    	this.mData=imgs;
    }
    
    public ViewPhotoAdapter(Context mContext, List<PhotoBo> imgs, Boolean isCreate){
    	this.mContext=mContext;
    	this.mData=imgs;
    	this.isCreate=isCreate;
    }

    @Override
    public int getCount() {

        return mData == null ? 0 : mData.size();
    }
    
    @Override
    public Object getItem(int position) {
    	
        return mData == null ? new Object() : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Bitmap bitmap = null;
        
        View view = convertView;
        // A recycled view is reused as is, so only the branches below that set an image change
        // what it shows.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_picture, null);
        }
        ImageView imgvPic = (ImageView) view.findViewById(R.id.imgv_pic);      

        CustomUtils.d(TAG, "mData.size() ="+mData.size()+",position:"+position);
        if(mData!=null&&mData.size()>0){
        	// Calls equals on the path, so the single entry's path must not be null here.
        	if(mData.size()==1&&position==0&&mData.get(0).getPath().equals("")){//无照片
        		CustomUtils.d(TAG, "null photo to show");
        		imgvPic.setImageResource(R.mipmap.event_default_photo);
        	}else{
        		// Only the first three photos are decoded, which caps how many bitmaps one pass
        		// builds.
        		if(position<3){
            		if( mData.get(position).getPath()!=null){
            			bitmap = BitmapFactory.decodeFile(mData.get(position).getPath(), UtilPicture.setBitmapOption());
            		}
            		// When UtilPicture.readPictureDegree returns a non-zero degree, the bitmap is
            		// rotated by it before scaling.
            		int degree=UtilPicture.readPictureDegree(mData.get(position).getPath());
            		if(degree!=0)bitmap=UtilPicture.rotaingImageView(degree, bitmap);
					// Scales to the width and height held by DeviceInfoBo.
					Bitmap bitmapNew = Util.zoomBitmap(bitmap,
							DeviceInfoBo.getPhotoWidth(),DeviceInfoBo.getPhotoHeight());
					imgvPic.setImageBitmap(bitmapNew);
        	    }else if(position==3){
        	    	 CustomUtils.d(TAG, "最后一张展示省略号");
        	    }
        	}
        }
        
        return view;
    }


}
