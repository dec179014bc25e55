/*
 * Listens to its own scrolling. On each scroll it asks the SectionedBaseAdapter for the header of
 * the section at the first visible row and measures that header to the list width. It also works
 * out how far the header must slide up as the next header comes near, and dispatchDraw paints it
 * over the top of the list at that offset. A scroll listener set by a caller is stored and
 * forwarded to, so it never replaces the internal one, and the header view is passed back for
 * reuse while the section stays the same.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/** ListView of a SectionedBaseAdapter that keeps the header of the top section pinned while scrolling. */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    private OnScrollListener scrollListener;
    private View pinned;
    private int pinnedSection = -1;
    private float pinnedOffset;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super call makes this view the real scroll listener. The overridden setter below
        // only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private SectionedBaseAdapter sectioned() {
        ListAdapter a = getAdapter();
        // Unwraps the HeaderViewListAdapter the list adds for header or footer views, so the
        // sectioned adapter is reached directly and sees its own positions.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) a : null;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visibleCount, int total) {
        if (scrollListener != null) scrollListener.onScroll(view, first, visibleCount, total);
        SectionedBaseAdapter adapter = sectioned();
        // Subtracting the list's header views turns the first visible row into an adapter
        // position. For example, with one header view and first = 3, pos is 2.
        int pos = first - getHeaderViewsCount();
        // No pinned header is shown over list header views, past the adapter's rows, or while the
        // list has no children.
        if (adapter == null || pos < 0 || pos >= adapter.getCount() || getChildCount() == 0) {
            pinned = null;
            return;
        }
        int section = adapter.getSectionForPosition(pos);
        if (section < 0) {
            pinned = null;
            return;
        }
        // The previous view is passed for reuse only when the section is unchanged. A new section
        // gets null, so the adapter builds a fresh header.
        pinned = adapter.getSectionHeaderView(section, section == pinnedSection ? pinned : null, this);
        pinnedSection = section;
        if (pinned == null) return;
        // The header is measured again only when it asks for layout or the list width has changed,
        // not on every scroll event.
        if (pinned.isLayoutRequested() || pinned.getWidth() != getWidth()) {
            pinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
        }
        pinnedOffset = 0;
        // Child i shows adapter position pos + i, so this loop finds the next visible section
        // header. If that header's top is above the pinned header's bottom, the offset goes
        // negative and pushes the pinned header up. For example, a pinned height of 40 and a next
        // top of 25 give an offset of -15.
        for (int i = 1; i < getChildCount() && pos + i < adapter.getCount(); i++) {
            if (adapter.isSectionHeader(pos + i)) {
                float top = getChildAt(i).getTop();
                if (top < pinned.getMeasuredHeight()) pinnedOffset = top - pinned.getMeasuredHeight();
                break;
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn for a hidden header or one with no measured height.
        if (pinned != null && pinned.getVisibility() == VISIBLE && pinned.getMeasuredHeight() > 0) {
            int save = canvas.save();
            canvas.translate(0, pinnedOffset);
            // The clip is applied after the translate, so only the header's own area is painted
            // over the rows.
            canvas.clipRect(0, 0, getWidth(), pinned.getMeasuredHeight());
            pinned.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
