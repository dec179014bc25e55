/*
 * Coordinates the record list: it checks the network, creates the shared adapter on first use,
 * asks the model for a page and routes each callback to the view. Page 1 replaces the adapter's
 * rows and fills the summary header, while later pages append. Every callback first checks that a
 * view is attached, so replies that arrive after detachment are dropped. destroy cancels the
 * latest request and releases the adapter.
 */
package com.neusoft.snap.partylecture.partylecturelist;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.partylecture.contract.PartyLectureRecordView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PartyLectureRecordsPresenter extends BasePresenter<PartyLectureRecordView> {

    /**
     * Handle of the most recent request only; it is null when the model refused the request for
     * lack of network.
     */
    private RequestHandle request;
    private PartyLectureRecordLoader model;
    private PartyLectureRecordAdapter recordAdapter;

    public PartyLectureRecordsPresenter() {
        model = new PartyLectureRecordModel();
    }

    @Override
    public void destroy() {
        if (request != null) {
            request.cancel(true);
            request = null;
        }
        if (recordAdapter != null) {
            // Releasing clears the rows and drops the activity context held by the adapter.
            recordAdapter.release();
            recordAdapter = null;
        }
    }

    public void onBackClicked() {
        getView().closePage();
    }

    public void requestPage(final int page,
                            ConcurrentHashMap<String, String> params,
                            final boolean silent) {
        // Offline, the view is told that the page failed so a load-more counter can be rolled
        // back, and neither a request nor an adapter is created on this call.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showMessage(StringResources.getString(R.string.network_error));
            getView().onPageLoadFailed(page);
            return;
        }

        // The adapter is created once and handed to the view; later pages feed the same instance.
        if (recordAdapter == null) {
            recordAdapter = new PartyLectureRecordAdapter(getView().getHostActivity());
            getView().setRecordAdapter(recordAdapter);
        }

        if (model != null) {
            // Only the latest request handle is kept. A newer request replaces the one that
            // destroy would cancel.
            request = model.requestRecords(params, new PartyLectureRecordLoader.LoadCallback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().showLoadingUnlessSilent(silent);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().hideLoadingUnlessSilent(silent);
                    }
                }

                @Override
                public void onError(String msg) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().hideLoadingUnlessSilent(silent);
                        getView().showMessage(msg);
                        // Lets the view undo its page increment after a failed load-more.
                        getView().onPageLoadFailed(page);
                    }
                }

                @Override
                public void onSuccess(PartyLectureRecordResponseInfo info) {
                    if (!isViewAttached()) {
                        return;
                    }

                    // Header data is taken only from the first page.
                    if ((info != null) && (page == 1)) {
                        getView().showRecordInfo(info);
                    }

                    List<PartyLectureRecordInfo> meetingRecords = (info != null) ? info.getMeetings() : null;
                    // A reply without a meeting list changes neither the rows nor the load-more
                    // state.
                    if (null != recordAdapter && null != meetingRecords) {
                        if (page == 1) {
                            recordAdapter.setRecords(meetingRecords);
                        } else {
                            recordAdapter.appendRecords(meetingRecords);
                        }
                        getView().updateLoadMore(meetingRecords.size());
                    }
                }
            });
        }
    }

    public void onCreateClicked() {
        // Opening the create screen is blocked offline with the same network message used for
        // requests.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showMessage(StringResources.getString(R.string.network_error));
            return;
        }
        getView().navigateToCreateLecture();
    }

    public void onCountDetailClicked() {
        getView().openCountDetail();
    }
}
