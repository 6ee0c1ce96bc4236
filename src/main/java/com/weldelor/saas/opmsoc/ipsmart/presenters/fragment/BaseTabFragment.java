/*
 * Tab fragment base that turns two signals into one callback: setUserVisibleHint reports changes
 * once the view exists, and onViewCreated reports visible when the fragment was already shown
 * before its view was made.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 标签页fragment基类：页面视图创建后（ViewPager切换或直接显示），在可见性变化时回调 onFragmentVisibleChange
 */
public abstract class BaseTabFragment extends Fragment {
    protected View rootView;

    /**
     * TabFragmentAdapter创建页面后调用
     *
     * @param position 页面位置
     */
    public abstract void initFragment(int position);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager adapters may call this before onCreateView; without the check a subclass would
        // touch views that do not exist yet.
        if (rootView != null) {
            onFragmentVisibleChange(isVisibleToUser);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        if (getUserVisibleHint()) {
            onFragmentVisibleChange(true);
        }
    }

    /**
     * 页面可见性变化
     *
     * @param isVisible 是否可见
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
