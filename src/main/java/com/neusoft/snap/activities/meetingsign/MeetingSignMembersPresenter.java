/*
 * Coordinates the screen: init stores the meeting ID, gives the view a fresh adapter and starts
 * one load through the repository. On success the full list is cached, unsigned members are
 * filtered into a second list, and the adapter is filled with all members. The tab handlers swap
 * which cached list the adapter shows. destroy cancels an unfinished request and clears every
 * cached reference.
 */
package com.neusoft.snap.activities.meetingsign;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingSignMembersPresenter extends BasePresenter<MeetingSignContract.MeetingSignView> {

    private MeetingSignRepository repository;

    private MeetingSignMembersAdapter adapter;

    /**
     * 异步请求的句柄，用于取消异步请求
     */
    private RequestHandle request;

    /**
     * 会议ID
     */
    private String meetingId;

    /**
     * 全部成员
     */
    private List<MeetingSignMemberInfo> allMembers;

    /**
     * 未签到的成员
     */
    private List<MeetingSignMemberInfo> unsignedMembers;

    public MeetingSignMembersPresenter() {
        this.repository = new MeetingSignMembersRepository();
    }

    /**
     * Needs the view attached, since it uses getView() for the activity context and to install the
     * adapter before loading starts.
     */
    public void init(String meetingId) {
        this.meetingId = meetingId;
        adapter = new MeetingSignMembersAdapter(getView().getActivity());
        getView().showMembers(adapter);
        loadMembers();
    }

    /**
     * 加载成员数据
     */
    private void loadMembers() {
        if (repository != null) {
            // The handle is kept only so destroy can cancel it; it is null when the repository
            // reports that no network is available.
            request = repository.loadMembers(meetingId, new MeetingSignRepository.MembersCallback() {
                @Override
                public void onStart() {
                    getView().showProgress(false);
                }

                @Override
                public void onFinish() {
                    getView().hideProgress(false);
                }

                @Override
                public void onError(String error) {
                    getView().hideProgress(false);
                }

                @Override
                public void onSuccess(List<MeetingSignMemberInfo> members) {
                    // Progress is hidden here as well as in onFinish and onError, so it ends on
                    // whichever callback arrives.
                    getView().hideProgress(false);
                    cacheMembers(members);
                    if (adapter != null) {
                        adapter.setMembers(members);
                    }
                }
            });
        }
    }

    /**
     * 缓存全部成员和未签到成员
     *
     * @param members 全部成员数据
     */
    private void cacheMembers(List<MeetingSignMemberInfo> members) {
        if (members != null) {
            // allMembers keeps the repository's list itself, while the adapter holds its own copy
            // of the items.
            allMembers = members;
            if (unsignedMembers == null) {
                unsignedMembers = new ArrayList<MeetingSignMemberInfo>();
            }

            int count = members.size();
            for (int i = 0; i < count; i++) {
                // Any status other than 1 counts as unsigned; for statuses 1, 0 and 2 the list
                // gains the second and third members.
                if (members.get(i).getSignedStatus() != 1) {
                    unsignedMembers.add(members.get(i));
                }
            }
        }
    }

    /**
     * 返回按钮处理
     */
    public void onBackClicked() {
       getView().close();
    }

    /**
     * 所有成员
     */
    public void onAllMembersSelected() {
        getView().highlightAllTab();
        //显示全部成员
        if (adapter != null && allMembers != null) {
            adapter.setMembers(allMembers);
        }
    }

    /**
     * 未签到成员
     */
    public void onUnsignedMembersSelected() {
        // Before data arrives, or when everyone has signed, only a toast appears, and the tab
        // highlight and the list stay as they were.
        if (unsignedMembers == null || unsignedMembers.size() == 0) {
            ToastUtils.showToastRes(SnapApplication.appContext, R.string.meeting_sign_all_signed_tip);
        } else {
           getView().highlightUnsignedTab();
            if (adapter != null && unsignedMembers != null) {
                adapter.setMembers(unsignedMembers);
            }
        }
    }

    @Override
    public void destroy() {
        // A null handle means no request was made, so only a real request that has not finished is
        // cancelled.
        if (request != null && !request.isFinished()) {
            request.cancel(true);
        }
        if (adapter != null) {
            adapter.release();
        }

        if (allMembers != null) {
            allMembers.clear();
            allMembers = null;
        }
        if (unsignedMembers != null) {
            unsignedMembers.clear();
            unsignedMembers = null;
        }
    }
}
