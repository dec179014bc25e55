/*
 * Fetches one page of group search results over HTTP and maps the JSON reply into TalkGroupVO
 * objects for a GroupSearchDataSource.Callback. ImUrls puts the page into the URL, and the keyword
 * is sent as parameter q. A reply with code 0 is parsed into groups and passed to onSuccess. Any
 * other code, and any transport failure, leads to onError with the same localized search failure
 * message.
 */
package com.neusoft.snap.search.group;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSearchRemoteSource implements GroupSearchDataSource {

    @Override
    public void searchGroups(int page, final String keyword, final Callback callback) {
        RequestParams params = new RequestParams();
        String url = ImUrls.getSearchGroupUrl(page);
        params.put("q", keyword);

        RequestHelper.getHttpClient().request(url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // A missing code defaults to -1, which counts as failure.
                int code = JsonUtils.getInt(response, "code", -1);
                if (0 == code) {
                    List<TalkGroupVO> groups = new ArrayList<>();
                    JSONArray groupARy = JsonUtils.getJSONArray(response, "groups");
                    // Groups are built in the server's order. A missing member count defaults to
                    // 0, and a missing membership flag defaults to false, which makes the adapter
                    // send a click on that group to the join screen.
                    for (int i = 0; i < groupARy.length(); i++) {
                        JSONObject groupJson = JsonUtils.getJSONObject(groupARy, i);
                        TalkGroupVO group = new TalkGroupVO();

                        group.setId(JsonUtils.getString(groupJson, "groupId"));
                        group.setName(JsonUtils.getString(groupJson, "groupName"));
                        group.setType(JsonUtils.getString(groupJson, "groupType"));
                        group.setAvatar(JsonUtils.getString(groupJson, "groupAvatar"));
                        group.setCount(JsonUtils.getInt(groupJson, "groupMemberAmount", 0));
                        group.setCreatorId(JsonUtils.getString(groupJson, "groupCreator"));
                        group.setGroupBelongFlag(JsonUtils.getBoolean(groupJson, "groupBelongFlag", false));

                        List<String> matchMemberNames = new ArrayList<>();
                        // matchedMembers is optional. When it is missing, the group gets an empty
                        // list, which the adapter shows as a name-only row. An entry that cannot
                        // be read as a string is skipped.
                        JSONArray matchMemberNamesArray = JsonUtils.getJSONArray(groupJson, "matchedMembers");
                        if (matchMemberNamesArray != null) {
                            for (int j = 0; j < matchMemberNamesArray.length(); j++) {
                                try {
                                    matchMemberNames.add(matchMemberNamesArray.getString(j));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        group.setSearchMatchMems(matchMemberNames);
                        groups.add(group);
                    }

                    callback.onSuccess(groups);
                } else {
                    callback.onError(StringResources.getString(R.string.search_group_failed));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError(StringResources.getString(R.string.search_group_failed));
            }
        });
    }
}
