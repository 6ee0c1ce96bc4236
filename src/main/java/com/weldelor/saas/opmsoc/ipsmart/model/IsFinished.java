/*
 * Task completion flag; only the unfinished state, stored as 0, is defined.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

/**
 * 任务是否完成（0 未完成）
 */
public enum IsFinished {
    UNFINISHED(0);

    private int index;

    IsFinished(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
