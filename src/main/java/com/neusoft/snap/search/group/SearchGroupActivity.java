/*
 * Screen that searches talk groups by keyword and can also act as a picker in a member-selection
 * flow. onCreate reads the intent extras, builds the views and adapter, attaches listeners, and
 * then seeds the list from "msg_list". Typing or the keyboard search key calls the presenter's
 * onKeywordChanged, and pulling up calls loadNextPage. The presenter answers through showGroups,
 * showEmpty, showError and the loading callbacks. In forward mode the activity registers with
 * SelectMembersHelper, keeps selectedUsers in step with the adapter and the bottom bar, and
 * returns them as "mySelectUserVOs" when it finishes.
 */
package com.neusoft.snap.search.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchGroupActivity extends SnapBaseMvpActivity implements SearchGroupContract.View {
    private SnapTitleBar titleBar;
    private PtrClassicFrameLayout ptrLayout;
    private ListView listView;
    private SearchEditText searchEdit;
    private GroupSearchAdapter adapter;
    private TextView noResultView;
    /**
     * Looked up only in initData's forward-mode branch, so it stays null otherwise.
     */
    SelectMembersBottomView selectMembersBottomView;
    private String searchKeyword;
    private List<TalkGroupVO> messageList;
    /**
     * Both defaults are overwritten from the intent in onCreate.
     */
    private boolean forwardMode = false;
    private boolean singleMode = true;
    /**
     * Replaced in forward mode by the list passed in "mySelectUserVOs".
     */
    private ArrayList<SelectBaseVO> selectedUsers = new ArrayList<>();
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ((SearchGroupPresenter) presenter).onKeywordChanged(s.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_group_act);
        searchKeyword = getIntent().getStringExtra("searchStr");
        // forwardMode must be known before initViews, because the adapter is constructed with it.
        forwardMode = SelectMembersHelper.isSelectMode(getIntent());
        singleMode = getIntent().getBooleanExtra("singleMode",true);
        // Order matters: initListeners needs the views and adapter from initViews, and initData
        // runs last so its setText already reaches the attached text watcher.
        initViews();
        initListeners();
        initData(savedInstanceState);
    }

    @Override
    public SearchGroupPresenter createPresenter() {
        return new SearchGroupPresenter();
    }

    public void initData(Bundle savedInstanceState) {
        // Because the watcher is already attached, this fires onKeywordChanged with the trimmed
        // keyword before initKeyword is called below.
        searchEdit.setText(searchKeyword);
        // 初始化群组列表
        messageList = (List<TalkGroupVO>) getIntent().getSerializableExtra("msg_list");
        if (messageList != null) {
            adapter.setSelectMode(singleMode);
            adapter.setGroups(messageList, searchKeyword);
            ((SearchGroupPresenter) presenter).initKeyword(searchKeyword, messageList);
        }

        if (forwardMode) {
            // Paired with popActivity in onDestroy; both calls are guarded by forwardMode.
            SelectMembersHelper.pushActivity(this);
            selectMembersBottomView = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            // Must follow the lookup above, since loadSelectedUsers updates the bottom view.
            loadSelectedUsers();
            selectMembersBottomView.setSaveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectMembersHelper.checkSelectCount(getActivity(),selectedUsers, selectMembersBottomView);
                }
            });
            selectMembersBottomView.setOnItemClickListener(new StretchedListView.ItemClickListener() {
                @Override
                public void onItemClick(StretchedListView recyclerView, View view, int position, long id) {
                    // The bottom view was given this same list, so the clicked position indexes
                    // selectedUsers directly. The entry is unchecked in the adapter, removed, and
                    // the bar is redrawn.
                    adapter.deselectItem(selectedUsers.get(position));
                    selectedUsers.remove(selectedUsers.get(position));
                    selectMembersBottomView.setSelectedMembers(selectedUsers);
                }
            });
        }
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.search_group_ptr);
        listView = (ListView) findViewById(R.id.search_group_listview);
        searchEdit = (SearchEditText) findViewById(R.id.search_group_search_edit);
        initPtrLayout();
        adapter = new GroupSearchAdapter(getActivity(),forwardMode);
        adapter.setSelectMode(singleMode);
        listView.setAdapter(adapter);
        noResultView = (TextView) findViewById(R.id.search_no_result);
    }

    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title-bar back button and the system back key both go through
                // finishWithResult, so the selection is returned either way.
                finishWithResult();
            }
        });
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; any other action returns false and gets
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 键盘上搜索按钮被点击时，关闭键盘，重新搜索
                    InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ((SearchGroupPresenter) presenter).onKeywordChanged(searchEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        adapter.setOnSelectListener(new GroupSearchAdapter.OnSelectListener() {

            @Override
            public void onSelectChanged(TalkGroupVO user, boolean isChecked,boolean selectable,boolean singleSelect) {
                // Null items and items flagged as not selectable leave the selection unchanged.
                if(user == null) {
                    return;
                }
                if(!selectable) {
                    return;
                }
                // Single selection is reported straight to SelectMembersHelper and does not change
                // selectedUsers; multi-selection adds or removes the group.
                if (singleSelect) {
                    SelectMembersHelper.notifySelectedSingle(user);
                }else if (isChecked) {
                    selectedUsers.add(user);
                }else {
                    selectedUsers.remove(user);
                }
                //刷新底部
                selectMembersBottomView.setSelectedMembers(selectedUsers);
            }
        });
        // 上拉加载下一页
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                ((SearchGroupPresenter) presenter).loadNextPage();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View header, View content) {
                // listView is passed in the header argument's place, so the default load-more
                // check is made against the list view.
                return super.checkCanDoLoadMore(frame, listView, content);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View header, View content) {
                // Pull-down refresh is disabled; this layout is used only to load more results.
                return false;
            }
        });
    }

    private void loadSelectedUsers() {
        // The field is replaced by the caller's list; null means none was passed, so an empty list
        // is used.
        selectedUsers = this.getIntent().getParcelableArrayListExtra("mySelectUserVOs");
        if (selectedUsers == null){
            selectedUsers = new ArrayList<>();
        }
        adapter.setSelectMode(singleMode);
        // Raw cast because the adapter's list type differs from ArrayList<SelectBaseVO>.
        adapter.setSelectedItems((List) selectedUsers);
        selectMembersBottomView.setSelectedMembers(selectedUsers);
    }

    /**
     * 当点击返回键时，也返回选择结果
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onDestroy() {
        // Matches the guarded pushActivity in initData.
        if(forwardMode) {
            SelectMembersHelper.popActivity(this);
        }
        super.onDestroy();
    }

    private void finishWithResult() {
        if(forwardMode) {
            Intent data = new Intent();
            // In forward mode the current selection is always returned with RESULT_OK, even if it
            // did not change. Otherwise the activity finishes without setting a result.
            data.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
            setResult(RESULT_OK, data);
            finish();
        }else {
            finish();
        }
    }

    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        PtrHeaderView ptrHeader = new PtrHeaderView(getActivity());
        ptrLayout.setHeaderView(ptrHeader);
        // Only the header is registered as a UI handler; the footer is just set as the footer
        // view.
        ptrLayout.addPtrUIHandler(ptrHeader);
        PtrHeaderView ptrFooter = new PtrHeaderView(getActivity());
        ptrLayout.setFooterView(ptrFooter);
    }

    @Override
    public void showGroups(List<TalkGroupVO> groups, String keyword) {
        noResultView.setVisibility(View.GONE);
        // A null list returns before refreshComplete, so the adapter and pull state stay as they
        // were.
        if (groups == null) {
            return;
        }
        //停止刷新
        ptrLayout.refreshComplete();
        adapter.setGroups(groups, keyword);
        if (forwardMode) {
            // Reapplied after each new result set so that groups already chosen still show as
            // checked.
            adapter.setSelectedItems((List) selectedUsers);
        }
    }

    @Override
    public void showNoKeyword() {
        adapter.clearGroups();
        noResultView.setVisibility(View.GONE);
    }

    @Override
    public void showError(String error) {
        ptrLayout.refreshComplete();
        // The error text from the presenter is not used; the toast always shows search_failed.
        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.search_failed));
    }

    @Override
    public void showEmpty() {
        adapter.clearGroups();
        noResultView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNetworkError() {
        ptrLayout.refreshComplete();
        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.network_error));
    }

    @Override
    public void showLoading(boolean newSearch) {
        // Only when newSearch is false, such as a next-page load, is the base loading indicator
        // shown; a new search shows none.
        if (!newSearch) {
            showLoading();
        }
    }

    @Override
    public void hideLoading(boolean newSearch) {
        if (!newSearch) {
            hideLoading();
        }
    }
    /**
     * Does nothing for a null context. The cast needs messageList to be Serializable at runtime,
     * such as an ArrayList, or it throws ClassCastException.
     */
    public static void start(Context context, String searchKeyword, List<TalkGroupVO> messageList) {
        if (context != null) {
            Intent intent = new Intent(context, SearchGroupActivity.class);
            intent.putExtra("searchStr", searchKeyword);
            intent.putExtra("msg_list", (Serializable) messageList);
            context.startActivity(intent);
        }
    }
}
