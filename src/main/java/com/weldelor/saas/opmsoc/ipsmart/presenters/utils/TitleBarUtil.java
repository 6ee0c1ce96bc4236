/*
 * Builds an activity's whole content view as a vertical LinearLayout, with an inflated title bar
 * on top and the page layout below, then fills in the bar's title and left image. Every public
 * variant goes through setTitleBar, which calls setContentView itself, so calling one replaces the
 * activity's content. The right-image variants then show bar_right_img and bar_right_word. The
 * title layout must contain the ids each variant looks up, or the setter calls on the null views
 * throw.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;

/**
 * 标题栏工具：把标题栏放在页面内容上方，作为页面的内容
 * 左按钮（bar_left_img）默认关闭页面，页面可重新设置其点击事件；
 * 右按钮为bar_right_img，由页面设置点击事件
 */
public class TitleBarUtil {

    /**
     * 左按钮 + 标题
     */
    public static void leftTitleBar(Activity activity, int layout, int titleLayout, int leftImg, String title) {
        setTitleBar(activity, layout, titleLayout, leftImg, title, Gravity.CENTER);
    }

    /**
     * 左按钮 + 标题（靠左）+ 右按钮
     */
    public static void leftAndRightTitleBar(Activity activity, int layout, int titleLayout, int leftImg,
                                            String title, int rightImg) {
        View titleBar = setTitleBar(activity, layout, titleLayout, leftImg, title, Gravity.START | Gravity.CENTER_VERTICAL);
        showRightImg(titleBar, rightImg);
    }

    /**
     * 左按钮 + 居中标题 + 右按钮
     */
    public static void leftRightAndCenterTitleBar(Activity activity, int layout, int titleLayout, int leftImg,
                                                  String title, int rightImg) {
        View titleBar = setTitleBar(activity, layout, titleLayout, leftImg, title, Gravity.CENTER);
        showRightImg(titleBar, rightImg);
    }

    /**
     * 左按钮 + 两行标题（主标题、副标题）+ 右按钮
     */
    public static void leftRightAndDoubleTitleBar(Activity activity, int layout, int titleLayout, int leftImg,
                                                  String title, String subTitle, int rightImg) {
        View titleBar = setTitleBar(activity, layout, titleLayout, leftImg, title, Gravity.CENTER);
        ((TextView) titleBar.findViewById(R.id.bar_subtitle)).setText(subTitle);
        showRightImg(titleBar, rightImg);
    }

    /**
     * 设置页面内容：上方为标题栏，下方为页面布局
     *
     * @return 标题栏
     */
    private static View setTitleBar(final Activity activity, int layout, int titleLayout, int leftImg,
                                    String title, int titleGravity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Passing root as parent with attachToRoot false lets the title layout's own layout_width
        // and layout_height become LinearLayout params, which addView then uses.
        View titleBar = inflater.inflate(titleLayout, root, false);
        root.addView(titleBar);
        View content = inflater.inflate(layout, root, false);
        // Height 0 with weight 1 gives the page all the vertical space left under the bar, while
        // the bar keeps its own measured height.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);

        TextView titleView = (TextView) titleBar.findViewById(R.id.bar_title);
        titleView.setText(title);
        titleView.setGravity(titleGravity);
        ImageView leftView = (ImageView) titleBar.findViewById(R.id.bar_left_img);
        leftView.setImageResource(leftImg);
        // This is the default back action. A page can replace it by setting its own listener on
        // bar_left_img after this call, because a view keeps only the last OnClickListener.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return titleBar;
    }

    private static void showRightImg(View titleBar, int rightImg) {
        ImageView rightView = (ImageView) titleBar.findViewById(R.id.bar_right_img);
        rightView.setImageResource(rightImg);
        rightView.setVisibility(View.VISIBLE);
        // 图形上的文字：与图形同名的字符串
        Resources res = titleBar.getResources();
        TextView rightWord = (TextView) titleBar.findViewById(R.id.bar_right_word);
        // The label is found by the drawable's entry name, so a drawable named ic_add needs a
        // string resource also named ic_add. Without one, getIdentifier gives 0 and setText(0)
        // throws Resources.NotFoundException.
        rightWord.setText(res.getIdentifier(res.getResourceEntryName(rightImg), "string", titleBar.getContext().getPackageName()));
        rightWord.setVisibility(View.VISIBLE);
    }
}
