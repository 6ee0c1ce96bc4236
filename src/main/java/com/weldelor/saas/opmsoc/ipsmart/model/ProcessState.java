/*
 * Event processing states, each pairing a stored integer with its display label.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

/**
 * 事件处理状态
 */
public enum ProcessState {
    UNPROCESSED(0, "未处理"), PROCESSING(1, "处理中"), PROCESSED(2, "已处理");

    private int index;
    private String name;

    ProcessState(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 根据状态值取状态名称
     */
    public static String getName(int index) {
        // Linear scan over the three states; e.g. 1 returns 处理中, and any unknown value returns an
        // empty string rather than null.
        for (ProcessState state : values()) {
            if (state.index == index) {
                return state.name;
            }
        }
        return "";
    }
}
