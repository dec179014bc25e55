/*
 * Fetches group search results for a keyword and page, delivered through Callback as either a list
 * or an error message.
 */
package com.neusoft.snap.search.group;

import com.neusoft.snap.vo.TalkGroupVO;

import java.util.List;

public interface GroupSearchDataSource {
    void searchGroups(int page, String keyword, Callback callback);

    interface Callback {
        void onSuccess(List<TalkGroupVO> groups);
        void onError(String errMsg);
    }
}
