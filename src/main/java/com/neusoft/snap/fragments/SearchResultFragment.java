/*
 * Shows the internal search results for one keyword in up to three sections: contacts, groups and,
 * when outer_type is 0, official accounts. newInstance stores the keyword and type as arguments;
 * onCreateView reads them, builds the views and calls search, which starts the requests one after
 * another without waiting. Each callback increments the shared requestCount, and responseCount on
 * success, then calls updateEmptyState. Only once the expected number of requests has completed
 * does that method choose between the no-result text, a failure toast or hiding the text. Each
 * section shows at most three rows. Its "more" link opens a full-list screen and passes it the
 * complete result list.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountSearchActivity;
import com.neusoft.snap.activities.search.SearchContactActivity;
import com.neusoft.snap.adapter.ContactsSearchAdapter;
import com.neusoft.snap.adapter.OfficialAccountAdapter;
import com.neusoft.snap.search.group.GroupSearchAdapter;
import com.neusoft.snap.search.group.GroupSearchDataSource;
import com.neusoft.snap.search.group.GroupSearchRemoteSource;
import com.neusoft.snap.search.group.SearchGroupActivity;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *内部搜索结果fragment
 */

public class SearchResultFragment extends NmafBaseFragment implements View.OnClickListener{

    private View contactsView;
    private OfficialAccountAdapter officialAccountAdapter;
    private ContactsSearchAdapter contactAdapter;
    private TextView officialAccountTitle;
    private TextView contactTitle;
    private RelativeLayout moreOfficialAccountLayout;
    private RelativeLayout moreContactLayout;
    private NoScrollListView accountListView;
    private NoScrollListView contactListView;
    private String searchKeyword;
    /**
     * 0 expects three requests (contacts, groups, accounts) and 1 expects two. updateEmptyState
     * ignores any other value.
     */
    private int outerType = 0; //为0时同时搜索公众号
    /**
     * These lists keep the complete results. Contacts and groups pass at most the first three
     * entries to their adapters, while onClick hands on the full lists.
     */
    private List<OfficialAccountsVO> officialAccounts = new ArrayList<>();
    private List<ContactsInfoVO> contacts = new ArrayList<>();

    /**
     * Stays 1 in this code. It is used in the contact and account URLs, while the group search
     * passes a literal 1.
     */
    private int pageIndex = 1;
    private TextView noResultView;
    private View groupResultLayout;
    private ListView groupListView;
    private List<TalkGroupVO> groups = new ArrayList<>();
    private View moreGroupLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the keyword stays null and outerType stays 0.
        Bundle args = getArguments();
        if(null != args){
            outerType = args.getInt("outer_type");
            searchKeyword = args.getString("q");
            officialAccounts = new ArrayList<>();
            contacts = new ArrayList<>();
        }

        contactsView = inflater.inflate(R.layout.contacts_search, container, false);
        initViews();
        bindClickListeners();
        search();
        return contactsView;
    }

    public void search() {
        // Offline: the user gets a toast and no request is sent, so the counters and the result
        // views keep their previous state.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(getActivity(), StringResources.getString(R.string.network_error));
            return;
        }

        // Resetting the counters lets a repeated search count its completions from zero against
        // the threshold.
        requestCount = 0;
        responseCount = 0;
        searchContacts();
        searchGroups();
        // Only type 0 sends the third request, which matches the threshold of 3 in
        // updateEmptyState.
        if (outerType == 0) {
            searchOfficialAccounts();
        }
    }

    // 已完成的请求数
    private int requestCount = 0;
    // 成功返回的请求数
    private int responseCount = 0;
    /**
     * 搜索联系人（用户）
     */
    private void searchContacts(){
        //检查网络
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("q", searchKeyword);

        // GET request to the user-search URL for pageIndex, with the keyword sent as q.
        ImHelper.getHttpClient().get(ImUrls.getSearchUsersUrl(pageIndex), requestParams, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);

                try {
                    String responseCode = JsonUtils.getString(response, "code");
                    // A non-"0" code counts as completed but not successful, and the existing
                    // contacts list is left uncleared.
                    if (!"0".equals(responseCode)){//获取通讯录失败
                        updateEmptyState(++requestCount, responseCount);
                    } else {
                        // Cleared before filling so that results from an earlier search don't pile
                        // up.
                        contacts.clear();
                        JSONArray users = response.getJSONArray("users");
                        for (int j = 0; j < users.length(); j++){
                            ContactsInfoVO cInfo = new ContactsInfoVO();
                            JSONObject tempObj = (JSONObject) users.get(j);
                            // JSONObject.getString throws JSONException when id or name is
                            // missing. That sends the whole response to the catch below, with
                            // earlier entries already added.
                            cInfo.setUserId(tempObj.getString("id"));
                            String cName = tempObj.getString("name");
                            cInfo.setUserName(cName);
                            cInfo.setPos(JsonUtils.getString(tempObj, "position"));
                            //将部门信息传递给cInfo
                            cInfo.setDeptInfos(JsonUtils.getString(tempObj, "dept"));
                            cInfo.setTopDept(JsonUtils.getString(tempObj, "topDept"));

                            String pinyin = ContactHelper.getSortLetter(cName);
                            cInfo.setSortLetters(pinyin);

                            contacts.add(cInfo);
                        }
                        // Pre-increment updates the fields and passes the new values, so
                        // updateEmptyState sees this request as completed and successful.
                        updateEmptyState(++requestCount, ++responseCount);

                        // Three-row cap: 5 contacts show the title, the more link and the first 3
                        // rows. 2 contacts show the title and both rows, without the link. 0 hides
                        // both, and the adapter is not updated.
                        if (contacts.size() == 0) {
                            contactTitle.setVisibility(View.GONE);
                            moreContactLayout.setVisibility(View.GONE);
                        } else if (contacts.size() > 3) {
                            contactTitle.setVisibility(View.VISIBLE);
                            moreContactLayout.setVisibility(View.VISIBLE);
                            contactAdapter.setData(contacts.subList(0, 3), searchKeyword);
                        } else {
                            contactTitle.setVisibility(View.VISIBLE);
                            moreContactLayout.setVisibility(View.GONE);
                            contactAdapter.setData(contacts, searchKeyword);
                        }
                    }
                } catch (JSONException e) {
                    // Parse failure counts as completed but not successful; contacts may keep the
                    // entries parsed before the bad one.
                    updateEmptyState(++requestCount, responseCount);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // Transport or HTTP failure counts as a completed request that did not succeed.
                updateEmptyState(++requestCount, responseCount);
            }
        });
    }




    /**
     * 搜索群
     */
    private void searchGroups() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        GroupSearchRemoteSource remoteSource = new GroupSearchRemoteSource();
        remoteSource.searchGroups(1, searchKeyword,
                new GroupSearchDataSource.Callback() {

                    @Override
                    public void onSuccess(List<TalkGroupVO> data) {
                        // When detached, or when data is null, nothing is drawn and neither
                        // counter moves.
                        if (getActivity() != null) {
                            if (data != null) {

                                // A new adapter is built for each result and set on the list view
                                // below.
                                GroupSearchAdapter groupSearchAdapter = new GroupSearchAdapter(getActivity(), false);
                                // groups is replaced by the returned list itself, which onClick
                                // later passes on in full.
                                groups = data;
                                updateEmptyState(++requestCount, ++responseCount);
                                if (data.size() > 0) {
                                    groupResultLayout.setVisibility(View.VISIBLE);
                                    // Same three-row cap as contacts: more than 3 groups adds the
                                    // more link and shows only the first three.
                                    if (groups.size() > 3) {
                                        groupSearchAdapter.setGroups(data.subList(0, 3), searchKeyword);
                                        moreGroupLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        groupSearchAdapter.setGroups(data, searchKeyword);
                                        moreGroupLayout.setVisibility(View.GONE);
                                    }
                                    groupListView.setAdapter(groupSearchAdapter);
                                } else {
                                    groupResultLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // An error counts as a completed request that did not succeed.
                        updateEmptyState(++requestCount, responseCount);
                    }
                });
    }

    /**
     * The parameters shadow the fields and carry the values just incremented by the caller.
     * Example for outerType 0: contacts fail, groups and accounts both return empty. Then
     * requestCount is 3, responseCount is 2 and every list is empty, so the no-result text is
     * shown. If all three fail, responseCount is 0, so the text is hidden and a search-failed
     * toast appears instead. Any non-empty list hides the text.
     */
    private synchronized void updateEmptyState(int requestCount, int responseCount) {
        if (outerType == 0) {
            if (requestCount == 3 && contacts != null && officialAccounts != null && groups != null) {
                //都没数据
                if (contacts.isEmpty() && officialAccounts.isEmpty() && groups.isEmpty()) {
                    if (responseCount == 0) {
                        //所有请求都fail了
                        noResultView.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            ToastUtils.showToastOnUiThread(getActivity(), StringResources.getString(R.string.search_failed));
                        }
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noResultView.setVisibility(View.GONE);
                }
            }
        } else if (outerType == 1) {
            // Type 1 waits for two completions, since accounts are not searched.
            if (requestCount == 2 && contacts != null && groups != null) {
                //都没数据
                if (contacts.isEmpty() && groups.isEmpty()) {
                    if (responseCount == 0) {
                        //所有请求都fail了
                        noResultView.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            ToastUtils.showToastOnUiThread(getActivity(), StringResources.getString(R.string.search_failed));
                        }
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noResultView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 搜索公众号
     */
    private void searchOfficialAccounts(){

        // Offline: returns without changing the counters.
        if(! NetworkUtils.isNetworkAvailable()){
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("q", searchKeyword);

        ImHelper.getHttpClient().get(ImUrls.getSearchOfficialAccountsUrl(pageIndex), requestParams,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);

                        // Cleared before the code check, so a non-"0" response leaves no accounts
                        // behind, unlike the contacts path.
                        officialAccounts.clear();

                        try {
                            String responseCode = JsonUtils.getString(response, "code");

                            if(! "0".equals(responseCode)){
                                updateEmptyState(++requestCount, responseCount);
                                return;
                            }

                            // All five fields are read with JSONObject.getString, so one missing
                            // key throws and the whole response goes to the catch.
                            JSONArray subscriptions = response.getJSONArray("data");
                            for(int i = 0; i < subscriptions.length(); i++){
                                JSONObject subscription = subscriptions.getJSONObject(i);
                                OfficialAccountsVO officialAccount = new OfficialAccountsVO();
                                officialAccount.setId(subscription.getString("id"));
                                officialAccount.setType(subscription.getString("type"));
                                officialAccount.setAvatar(subscription.getString("avatar"));
                                officialAccount.setIntroduction(subscription.getString("introduction"));
                                officialAccount.setName(subscription.getString("name"));

                                officialAccounts.add(officialAccount);
                            }

                            // The adapter receives the full list, not the first three. The more
                            // link is still shown when there are more than three.
                            officialAccountAdapter.setData(officialAccounts, true, searchKeyword);
                            // Counted as successful only after every entry has parsed and the
                            // adapter has been updated.
                            updateEmptyState(++requestCount, ++responseCount);

                            if(officialAccounts.size() == 0){
                                officialAccountTitle.setVisibility(View.GONE);
                                moreOfficialAccountLayout.setVisibility(View.GONE);
                            }else if (officialAccounts.size() > 3) {
                                    officialAccountTitle.setVisibility(View.VISIBLE);
                                    moreOfficialAccountLayout.setVisibility(View.VISIBLE);
                            } else {
                                officialAccountTitle.setVisibility(View.VISIBLE);
                                moreOfficialAccountLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            updateEmptyState(++requestCount, responseCount);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        updateEmptyState(++requestCount, responseCount);
                    }
                }
        );

    }

    /**
     * The group section's more link is bound in initViews instead.
     */
    private void bindClickListeners() {
        moreContactLayout.setOnClickListener(this);
        moreOfficialAccountLayout.setOnClickListener(this);
    }

    private void initViews(){
        accountListView = (NoScrollListView) contactsView.findViewById(R.id.accountListView);
        contactListView = (NoScrollListView) contactsView.findViewById(R.id.contactListView);
        // initViews runs after the arguments are read, so searchKeyword is already set when this
        // adapter is created.
        officialAccountAdapter = new OfficialAccountAdapter(getActivity(), searchKeyword);
        accountListView.setAdapter(officialAccountAdapter);
        contactAdapter = new ContactsSearchAdapter(getActivity(), false);
        contactListView.setAdapter(contactAdapter);
        officialAccountTitle = (TextView) contactsView.findViewById(R.id.tvOfficialAccount);
        contactTitle = (TextView) contactsView.findViewById(R.id.tvContact);
        moreOfficialAccountLayout = (RelativeLayout) contactsView.findViewById(R.id.moreOfficialAccount);
        moreContactLayout = (RelativeLayout) contactsView.findViewById(R.id.moreContact);
        noResultView = (TextView) contactsView.findViewById(R.id.search_no_result);
        groupResultLayout = contactsView.findViewById(R.id.search_group_layout);
        groupListView = (ListView) contactsView.findViewById(R.id.im_search_group_listview);
        moreGroupLayout = contactsView.findViewById(R.id.im_search_more_group_rl);

        moreGroupLayout.setOnClickListener(this);
    }

    /**
     * The keys outer_type and q must match the ones read back in onCreateView.
     */
    public static SearchResultFragment newInstance(String key, int outerType){
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putInt("outer_type", outerType);
        args.putString("q", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Each more link passes the complete list for its section, not just the rows on screen.
        switch (v.getId()) {
            case R.id.moreOfficialAccount://查看更多公众号
                OfficialAccountSearchActivity.start(getActivity(), officialAccounts, searchKeyword);
                break;
            case R.id.moreContact://查看更多通讯录
                Intent intentMore = new Intent(getActivity(), SearchContactActivity.class);
                intentMore.putExtra("searchStr", searchKeyword);
                // contacts is only ever assigned an ArrayList, so the cast to Serializable holds.
                intentMore.putExtra("msg_list", (Serializable) contacts);
                getActivity().startActivity(intentMore);
                break;
            case R.id.im_search_more_group_rl://查看更多群组
                SearchGroupActivity.start(getActivity(), searchKeyword, groups);
                break;
        }

    }

}
