/*
 * Contract for the experience list screen. Loading is bracketed by onLoadStart and onLoadFinish
 * with a refresh flag, and the presenter hands it the list adapter.
 */
package com.neusoft.snap.partylecture.view;

import com.neusoft.androidlib.mvp.BaseView;
import android.app.Activity;
import com.neusoft.snap.partylecture.partylectureexperiencelist.PartyLectureExperienceAdapter;

/**
 * 党课心得列表页面
 */
public interface PartyLectureExperienceListView extends BaseView {
    void onLoadStart(boolean isRefresh);

    void onLoadFinish(boolean isRefresh);

    void closeView();

    void showMessage(String msg);

    void setListAdapter(PartyLectureExperienceAdapter adapter);

    Activity getActivity();
}
