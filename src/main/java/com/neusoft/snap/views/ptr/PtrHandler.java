/*
 * Decides whether a pull down may begin, then starts the refresh.
 */
package com.neusoft.snap.views.ptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
