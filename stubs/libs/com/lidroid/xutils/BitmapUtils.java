// 替代 xUtils 2 (com.lidroid.xutils) 的 BitmapUtils，只含 presenters/utils/BitmapHelp 调用的部分（构造方法）。
package com.lidroid.xutils;

import android.content.Context;

/** 图片加载工具；本项目只通过 BitmapHelp 创建它 */
public class BitmapUtils {
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }
}
