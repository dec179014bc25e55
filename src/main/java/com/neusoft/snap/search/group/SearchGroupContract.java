/*
 * Lists the screen states SearchGroupPresenter can ask its view for: no keyword, no results, no
 * network, request error, or the result list together with its keyword.
 */
package com.neusoft.snap.search.group;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.List;

public interface SearchGroupContract {

    interface View extends BaseView {
        void showNoKeyword();//显示没有关键字时的View

        void showEmpty();//显示没有群的界面

        void showNetworkError();//显示无网络时的错误界面

        void showError(String message);//显示网络请求错误时的错误界面

        void showGroups(List<TalkGroupVO> groups, String keyword);//显示群列表
    }
}
