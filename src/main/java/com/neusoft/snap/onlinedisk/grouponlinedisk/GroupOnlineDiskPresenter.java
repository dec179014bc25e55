/*
 * Presenter with an Object view type that holds no state, so destroy has nothing to release.
 */
package com.neusoft.snap.onlinedisk.grouponlinedisk;

import com.neusoft.androidlib.mvp.BasePresenter;

public class GroupOnlineDiskPresenter extends BasePresenter<Object> {

    @Override
    public void destroy() {

    }
}
