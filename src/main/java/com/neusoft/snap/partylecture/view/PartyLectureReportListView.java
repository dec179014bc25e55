/*
 * Contract for the report list screen. Its loading calls carry a silent flag, the presenter
 * supplies the adapter, and getActivity exposes the host Activity.
 */
package com.neusoft.snap.partylecture.view;

import com.neusoft.androidlib.mvp.BaseView;
import android.app.Activity;
import com.neusoft.snap.partylecture.partylecturereport.PartyLectureReportListAdapter;

/**
 * 党课汇报列表页面
 */
public interface PartyLectureReportListView extends BaseView {
    void showLoadingView(boolean silent);

    void hideLoadingView(boolean silent);

    void closePage();

    void showMessage(String msg);

    void setAdapter(PartyLectureReportListAdapter adapter);

    Activity getActivity();
}
