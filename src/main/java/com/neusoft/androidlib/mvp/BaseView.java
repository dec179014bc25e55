package com.neusoft.androidlib.mvp;

/** View side of the MVP screens: a loading indicator the presenter shows and hides. */
public interface BaseView {
    default void showLoading(boolean show) {
    }

    default void hideLoading(boolean hide) {
    }
}
