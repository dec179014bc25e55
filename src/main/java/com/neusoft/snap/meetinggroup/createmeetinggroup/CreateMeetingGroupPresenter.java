/*
 * Drives the create or edit meeting screen. It forwards the view's clicks back to view methods
 * that open pages, and it sends create or update requests through the repository. Both request
 * methods check the network first, keep the returned handle in request so onDestroy can cancel an
 * unfinished call, and relay start, finish, failure and success to the view only while it is
 * attached. The click-driven methods call getView() without a check, so the view must be attached
 * when they run.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

import android.os.Bundle;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.meetinggroup.MeetingContract;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

/**
 * 创建会议群同时创建会议Presenter类
 */
public class CreateMeetingGroupPresenter
        extends BasePresenter<MeetingContract.CreateMeetingView> {

    private CreateMeetingGroupRepository repository;
    /**
     * Only the latest call is held; a second request replaces the first handle, which can then no
     * longer be cancelled here.
     */
    private RequestHandle request;

    public CreateMeetingGroupPresenter() {
        repository = new CreateMeetingGroupRepositoryImpl();
    }

    @Override
    public void onDestroy() {
        if (request != null && !request.isFinished()) {
            request.cancel(true);
            request = null;
        }
    }

    public void onBackClick() {
        //点击左侧返回，退出页面
        getView().closePage();
    }

    public void initData() {
        //刷新列表
        getView().initMemberImageLoader();
        getView().refreshMemberGrid();
    }

    /**
     * The network is checked here first. The view then runs its own field checks and, if they
     * pass, calls back into createMeeting or updateMeeting.
     */
    public void submit() {

        //判断网络
        if(!NetworkUtils.isNetworkAvailable()){
            getView().showError(StringResources.getString(R.string.network_error));
            return;
        }

        //不能为空
        getView().checkAndSubmit();
    }

    public void createMeeting(RequestParams params) {
        //判断网络
        if(!NetworkUtils.isNetworkAvailable()){
            getView().showError(StringResources.getString(R.string.network_error));
            return;
        }

        if (repository != null) {
            // 开始调用创建会议的接口
            request = repository.createMeeting(params, new CreateMeetingGroupRepository.RepositoryCallback() {

                @Override
                public void onStart() {

                    if (!isViewAttached()) return;

                    if (getView() != null) {
                        getView().showProgress(false);
                    }
                }

                @Override
                public void onFinish() {

                    if (!isViewAttached()) return;

                    if (getView() != null) {
                        getView().hideProgress(false);
                    }
                }

                @Override
                public void onFailure(String message) {

                    if (!isViewAttached()) return;

                    // On failure, progress is hidden here as well as in onFinish, and the server
                    // or generic message is shown.
                    if (getView() != null) {
                        getView().hideProgress(false);
                        getView().showError(message);
                    }
                }

                @Override
                public void onSuccess(MeetingInfo bean) {

                    if (!isViewAttached()) return;

                    // A null bean on create is dropped: no toast and no navigation happen, and
                    // only onFinish hides the progress.
                    if (getView() != null && bean != null) {
                        getView().showMeetingInfo(bean);
                    }
                }
            });
        }
    }

    public void openEditor(Bundle b, int requestCode) {
        getView().startActivityWithExtras(b, requestCode);
    }

    public void onTimeClick() {
        getView().openMeetingTimePage();
    }

    public void onMemberClick() {
        getView().openSelectMembers();
    }

    public void updateMeeting(RequestParams params) {
        //判断网络
        if(!NetworkUtils.isNetworkAvailable()){
            getView().showError(StringResources.getString(R.string.network_error));
            return;
        }

        if (repository != null) {
            // 开始调用编辑会议的接口
            request = repository.updateMeeting(params, new CreateMeetingGroupRepository.RepositoryCallback() {

                @Override
                public void onStart() {

                    if (!isViewAttached()) return;

                    if (getView() != null) {
                        getView().showProgress(false);
                    }
                }

                @Override
                public void onFinish() {

                    if (!isViewAttached()) return;

                    if (getView() != null) {
                        getView().hideProgress(false);
                    }
                }

                @Override
                public void onFailure(String message) {

                    if (!isViewAttached()) return;

                    if (getView() != null) {
                        getView().hideProgress(false);
                        getView().showError(message);
                    }
                }

                @Override
                public void onSuccess(MeetingInfo bean) {

                    if (!isViewAttached()) return;

                    // Unlike createMeeting, a null bean is passed on; showMeetingInfo reads bean
                    // only in create mode.
                    if (getView() != null) {
                        getView().showMeetingInfo(bean);
                    }
                }
            });
        }
    }
}
