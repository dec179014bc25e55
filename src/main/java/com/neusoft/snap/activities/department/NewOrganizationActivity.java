/*
 * Shows one department's organization structure in a fragment container and can also act as a
 * member picker. onCreate reads deptId, deptName and the select-mode flags from the launching
 * intent. In select mode it registers with SelectMembersHelper, loads the preselected contacts
 * into selectedUsers and wires up the bottom bar. The selectedUsers list is handed out through
 * getSelectedUsers, and onSelectedMembersChanged is the FragmentCallback hook that redraws the
 * bottom bar from it. Back and the title bar's left button both go through finishWithResult. It
 * pops fragments until one back-stack entry remains, then finishes, returning the selection in
 * select mode.
 */
package com.neusoft.snap.activities.department;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.libuicustom.BreadCrumbView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.ArrayList;

/**
 * Implements OrganizationFragment.FragmentCallback so the hosted fragment can push title changes
 * and selection changes back into this activity.
 */
public class NewOrganizationActivity extends NmafFragmentActivity implements OrganizationFragment.FragmentCallback {

    // 选择模式
    boolean selectMode = false;
    // 是否是添加好友模式
    boolean addFriendMode = false;
    // 所有被选用户
    private ArrayList<ContactsInfoVO> selectedUsers = new ArrayList<ContactsInfoVO>();
    // 被排除用户
    private ArrayList<String> excludeUserIds = null;
    /**
     * Root department for the first fragment, taken from the "deptId" intent extra; it is null
     * when the extra is absent.
     */
    private String deptId;
    private String deptName;
    /**
     * Assigned only in select mode, so onSelectedMembersChanged and onActivityResult, which use it
     * without a null check, depend on select mode being on.
     */
    private SelectMembersBottomView selectMembersBottom;

    /**
     * Must be assigned (by initTitleBar) before setTitle runs, because setTitle writes straight
     * into it.
     */
    public SnapTitleBar titleBar;

    private FragmentManager fragmentManager;
    /**
     * Used only inside initData to commit the root fragment.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackFinishFlag(false);
        setContentView(R.layout.activity_organization);
        // initTitleBar runs before initData so titleBar exists before the fragment is committed
        // and can call setTitle.
        initTitleBar();
        initData();
    }

    private void initTitleBar() {
        titleBar= (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the title bar's back button through the same path as the hardware back
                // key.
                finishWithResult();
            }
        });
        BreadCrumbView breadCrumbView = (BreadCrumbView) findViewById(R.id.crumb_view);
        breadCrumbView.setActivity(this);
    }

    private void initData(){
        fragmentManager = getSupportFragmentManager();
        deptId = getIntent().getStringExtra("deptId");
        deptName = getIntent().getStringExtra("deptName");
        selectMode = SelectMembersHelper.isSelectMode(getIntent());
        addFriendMode = SelectMembersHelper.isAddFriendMode(getIntent());
        if (selectMode) {
            // Paired with popActivity in onDestroy, which is also guarded by selectMode.
            SelectMembersHelper.pushActivity(this);
            selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            // Must run after selectMembersBottom is looked up, because it pushes the loaded list
            // into the bottom bar.
            initSelectedUsers();

            selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArrayList<ContactsInfoVO> selectContacts = selectedUsers;
                    // Hands the live selection list, not a copy, together with the bottom bar to
                    // SelectMembersHelper.checkSelectCount, which decides what happens on save.
                    SelectMembersHelper.checkSelectCount(
                            getActivity(), (ArrayList) selectContacts, selectMembersBottom);
                }
            });

            selectMembersBottom.setOnItemClickListener(new StretchedListView.ItemClickListener() {
                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                    // The bottom bar was filled from this same list, so a row position indexes
                    // selectedUsers directly. For example, tapping row 2 of [A, B, C] removes C.
                    ContactsInfoVO contact = selectedUsers.get(position);
                    selectedUsers.remove(contact);
                    // 底部view的更新
                    selectMembersBottom.setSelectedMembers(selectedUsers);
                    // 中间fragment的更新
                    OrganizationFragment organizationFragment = (OrganizationFragment) fragmentManager.findFragmentById(R.id.organization_container);
                    if (organizationFragment != null) {
                        organizationFragment.refreshAdapters();
                    }
                }
            });
        }
        //更新内容为组织架构
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The department name is stored as the breadcrumb title of this back-stack entry.
        fragmentTransaction.setBreadCrumbTitle(deptName);
        fragmentTransaction.replace(R.id.organization_container, OrganizationFragment.newInstance(deptId, false));
        // This root entry makes the back-stack count 1, which finishWithResult treats as the top
        // level.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * 获取选中用户信息
     */
    public ArrayList<ContactsInfoVO> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * 获取非选择项
     */
    public ArrayList<String> getExcludeUserIds() {
        // Lazily read from the "myExcludeUserIds" extra on first call and cached. A missing extra
        // becomes an empty list, so callers never get null.
        if (excludeUserIds == null) {
            excludeUserIds = getIntent().getStringArrayListExtra("myExcludeUserIds");
        }
        if (excludeUserIds == null) {
            excludeUserIds = new ArrayList<String>();
        }
        return excludeUserIds;
    }

    /**
     * 初始化已选择用户信息
     */
    private void initSelectedUsers() {
        // Replaces the empty list created at field initialisation with the caller's preselection,
        // read from the same key that finishWithResult writes back.
        selectedUsers = getIntent().getParcelableArrayListExtra(
                "mySelectUserVOs");
        if (selectedUsers == null) {
            selectedUsers = new ArrayList<ContactsInfoVO>();
        }

        selectMembersBottom.setSelectedMembers(selectedUsers);
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event) {
        String groupId = (String) event.getData("groupId");
        String exitTitle = (String) event.getData("group_exit_reason_msg");
        // Only reacts when the event's group matches SelectionTag; events about other groups are
        // ignored.
        if (TextUtils.equals(groupId, SelectMembersHelper.getSelectionTag())) {
            showGroupChangeInfoDialog(exitTitle);
        }
    }

    @UIEventHandler(UIEventType.GroupMemChangeMsg)
    public void eventOnGroupMemChange(UIEvent event) {
        String groupId = (String) event.getData("groupId");
        String title = getString(R.string.title_group_member_changed);
        if (TextUtils.equals(groupId, SelectMembersHelper.getSelectionTag())) {
            showGroupChangeInfoDialog(title);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult(){
        // Any count other than 1 goes through the default back handling, which pops one fragment.
        // For example, root plus two drill-downs gives 3 entries, and one back press leaves 2.
        // Only at the root does the activity finish.
        if (getSupportFragmentManager().getBackStackEntryCount() != 1){
            super.onBackPressed();

        }else{
            if (selectMode){
                Intent intent = new Intent();
                // Returns the edited list under the same "mySelectUserVOs" key it was read from.
                intent.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
                setResult(RESULT_OK, intent);
                finish();
            }else{
                finish();
            }
        }
    }

    @Override
    public void setTitle(String title){
        titleBar.setTitle(title);
    }

    @Override
    public void onSelectedMembersChanged() {
        // Redraws the bottom bar from the shared list after the fragment has changed it.
        selectMembersBottom.setSelectedMembers(selectedUsers);
    }

    @Override
    protected void onDestroy() {
        if (selectMode) {
            SelectMembersHelper.popActivity(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK result for request code 10 is handled. The returned list replaces
        // selectedUsers entirely instead of being merged into it.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            selectedUsers = intent.getParcelableArrayListExtra("mySelectUserVOs");
            // 构造人员选择底部栏
            selectMembersBottom.setSelectedMembers(selectedUsers);
        }
    }
}
