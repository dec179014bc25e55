/*
 * Mediates between the create-lecture view and CreatePartyModel: view clicks call into it, it asks
 * the view to open a page or, on submit, to validate, and createParty runs the network request and
 * maps its callbacks to loading, toast and success calls on the view. The handle of the latest
 * request is kept so onDestroy can cancel it while still running.
 */
package com.neusoft.snap.partylecture.createpartylecture;

import android.os.Bundle;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.HttpRequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.partylecture.view.CreatePartyLectureView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

/**
 * 创建党课页面的Presenter类.
 */

public class CreatePartyPresenter extends BasePresenter<CreatePartyLectureView> {

    private HttpRequestHandle request;

    private CreatePartyModel model = new CreatePartyModelImpl();

    @Override
    public void onDestroy() {
        // Only an unfinished request is cancelled and cleared; a finished one stays referenced.
        if (request != null) {
            if (!request.isFinished()) {
                request.cancel(true);
                request = null;
            }
        }
    }

    /**
     * 点击返回按钮
     */
    public void onBackClicked() {
        getView().goBack();
    }

    /**
     * 点击提交按钮
     */
    public void onSubmitClicked() {
        // First of three network checks on the submit path; failing here stops before any form
        // validation.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast(StringResources.getString(R.string.network_error));
            return;
        }
        getView().validateAndSubmit();
    }

    /**
     * 提交.
     */
    public void createParty(RequestParams rp) {
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast(StringResources.getString(R.string.network_error));
            return;
        }
        // request is assigned only when a model exists.
        if (model != null) {
            request = model.createParty(rp, new CreatePartyModel.CreatePartyModelCallback() {
                @Override
                public void onStart() {
                    // Each callback returns early once the view is detached, so a reply arriving
                    // after the page closes does nothing.
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().showLoadingState(false);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().hideLoadingState(false);
                    }
                }

                @Override
                public void onFailure(String err) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        // Loading is hidden here as well as in onFinish, before the error text is
                        // shown.
                        getView().hideLoadingState(false);
                        getView().showToast(err);
                    }
                }

                @Override
                public void onSuccess(CreatePartyInfo info) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // A null info triggers no success call, so the page stays open without the
                    // success toast.
                    if (getView() != null && info != null) {
                        getView().onCreateSuccess(info);
                    }

                }
            });
        }
    }

    /**
     * 打开编辑页面
     */
    public void openEditPage(Bundle args, int requestCode) {
        getView().openEditPage(args, requestCode);
    }

    /**
     * 打开选择时间页面
     */
    public void onMeetingTimeClicked() {
        getView().openMeetingTimePage();
    }

    /**
     * 打开选择成员页面
     */
    public void onAddMemberClicked() {
        getView().openSelectMembers();
    }
}
