/*
 * Fetches expert groups through ContactService and pushes them to the view, showing loading while
 * a request runs. The handle of the latest request is kept so onDestroy can cancel it.
 */
package com.neusoft.snap.contact.expert;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.contact.ContactService;
import com.neusoft.snap.contact.ContactServiceImpl;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

import java.util.List;

/**
 * 专家列表界面P
 */
public class ExpertListPresenter extends com.neusoft.androidlib.mvp.BasePresenter<ExpertContract.ExpertView> {
    /**
     * The service is created with the presenter and shared by every load.
     */
    private ContactService contactService = new ContactServiceImpl();

    /**
     * Only the most recent handle is kept; a new loadExperts call overwrites it.
     */
    private RequestHandle request;

    public ExpertListPresenter() {
        super();
    }

    /**
     * Cancels the outstanding request, if any, passing true to cancel.
     */
    @Override
    public void onDestroy() {
        if (request != null) {
            request.cancel(true);
        }
    }

    /**
     * 获取专家分组数据
     */
    public void loadExperts() {
        // Without a network only a toast is shown; loading is never started and no request is
        // made.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast(StringResources.getString(R.string.network_error));
            return;
        }

        // Loading is hidden again in both the success and the error callback.
        getView().showLoading(false);

        request = contactService.getExpertGroups(new ContactService.ExpertGroupCallback() {
            @Override
            public void onSuccess(List<ExpertGroupVO> experts) {
                // Results that arrive after the view has detached are dropped without touching it.
                if (!isViewAttached()) {
                    return;
                }

                getView().hideLoading(false);
                getView().showExpertList(experts);
            }

            @Override
            public void onError(String msg) {
                if (!isViewAttached()) {
                    return;
                }

                getView().hideLoading(false);
                getView().showToast(msg);
            }
        });
    }
}
