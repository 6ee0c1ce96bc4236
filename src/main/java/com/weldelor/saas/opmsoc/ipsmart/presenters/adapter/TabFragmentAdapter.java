/*
 * Supplies ViewPager pages by building each fragment reflectively from a class name, and titles
 * each page from a parallel list of title strings. A title entry may carry a tag after the TAB_TAG
 * separator; only the text before it is shown. mTitles decides the page count, so classNameList
 * needs an entry at every title index.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.BaseTabFragment;

import java.util.List;

/**
 * 页面event Pager适配器
 * 管理页面event Pager所需的fragment
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    public static final String TAG = "TabFragmentAdapter";
    private List<String> mTitles; // 每个Fragment对应的标题
    /**
     * Separator inside a title entry; the text before it is the displayed title.
     */
    public static final String TAB_TAG = "@dream@"; // tab标签符
    private List<String> classNameList;//fragment类名的集合

    public TabFragmentAdapter(FragmentManager fm, List<String> mTitles,
    		List<String> classNameList) {
        super(fm);
        this.mTitles = mTitles;
        this.classNameList=classNameList;
    }

    @Override
    public Fragment getItem(int position) {
    	CustomUtils.d(TAG, "getItem() executed,position:"+position);
        String tagResult[] = mTitles.get(position).split(TAB_TAG); // 拆分命名和标签
        BaseTabFragment fragment = null;
        // A null or empty class list yields null instead of a fragment.
        if(classNameList!=null&&classNameList.size()>0){
	        try {
				// The named class must be a BaseTabFragment with an accessible no-argument
				// constructor. Any of the caught failures is only logged and leaves fragment null,
				// which is then returned as is.
				Class<?> fragmentClass=Class.forName(classNameList.get(position));
				fragment = (BaseTabFragment)fragmentClass.newInstance();
			} catch (ClassNotFoundException e) {
				CustomUtils.e(TAG, "new Pager Fragment fail,class not found");
			} catch (InstantiationException e) {
				CustomUtils.e(TAG, "new Pager Fragment fail,Instantiation");
			} catch (IllegalAccessException e) {
				CustomUtils.e(TAG, "new Pager Fragment fail,IllegalAccess");
			}
	        if(fragment!=null){
	        	// The fragment gets its page position before it is handed back to the pager.
	        	fragment.initFragment(position);
	        	CustomUtils.d(TAG, "pager fragment is "+fragment.toString());
	        	CustomUtils.d(TAG, "fragment TAG:"+fragment.getTag());
	        }
	        else CustomUtils.d(TAG, "pager fragment is null");
	        
	        return fragment;
        }else{
        	CustomUtils.d(TAG, "class List is null,cannot create fragment in ViewPager");
        	return null;
        }

    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	CustomUtils.d(TAG, "getPageTitle() executed,position:"+position);
        String tagResult[] = mTitles.get(position).split(TAB_TAG); // 拆分命名和标签
        // An entry without TAB_TAG is not split, so the whole string becomes the title; an entry
        // that starts with the separator gives an empty title.
        return tagResult[0];
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	CustomUtils.d(TAG, "destroyItem() executed,position:"+position);
        super.destroyItem(container, position, object);
    }
}
