/*
 * Uses ViewDragHelper to let the user drag the last child horizontally between 0 and minus the
 * first child's width. On release the surface settles fully open or fully closed, and
 * computeScroll drives that settle frame by frame. Dragging needs at least two children and
 * swiping enabled, and disabling swiping also snaps the surface shut.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** Row whose last child (the surface) slides left to reveal the first child (the actions behind it). */
public class SwipeLayout extends FrameLayout {
    private final ViewDragHelper dragHelper;
    private boolean swipeEnabled = true;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface is draggable, and only when there is a first child behind it to
                // reveal.
                return swipeEnabled && getChildCount() > 1 && child == surface();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Clamps the surface's left edge. With a 200 px menu, left = -250 becomes -200 and
                // left = 30 becomes 0.
                return Math.max(-menuWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return menuWidth();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Any leftward fling opens and any rightward fling closes. With no velocity, the
                // surface opens only if dragged past half the menu, so left = -120 with a 200 px
                // menu opens it.
                boolean open = xvel < 0 || (xvel == 0 && child.getLeft() < -menuWidth() / 2);
                dragHelper.settleCapturedViewAt(open ? -menuWidth() : 0, 0);
                invalidate();
            }
        });
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) close();
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void close() {
        // Moves the surface straight back to left 0, with no settle animation.
        if (getChildCount() > 0) surface().offsetLeftAndRight(-surface().getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        // The result of super is ignored and true is returned, so the rest of the gesture keeps
        // coming here.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing on each animation frame until the settle started in onViewReleased
        // finishes.
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation();
    }
}
