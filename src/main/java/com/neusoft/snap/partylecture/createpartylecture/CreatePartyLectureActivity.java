/*
 * Runs the form for creating a party lecture: tapping a row opens a separate edit, time or
 * member-picker page, and onActivityResult or the picker callback writes the chosen value back
 * into the form's text views and member grid. Clicks are routed through CreatePartyPresenter,
 * which calls back into this view to open pages or to validate. Submission goes onSubmitClicked,
 * then validateAndSubmit, then submitCreate, which builds RequestParams and hands them to the
 * presenter's createParty. selectedContacts is the shared member state: the picker appends to it,
 * grid remove actions shrink it, and both the exclusion list and the submitted ids are built from
 * it.
 */
package com.neusoft.snap.partylecture.createpartylecture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.activities.group.team.TeamMeetingTimeActivity;
import com.neusoft.snap.activities.im.ContactSelectCallback;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.partylecture.view.CreatePartyLectureView;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建党课页面Activity
 */

public class CreatePartyLectureActivity extends SnapBaseMvpActivity implements
        View.OnClickListener, CreatePartyLectureView {

    /**
     * Request codes let onActivityResult tell the four returning pages apart, so each value must
     * stay distinct.
     */
    private static int REQUEST_CODE_NAME = 1;
    private static int REQUEST_CODE_PLACE = 2;
    private static int REQUEST_CODE_THEME = 3;
    private static int REQUEST_CODE_TIME = 4;
    private SnapTitleBar titleBar;
    private RelativeLayout nameLayout;
    private TextView nameText;
    private RelativeLayout dateLayout;
    private TextView timeText;
    private RelativeLayout placeLayout;
    private TextView placeText;
    private LinearLayout themeLayout;
    private TextView themeText;
    private LinearLayout memberLayout;
    private SnapColorButton submitButton;

    /**
     * Members chosen in the picker; the current user is added separately when building both the
     * grid and the submitted id list.
     */
    private List<ContactsInfoVO> selectedContacts = new ArrayList<>();
    private SnapIconTextGridView memberGrid;
    /**
     * Items currently shown in memberGrid, replaced wholesale on the UI thread by
     * refreshMemberGrid.
     */
    final List<SnapIconTextGridView.GridItem> gridItems = new ArrayList<>();
    /**
     * Reused for each picker launch and rebuilt from scratch every time in openSelectMembers.
     */
    private ArrayList<String> excludeUserIds = new ArrayList<>();
    /**
     * Raw value returned by the time page, sent as-is in the time parameter while timeText holds
     * only the formatted form.
     */
    private String meetingTime;

    /**
     * Attached to every member tile except the current user's and the add tile; removing here also
     * drops the contact from selectedContacts, so it is neither submitted nor excluded from the
     * next pick.
     */
    SnapIconTextGridView.GridItem.ItemActionListener itemRemoveCallback = new SnapIconTextGridView.GridItem.ItemActionListener() {
        @Override
        public void onItemAction(SnapIconTextGridView.GridItem item) {
            if (selectedContacts != null) {
                selectedContacts.remove(item.getExtra());
            }
            gridItems.remove(item);
            memberGrid.removeItem(item);
            memberGrid.refreshData();
        }
    };

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_party_lecture_layout);
        // Views must be bound before initListeners attaches click handlers to them.
        initViews();
        initListeners();
    }

    /**
     * 初始化页面
     */
    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.create_party_lecture_title_bar);
        nameText = (TextView) findViewById(R.id.create_party_lecture_edit_name_et);
        timeText = (TextView) findViewById(R.id.create_party_lecture_edit_time);
        placeText = (TextView) findViewById(R.id.create_party_lecture_edit_place_et);
        themeText = (TextView) findViewById(R.id.create_party_lecture_edit_theme_tv);
        nameLayout = (RelativeLayout) findViewById(R.id.create_party_lecture_edit_name);
        placeLayout = (RelativeLayout) findViewById(R.id.create_party_lecture_edit_pos);
        dateLayout = (RelativeLayout) findViewById(R.id.create_party_lecture_edit_date_layout);
        themeLayout = (LinearLayout) findViewById(R.id.create_party_lecture_edit_theme);
        memberLayout = (LinearLayout) findViewById(R.id.create_party_lecture_edit_member_layout);
        memberGrid = (SnapIconTextGridView) findViewById(R.id.create_party_lecture_gridview_members);
        submitButton = (SnapColorButton) findViewById(R.id.btn_create_party_lecture);
    }

    /**
     * 初始化监听器.
     */
    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CreatePartyPresenter) presenter).onBackClicked();
            }
        });
        nameLayout.setOnClickListener(this);
        placeLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each edit case fills a fresh Bundle with the edit page's title, hint, current trimmed
        // text and limits.
        Bundle args = new Bundle();
        switch (id) {
            case R.id.create_party_lecture_edit_name:
                // Name and place are single-line with a 30-character limit, and the same 30 is
                // formatted into the hint text.
                args.putString("title_bar_title", getString(R.string.party_lecture_create_lecture_name));
                args.putString(
                        "edit_text_tip",
                        String.format(getString(R.string.party_lecture_create_name_limit), 30));
                args.putString("edit_text", nameText.getText().toString().trim());
                args.putBoolean("single_line", true);
                args.putInt("char_max", 30);
                ((CreatePartyPresenter) presenter).openEditPage(args, REQUEST_CODE_NAME);
                break;
            case R.id.create_party_lecture_edit_pos:
                args.putString("title_bar_title", getString(R.string.party_lecture_create_lecture_place));
                args.putString(
                        "edit_text_tip",
                        String.format(getString(R.string.party_lecture_create_place_limit), 30));
                args.putString("edit_text", placeText.getText().toString().trim());
                args.putBoolean("single_line", true);
                args.putInt("char_max", 30);
                ((CreatePartyPresenter) presenter).openEditPage(args, REQUEST_CODE_PLACE);
                break;
            // The theme is multi-line, may be left empty and allows up to 200 characters, unlike
            // name and place.
            case R.id.create_party_lecture_edit_theme:
                args.putString("title_bar_title", getString(R.string.party_lecture_create_lecture_topic));
                args.putString("edit_text_tip", getString(R.string.party_lecture_create_topic_limit));
                args.putString("edit_text", themeText.getText().toString().trim());
                args.putBoolean("single_line", false);
                args.putBoolean("edit_text_can_empty", true);
                args.putInt("char_max", 200);
                ((CreatePartyPresenter) presenter).openEditPage(args, REQUEST_CODE_THEME);
                break;
            case R.id.create_party_lecture_edit_date_layout:
                ((CreatePartyPresenter) presenter).onMeetingTimeClicked();
                break;
            case R.id.create_party_lecture_edit_member_layout:
                ((CreatePartyPresenter) presenter).onAddMemberClicked();
                break;
            case R.id.btn_create_party_lecture:
                ((CreatePartyPresenter) presenter).onSubmitClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Both loading methods ignore isReload and use the base class's single loading indicator.
     */
    @Override
    public void showLoadingState(boolean isReload) {
        showLoading();
    }

    @Override
    public void hideLoadingState(boolean isReload) {
        hideLoading();
    }

    @Override
    public void goBack() {
        back();
    }

    /**
     * Uses the application context and a UI-thread toast, so it can be called from network
     * callbacks.
     */
    @Override
    public void showToast(String msg) {
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, msg);
    }

    public CreatePartyPresenter newPresenter() {
        return new CreatePartyPresenter();
    }

    @Override
    public void validateAndSubmit() {
        // Network is checked again here because submitCreate is reached only through this method.
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(StringResources.getString(R.string.network_error));
            return;
        }

        // 参数校验
        if (nameText.getText().toString().trim().isEmpty()) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.party_lecture_create_input_name));
        } else if (timeText.getText().toString().trim().isEmpty()) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.party_lecture_create_input_time));
        } else if (placeText.getText().toString().trim().isEmpty()) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.party_lecture_create_input_place));
        } else {    // 提交
            submitCreate();
        }
    }

    /**
     * 提交参数
     */
    private void submitCreate() {
        // The current user goes first, then each selected contact; for current user u1 and picks
        // u2, u3 the list is [u1, u2, u3], which is passed to CommonUtils.join with a comma
        // separator.
        ArrayList<String> memberList = new ArrayList<>();
        memberList.add(UserProfileManager.getInstance().getUserId());
        for (ContactsInfoVO contactInfo : selectedContacts) {
            memberList.add(contactInfo.getUserId());
        }
        String theme = themeText.getText().toString().trim();
        String name = nameText.getText().toString().trim();
        String place = placeText.getText().toString().trim();
        String time = meetingTime;

        RequestParams rp = new RequestParams();
        rp.put("meetingName", name);
        rp.put("time", time);
        rp.put("place", place);
        rp.put("theme", theme);
        rp.put("ids", CommonUtils.join(memberList, ",", ""));
        // groupId is always sent, as an empty string.
        rp.put("groupId", "");
        ((CreatePartyPresenter) presenter).createParty(rp);
    }

    @Override
    public void openEditPage(Bundle args, int requestCode) {
        // Name, place and theme all use TeamGroupEditActivity; only the requestCode decides which
        // field the result fills.
        Intent intent = new Intent();
        intent.putExtras(args);
        intent.setClass(getActivity(), TeamGroupEditActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void openMeetingTimePage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TeamMeetingTimeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TIME);
    }

    @Override
    public void openSelectMembers() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SelectMembersActivity.class);
        intent.putExtra("myTitle", getString(R.string.party_lecture_create_add_member_title));
        SelectMembersHelper.setSelectMode(intent);
        SelectMembersHelper.setMinSelectMembers(intent, 0);
        // Rebuilt on each launch from the current user and every contact already chosen, and
        // handed to the picker as myExcludeUserIds.
        excludeUserIds.clear();
        if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
            excludeUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
        }
        for (ContactsInfoVO contactsInfoVO : selectedContacts) {
            excludeUserIds.add(contactsInfoVO.getUserId());
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
        // The callback is registered through the static helper before the picker starts; each pick
        // is appended to selectedContacts, so successive picks accumulate rather than replace.
        SelectMembersHelper.setListener(new ContactSelectCallback() {
            @Override
            public void onSelected(List<SelectBaseVO> contacts, List<Activity> forActivityFinish) {
                for (SelectBaseVO contact : contacts) {
                    ContactsInfoVO contactsInfoVO = (ContactsInfoVO) contact;
                    selectedContacts.add(contactsInfoVO);
                }
                refreshMemberGrid();
                finishSelection(forActivityFinish);
            }
        });
        // Started without a request code; the selection comes back only through the callback
        // registered above.
        startActivity(intent);
    }

    /**
     * 刷新成员显示表格.
     */
    public void refreshMemberGrid() {
        // Copies the list on the calling thread so the worker iterates a snapshot unaffected by
        // later picks or removals.
        final List<ContactsInfoVO> contacts = new ArrayList<>(selectedContacts);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SnapIconTextGridView.GridItem> items = new ArrayList<>();
                // The first tile stands for the current user, built from the profile rather than
                // from selectedContacts, and gets no remove listener.
                SnapIconTextGridView.GridItem first = new SnapIconTextGridView.GridItem();
                ContactsInfoVO my = new ContactsInfoVO();
                String userId = UserProfileManager.getInstance().getUserId();
                String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
                my.setUserId(userId);
                my.setUserName(userName);
                first.setExtra(my);
                first.setTitle(userName);
                first.setIcon(ImUrls.getLargeAvatarUrl(userId));
                first.setHidden(true);
                items.add(first);
                for (int i = 0; i < contacts.size(); i++) {
                    ContactsInfoVO contactInfo = contacts.get(i);
                    // Skips the current user if the picker returned them, so the same person never
                    // gets a second tile.
                    if (contactInfo.getUserId().equals(userId)) {
                        continue;
                    }
                    SnapIconTextGridView.GridItem member = new SnapIconTextGridView.GridItem();
                    member.setExtra(contactInfo);
                    member.setIcon(ImUrls.getLargeAvatarUrl(contactInfo.getUserId()));
                    member.setTitle(contactInfo.getUserName());
                    member.setActionListener(itemRemoveCallback);
                    items.add(member);
                }
                // The trailing add tile has an empty title and zero radius, and its click goes
                // back through the presenter to reopen the picker.
                SnapIconTextGridView.GridItem insertMember = new SnapIconTextGridView.GridItem();
                insertMember.setTitle("");
                insertMember.setIcon(new Integer(R.drawable.icon_add));
                insertMember.setRadius(0);
                insertMember.setHidden(true);
                insertMember.setClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, SnapIconTextGridView.GridItem gridItem) {
                        ((CreatePartyPresenter) presenter).onAddMemberClicked();
                    }
                });
                items.add(insertMember);
                // gridItems and memberGrid are changed only on the UI thread; the worker thread
                // only builds the new item list.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gridItems.clear();
                        gridItems.addAll(items);
                        memberGrid.clearItems();
                        memberGrid.addItems(gridItems);
                        memberGrid.refreshData();
                    }
                });
            }
        });
        t.start();
    }

    @Override
    public void onCreateSuccess(CreatePartyInfo info) {
        ToastUtils.showToastRes(SnapApplication.appContext, R.string.party_lecture_create_success_text);
        // 发送事件
        UIEvent event = new UIEvent(UIEventType.CreatePartyLectureSuccess);
        // Broadcasts CreatePartyLectureSuccess through UIEventManager for listeners elsewhere in
        // the app before this page finishes.
        UIEventManager.getInstance().broadcast(event);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled edits return early and leave the form unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_CODE_NAME == requestCode) {
            // Every returning page delivers its value in the result_from_edit extra.
            nameText.setText(data.getStringExtra("result_from_edit"));
        } else if (REQUEST_CODE_PLACE == requestCode) {
            placeText.setText(data.getStringExtra("result_from_edit"));
        } else if (REQUEST_CODE_THEME == requestCode) {
            themeText.setText(data.getStringExtra("result_from_edit"));
            // The theme text view is made visible once a value comes back.
            themeText.setVisibility(View.VISIBLE);
        } else if (REQUEST_CODE_TIME == requestCode) {
            try {
                // meetingTime is assigned before parsing, so a non-numeric result still replaces
                // it while timeText keeps its previous display.
                meetingTime = data.getStringExtra("result_from_edit");
                long time = Long.parseLong(meetingTime);
                timeText.setText(DateUtils.formatTimestamp(time, "yyyy-MM-dd HH:mm"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
