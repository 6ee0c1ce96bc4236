/*
 * Names a group of inspection images with a title, storage path and timestamp, all marked @Expose
 * for Gson.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 巡检图片分组实体类
 *
 */
public class PhotoGroupBo implements Serializable {

    @Expose
    private String groupName;
    @Expose
    private String groupPath;
    @Expose
    private long groupDate;
    @Expose
    private List<ImageBo> imageList;

    /**
     * Only constructor, so every instance needs all four values; title maps to groupName, and the
     * image list is kept by reference, not copied.
     */
    public PhotoGroupBo(String title, String path, long date, List<ImageBo> list) {
        super();
        this.groupDate = date;
        this.groupPath = path;
        this.groupName = title;
        this.imageList = list;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPath() {
        return groupPath;
    }

    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    /**
     * A long passed through unchanged; the code applies no unit or conversion to it.
     */
    public long getGroupDate() {
        return groupDate;
    }

    public void setGroupDate(long groupDate) {
        this.groupDate = groupDate;
    }

    public List<ImageBo> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageBo> imageList) {
        this.imageList = imageList;
    }

}
