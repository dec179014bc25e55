package com.neusoft.snap.views.ptr.indicator;

/** Pull distance of a PtrFrameLayout (pixels pulled, always >= 0) and its previous value. */
public class PtrIndicator {
    private int currentPosY;
    private int lastPosY;

    public void setCurrentPos(int pos) {
        lastPosY = currentPosY;
        currentPosY = pos;
    }

    public int getCurrentPosY() {
        return currentPosY;
    }

    public int getLastPosY() {
        return lastPosY;
    }
}
