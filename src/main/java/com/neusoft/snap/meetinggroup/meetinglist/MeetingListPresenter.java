/*
 * Loads the meeting group list for MGMeetingListActivity. loadList checks the network, creates the
 * adapter once and gives it to the view, then fetches through MeetingListRemoteSource. The
 * callbacks update the loading state, refresh header, error toast, count banner and adapter, and
 * return early once the view is detached. onDestroy cancels an unfinished request and releases the
 * adapter.
 */
package com.neusoft.snap.meetinggroup.meetinglist;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.meetinggroup.MeetingListView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

import java.util.List;

public class MeetingListPresenter extends BasePresenter<MeetingListView> {

	private MeetingListAdapter adapter;
	private RequestHandle request;
	private MeetingListSource dataSource;

	public MeetingListPresenter() {
		dataSource = new MeetingListRemoteSource();
	}

	@Override
	public void onDestroy() {

		// A finished request is not cancelled, and the field keeps its handle.
		if (request != null && !request.isFinished()) {
			request.cancel(true);
			request = null;
		}

		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
	}

	public void onBackClick() {
		getView().closePage();
	}

	public void onCountDetailClicked() {
		getView().openCountDetail();
	}

	/**
	 * showLoading is unboxed when it is passed to the view, so it must not be null. Without a
	 * network, refreshComplete ends any pull in progress and no request starts.
	 */
	public void loadList(final Boolean showLoading) {
		if (!NetworkUtils.isNetworkAvailable()) {
			getView().showError(StringResources.getString(R.string.network_error));
			getView().refreshComplete();
			return;
		}

		if (adapter == null) {
			adapter = new MeetingListAdapter(getView().getHostActivity());
			getView().showMeetingList(adapter);
		}

		if (dataSource != null) {
			request = dataSource.fetchList(new MeetingListSource.ListCallback() {
				@Override
				public void onStart() {
					if (!isViewAttached()) {
						return;
					}
					if (getView() != null) {
						getView().showLoading(showLoading);
					}
				}

				@Override
				public void onFinish() {
					if (!isViewAttached()) {
						return;
					}
					if (getView() != null) {
						getView().hideLoading(showLoading);
						getView().refreshComplete();
					}
				}

				@Override
				public void onError(String e) {
					if (!isViewAttached()) {
						return;
					}
					if (getView() != null) {
						getView().hideLoading(showLoading);
						getView().showError(e);
					}
				}

				@Override
				public void onListLoaded(String groupSize, List<MeetingListItemInfo> commonMeeting, List<MeetingListItemInfo> fiveMeeting) {
					if (!isViewAttached()) {
						return;
					}
					if (getView() != null) {
						// The total goes to the count banner through showMeetingCount.
						getView().showMeetingCount(groupSize);
					}

					if (adapter != null) {
						adapter.setItems(commonMeeting, fiveMeeting);
					}
				}
			});
		}
	}

}
