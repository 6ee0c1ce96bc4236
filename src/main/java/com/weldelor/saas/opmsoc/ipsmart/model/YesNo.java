/*
 * Yes/no flag mapped to the integers 1 and 0 that database columns such as PointBo's is_upload
 * hold.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

/**
 * 是否标识：1 是，0 否
 */
public enum YesNo {
    YES(1), NO(0);

    private int index;

    YesNo(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
