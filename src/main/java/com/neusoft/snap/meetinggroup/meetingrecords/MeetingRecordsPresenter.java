/*
 * Drives the meeting records screen. It owns a repository and a lazily created list adapter, loads
 * records for a team and filter, and forwards each request callback to the view only while the
 * view is attached. The shownIndicator flag is passed to the view's loading calls, which lets
 * pull-to-refresh loads skip the blocking loader. onDestroy cancels the held request and releases
 * the adapter.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.meetinggroup.MeetingContract;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

import java.util.List;

/**
 * 会议记录列表类
 */

public class MeetingRecordsPresenter extends BasePresenter<MeetingContract.MeetingRecordsView> {

    /**
     * Handle of the most recent request. Each load replaces it, and onDestroy cancels whichever
     * one is held.
     */
    private RequestHandle pendingRequest;
    private MeetingRecordRepository repository;
    private MeetingRecordAdapter adapter;

    public MeetingRecordsPresenter() {
        repository = new MeetingRecordRepositoryImpl();
    }

    @Override
    public void onDestroy() {
        if (pendingRequest != null) {
            pendingRequest.cancel(true);
            pendingRequest = null;
        }
        if (adapter != null) {
            adapter.releaseData();
            adapter = null;
        }
    }

    /**
     * back
     */
    public void onBackClicked() {
        getView().goBack();
    }

    /**
     * 加载会议记录
     *  @param teamId
     * @param classifyType
     * @param shownIndicator
     */
    public void loadRecords(String teamId, String classifyType, String creatorId, final boolean shownIndicator) {

            // When offline, the refresh spinner is stopped here as well, since no request callback
            // will run to stop it.
            if (!NetworkUtils.isNetworkAvailable()) {
                getView().showError(StringResources.getString(R.string.network_error));
                getView().refreshComplete();
                return;
            }
            // The adapter is made once, with the host activity as its context, and handed to the
            // view. Later loads only replace its data.
            if (adapter == null) {
                adapter = new MeetingRecordAdapter(getView().getHostActivity(), creatorId);
                getView().showRecordItem(adapter);
            }
            if (repository != null) {
                pendingRequest = repository.requestMeetingRecords(teamId, classifyType, new MeetingRecordRepository.RecordRequestCallback() {
                    @Override
                    public void onLoadStart() {
                        // Each callback returns early once the view is detached, since the request
                        // can complete after the screen has gone.
                        if (!isViewAttached()) {
                            return;
                        }
                        if (getView() != null) {
                            getView().showLoadingIndicator(shownIndicator);
                        }
                    }

                    @Override
                    public void onLoadFinish() {
                        if (!isViewAttached()) {
                            return;
                        }
                        if (getView() != null) {
                            getView().hideLoadingIndicator(shownIndicator);
                            getView().refreshComplete();
                        }
                    }

                    @Override
                    public void onLoadError(String errorMessage) {
                        if (!isViewAttached()) {
                            return;
                        }
                        if (getView() != null) {
                            getView().hideLoadingIndicator(shownIndicator);
                            getView().showError(errorMessage);
                            getView().refreshComplete();
                        }
                    }

                    @Override
                    public void onLoadSuccess(MeetingRecordResponseInfo meetingRecordResponseInfo) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // The view gets the header data first and the adapter gets the rows
                        // second. A response without a meetings list keeps the previous rows.
                        if (meetingRecordResponseInfo != null) {
                            getView().showRecords(meetingRecordResponseInfo);
                            List<MeetingRecordInfo> records = meetingRecordResponseInfo.getMeetings();
                            if (adapter != null && records != null) {
                                adapter.setData(records);
                            }
                        }
                    }
                });
            }
    }

    /**
     * 重新创建会议
     */
    public void onCreateMeetingClicked() {
        //检测网络，重新建会
        if (!NetworkUtils.isNetworkAvailable()) {
            // A create request is refused while offline, and the error is shown in place of
            // opening the create screen.
            getView().showError(StringResources.getString(R.string.network_error));
            return;
        }
        getView().openCreateMeeting();
    }
}
