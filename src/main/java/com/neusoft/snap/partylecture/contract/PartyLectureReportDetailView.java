/*
 * Contract for the report detail screen. The presenter hands it separate adapters for files and
 * images, then the parsed detail through showReportDetail. The loading pair takes a refreshing
 * flag, finishRefresh ends a refresh, and getHostActivity supplies the host Activity.
 */
package com.neusoft.snap.partylecture.contract;

import com.neusoft.androidlib.mvp.BaseView;
import android.app.Activity;
import com.neusoft.snap.partylecture.partlecturereportdetail.PartyLectureReportDetailBodyInfo;
import com.neusoft.snap.partylecture.partlecturereportdetail.PartyLectureReportDetailFileAdapter;
import com.neusoft.snap.partylecture.partlecturereportdetail.PartyLectureReportDetailImageAdapter;

/**
 * 党课汇报详情页面
 */
public interface PartyLectureReportDetailView extends BaseView {
    void setLoadingVisible(boolean isRefreshing);

    void setLoadingHidden(boolean isRefreshing);

    void goBack();

    void showToast(String message);

    void setFileAdapter(PartyLectureReportDetailFileAdapter adapter);

    void setImageAdapter(PartyLectureReportDetailImageAdapter adapter);

    void showReportDetail(PartyLectureReportDetailBodyInfo info);

    void finishRefresh();

    Activity getHostActivity();
}
