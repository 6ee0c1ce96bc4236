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
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilPicture;

import java.util.ArrayList;
import java.util.List;

/**
 * With isCreate true, position 0 is the "add" tile and photos start at position 1. With false,
 * every position is a photo.
 */
public class PictureAdapter extends BaseAdapter {
    private Context mContext;
    private List<PhotoBo> mData = new ArrayList<PhotoBo>();
    private Boolean isCreate = true;

    public PictureAdapter(Context context, List<PhotoBo> imgs) {
        mContext = context;
        mData = imgs;
    }

    public PictureAdapter(Context context, List<PhotoBo> imgs, Boolean isCreate) {
        mContext = context;
        mData = imgs;
        this.isCreate = isCreate;
    }

    @Override
    public int getCount() {
        return (mData == null) ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return (mData == null) ? new Object() : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picture, null);
        }
        ImageView imgvPic = (ImageView) convertView.findViewById(R.id.imgv_pic);
        // Visibility is set on every bind so a recycled row does not keep the caption of the add
        // tile.
        convertView.findViewById(R.id.txtv_pic_word).setVisibility(isCreate && position == 0 ? View.VISIBLE : View.GONE);
        if(isCreate){
            if(position == 0){
                // The add icon is decoded and scaled again on every bind of position 0.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.piple_photo_tianjia);
                Bitmap bitmapNew = Util.zoomBitmap(bitmap, DeviceInfoBo.getPhotoWidth(), DeviceInfoBo.getPhotoHeight());
                imgvPic.setImageBitmap(bitmapNew);
            }else{
                // A size of 1 means only the add tile exists, so there is no photo to decode.
                if(mData.size() > 1) {
                    Bitmap bitmap = null;
                    if(mData.get(position).getPath() != null){
                        // A null path leaves bitmap null, and it still goes through rotation and
                        // zoom.
                        bitmap = BitmapFactory.decodeFile(mData.get(position).getPath(),
                                UtilPicture.setBitmapOption());
                    }
                    // A non-zero degree rotates the decoded bitmap before it is scaled to the
                    // photo cell size.
                    int degree = UtilPicture.readPictureDegree(mData.get(position).getPath());
                    if(degree!=0){
                        bitmap = UtilPicture.rotaingImageView(degree, bitmap);
                    }
                    Bitmap bitmapNew = Util.zoomBitmap(bitmap, DeviceInfoBo.getPhotoWidth(), DeviceInfoBo.getPhotoHeight());
                    imgvPic.setImageBitmap(bitmapNew);
                }
            }
        }else{
            // The same decode, rotate and zoom steps as above, applied from position 0.
            if(mData.size() > 0) {

                Bitmap bitmap = null;
                if(mData.get(position).getPath() != null){
                    bitmap = BitmapFactory.decodeFile(mData.get(position).getPath(),
                            UtilPicture.setBitmapOption());
                }
                int degree = UtilPicture.readPictureDegree(mData.get(position).getPath());
                if(degree!=0){
                    bitmap = UtilPicture.rotaingImageView(degree, bitmap);
                }
                Bitmap bitmapNew = Util.zoomBitmap(bitmap, DeviceInfoBo.getPhotoWidth(), DeviceInfoBo.getPhotoHeight());
                imgvPic.setImageBitmap(bitmapNew);
            }
        }
        return convertView;
    }
}
