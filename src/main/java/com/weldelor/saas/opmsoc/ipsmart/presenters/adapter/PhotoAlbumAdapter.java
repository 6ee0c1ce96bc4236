/*
 * Shows photos as ImageViews, with a new view built on each call and a scaled placeholder shown
 * until AsyncImageLoader delivers the real bitmap. A loaded bitmap is stored back into mData as a
 * new PhotoBo at the same position, so later calls draw it directly instead of loading it again.
 * Positions listed in listtemp get a check mark drawn over the photo. recycleBitmap frees every
 * held bitmap and drops the list.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.AsyncImageLoader;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoAlbumAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Selected positions; each map's "id" entry must hold a decimal integer string that equals a
	 * row position.
	 */
	private List<Map<String, String>> listtemp = new ArrayList<Map<String, String>>();
	private Bitmap bitmapDef;
	private List<PhotoBo> mData = new ArrayList<PhotoBo>();
	private AsyncImageLoader asyncImageLoader;
	public PhotoAlbumAdapter(Context context,List<PhotoBo> photoBoList,List<Map<String, String>> listtemp){
		this.context  = context;
		this.mData = photoBoList;
		this.listtemp = listtemp; 
		Bitmap bitmapBg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.pic_photo_false);
		// Placeholder scaled once to the device photo size and reused for every row that is still
		// loading or whose load returned null.
		bitmapDef = Util.zoomBitmap(bitmapBg,DeviceInfoBo.getPhotoWidth(),DeviceInfoBo.getPhotoHeight(), DeviceInfoBo.getDensity());
		asyncImageLoader = new AsyncImageLoader();
	}
	/**
	 * Replaces the entry at the position the PhotoBo carries, so that position must already exist
	 * in the list.
	 */
	public void updatePhoto(PhotoBo photoBo){
		mData.set(photoBo.getPosition(),photoBo);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return (mData==null)?new Object():mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImageView iv = new ImageView(context);
		String path = mData.get(position).getPath();

		if(mData !=null && mData.size()>0){
			if(mData.get(position).getBitmap()==null){
				iv.setImageBitmap(bitmapDef);
				// The callback caches the result even when the bitmap is null. Such a row keeps
				// the placeholder and asks the loader again on its next bind.
				asyncImageLoader.loadDrawable(mData.get(position).getPath(), path, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl, String Tag) {
						if(bitmap!=null){
							iv.setImageBitmap(bitmap);
						}else{
							iv.setImageBitmap(bitmapDef);
						}
						PhotoBo photoBo = new PhotoBo(mData.get(position).getPath(),bitmap,position);
						mData.set(position,photoBo);
					}
				});
			}else{
				iv.setImageBitmap(mData.get(position).getBitmap());
			}
			iv.setAdjustViewBounds(true);//自适应边界
			if(listtemp.size()>0)
			{	
				for(int i=0;i<listtemp.size();i++)
				{
					// Each matching entry redraws the selection overlay, which replaces whatever
					// image was set above.
					if(Integer.valueOf(listtemp.get(i).get("id"))==position)
					{
						Bitmap newb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.pic_check_true);
						Bitmap src = getcheckedImageIDPostion(position);
						Bitmap bi =Bitmap.createBitmap(DeviceInfoBo.getPhotoWidth(),DeviceInfoBo.getPhotoHeight(),Bitmap.Config.ARGB_8888);
						Canvas cv = new Canvas(bi);
						cv.drawBitmap(src, 0, 0, null);
						// The mark sits 5 px in from the bottom-right corner: for a 200x200 photo
						// area and a 40x40 mark, it is drawn at (155, 155).
						cv.drawBitmap(newb,
								DeviceInfoBo.getPhotoWidth() - newb.getWidth()-5,
								DeviceInfoBo.getPhotoHeight() - newb.getHeight()-5, null);
						cv.save(cv.ALL_SAVE_FLAG); 
					    cv.restore();
						iv.setImageBitmap(bi);
					}
				}
			}	
		}
	    return iv;
	}
	public Bitmap getcheckedImageIDPostion(int i){
		Bitmap bitmap  = mData.get(i).getBitmap();
		if(bitmap==null){
			bitmap = bitmapDef;
		}
	    return bitmap;
	}
	/**
	 * Recycles every cached photo and the placeholder, then sets mData to null; the adapter must
	 * not be asked for rows after this call.
	 */
	public void recycleBitmap(){

		if(mData != null && mData.size() > 0){
			for(PhotoBo photoBo : mData){
				Bitmap photo = photoBo.getBitmap();
				if(photo!=null){
					photo.recycle();
					System.gc();
				}
			}
			mData.clear();
			mData = null;
			if(bitmapDef!=null){
				bitmapDef.recycle();
				bitmapDef = null;
			}
			System.gc();
		}


	}
}
