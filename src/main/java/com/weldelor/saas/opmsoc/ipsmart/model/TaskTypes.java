/*
 * Task kinds with their integer codes; getType maps a code back to its constant.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

/**
 * 任务类型：0 计划任务，1 临时任务
 */
public enum TaskTypes {
    PLAN_TASK(0), TEMP_TASK(1);

    private int index;

    TaskTypes(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public static TaskTypes getType(int index) {
        for (TaskTypes type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        // Unknown codes such as 2 give null, so callers must check.
        return null;
    }
}
