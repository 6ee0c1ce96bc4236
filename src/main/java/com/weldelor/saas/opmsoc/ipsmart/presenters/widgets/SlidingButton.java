/*
 * Implements slide-to-unlock. onTouchEvent only records the raw x of the press and declines the
 * gesture, so the later move and up events reach the hosting screen. That screen must forward them
 * to handleActivityEvent, which slides the button inside its parent and on release snaps it back
 * and reports whether the drag reached the far end.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 滑动解锁按钮：按下按钮后由页面转交触摸事件，拖到解锁条最右端松开即解锁
 */
public class SlidingButton extends Button {
    private boolean isTracking = false;
    private float startX;

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTracking = true;
            startX = event.getRawX();
        }
        // 不消费事件，后续事件交给页面的onTouchEvent
        return false;
    }

    /**
     * 处理页面转交的触摸事件
     *
     * @return 是否已滑到最右端解锁
     */
    public boolean handleActivityEvent(MotionEvent event) {
        // Events forwarded without a preceding press on this button, or after release, are
        // ignored.
        if (!isTracking) {
            return false;
        }
        float distance = event.getRawX() - startX;
        // The travel limit is the parent width minus the button width: a 600px parent and a 120px
        // button allow 480px.
        int maxDistance = ((View) getParent()).getWidth() - getWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The offset is clamped to 0..maxDistance, so dragging left or past the end does
                // not move the button out of the track.
                setTranslationX(Math.max(0, Math.min(distance, maxDistance)));
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTracking = false;
                setTranslationX(0);
                // Only a release counts, and only when the drag reached the limit; a cancel always
                // resets and returns false. The distance > 0 check stops a zero-width track from
                // unlocking on a plain tap.
                return event.getAction() == MotionEvent.ACTION_UP && distance > 0 && distance >= maxDistance;
            default:
                return false;
        }
    }
}
