/*
 * Contract the record list presenter calls back. The loading toggles take a silent flag that lets
 * a call skip the indicator. updateLoadMore receives the size of a loaded page, onPageLoadFailed
 * receives the page number, and getHostActivity supplies an Activity.
 */
package com.neusoft.snap.partylecture.contract;

import com.neusoft.androidlib.mvp.BaseView;
import android.app.Activity;
import com.neusoft.snap.partylecture.partylecturelist.PartyLectureRecordAdapter;
import com.neusoft.snap.partylecture.partylecturelist.PartyLectureRecordResponseInfo;

/**
 * 党课记录列表页面
 */
public interface PartyLectureRecordView extends BaseView {
    void showLoadingUnlessSilent(boolean isSilent);

    void hideLoadingUnlessSilent(boolean isSilent);

    void closePage();

    void showMessage(String message);

    void navigateToCreateLecture();

    void setRecordAdapter(PartyLectureRecordAdapter recordAdapter);

    void openCountDetail();

    void updateLoadMore(int size);

    void onPageLoadFailed(int page);

    void showRecordInfo(PartyLectureRecordResponseInfo responseInfo);

    Activity getHostActivity();
}
