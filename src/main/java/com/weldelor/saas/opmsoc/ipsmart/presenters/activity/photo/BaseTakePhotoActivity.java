/*
 * Photo-taking base that adds nothing to BaseGetPhotoActivity except requiring subclasses to
 * implement initViews.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.photo;

/**
 * 拍照基类：BaseGetPhotoActivity，子类自行初始化控件
 */
public abstract class BaseTakePhotoActivity extends BaseGetPhotoActivity {

    public abstract void initViews();
}
