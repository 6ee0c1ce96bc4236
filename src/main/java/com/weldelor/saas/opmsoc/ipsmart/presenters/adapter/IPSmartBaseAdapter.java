/*
 * Base list adapter that only keeps the context given at construction, for subclasses to use, for
 * example to inflate rows.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类
 */
public abstract class IPSmartBaseAdapter extends BaseAdapter {
    protected Context context;

    public IPSmartBaseAdapter(Context context) {
        this.context = context;
    }
}
