/*
 * 代替 com.github.vipulasri:timelineview 的 TimelineView（本环境的仓库不提供该库）。
 * 按本项目的调用处（HandledRecordTimeLineAdapter、item_event_handled_record 布局）编写，不是原库代码：
 * 竖直时间轴，中间画标记，标记上方、下方各画一段线；首项没有上方的线，末项没有下方的线。
 */
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    /** 行类型：中间项、首项、末项、唯一一项 */
    public static final int NORMAL = 0;
    public static final int BEGIN = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private Drawable mMarker;
    private int mMarkerSize;
    private boolean mStartLine = true;
    private boolean mEndLine = true;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        // Only the base View attributes are read from attrs; the library's own XML attributes,
        // such as the marker and its size, are ignored here, while the library applies them from
        // the layout.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mMarkerSize = (int) (25 * density);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2 * density);
    }

    /**
     * 设置标记图片
     */
    public void setMarker(Drawable marker) {
        mMarker = marker;
        invalidate();
    }

    /**
     * 设置标记大小（像素）
     */
    public void setMarkerSize(int markerSize) {
        mMarkerSize = markerSize;
        invalidate();
    }

    /**
     * 按行类型决定是否画上方、下方的线
     */
    public void initLine(int viewType) {
        mStartLine = viewType != BEGIN && viewType != ONLYONE;
        mEndLine = viewType != END && viewType != ONLYONE;
        invalidate();
    }

    /**
     * 根据位置和总数得到行类型
     */
    public static int getTimeLineViewType(int position, int total) {
        if (total == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return BEGIN;
        } else if (position == total - 1) {
            return END;
        }
        return NORMAL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        int half = mMarkerSize / 2;
        if (mStartLine) {
            canvas.drawLine(cx, 0, cx, cy - half, mLinePaint);
        }
        if (mEndLine) {
            canvas.drawLine(cx, cy + half, cx, getHeight(), mLinePaint);
        }
        // 布局刚创建、还未设置标记时只画线
        if (mMarker != null) {
            mMarker.setBounds(cx - half, cy - half, cx + half, cy + half);
            mMarker.draw(canvas);
        }
    }
}
