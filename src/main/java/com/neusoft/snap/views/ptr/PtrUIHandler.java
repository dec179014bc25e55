package com.neusoft.snap.views.ptr;

import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

/** Receives the state changes of a PtrFrameLayout (headers and footers implement it). */
public interface PtrUIHandler {
    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
