/*
 * Loads a vector drawable through the support library and tints it with a color resource resolved
 * against the context's theme.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * 矢量图工具
 */
public class VectorDrawableUtils {

    /**
     * 取矢量图并着色
     *
     * @param drawableRes 矢量图
     * @param colorRes    颜色
     */
    public static Drawable getDrawable(Context context, int drawableRes, int colorRes) {
        // Wrapping with DrawableCompat first lets setTint apply the tint on API levels without
        // native drawable tinting.
        Drawable drawable = DrawableCompat.wrap(VectorDrawableCompat.create(context.getResources(), drawableRes, context.getTheme()));
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}
