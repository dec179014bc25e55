/*
 * Drives the group search screen. It tracks the current keyword and page, asks the remote
 * GroupSearchDataSource for results, and accumulates pages into one list shown through
 * SearchGroupContract.View. onKeywordChanged restarts at page 1, loadNextPage appends the next
 * page, and initKeyword seeds the keyword and already known results. Replies for a keyword that is
 * no longer current are dropped, and failed page loads roll the page counter back so the same page
 * can be retried.
 */
package com.neusoft.snap.search.group;

import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupPresenter extends BasePresenter<SearchGroupContract.View> {
    /**
     * The first onKeywordChanged call is ignored, so results seeded by initKeyword are not
     * replaced by a new search.
     */
    private boolean firstLoad = true;
    private String keyword;
    private int page = 1;
    /**
     * Accumulated results of all loaded pages; the same list instance is handed to the view each
     * time.
     */
    private List<TalkGroupVO> groups = new ArrayList<>();

    private GroupSearchDataSource dataSource;

    public SearchGroupPresenter() {
        dataSource = new GroupSearchRemoteSource();
    }

    public void initKeyword(String keyword, List<TalkGroupVO> groups) {
        this.keyword = keyword;
        if(groups != null) {
            this.groups.addAll(groups);
        }
    }

    public void search(final int page, final String keyword) {
        if (!NetworkUtils.isNetworkAvailable()) {
            // Without network no request is sent, and the page counter is rolled back so the next
            // loadNextPage retries the same page.
            restorePage(page);
            if (!isViewAttached()) {
                return;
            }

            getView().showNetworkError();
            return;
        }

        dataSource.searchGroups(page, keyword, new GroupSearchDataSource.Callback() {
            @Override
            public void onSuccess(List<TalkGroupVO> groups) {
                if (!isViewAttached()) {
                    return;
                }
                // 不是想要的这次搜索结果
                if (!TextUtils.equals(keyword, SearchGroupPresenter.this.keyword)) {
                    return;
                }

                // Uses the current page field: a first-page reply replaces the list, and later
                // pages append to it.
                if (SearchGroupPresenter.this.page == 1) {
                    SearchGroupPresenter.this.groups.clear();
                }

                SearchGroupPresenter.this.groups.addAll(groups);

                if (SearchGroupPresenter.this.groups.isEmpty()) {
                    SearchGroupPresenter.this.getView().showEmpty();
                    return;
                }

                getView().showGroups(SearchGroupPresenter.this.groups, keyword);
            }

            @Override
            public void onError(String errMsg) {
                restorePage(page);
                if (!isViewAttached()) {
                    return;
                }

                getView().showError(errMsg);
            }
        });
    }

    /**
     * Steps back only if the counter still points at the failed page and that page is above 1.
     * Example: page 3 fails while page is 3, so page becomes 2 and the next loadNextPage asks for
     * 3 again. Page 1 is never rolled back.
     */
    private void restorePage(int failedPage) {
        if (failedPage > 1 && page == failedPage) {
            page = failedPage - 1;
        }
    }

    /**
     * The page is incremented before searching; a failure undoes this through restorePage.
     */
    public void loadNextPage() {
        page += 1;
        search(page, keyword);
    }

    public void onKeywordChanged(String keyword) {
        if (firstLoad) {
            firstLoad = false;
            return;
        }

        // 搜索关键词变化，重置页码为1
        page = 1;
        this.keyword = keyword;

        // An empty keyword shows the no-keyword state without sending a request, with the page
        // already reset to 1.
        if (TextUtils.isEmpty(this.keyword)) {
            if (!isViewAttached()) {
                return;
            }

            getView().showNoKeyword();
            return;
        }

        search(page, this.keyword);
    }

    @Override
    public void destroy() {
    }
}
