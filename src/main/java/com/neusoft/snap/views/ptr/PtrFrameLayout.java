/*
 * Lays out a header above, a footer below and the content between, all shifted by one signed
 * offset, and turns vertical drags into offset changes when the PtrHandler allows a pull. Status
 * goes INIT, then PREPARE when a drag starts, LOADING once the pull passes the threshold (on
 * release, or during the drag with pullToRefresh), COMPLETE on refreshComplete(), and INIT again
 * when closing ends at 0. Each offset change goes through setOffset, which relays out and notifies
 * every PtrUIHandler. The handler must call refreshComplete() after its work, or status stays
 * LOADING and no new pull starts.
 */
package com.neusoft.snap.views.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh container: pulling its content down past the header shows the header and calls
 * PtrHandler.onRefreshBegin; pulling it up past the footer (PtrDefaultHandler) calls onLoadMoreBegin.
 * refreshComplete() closes the header or footer again.
 */
public class PtrFrameLayout extends ViewGroup {
    public static final byte PTR_STATUS_INIT = 1, PTR_STATUS_PREPARE = 2, PTR_STATUS_LOADING = 3, PTR_STATUS_COMPLETE = 4;

    private View header, footer, content;
    private PtrHandler ptrHandler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();
    private final PtrIndicator indicator = new PtrIndicator();
    private byte status = PTR_STATUS_INIT;
    /**
     * Finger movement is divided by resistance: with 1.7, a 34 px drag moves the offset 20 px. The
     * refresh threshold is the active view's height times the ratio, e.g. 100 px × 1.2 = 120 px.
     */
    private float resistance, ratioOfHeaderHeightToRefresh;
    private int durationToClose, durationToCloseHeader;
    /**
     * fromFooter is fixed by the first move of each drag (false for autoRefresh) and selects
     * header or footer in active(), startRefresh() and refreshComplete().
     */
    private boolean keepHeaderWhenRefresh, pullToRefresh, underTouch, dragging, fromFooter;
    private int offset; // > 0 header pulled down, < 0 footer pulled up
    private float lastY;
    private ValueAnimator animator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Default pull settings. */
    public void init() {
        resistance = 1.7f;
        ratioOfHeaderHeightToRefresh = 1.2f;
        durationToClose = 200;
        durationToCloseHeader = 1000;
        keepHeaderWhenRefresh = true;
        pullToRefresh = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the first child that is neither header nor footer and stops; if there is none,
        // content stays null and the PtrUtils checks refuse every pull.
        for (int i = 0; i < getChildCount() && content == null; i++) {
            View v = getChildAt(i);
            if (v != header && v != footer) content = v;
        }
    }

    public View getContentView() {
        return content;
    }

    public void setHeaderView(View view) {
        if (header != null) removeView(header);
        header = view;
        if (view.getLayoutParams() == null) view.setLayoutParams(generateDefaultLayoutParams());
        addView(view);
    }

    public View getHeaderView() {
        return header;
    }

    public void setFooterView(View view) {
        if (footer != null) removeView(footer);
        footer = view;
        if (view.getLayoutParams() == null) view.setLayoutParams(generateDefaultLayoutParams());
        addView(view);
    }

    public View getFooterView() {
        return footer;
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        // Nulls and handlers already added are ignored, so no handler is notified twice.
        if (handler != null && !uiHandlers.contains(handler)) uiHandlers.add(handler);
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    /** true: the refresh starts as soon as the offset is reached, without waiting for release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public boolean isPullToRefresh() {
        return pullToRefresh;
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    private View active() {
        return fromFooter ? footer : header;
    }

    /**
     * The active view's measured height times the ratio, truncated: 100 px gives 120; with no
     * active view the threshold is 0.
     */
    public int getOffsetToRefresh() {
        View v = active();
        return (int) ((v == null ? 0 : v.getMeasuredHeight()) * ratioOfHeaderHeightToRefresh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content is forced to exactly the frame's size; header and footer get an unspecified
        // height, so they take their natural height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int ch = child.getMeasuredHeight();
            // With h 1000, offset 50 and an 80 px header, the header spans -30 to 50 and content
            // starts at 50; with offset -60 the footer starts at 940 and content at -60.
            int top = child == header ? offset - ch : child == footer ? h + offset : offset;
            child.layout(0, top, w, top + ch);
        }
    }

    private void setOffset(int value) {
        offset = value;
        indicator.setCurrentPos(Math.abs(value));
        requestLayout();
        for (PtrUIHandler h : uiHandlers) h.onUIPositionChange(this, underTouch, status, indicator);
    }

    private boolean canPull(boolean down) {
        // No pull while loading or without a handler; a pull up also needs a footer and a
        // PtrDefaultHandler, the only type with a load-more check.
        if (ptrHandler == null || status == PTR_STATUS_LOADING) return false;
        if (down) return header != null && ptrHandler.checkCanDoRefresh(this, content, header);
        return footer != null && ptrHandler instanceof PtrDefaultHandler
                && ((PtrDefaultHandler) ptrHandler).checkCanDoLoadMore(this, content, footer);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                underTouch = true;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A drag starts only from rest (offset 0) on the first nonzero move the handler
                // allows; that move's direction fixes header or footer for the whole gesture.
                if (!dragging && offset == 0 && dy != 0 && canPull(dy > 0)) {
                    dragging = true;
                    fromFooter = dy < 0;
                    // Only INIT becomes PREPARE; a drag begun while still COMPLETE stays COMPLETE
                    // and cannot start a refresh.
                    if (status == PTR_STATUS_INIT) {
                        status = PTR_STATUS_PREPARE;
                        for (PtrUIHandler h : uiHandlers) h.onUIRefreshPrepare(this);
                    }
                    // A cancel copy goes to the children so the content stops handling this
                    // gesture; the copy is recycled at once.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // The clamp keeps each pull on its side, stopping at 0 when pulled back.
                    // Truncation toward zero drops small moves away from rest: from 20, a 1 px
                    // move down gives 20.58, stored as 20.
                    int next = (int) (offset + dy / resistance);
                    setOffset(fromFooter ? Math.min(0, next) : Math.max(0, next));
                    if (pullToRefresh && status == PTR_STATUS_PREPARE && Math.abs(offset) >= getOffsetToRefresh()) startRefresh();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                underTouch = false;
                if (dragging) {
                    dragging = false;
                    // offset != 0 covers a zero threshold (no view height), where a release at
                    // rest would otherwise start a refresh.
                    if (status == PTR_STATUS_PREPARE && Math.abs(offset) >= getOffsetToRefresh() && offset != 0) startRefresh();
                    else if (status != PTR_STATUS_LOADING) animateTo(0, durationToClose);
                    return true;
                }
                // A close animation that ended under the finger skipped reset; this catches it on
                // the next release at rest.
                if (status == PTR_STATUS_COMPLETE && offset == 0 && (animator == null || !animator.isRunning())) reset();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh() {
        // Status is set before animateTo so that animation's end, seeing LOADING, does not reset.
        status = PTR_STATUS_LOADING;
        View v = active();
        int height = v == null ? 0 : v.getMeasuredHeight();
        // With keepHeaderWhenRefresh the view settles at exactly its height: a 100 px header
        // pulled to 150 animates to 100, a footer to -100; otherwise it closes and loading runs
        // hidden.
        animateTo(keepHeaderWhenRefresh ? (fromFooter ? -height : height) : 0, durationToClose);
        for (PtrUIHandler h : uiHandlers) h.onUIRefreshBegin(this);
        if (fromFooter) ((PtrDefaultHandler) ptrHandler).onLoadMoreBegin(this);
        else if (ptrHandler != null) ptrHandler.onRefreshBegin(this);
    }

    /** Starts a refresh as if the header had been pulled. */
    public void autoRefresh() {
        if (status != PTR_STATUS_INIT) return;
        fromFooter = false;
        status = PTR_STATUS_PREPARE;
        for (PtrUIHandler h : uiHandlers) h.onUIRefreshPrepare(this);
        startRefresh();
    }

    public void refreshComplete() {
        if (status != PTR_STATUS_LOADING) return;
        status = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : uiHandlers) h.onUIRefreshComplete(this, !fromFooter);
        animateTo(0, fromFooter ? durationToClose : durationToCloseHeader);
    }

    private void animateTo(final int target, int duration) {
        if (animator != null) animator.cancel();
        // Zero duration when already at the target, so the end callback, and with it reset, still
        // comes.
        animator = ValueAnimator.ofInt(offset, target).setDuration(offset == target ? 0 : duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Integer) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Kept per animation: cancel() also triggers onAnimationEnd, and this flag stops a
            // replaced animation from resetting.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // Resets only after a finished close to 0, outside loading and with no finger
                // down.
                if (!cancelled && target == 0 && status != PTR_STATUS_LOADING && !underTouch) reset();
            }
        });
        animator.start();
    }

    private void reset() {
        status = PTR_STATUS_INIT;
        for (PtrUIHandler h : uiHandlers) h.onUIReset(this);
        if (ptrHandler instanceof PtrDefaultHandler) ((PtrDefaultHandler) ptrHandler).onUIReset(this);
    }
}
