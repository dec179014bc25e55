/*
 * Shows a preview of a chat group or a team-style group and lets the signed-in user ask to join
 * it. onCreate binds the views and attaches the listeners, then initData reads the groupId,
 * GROUP_TYPE and groupName extras. When the network is up, initData calls loadGroupInfo for plain
 * groups and loadTeamInfo for team, meeting, activity and course types. Each loader fills in the
 * name, member count and avatar, checks the member ids against the current user, and sets the
 * state of the join button. Tapping the button posts a join request directly for plain groups and
 * opens the verification request screen for team types.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.snap.reponse.TeamInfoResponse;
import com.neusoft.snap.reponse.team.inner.TeamInfo;
import com.neusoft.snap.reponse.team.inner.TeamInfoMember;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyGroupActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private TextView groupNameText;// 组名
    private TextView introduceText;// 群简介
    private TextView memberText;// 人数
    private CircleImageView headImage;// 群头像
    /**
     * Badge marking the kind of team. Only loadTeamInfo makes it visible and sets its background,
     * so plain groups never show it.
     */
    private View teamIcon;
    private Button applyButton;// 申请加入
    private TextView hintText;// 提示语

    /**
     * Built in initData only when the network is available. Both loaders pass it to ImageLoader,
     * which shows the default person icon for empty or failed URLs and caches images in memory and
     * on disk.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Set from the launching intent. groupName is also the fallback title when the server returns
     * an empty name.
     */
    private String groupId;
    private String groupType;
    private String groupName;
    /**
     * Filled only by loadGroupInfo from the server reply and passed to openTalkGroupChat by
     * applyToJoin. It stays null until that reply has been handled.
     */
    private String creatorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_group);

        // Views must be bound before setListeners and initData use them, because initData can
        // start requests whose callbacks write into these views.
        bindViews();
        setListeners();
        initData();
    }

    private void initData() {
        // Without a network nothing is requested and displayOptions stays null; the screen only
        // shows a toast.
        if (NetworkUtils.isNetworkAvailable()) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.icon_default_person_small)
                    .showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            Intent intent = getIntent();
            if (intent != null) {
                groupId = intent.getStringExtra("groupId");
                // GROUP_TYPE may be a numeric code or a name. "1" or "group" is a plain group, and
                // "3", "4", "5", "6" or teamGroup, groupMeeting, groupActivity, groupCourse are
                // team kinds. Any other value, or a missing extra, loads nothing.
                groupType = intent.getStringExtra("GROUP_TYPE");
                groupName = intent.getStringExtra("groupName");
                //根据组件类型处理
                // 群
                if (TextUtils.equals(groupType, "1") || TextUtils.equals(groupType, "group")) {
                    loadGroupInfo(groupId);
                    // 团队组件
                } else if (TextUtils.equals(groupType, "3") || TextUtils.equals(groupType, "teamGroup")
                        || TextUtils.equals(groupType, "4") || TextUtils.equals(groupType, "groupMeeting")
                        || TextUtils.equals(groupType, "5") || TextUtils.equals(groupType, "groupActivity")
                        || TextUtils.equals(groupType, "6") || TextUtils.equals(groupType, "groupCourse")) {
                    loadTeamInfo(groupId);
                }
            }
        } else {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
        }
    }

    private void setListeners() {
        // The left title area is relabelled as cancel and simply closes the screen.
        titleBar.setLeftLayoutText(getString(R.string.cancel));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same type test as initData. Plain groups post a join request here,
                // while team kinds pass groupId and the type to the verification request screen.
                if (TextUtils.equals(groupType, "1") || TextUtils.equals(groupType, "group")) {
                    applyToJoin();
                } else if (TextUtils.equals(groupType, "3") || TextUtils.equals(groupType, "teamGroup")
                        || TextUtils.equals(groupType, "4") || TextUtils.equals(groupType, "groupMeeting")
                        || TextUtils.equals(groupType, "5") || TextUtils.equals(groupType, "groupActivity")
                        || TextUtils.equals(groupType, "6") || TextUtils.equals(groupType, "groupCourse")) {
                    Intent intent = new Intent(ApplyGroupActivity.this, FriendVerifyRequestActivity.class); // 申请验证请求
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("GROUP_TYPE", groupType);
                    startActivity(intent);
                }
            }
        });
    }

    private void bindViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.apply_group_title_bar);
        groupNameText = (TextView) findViewById(R.id.apply_group_name);
        introduceText = (TextView) findViewById(R.id.apply_group_introduce);
        memberText = (TextView) findViewById(R.id.apply_group_member);
        headImage = (CircleImageView) findViewById(R.id.apply_group_head);
        teamIcon = findViewById(R.id.apply_group_team_icon);
        applyButton = (Button) findViewById(R.id.apply_group_btn);
        hintText = (TextView) findViewById(R.id.apply_group_hint);
    }

    /**
     * 提出群申请(针对普通群组)
     */
    private void applyToJoin() {
        // Posts groupId, the converted type and an empty message. This method is reached only for
        // the "1" and "group" types, so convertGroupType yields "group" in both cases.
        if (NetworkUtils.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            params.put("groupId", groupId);
            params.put("groupType", convertGroupType(groupType));
            params.put("message", "");
            RequestHelper.postWithTenantParam(ImUrls.getGroupApplyJoinUrl(),
                    params, new JsonResponseHandler() {

                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            hideLoading();
                            try {
                                // Only a code of "0" counts as success: this screen closes and the
                                // group chat opens with creatorId, groupId and the intent's
                                // groupName. Any other code leaves the screen open and shows no
                                // message.
                                if (TextUtils.equals("0", response.getString("code"))) {
                                    finish();
                                    ContactHelper.openTalkGroupChat(getActivity(), creatorId, groupId, groupName, "group");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String errorResponse) {
                            hideLoading();
                            ToastUtils.showToastOnUiThread(
                                    ApplyGroupActivity.this,
                                    getString(R.string.group_add_failed));
                        }
                    });

        } else {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
        }

    }

    /**
     * Maps numeric type codes to the names sent to the server; for example "1" becomes "group" and
     * "3" becomes "teamGroup". Values that are already names, and codes not listed here, come back
     * unchanged.
     */
    private String convertGroupType(String name) {
        if (TextUtils.equals(name, "1")) {
            name = "group";
        } else if (TextUtils.equals(name, "2")) {
            name = "";
        } else if (TextUtils.equals(name, "3")) {
            name = "teamGroup";
        }
        return name;
    }

    /**
     * 加载团队组件信息
     */
    private void loadTeamInfo(String teamId) {
        // Unlike loadGroupInfo, this reply is parsed into TeamInfoResponse, and only the first
        // TeamInfo is shown. A null parse result, a code other than "0" or an empty data list
        // leaves the views as they were, apart from hiding the loading indicator.
        RequestParams params = new RequestParams();
        params.put("teamId", teamId);
        RequestHelper.postWithTenantParam(
                ImUrls.getTeamDetailUrl(), params,
                new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        TeamInfoResponse teamInfoResponse = JsonUtils
                                .fromJson(response.toString(), TeamInfoResponse.class);
                        if (teamInfoResponse != null) {
                            if (TextUtils.equals(teamInfoResponse.code, "0")) {
                                List<TeamInfo> data = teamInfoResponse.data;
                                if (data != null && !data.isEmpty()) {
                                    TeamInfo teamInfo = data.get(0);
                                    String headUrl;
                                    // A blank avatar falls back to the generic group avatar URL
                                    // built from teamId; otherwise the stored avatar value is
                                    // turned into a large-avatar URL.
                                    if (CommonUtils.isBlank(teamInfo.avatar)) {
                                        headUrl = ImUrls.getDiscussionGroupAvatarUrl(teamInfo.teamId);
                                    } else {
                                        headUrl = ImUrls.getLargeAvatarUrl(teamInfo.avatar);
                                    }
                                    ImageLoader.getInstance().displayImage(headUrl, headImage,
                                            displayOptions);
                                    // 判断群组的类型
                                    teamIcon.setVisibility(View.VISIBLE);
                                    // Only the names groupMeeting, groupActivity and groupCourse
                                    // choose their own badge. Any other type value gets the
                                    // general team badge.
                                    if (TextUtils.equals(groupType, "groupMeeting")) {
                                        teamIcon.setBackgroundResource(R.drawable.meeting_group_icon);
                                    } else if (TextUtils.equals(groupType, "groupActivity")) {
                                        teamIcon.setBackgroundResource(R.drawable.exercise_group_icon);
                                    } else if (TextUtils.equals(groupType, "groupCourse")) {
                                        teamIcon.setBackgroundResource(R.drawable.group_type_party_lecture);
                                    } else {
                                        teamIcon.setBackgroundResource(R.drawable.team_icon_im_list_item);
                                    }

                                    String teamName = teamInfo.teamName;
                                    if (TextUtils.isEmpty(teamName)) {
                                        teamName = groupName;
                                    }
                                    groupNameText.setText(teamName);
                                    introduceText.setVisibility(View.VISIBLE);
                                    introduceText.setText(teamInfo.introduce);
                                    List<TeamInfoMember> memberList = teamInfo.members;
                                    // With 3 members the text becomes "3" followed by the
                                    // group_person string. A null member list leaves the count
                                    // blank.
                                    String member_amount = "";
                                    if (memberList != null) {
                                        member_amount = memberList.size()
                                                + getString(R.string.group_person);
                                    }
                                    memberText.setText(member_amount);
                                    // An empty creatorId is treated as a dismissed team: the
                                    // button is disabled, turned gray and labelled as dismissed,
                                    // and the hint is hidden.
                                    if (!TextUtils.isEmpty(teamInfo.creatorId)) {
                                        ArrayList<String> memberIds = getMemberIds(memberList);
                                        // For an existing member the button is disabled and gray,
                                        // shows the already-in-group label, and the hint is
                                        // hidden. Otherwise the button stays tappable with the
                                        // apply label and the hint is shown.
                                        boolean isInGroup = isMember(memberIds);
                                        applyButton.setEnabled(!isInGroup);
                                        applyButton.setText(isInGroup ? getString(R.string.already_in_group) : getString(R.string.apply_group));
                                        applyButton.setBackgroundResource(
                                                isInGroup ? R.color.button_gray
                                                        : R.drawable.btn_create_team_group_selector);
                                        hintText.setVisibility(isInGroup ? View.GONE : View.VISIBLE);
                                    } else {
                                        applyButton.setEnabled(false);
                                        applyButton.setBackgroundResource(R.color.button_gray);
                                        applyButton.setText(R.string.group_has_dismiss);
                                        hintText.setVisibility(View.GONE);
                                    }
                                    // The button becomes visible only here, after a usable team
                                    // record has been displayed.
                                    applyButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(ApplyGroupActivity.this, getString(R.string.request_error));
                    }


                });

    }


    /**
     * Collects userId from each member in list order, keeping duplicates and nulls as they are. A
     * null or empty list yields an empty list, so isMember can still run on it.
     */
    private ArrayList<String> getMemberIds(List<TeamInfoMember> teamMemberList) {
        ArrayList<String> memberIdList = new ArrayList<String>();
        if (teamMemberList != null && !teamMemberList.isEmpty()) {
            for (TeamInfoMember member : teamMemberList) {
                memberIdList.add(member.userId);
            }
        }
        return memberIdList;
    }


    /**
     * 加载申请加入的群信息
     */
    private void loadGroupInfo(String groupId) {
        RequestParams params = new RequestParams();
        // The groupList parameter carries only the single groupId.
        params.put("groupList", groupId);
        // This request goes through ImHelper's client rather than postWithTenantParam, unlike the team
        // and apply calls.
        ImHelper.getHttpClient().sendRequest(
                ImUrls.getGroupBasicUrl(), params,
                new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            // getString throws when code is missing; the catch below then logs the
                            // error and leaves the views untouched.
                            String retCode = response.getString("code");
                            if (TextUtils.equals(retCode, "0")) {

                                // 群组
                                JSONArray contentArr = response.getJSONArray("data");
                                // Only the first entry of data is read. An empty array makes
                                // get(0) throw a JSONException, which the catch below handles.
                                JSONObject groupObj = (JSONObject) contentArr.get(0);

                                // The avatar URL is always built from the group id. No stored
                                // avatar is read here, unlike the team path.
                                String url = ImUrls
                                        .getDiscussionGroupAvatarUrl(groupObj.getString("id"));
                                ImageLoader.getInstance().displayImage(url,
                                        headImage, displayOptions);
                                String groupName = groupObj.getString("name");
                                if (TextUtils.isEmpty(groupName)) {
                                    groupName = ApplyGroupActivity.this.groupName;
                                }
                                groupNameText.setText(groupName);
                                introduceText.setVisibility(View.GONE);
                                // The count comes from the server and not from the size of
                                // userList; for example, 12 gives "12" followed by the
                                // group_person string.
                                int amount = groupObj.getInt("count");
                                memberText.setText(amount
                                        + getString(R.string.group_person));
                                // Stored in the field for later use by applyToJoin. org.json
                                // returns a JSON null as the text "null", so that string marks a
                                // dismissed group and disables the button.
                                creatorId = groupObj.getString("creatorId");
                                if (!TextUtils.equals("null", creatorId)) {
                                    // The plain-group path uses the add_in_group label and the
                                    // approve_addgroup_btn colour, and it never changes the hint
                                    // or teamIcon.
                                    ArrayList<String> userIds = parseUserIds(groupObj.getJSONArray("userList"));
                                    boolean isInGroup = isMember(userIds);
                                    applyButton.setEnabled(!isInGroup);
                                    applyButton.setText(isInGroup ? getString(R.string.already_in_group) : getString(R.string.add_in_group));
                                    applyButton.setBackgroundResource(isInGroup ? R.color.approve_addgroup_btn
                                            : R.drawable.btn_create_team_group_selector);
                                } else {
                                    applyButton.setEnabled(false);
                                    applyButton.setBackgroundResource(R.color.button_gray);
                                    applyButton.setText(R.string.group_had_dismiss);
                                }
                                applyButton.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(ApplyGroupActivity.this, getResources().getString(R.string.request_error));
                    }
                });
    }

    /**
     * Casts each element to String in array order. A JSONException stops the loop and is logged,
     * and the ids read so far are returned. A null array gives an empty list.
     */
    private ArrayList<String> parseUserIds(JSONArray userList) {
        ArrayList<String> userIds = new ArrayList<String>();
        if (userList != null) {
            try {
                int amount = userList.length();
                if (amount > 0) {
                    for (int i = 0; i < amount; i++) {
                        userIds.add((String) userList.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userIds;
    }

    /**
     * 判断自己是否是群或者团队组件的成员
     */
    private boolean isMember(ArrayList<String> memberIds) {
        // Exact string match of the current profile's getUserId against the collected ids.
        return memberIds.contains(UserProfileManager.getInstance().getUserId());
    }
}
