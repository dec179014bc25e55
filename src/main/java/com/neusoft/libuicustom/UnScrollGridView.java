/*
 * Provides a GridView that drops drag gestures and, when its height is wrap_content, measures tall
 * enough for all its rows. It is meant to sit inside a scrolling parent without scrolling itself.
 * Taps still pass through, so item clicks keep working.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 该类表示一个不需要滚动的gridview
 * 
 */
public class UnScrollGridView extends GridView {
    /**
     * Set true while measuring and false at layout. Nothing in this class reads it, so it exists
     * only for outside code.
     */
    public boolean measuring = false;

    public UnScrollGridView(Context context) {
        super(context);
    }

    public UnScrollGridView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public UnScrollGridView(android.content.Context context,
            android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // MOVE events are consumed before dispatch, so neither the grid nor its children can be
        // dragged. DOWN and UP events still pass through for clicks.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets the measuring flag; when wrapping its content, the grid is measured at its full height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        // With wrap_content, the height spec becomes AT_MOST with a very large bound, so GridView
        // sizes itself to all its rows. The shift keeps that size within the bits a MeasureSpec
        // reserves for size, because the top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec
                .makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    /**
     * Re-sets the measuring flag to false before layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Measurement has finished by the time layout runs, so the flag is cleared here.
        measuring = false;
        super.onLayout(changed, left, top, right, bottom);
    }

}
