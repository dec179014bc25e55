/*
 * Serves as the base for MVP screens. onCreate gets a presenter from the subclass and attaches
 * this activity as its view; onDestroy, after the superclass, destroys and detaches it. A null
 * presenter skips both steps.
 */
package com.neusoft.snap.base;

import android.os.Bundle;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.base.NmafFragmentActivity;

public abstract class SnapBaseMvpActivity<V, T extends BasePresenter<V>> extends NmafFragmentActivity {

    public T presenter;

    /**
     * init presenter
     */
    public abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            // Unchecked cast: the subclass must itself implement V.
            presenter.attachView((V) this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
            presenter.detachView();
        }
    }
}
