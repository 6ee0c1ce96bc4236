/*
 * Base fragment type that gives subclasses a protected root view field.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
    protected View mView;
}
