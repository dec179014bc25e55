/*
 * Creates a meeting group with its first meeting, or edits an existing meeting when the intent's
 * create flag is false. Each field row opens a text editor, the time page or the member selector
 * through the presenter. The results come back through onActivityResult or the selection callback
 * and fill the text views, the time field and the members list. The title bar's right button goes
 * through presenter.submit to checkAndSubmit, which validates the fields and builds request
 * parameters for the presenter's createMeeting or updateMeeting. The presenter answers through
 * showMeetingInfo or showError. initViews must run before initArgs and bindListeners, since both
 * use the views and the type dialog it creates.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.activities.group.team.TeamMeetingTimeActivity;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.activities.im.ContactSelectCallback;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.meetinggroup.MeetingContract;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CreateMeetingGroupActivity extends SnapBaseMvpActivity<MeetingContract.CreateMeetingView, CreateMeetingGroupPresenter>
        implements View.OnClickListener, MeetingContract.CreateMeetingView {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the values
     * only need to stay distinct from one another.
     */
    private static int REQUEST_MEETING_NAME = 1;

    private static int REQUEST_PLACE = 2;

    private static int REQUEST_THEME = 3;

    private static int REQUEST_TIME = 4;

    private static int REQUEST_GROUP_NAME = 5;

    private SnapTitleBar titleBar;

    private View groupNameLayout;

    private TextView meetingNameText;
    private TextView timeText;
    private TextView placeText;
    private TextView themeText;
    private TextView groupNameText;
    private View nameLayout;
    private TextView typeText;
    private SnapIconTextGridView memberGrid;
    private RelativeLayout posLayout;
    private RelativeLayout dateLayout;
    private LinearLayout themeLayout;
    private LinearLayout memberLayout;

    private View memberLine;

    private View typeLayout;
    private View typeLine;
    private MeetingTypeDialog typeDialog;

    private String teamId;

    /**
     * Read from the intent and defaulting to true, it decides which rows are shown, which fields
     * are required and whether createMeeting or submitEdit builds the request.
     */
    private boolean createFlag = true;//创建标记，true创建，false编辑

    /**
     * Handed to the type dialog in initArgs as its starting type; it is null when the intent
     * carries no such extra.
     */
    private String meetType;

    /**
     * Raw millisecond timestamp string returned by the time page; createMeeting sends this value
     * as is, while submitEdit parses the displayed text again instead.
     */
    private String time;

    /**
     * Id of the type picked in the type dialog; it is required only in edit mode and is sent there
     * as classifyType.
     */
    private String classifyType;

    /**
     * Contacts picked in the member selector. The current user is excluded from selection and is
     * added separately when the ids are built and when the grid is drawn.
     */
    private List<ContactsInfoVO> members = new ArrayList<>();
    /**
     * Mirror of the items shown in memberGrid. refreshMemberGrid replaces it wholesale on the UI
     * thread, and gridItemListener removes single items from it.
     */
    final List<SnapIconTextGridView.GridItem> gridItems = new ArrayList<>();

    final int maxMembers = 14;
    /**
     * Rebuilt on each openSelectMembers call so the selector is told to hide the current user and
     * every contact already in members.
     */
    private ArrayList<String> excludeUserIds = new ArrayList<>();
    private ArrayList<String> memberIds = new ArrayList<>();
    private ArrayList<ContactsInfoVO> selectedContacts = new ArrayList<>();

    /**
     * Attached only to member tiles, not to the self tile or the add tile. A tile's extra is the
     * ContactsInfoVO it was built from, so removing by that object drops the same contact from
     * members. The item is then taken out of both the local list and the grid, and the grid is
     * redrawn.
     */
    SnapIconTextGridView.GridItem.ItemActionListener gridItemListener = new SnapIconTextGridView.GridItem.ItemActionListener() {
        @Override
        public void onItemAction(SnapIconTextGridView.GridItem item) {
            if (CreateMeetingGroupActivity.this.members != null) {
                //根据实体对象删除
                CreateMeetingGroupActivity.this.members.remove(item.getExtra());
            }
            //删除list里arraylist的对象
            CreateMeetingGroupActivity.this.gridItems.remove(item);
            //删除DataGridView里grid的对象
            CreateMeetingGroupActivity.this.memberGrid.removeItem(item);
            CreateMeetingGroupActivity.this.memberGrid.refreshData();
        }
    };

    @Override
    public CreateMeetingGroupPresenter createPresenter() {
        return new CreateMeetingGroupPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meeting_group);

        // 初始化视图
        initViews();

        // 初始化参数
        initArgs(savedInstanceState);

        // 绑定事件监听器
        bindListeners();

    }

    /**
     * The args bundle is not read; every value comes from the intent. In create mode the presenter
     * sets up the avatar loader and draws the first grid. In edit mode the member and group-name
     * rows are hidden and the type row is shown, matching submitEdit, which sends a classify type
     * but no member ids.
     */
    public void initArgs(Bundle args) {
        createFlag = getIntent().getBooleanExtra("meeting_create_flag", true);
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        meetType=getIntent().getStringExtra("MEET_TYPE_EXTRA");
        typeDialog.setMeetingType(meetType);
        if (createFlag) {
            presenter.initData();
        } else {
            titleBar.setTitle(getString(R.string.team_group_meeting_edit));
            memberLayout.setVisibility(View.GONE);
            memberLine.setVisibility(View.GONE);
            memberGrid.setVisibility(View.GONE);
            groupNameLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.VISIBLE);
            typeLine.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.meeting_group_edit_title_bar);
        groupNameLayout =findViewById(R.id.meeting_group_edit_group_name);
        groupNameText =(TextView)findViewById(R.id.meeting_group_edit_group_name_et);
        meetingNameText = (TextView) findViewById(R.id.meeting_group_edit_name_et);
        timeText = (TextView) findViewById(R.id.meeting_group_edit_time);
        placeText = (TextView) findViewById(R.id.meeting_group_edit_place_et);
        themeText = (TextView) findViewById(R.id.meeting_group_edit_theme_tv);
        nameLayout = findViewById(R.id.meeting_group_edit_name);
        typeLayout = findViewById(R.id.meeting_group_edit_type_layout);
        typeText = (TextView) findViewById(R.id.meeting_group_edit_type);
        typeLine = findViewById(R.id.meeting_group_edit_type_line);
        posLayout = (RelativeLayout) findViewById(R.id.meeting_group_edit_pos);
        dateLayout = (RelativeLayout) findViewById(R.id.meeting_group_edit_date_layout);
        themeLayout = (LinearLayout) findViewById(R.id.meeting_group_edit_theme);
        memberLayout = (LinearLayout) findViewById(R.id.meeting_group_edit_member_layout);
        memberLine = findViewById(R.id.meeting_group_member_line);
        memberGrid = (SnapIconTextGridView) findViewById(R.id.meeting_group_gridview_members);
        typeDialog = new MeetingTypeDialog();
    }

    /**
     * The title buttons route through the presenter, while the field rows share this activity's
     * onClick, which dispatches on view id. The type dialog's callback updates both the shown name
     * and classifyType, the id that submitEdit sends.
     */
    public void bindListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackClick();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submit();
            }
        });
        groupNameLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        posLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        typeDialog.setListener(new MeetingTypeDialog.OnMeetingTypeListener() {
            @Override
            public void onMeetingTypeSelected(String typeName, String typeId) {
                typeText.setText(typeName);
                classifyType = typeId;
            }
        });
    }

    @Override
    public void showProgress(boolean active) {
        showLoading();
    }

    @Override
    public void hideProgress(boolean active) {
        hideLoading();
    }

    @Override
    public void closePage() {
        back();
    }

    @Override
    public void showError(String errorMsg) {
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, errorMsg);
    }

    @Override
    public void checkAndSubmit() {
        //判断网络
        if(!NetworkUtils.isNetworkAvailable()){
            showError(StringResources.getString(R.string.network_error));
            return;
        }

        if(createFlag){
            //创建会议判断会议群名称是否为空
            if (groupNameText.getText().toString().trim().isEmpty()) {
                ToastUtils.showToastOnUiThread(getActivity(), "请输入会议群名称");
                return;
            }
        }else {
            //判断会议类型不能为空
            if(TextUtils.isEmpty(classifyType)){
                ToastUtils.showToastOnUiThread(this, "请选择会议类型");
                return;
            }
        }
        //不能为空
        if (meetingNameText.getText().toString().trim().isEmpty()&&createFlag) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.team_group_please_input_meeting_name));
            return;
        }

        if (timeText.getText().toString().trim().isEmpty()) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.team_group_please_input_meeting_time));
            return;
        }

        if (placeText.getText().toString().trim().isEmpty()) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.team_group_please_input_meeting_place));
            return;
        }

        if (createFlag) {
            createMeeting();
        } else {
            submitEdit();
        }
    }

    /**
     * The current user's id is added first, then each selected member's id, and the list is joined
     * with a comma separator into the ids parameter. The meetingName parameter carries the group
     * name and conferenceName carries the meeting name.
     */
    private void createMeeting() {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(UserProfileManager.getInstance().getUserId());
        for (ContactsInfoVO member : members) {
            ids.add(member.getUserId());
        }
        String theme = themeText.getText().toString().trim();
        String meetingName = meetingNameText.getText().toString().trim();
        String place = placeText.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("conferenceName", meetingName);
        params.put("meetingSwitch", "1");
        params.put("ids", CommonUtils.join(ids, ",", ""));
        params.put("time", time);
        params.put("place", place);
        params.put("theme", theme);
        params.put("meetingName", groupNameText.getText().toString().trim());

        presenter.createMeeting(params);
    }

    /**
     * The time is recomputed from the displayed text using the same yyyy-MM-dd HH:mm pattern that
     * shows it, giving epoch milliseconds in the default time zone, so any seconds in the picked
     * timestamp are lost. If parsing fails, the time parameter is sent as an empty string. The
     * group id comes from the intent's team id, and no member ids are sent.
     */
    private void submitEdit() {
        String theme = themeText.getText().toString().trim();
        String meetingName = meetingNameText.getText().toString().trim();
        String place = placeText.getText().toString().trim();
        String sTime = "";
        try {
            sTime = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeText.getText().toString().trim()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("meetingSwitch", "1");
        params.put("time", sTime);
        params.put("place", place);
        params.put("theme", theme);
        params.put("meetingName", groupNameText.getText());
        params.put("conferenceName", meetingName);
        params.put("classifyType", classifyType);
        params.put("groupId", teamId);
        presenter.updateMeeting(params);
    }

    @Override
    public void startActivityWithExtras(Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(getActivity(), TeamGroupEditActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void openMeetingTimePage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TeamMeetingTimeActivity.class);
        startActivityForResult(intent, REQUEST_TIME);
    }

    @Override
    public void openSelectMembers() {
        Intent i = new Intent();
        i.setClass(getActivity(), SelectMembersActivity.class);
        i.putExtra("myTitle", getString(R.string.meeting_group_add_member_title));
        SelectMembersHelper.setSelectMode(i);
        SelectMembersHelper.setMinSelectMembers(i, 0);
        excludeUserIds.clear();
        if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())){
            excludeUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
        }
        for (ContactsInfoVO member : members) {
            excludeUserIds.add(member.getUserId());
        }
        i.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);

        SelectMembersHelper.setListener(new ContactSelectCallback() {
            @Override
            public void onSelected(List<SelectBaseVO> selected, List<Activity> related) {
                // The cast requires every selected item to be a ContactsInfoVO, or a
                // ClassCastException is thrown. New picks are appended to members, the grid is
                // rebuilt, and finishSelection closes the selector activities passed in.
                for (SelectBaseVO contact : selected) {
                    ContactsInfoVO c = (ContactsInfoVO) contact;
                    members.add(c);
                }
                refreshMemberGrid();
                finishSelection(related);
            }
        });
        startActivity(i);
    }

    @Override
    public void showMeetingInfo(MeetingInfo bean) {
        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.team_group_create_meeting_success));
        if(createFlag){
            Intent intent = new Intent();
            intent.setClass(getActivity(), MeetingGroupChatActivity.class);
            intent.putExtra("discussionGroupId", bean.getGroupId());
            intent.putExtra("name", meetingNameText.getText().toString());
            intent.putExtra("creatorId", bean.getCreatorId());
            ImHelper.currentChatId = bean.getGroupId();
            ImHelper.currentChatType = "groupMeeting";
            startActivity(intent);
        }else{
            // 通知 相关页面刷新
            UIEvent uiEvent = new UIEvent(UIEventType.CreateMeetingSuccess);
            UIEventManager.getInstance().broadcast(uiEvent);
        }
        finish();
    }

    @Override
    public void refreshMemberGrid() {
        final List<ContactsInfoVO> contacts = new ArrayList<>(members);
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SnapIconTextGridView.GridItem> items = new ArrayList<>();

                SnapIconTextGridView.GridItem meItem = new SnapIconTextGridView.GridItem();
                ContactsInfoVO me = new ContactsInfoVO();
                String myUserId = UserProfileManager.getInstance().getUserId();
                String myUserName = UserProfileManager.getInstance().getCurrentUser().getUserName();

                me.setUserId(myUserId);
                me.setUserName(myUserName);
                meItem.setExtra(me);
                meItem.setTitle(myUserName);
                meItem.setIcon(ImUrls.getLargeAvatarUrl(myUserId));
                meItem.setHidden(true);
                items.add(meItem);

                for (int i = 0; i < contacts.size(); i++) {
                    ContactsInfoVO member = contacts.get(i);
                    // Members whose id equals the current user's are skipped, so the self tile is
                    // never duplicated; a member with a null id would throw here.
                    if (member.getUserId().equals(myUserId)) {
                        continue;
                    }
                    SnapIconTextGridView.GridItem gridItem = new SnapIconTextGridView.GridItem();
                    gridItem.setExtra(member);
                    gridItem.setIcon(ImUrls.getLargeAvatarUrl(member.getUserId()));
                    gridItem.setTitle(member.getUserName());
                    gridItem.setActionListener(gridItemListener);
                    items.add(gridItem);
                }
                SnapIconTextGridView.GridItem addMember = new SnapIconTextGridView.GridItem();
                addMember.setTitle("");
                addMember.setIcon(new Integer(R.drawable.icon_add));
                addMember.setRadius(Integer.valueOf(0));
                addMember.setHidden(true);
                // Tapping the add tile goes through the presenter and reopens the selector, the
                // same path as the member row.
                addMember.setClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, SnapIconTextGridView.GridItem item){
                        presenter.onMemberClick();
                    }
                });
                items.add(addMember);
                // All changes to gridItems and memberGrid happen inside this posted block, so the
                // list and the grid change together on the UI thread.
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
        thread.start();
    }

    @Override
    public void initMemberImageLoader() {
        DisplayImageOptions opts =
                new DisplayImageOptions.Builder()
                        .delayBeforeLoading(0)
                        .showImageOnLoading(R.drawable.icon_default_person_small)
                        .showImageForEmptyUri(R.drawable.icon_default_person_small)
                        .cacheInMemory().cacheOnDisc()
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
        memberGrid.setImageLoader(new SnapIconTextGridView.ImageLoader() {
            @Override
            public void loadImage(String url, ImageView imageView) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .displayImage(url, imageView, opts);
            }

            @Override
            public void loadImage(ImageView imageView) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Bundle b = new Bundle();
        switch (id) {
            case R.id.meeting_group_edit_group_name://会议群名称
                b.putString("title_bar_title", getString(R.string.team_meet_edit_meeting_group_name));
                // The number 30 appears in both the hint text and char_max, so the two must change
                // together; the same holds for the meeting-name and place rows.
                b.putString("edit_text_tip", String.format(getString(R.string.team_group_meeting_group_name_limit), 30));
                b.putString("edit_text", groupNameText.getText().toString().trim());
                b.putBoolean("single_line", true);
                b.putInt("char_max", 30);
                presenter.openEditor(b, REQUEST_GROUP_NAME);
                break;
            case R.id.meeting_group_edit_name://会议名称
                b.putString("title_bar_title", getString(R.string.team_meet_edit_meeting_name));
                b.putString("edit_text_tip", String.format(getString(R.string.team_group_meeting_name_limit), 30));
                b.putString("edit_text", meetingNameText.getText().toString().trim());
                b.putBoolean("single_line", true);
                b.putInt("char_max", 30);
                presenter.openEditor(b, REQUEST_MEETING_NAME);
                break;
            case R.id.meeting_group_edit_date_layout://会议时间
                presenter.onTimeClick();
                break;
            case R.id.meeting_group_edit_pos://会议地点
                b.putString("title_bar_title", getString(R.string.team_meet_edit_meeting_place));
                b.putString("edit_text_tip", String.format(getString(R.string.team_group_meeting_place_limit), 30));
                b.putString("edit_text", placeText.getText().toString().trim());
                b.putBoolean("single_line", true);
                b.putInt("char_max", 30);
                presenter.openEditor(b, REQUEST_PLACE);
                break;
            case R.id.meeting_group_edit_theme://会议主题
                b.putString("title_bar_title", getString(R.string.team_meet_edit_meeting_topic));
                b.putString("edit_text_tip", getString(R.string.team_group_meeting_topic_limit));
                b.putString("edit_text", themeText.getText().toString().trim());
                b.putBoolean("single_line", false);
                b.putBoolean("edit_text_can_empty", true);
                b.putInt("char_max", 200);
                presenter.openEditor(b, REQUEST_THEME);
                break;
            case R.id.meeting_group_edit_type_layout://会议类型
                if (!typeDialog.isAdded()) {
                    typeDialog.show(getFragmentManager(), "meet_type_dialog");
                }
                break;
            case R.id.meeting_group_edit_member_layout://会议成员
                presenter.onMemberClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_GROUP_NAME == requestCode) {
            groupNameText.setText(data.getStringExtra("result_from_edit"));
        } else if (REQUEST_MEETING_NAME == requestCode) {
            meetingNameText.setText(data.getStringExtra("result_from_edit"));
        } else if (REQUEST_PLACE == requestCode) {
            placeText.setText(data.getStringExtra("result_from_edit"));
        } else if (REQUEST_THEME == requestCode) {
            themeText.setText(data.getStringExtra("result_from_edit"));
            themeText.setVisibility(View.VISIBLE);
        } else if (REQUEST_TIME == requestCode) {
            // The time page returns a millisecond timestamp string, which is stored raw in time
            // and shown as yyyy-MM-dd HH:mm. If it is not a number, time still keeps the raw
            // string but the shown text stays unchanged, and the exception is only printed.
            try {
                time = data.getStringExtra("result_from_edit");
                long sTime = Long.parseLong(time);
                timeText.setText(DateUtils.formatTimestamp(sTime, "yyyy-MM-dd HH:mm"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
