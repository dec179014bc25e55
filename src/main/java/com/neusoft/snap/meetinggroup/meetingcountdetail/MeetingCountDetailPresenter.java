/*
 * Coordinates the yearly-count screen. It checks the network, creates one adapter and hands it to
 * the view, then asks the model for data and routes each callback to the view. It keeps the
 * running request so onDestroy can cancel it, and it owns the adapter, which it releases there.
 * Each callback first checks that the view is still attached, so replies that arrive after the
 * screen is gone are dropped.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.meetinggroup.MeetingContract;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

import java.util.List;

public class MeetingCountDetailPresenter extends BasePresenter<MeetingContract.MeetingCountView> {

    private MeetingCountDetailModel model;
    private MeetingCountDetailAdapter adapter;
    private RequestHandle request;

    public MeetingCountDetailPresenter() {
        model = new MeetingCountDetailModelImpl();
    }

    @Override
    public void onDestroy() {
        // Only an unfinished request is cancelled; a finished one keeps its reference.
        if (request != null && !request.isFinished()) {
            request.cancel(true);
            request = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    /**
     * 返回按钮点击的回调
     */
    public void onBackClicked() {
        this.getView().goBack();
    }

    public void loadCountDetail(String queryType, String teamId) {
        // Checked here as well as in the model, so no adapter is created and no loading is shown
        // when there is no network.
        if (!NetworkUtils.isNetworkAvailable()) {
            this.getView().showError(StringResources.getString(R.string.network_error));
            return;
        }

        // The adapter is created once and keeps the first queryType, so a later call with another
        // type still formats captions with the first one.
        if (adapter == null) {
            adapter = new MeetingCountDetailAdapter(this.getView().getActivity(), queryType);
            this.getView().showCountDetail(adapter);
        }

        if (model != null) {
            // The handle is kept for cancellation and is null when the model finds no network.
            this.request = model.loadCountDetail(queryType, teamId, new MeetingCountDetailModel.LoadCallback() {
                @Override
                public void onStart() {
                    if (!MeetingCountDetailPresenter.this.isViewAttached()) {
                        return;
                    }
                    if (MeetingCountDetailPresenter.this.getView() != null) {
                        MeetingCountDetailPresenter.this.getView().showLoading(false);
                    }
                }

                @Override
                public void onFinish() {
                    // Hides the loading shown in onStart. onSuccess relies on this callback rather
                    // than hiding loading itself.
                    if (!MeetingCountDetailPresenter.this.isViewAttached()) {
                        return;
                    }
                    if (MeetingCountDetailPresenter.this.getView() != null) {
                        MeetingCountDetailPresenter.this.getView().hideLoading(false);
                    }
                }

                @Override
                public void onError(String message) {
                    if (!MeetingCountDetailPresenter.this.isViewAttached()) {
                        return;
                    }
                    if (MeetingCountDetailPresenter.this.getView() != null) {
                        // Hides loading here as well because the model can call onError without
                        // onStart or onFinish, as on its offline path.
                        MeetingCountDetailPresenter.this.getView().hideLoading(false);
                        MeetingCountDetailPresenter.this.getView().showError(message);
                    }
                }

                @Override
                public void onSuccess(List<MeetingCountDetailItemInfo> groups) {
                    if (!MeetingCountDetailPresenter.this.isViewAttached()) {
                        return;
                    }
                    if (adapter != null) {
                        // The adapter may already have been released by onDestroy, in which case
                        // the null check skips the update.
                        adapter.setItems(groups);
                    }
                }
            });
        }
    }
}
