/*
 * Draws a progress ring behind the layout's children, where progress runs from 0 to 10000. onDraw
 * paints a full background circle and then a second arc that starts at the top and sweeps
 * clockwise in proportion to progress. Both are inset by half the stroke width so the ring fits
 * inside the largest centred square. setProgress only stores the value, so the caller has to
 * trigger the redraw.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 带进度圆环的布局，进度范围 0~10000，设置后由调用方刷新(postInvalidate)
 */
public class RoundRelativeLayout extends RelativeLayout {
    private static final int MAX_PROGRESS = 10000;
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // RelativeLayout is a ViewGroup, and a ViewGroup skips onDraw by default, so without this
        // flag the ring would never be painted.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 8 density-independent pixels, converted to real pixels once here.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // Worked example: width 300, height 200 and a 16px stroke give size 200 and half 8, so the
        // oval is (58, 8, 242, 192).
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        // 底环
        paint.setColor(Color.parseColor("#dddddd"));
        canvas.drawArc(oval, 0, 360, false, paint);
        // 进度环，从顶部顺时针
        paint.setColor(Color.parseColor("#299cfd"));
        // The sweep is in degrees, so progress 2500 gives 360 * 2500 / 10000 = 90, a quarter ring.
        // Values outside 0..10000 are not clamped here.
        canvas.drawArc(oval, -90, 360f * progress / MAX_PROGRESS, false, paint);
    }
}
