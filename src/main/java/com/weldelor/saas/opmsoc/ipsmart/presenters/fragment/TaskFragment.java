/*
 * Hosts the task screen as two tabs in a ViewPager: the patrol task list and the task history
 * list. onCreateView inflates the layout and looks up the tab strip and pager. It then builds a
 * TabFragmentAdapter on the child fragment manager from the tab title resource and the two
 * fragment class names, and links the tabs to the pager. The remaining lifecycle overrides only
 * call through to the base class or log.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.TabFragmentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskFragment extends Fragment {

    public static final String TAG = "TaskFragment";
    private LinearLayout createTaskBtn;
    private TabLayout taskTab;
    private ViewPager taskViewPager;
    private View viewContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewContent = inflater.inflate(R.layout.fragment_task, container, false);
        initConentView(viewContent);
        initData();

        return viewContent;
    }

    public void initConentView(View viewContent) {
        // initData uses both of these views, so this must run first.
        taskTab = (TabLayout) viewContent.findViewById(R.id.task_tab);
        taskViewPager = (ViewPager) viewContent.findViewById(R.id.task_view_pager);
    }

    public void initData() {
        CustomUtils.d(TAG, "initData() executed");
        // Titles come from a resource array and are passed to the adapter beside the class names
        // as a separate list.
        String[] titles = getResources().getStringArray(R.array.task_list_tab);
        List<String> classNameList = new ArrayList<>();
        // Tab pages are named by fully qualified class name, so renaming or moving either fragment
        // class requires changing this string too.
        classNameList.add("com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.PatrolTaskFragment");
        classNameList.add("com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.HistoryTaskListFragment");

        // The child fragment manager keeps the tab fragments nested within this fragment's
        // lifecycle.
        TabFragmentAdapter adapter = new TabFragmentAdapter(getChildFragmentManager(), Arrays.asList(titles), classNameList);
        taskViewPager.setAdapter(adapter);
        taskTab.setupWithViewPager(taskViewPager);

    }

    /**
     * fragment用于配置
     *
     * @param content
     * @return
     */
    public static TaskFragment newInstance(String content) {
        CustomUtils.d(TAG, "newInstance() executed");
        // Stores content in the arguments bundle under the key ARGS.
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomUtils.d("MobclickAgent1", "TaskFragment onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomUtils.d("MobclickAgent1", "TaskFragment onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
