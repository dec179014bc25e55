/*
 * Contract for the create-lecture screen. The presenter drives loading, messages and navigation
 * through it: an edit page opened with a request code, plus time and member pickers. It reports
 * success with a CreatePartyInfo.
 */
package com.neusoft.snap.partylecture.view;

import com.neusoft.androidlib.mvp.BaseView;
import android.os.Bundle;
import com.neusoft.snap.partylecture.createpartylecture.CreatePartyInfo;

/**
 * 创建党课页面
 */
public interface CreatePartyLectureView extends BaseView {
    void showLoadingState(boolean isReload);

    void hideLoadingState(boolean isReload);

    void goBack();

    void showToast(String msg);

    void validateAndSubmit();

    void openEditPage(Bundle args, int requestCode);

    void openMeetingTimePage();

    void openSelectMembers();

    void onCreateSuccess(CreatePartyInfo info);
}
