/*
 * Contract for the lecture detail screen. It takes adapters for files and images plus the parsed
 * body, and brackets loading with onLoadStart and onLoadFinish. It is told when the detail request
 * ends and when a confirmation succeeds, and it exposes its Activity.
 */
package com.neusoft.snap.partylecture.view;

import com.neusoft.androidlib.mvp.BaseView;
import android.app.Activity;
import com.neusoft.snap.partylecture.partylecturedetail.PartyLectureDetailBodyInfo;
import com.neusoft.snap.partylecture.partylecturedetail.PartyLectureDetailFileAdapter;
import com.neusoft.snap.partylecture.partylecturedetail.PartyLectureDetailImageAdapter;

/**
 * 党课详情页面
 */
public interface PartyLectureDetailView extends BaseView {
    void closeView();

    void showMessage(String text);

    void setFileAdapter(PartyLectureDetailFileAdapter adapter);

    void setImageAdapter(PartyLectureDetailImageAdapter adapter);

    void showDetail(PartyLectureDetailBodyInfo info);

    void onLoadStart(boolean canRefresh);

    void onLoadFinish(boolean canRefresh);

    void onDetailRequestFinished();

    void onConfirmSuccess();

    Activity getActivity();
}
