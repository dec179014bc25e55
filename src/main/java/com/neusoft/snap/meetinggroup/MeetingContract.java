/*
 * Groups the view interfaces of the meeting screens into one contract type, so every screen and
 * the code that drives it agree on the same set of calls. Each nested interface extends BaseView
 * and covers one screen: the meeting list, the records split by status, creating a meeting, counts
 * per meeting type, and meeting detail. The driving code builds adapters and response models
 * itself and hands them to the view through its show methods. Loading, error and refresh-complete
 * calls then control the screen's indicators and pull-to-refresh state. Several views also expose
 * their hosting Activity, so callers can use it as a Context.
 */
package com.neusoft.snap.meetinggroup;

import android.app.Activity;
import android.os.Bundle;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.meetinggroup.createmeetinggroup.MeetingInfo;
import com.neusoft.snap.meetinggroup.meetingcountdetail.MeetingCountDetailAdapter;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailAdapter;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailBodyInfo;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailFileAdapter;
import com.neusoft.snap.meetinggroup.meetinglist.MeetingListAdapter;
import com.neusoft.snap.meetinggroup.meetingrecords.MeetingRecordAdapter;
import com.neusoft.snap.meetinggroup.meetingrecords.MeetingRecordResponseInfo;

/**
 * Nested interfaces declared in an interface are implicitly public and static, so each can be
 * implemented on its own, as in MeetingContract.MeetingListView.
 */
public interface MeetingContract {

    /**
     * 会议列表视图
     */
    interface MeetingListView extends BaseView {
        /**
         * 显示加载动画
         */
        void showLoading();

        /**
         * 展示我的会议列表
         */
        void showMeetingList(MeetingListAdapter meetingListAdapter);

        /**
         * 错误异常提示对话框
         */
        void showError(String errorMsg);

        /**
         * 获取上下文
         */
        Activity getActivity();

        /**
         * 吐司
         */
        void showToast(String errorMsg);

        /**
         * 隐藏加载动画
         */
        void hideLoading();

        /**
         * 隐藏下拉刷新动画
         */
        void refreshComplete();
    }

    /**
     * 会议记录视图
     */
    interface MeetingRecordsView extends BaseView {

        /**
         * 显示加载动画
         */
        void goBack();

        /**
         * Takes no arguments, so the records view itself decides how the create-meeting screen is
         * opened.
         */
        void openCreateMeeting();

        /**
         * Pairs with hideLoadingIndicator, which takes the same cancelable flag, so a caller
         * should pass matching values when showing and hiding the indicator.
         */
        void showLoadingIndicator(boolean cancelable);

        /**
         * 展示各个状态的会议
         */
        void showRecords(MeetingRecordResponseInfo responseInfo);

        /**
         * 错误异常提示对话框
         */
        void showError(String errorMsg);

        /**
         * 初始化adapter
         */
        void showRecordItem(MeetingRecordAdapter adapter);

        /**
         * 获取上下文
         */
        Activity getHostActivity();

        /**
         * 隐藏加载动画
         */
        void hideLoadingIndicator(boolean cancelable);

        /**
         * 隐藏下拉刷新动画
         */
        void refreshComplete();
    }

    /**
     * 创建一个会议视图
     */
    interface CreateMeetingView extends BaseView {

        /**
         * 展示加载动画
         */
        void closePage();

        /**
         * Takes no input and returns nothing, so the view reads its own form state when checking
         * and submitting.
         */
        void checkAndSubmit();

        /**
         * Pairs with hideProgress, which takes the same active flag.
         */
        void showProgress(boolean active);

        /**
         * 跳转到相应的activity
         */
        void startActivityWithExtras(Bundle extras, int requestCode);

        /**
         * 展示会议信息
         */
        void showMeetingInfo(MeetingInfo meetingInfo);

        /**
         * 错误异常提示框
         */
        void showError(String errorMsg);

        /**
         * 隐藏加载动画
         */
        void hideProgress(boolean active);

        /**
         * 打开选择会议时间页面
         */
        void openMeetingTimePage();

        /**
         * 打开选择成员页面
         */
        void openSelectMembers();

        /**
         * 刷新成员显示表格
         */
        void refreshMemberGrid();

        /**
         * 设置成员表格加载头像用的ImageLoader
         */
        void initMemberImageLoader();
    }

    /**
     * 各种会议的个数统计
     */
    interface MeetingCountView extends BaseView {
        /**
         * 显示加载动画
         */
        void goBack();

        /**
         * 展示会议总数统计
         */
        void showCountDetail(MeetingCountDetailAdapter countDetailAdapter);

        /**
         * 错误异常提示对话框
         */
        void showError(String errorMsg);

        /**
         * 获取上下文
         */
        Activity getActivity();
    }

    /**
     * 获取会议的详情内容
     */

    interface MeetingDetailView extends BaseView {

        /**
         * 显示加载动画
         */
        void showLoading();

        /**
         * 展示会议详情
         */
        void showMeetingDetail(MeetingDetailBodyInfo meetingDetailBodyInfo);

        /**
         * 错误异常提示对话框
         */
        void showError(String errorMsg);

        /**
         * 初始化文件列表
         */
        void showFileAdapter(MeetingDetailFileAdapter meetingFileAdapter);

        /**
         * 展示会议图片列表. The adapter is built by the caller and handed over ready to attach.
         */
        void showImageAdapter(MeetingDetailAdapter meetingDetailAdapter);

        /**
         * 获取上下文
         */
        Activity getActivity();

        /**
         * 隐藏加载动画
         */
        void hideLoading();
    }
}
