/*
 * Event type read from server JSON through Gson: it reuses the inherited name and code fields and
 * lists its subtypes in SUBITEM.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 事件类型（NAME、CODE 同 ContentListBo，子类型在 SUBITEM）
 */
public class EventTypeBo extends ContentListBo.SubContentListBo {
    @Expose
    private List<SubEventTypeBo> SUBITEM;

    public List<SubEventTypeBo> getSUBITEM() {
        return SUBITEM;
    }

    public static class SubEventTypeBo extends ContentListBo.SubContentListBo {
    }
}
