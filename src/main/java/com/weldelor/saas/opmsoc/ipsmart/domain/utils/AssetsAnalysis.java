/*
 * Looks up event-type names in the JSON stored under the key "ITEM" in Global.eventDatas.
 * analysisEventType parses that JSON into a list of EventTypeBo with JsonConverter.fromJson, and
 * it does this again on every call. getEventTypeName walks that list and each entry's sub-items to
 * find a matching code.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.utils;

import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.model.EventTypeBo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 资产解析工具
 */
public class AssetsAnalysis {
    public static final String TAG = "AssetsAnalysis";

    /**
     * 解析事件分类
     *
     * @return List列表
     */
    @SuppressWarnings("unchecked")
    public static List<EventTypeBo> analysisEventType() {
        // Stays null when "ITEM" is absent, and also when JsonConverter.fromJson fails, because
        // that method logs the error and returns null.
        List<EventTypeBo> eventDatas = null;
        if (Global.eventDatas.get("ITEM") != null) {
            String jsonString = Global.eventDatas.get("ITEM").toString();
            Type listType = new TypeToken<ArrayList<EventTypeBo>>() {
            }.getType();
            eventDatas = (List<EventTypeBo>) JsonConverter.fromJson(jsonString, listType);
        }
        return eventDatas;
    }

    /**
     * Checks an entry's own code, then that entry's sub-items, before moving to the next entry, so
     * the first match in that order wins; a null typeId throws NullPointerException once the list
     * is non-empty.
     */
    public static String getEventTypeName(String typeId) {
        List<EventTypeBo> eventTypes = analysisEventType();
        if (eventTypes != null && eventTypes.size() > 0) {
            for (EventTypeBo eventType : eventTypes) {
                if (typeId.equals(eventType.getCODE())) {
                    return eventType.getNAME();
                } else {
                    List<EventTypeBo.SubEventTypeBo> subEventTypes = eventType.getSUBITEM();
                    if (subEventTypes != null && subEventTypes.size() > 0) {
                        for (EventTypeBo.SubEventTypeBo subEventType : subEventTypes) {
                            if (typeId.equals(subEventType.getCODE())) {
                                return subEventType.getNAME();
                            }
                        }

                    }
                }
            }
        }
        // Same empty result for missing data and for an unknown code.
        return "";
    }

}
