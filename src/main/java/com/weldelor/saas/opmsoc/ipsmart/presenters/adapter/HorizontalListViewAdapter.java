/*
 * PictureAdapter over a form's photos, always constructed with false as the third argument.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;

import java.util.List;

/**
 * 表单中已拍照片的网格：即不可添加的PictureAdapter
 */
public class HorizontalListViewAdapter extends PictureAdapter {

    public HorizontalListViewAdapter(Context context, List<PhotoBo> photos) {
        super(context, photos, false);
    }
}
