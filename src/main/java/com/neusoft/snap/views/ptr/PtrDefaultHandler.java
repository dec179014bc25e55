package com.neusoft.snap.views.ptr;

import android.view.View;

/** Handler with load-more: refresh when the content is at its top, load more when it is at its bottom. */
public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrUtils.checkContentCanBePulledDown(frame, content, header);
    }

    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return PtrUtils.checkContentCanBePulledUp(frame, content, footer);
    }

    public void onLoadMoreBegin(PtrFrameLayout frame) {
    }

    public void onUIReset(PtrFrameLayout frame) {
    }
}
