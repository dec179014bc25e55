package com.neusoft.androidlib.mvp;

import java.lang.ref.WeakReference;

/** Presenter base: holds its view weakly between attachView and detachView. */
public class BasePresenter<V> {
    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<V>(view);
    }

    public void detachView() {
        if (viewRef != null) viewRef.clear();
        viewRef = null;
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    /** Called by the screen's onDestroy; presenters release their work in destroy(). */
    public void onDestroy() {
        destroy();
    }

    public void destroy() {
    }
}
