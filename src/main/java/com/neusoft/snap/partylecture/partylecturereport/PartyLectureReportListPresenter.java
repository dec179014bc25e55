/*
 * Presenter that connects the report list view to PartyLectureReportRepository. loadReports checks
 * the network, creates the adapter on first use and hands it to the view, then starts a request
 * whose callback drives the loading view, error messages and adapter rows. Each callback returns
 * early once the view is detached. The latest RequestHandle and the adapter are kept so that
 * onDestroy can cancel the request and release the adapter.
 */
package com.neusoft.snap.partylecture.partylecturereport;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.partylecture.view.PartyLectureReportListView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 党课报告列表控制类
 *
 */

public class PartyLectureReportListPresenter extends BasePresenter<PartyLectureReportListView> {

    private PartyLectureReportDataSource       model;
    private PartyLectureReportListAdapter      adapter;
    /**
     * Handle of the latest request only: each loadReports call overwrites it, and it is null when
     * the repository returned none.
     */
    private RequestHandle                      request;

    public PartyLectureReportListPresenter(){
        model = new PartyLectureReportRepository();
    }

    @Override
    public void onDestroy() {
        if (request != null) {
            // Cancels the outstanding request so that its callbacks do not act on a finished
            // screen.
            request.cancel(true);
            request = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    public void goBack() {
        getView().closePage();
    }

    public void loadReports(int page, ConcurrentHashMap<String, String> params, final boolean silent) {
        // When offline, the view gets only the message: no adapter is created, no request is sent
        // and the loading view is not shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showMessage(StringResources.getString(R.string.network_error));
            return;
        }

        // The adapter is made once, with the activity as its context, and attached to the list on
        // the first load.
        if (adapter == null) {
            adapter = new PartyLectureReportListAdapter(getView().getActivity());
            getView().setAdapter(adapter);
        }

        if (this.model != null) {
            // silent is captured by the callback, so the loading view is shown and hidden only for
            // non-silent loads such as the first one.
            request = this.model.requestReports(params, new PartyLectureReportDataSource.ReportCallback() {

                @Override
                public void onLoadStart() {
                    if (!isViewAttached()) {
                        return;
                    }

                    if (getView() != null) {
                        getView().showLoadingView(silent);
                    }
                }

                @Override
                public void onLoadFinish() {
                    if (!isViewAttached()) {
                        return;
                    }

                    if (getView() != null) {
                        getView().hideLoadingView(silent);
                    }
                }

                @Override
                public void onLoadError(String msg) {
                    if (!isViewAttached()) {
                        return;
                    }

                    if (getView() != null) {
                        // The loading view is hidden before the error message is shown.
                        getView().hideLoadingView(silent);
                        getView().showMessage(msg);
                    }
                }

                @Override
                public void onLoadSuccess(PartyLectureReportListResponseInfo info) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // An empty or missing body clears the current rows.
                    List<PartyLectureReportListInfo> body = info.getBody();
                    if (body == null) {
                        body = new ArrayList<PartyLectureReportListInfo>();
                    }
                    if (adapter != null) {
                        // setItems replaces the rows, so each response, whatever page it came
                        // from, replaces the list the user sees.
                        adapter.setItems(body);
                    }
                }
            });
        }
    }
}
