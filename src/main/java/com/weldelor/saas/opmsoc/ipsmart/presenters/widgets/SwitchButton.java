/*
 * An on/off switch drawn as a rounded pill with a white knob, recomputed from the state field on
 * every draw. A click flips the state, redraws, and notifies the listener if one is set. setFlage
 * changes the state without notifying, so code can sync the switch to stored data without causing
 * feedback loops.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换状态并通知监听；setFlage只设置状态，不通知监听
 */
public class SwitchButton extends View {

    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }

    private boolean state = false;
    private OnChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view clickable so that a tap reaches performClick, which is where the toggle
        // happens.
        setClickable(true);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置开关状态（不触发监听）
     */
    public void setFlage(boolean state) {
        this.state = state;
        invalidate();
    }

    @Override
    public boolean performClick() {
        state = !state;
        invalidate();
        // The listener receives the already flipped state, and it is called before any ordinary
        // click listener that runs in super.performClick.
        if (listener != null) {
            listener.onChange(this, state);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(state ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
        // A corner radius of half the height makes the ends fully round.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob sits half a height in from the active side, with a radius 2px under half the
        // height: at 100x40 its centre is x=80 when on and x=20 when off, with radius 18.
        canvas.drawCircle(state ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
