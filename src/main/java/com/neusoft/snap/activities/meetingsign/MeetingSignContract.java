/*
 * Defines the view side of the meeting sign-in screen, which the presenter drives: it installs the
 * member list adapter, toggles progress, switches tab highlighting and closes the page.
 */
package com.neusoft.snap.activities.meetingsign;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;

public interface MeetingSignContract {

    interface MeetingSignView extends BaseView {

        /**
         * 关闭页面
         */
        void close();

        /**
         * The presenter always passes false here, and the shown activity ignores the flag.
         */
        void showProgress(boolean pullDownRefresh);

        void hideProgress(boolean pullDownRefresh);

        /**
         * 显示成员列表
         *
         * @param adapter 成员列表适配器
         */
        void showMembers(MeetingSignMembersAdapter adapter);

        /**
         * 高亮显示“全部成员”按钮
         */
        void highlightAllTab();

        /**
         * 高亮显示“未签到成员”按钮
         */
        void highlightUnsignedTab();

        Activity getActivity();
    }
}
