/*
 * Shows a QR card for either a user or a group, chosen by intent extras, and lets a group card be
 * saved as an image or forwarded. onCreate looks up the views, attaches listeners, then reads the
 * intent. initData builds the shared image options before calling showPersonalInfo or
 * showGroupInfo, which fill the same header, text and QR views in different ways. The group path
 * keeps the group object and its computed cover URL in fields so the share button can later build
 * a GroupCardVO from them. Each QR payload is a comma-joined string that starts with a card tag
 * and ends with the current tenant id.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.vo.GroupCardVO;
import com.neusoft.snap.vo.GroupQRCodeVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码分享页面
 */

public class QRCodeActivity extends NmafFragmentActivity {

    /**
     * Whole card container; the save button renders this view, not the full screen, into the saved
     * picture.
     */
    private View rootLayout;
    private SnapTitleBar titleBar;
    private ImageView headImage;
    private View teamIcon;
    private TextView nameText;
    private ImageView sexImage;
    private TextView secondLineText;
    private ImageView qrCodeImage;
    private TextView hintText;
    private View operateLayout;
    private Button saveButton;
    private Button actionButton;

    private ImageLoader imageLoader;
    /**
     * Used by both display paths. The default person icon shows while loading or when the URL is
     * empty, and RGB_565 with power-of-two sampling keeps decoded avatars small.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Set only in the group path. It stays null in personal mode, so the action button does
     * nothing there.
     */
    private GroupQRCodeVO groupQRCode;
    /**
     * Cover URL chosen in showGroupInfo and reused in buildGroupCardVO, so the forwarded card
     * shows the same image as the header.
     */
    private String groupCoverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcoed);
        // Views must be looked up before listeners are attached and before initData fills them,
        // because all three steps use the view fields.
        initViews();
        bindListeners();
        initData();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        Intent intent = getIntent();
        // A missing flag counts as personal. If the matching serializable extra is absent, nothing
        // is filled in and the layout keeps its defaults.
        boolean isPersonal = intent.getBooleanExtra("QR_CODE_IS_PERSONAL", true);
        if (isPersonal) {
            PersonalInfoVO personalInfoVO = (PersonalInfoVO) intent.getSerializableExtra("QR_CODE_PERSONAL_INFO");
            if (personalInfoVO != null) {
                showPersonalInfo(personalInfoVO);
            }
        } else {
            groupQRCode = (GroupQRCodeVO) intent.getSerializableExtra("QR_CODE_GROUP_INFO");
            if (groupQRCode != null) {
                showGroupInfo(groupQRCode);
            }
        }
    }

    /**
     * 展示群信息
     */
    private void showGroupInfo(GroupQRCodeVO groupQRCodeVO) {
        titleBar.setTitle(getString(R.string.group_qr_code));

        // Types "3", "groupMeeting", "groupActivity" and "groupCourse" each show a badge with
        // their own drawable. They use the uploaded avatar when avatarId is not blank and
        // otherwise fall back to the generated discussion-group avatar for groupId. Any other type
        // hides the badge and always uses the groupId avatar.
        if (TextUtils.equals(groupQRCodeVO.groupType, "3")) { // 班组
            teamIcon.setVisibility(View.VISIBLE);
            teamIcon.setBackgroundResource(R.drawable.team_icon_im_list_item);
            if (CommonUtils.isBlank(groupQRCodeVO.avatarId)) {
                groupCoverUrl = ImUrls.getDiscussionGroupAvatarUrl(groupQRCodeVO.groupId);
            } else {
                groupCoverUrl = ImUrls.getSmallAvatarUrl(groupQRCodeVO.avatarId);
            }
        } else if (TextUtils.equals(groupQRCodeVO.groupType, "groupMeeting")) { //会议
            teamIcon.setVisibility(View.VISIBLE);
            teamIcon.setBackgroundResource(R.drawable.meeting_group_icon);
            if (CommonUtils.isBlank(groupQRCodeVO.avatarId)) {
                groupCoverUrl = ImUrls.getDiscussionGroupAvatarUrl(groupQRCodeVO.groupId);
            } else {
                groupCoverUrl = ImUrls.getSmallAvatarUrl(groupQRCodeVO.avatarId);
            }
        } else if (TextUtils.equals(groupQRCodeVO.groupType, "groupActivity")) { // 活动
            teamIcon.setVisibility(View.VISIBLE);
            teamIcon.setBackgroundResource(R.drawable.exercise_group_icon);
            if (CommonUtils.isBlank(groupQRCodeVO.avatarId)) {
                groupCoverUrl = ImUrls.getDiscussionGroupAvatarUrl(groupQRCodeVO.groupId);
            } else {
                groupCoverUrl = ImUrls.getSmallAvatarUrl(groupQRCodeVO.avatarId);
            }
        } else if (TextUtils.equals(groupQRCodeVO.groupType, "groupCourse")) {  // 课程
            teamIcon.setVisibility(View.VISIBLE);
            teamIcon.setBackgroundResource(R.drawable.group_type_party_lecture);
            if (CommonUtils.isBlank(groupQRCodeVO.avatarId)) {
                groupCoverUrl = ImUrls.getDiscussionGroupAvatarUrl(groupQRCodeVO.groupId);
            } else {
                groupCoverUrl = ImUrls.getSmallAvatarUrl(groupQRCodeVO.avatarId);
            }
        } else {
            teamIcon.setVisibility(View.GONE);
            groupCoverUrl = ImUrls.getDiscussionGroupAvatarUrl(groupQRCodeVO.groupId);
        }

        imageLoader.displayImage(groupCoverUrl, headImage, displayOptions);
        sexImage.setVisibility(View.GONE);
        // In the group layout the first text line holds the member count in small gray text and
        // the second holds the group name in larger black text, the reverse emphasis of the
        // personal layout.
        String memberCount = String.format(getString(R.string.qrcode_member_count), groupQRCodeVO.groupMemberCount);
        nameText.setText(memberCount);
        nameText.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
        nameText.setTextSize(14);

        secondLineText.setText(groupQRCodeVO.groupName);
        secondLineText.setTextColor(ContextCompat.getColor(this, R.color.black));
        secondLineText.setTextSize(18);

        // The QR bitmap is square. The portrait dimension is the default, and the landscape one
        // replaces it only when the current configuration is landscape.
        int qrCodeSize = getResources().getDimensionPixelOffset(R.dimen.qrcode_qrcode_port_size);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            qrCodeSize = getResources().getDimensionPixelOffset(R.dimen.qrcode_qrcode_land_size);
        }

        // For groupId "g1" and type "3" the payload is GroupQRCard,{"groupId":"g1","groupType":3},
        // then a comma and the tenant id. If building the JSON fails, the middle part is empty.
        String qrCodeContent = "GroupQRCard,"
                + buildGroupQRJson(groupQRCodeVO)
                + ","
                + UserPreferences.getInstance().getTenantId();

        Bitmap qrCode = ImageUtils.createQrCode(qrCodeContent, qrCodeSize, qrCodeSize);

        qrCodeImage.setImageBitmap(qrCode);
        hintText.setText(getString(R.string.qrcode_apply_add_group));
        // The action button is the forward entry point and is shown only for groups.
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * 把群对象转换成json串
     */
    private String buildGroupQRJson(GroupQRCodeVO groupQRCodeVO) {
        // Stays the empty string if any step below throws.
        JSONObject jsonObject = new JSONObject();
        String result = "";
        try {
            jsonObject.put("groupId", groupQRCodeVO.groupId);
            // The three named activity types are stored as strings. Every other type is parsed as
            // an integer, so "3" becomes the number 3. A non-numeric or null type throws
            // NumberFormatException, which is caught and leaves the result as "".
            if (TextUtils.equals("groupMeeting", groupQRCodeVO.groupType) || TextUtils.equals("groupActivity", groupQRCodeVO.groupType) || TextUtils.equals("groupCourse", groupQRCodeVO.groupType)) {
                jsonObject.put("groupType", groupQRCodeVO.groupType);
            } else {
                jsonObject.put("groupType", Integer.parseInt(groupQRCodeVO.groupType));
            }
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 展示个人信息
     */
    private void showPersonalInfo(PersonalInfoVO personalInfoVO) {
        titleBar.setTitle(getString(R.string.qrcode_my_qrcode));
        // The personal path sets neither groupQRCode nor groupCoverUrl.
        String iconUrl = ImUrls.getMiddleAvatarUrl(personalInfoVO.getUserId());
        ImageLoader.getInstance().displayImage(iconUrl, headImage, displayOptions);
        nameText.setText(personalInfoVO.getUserName());
        sexImage.setVisibility(View.GONE);
        // A gender equal to the qrcode_mail string resource picks the male icon; any other value,
        // including null, picks the female icon.
        int genderImg = TextUtils.equals(getString(R.string.qrcode_mail), personalInfoVO.getGender()) ? R.drawable
                .icon_man : R.drawable.icon_woman;
        sexImage.setImageResource(genderImg);
        // A blank position is replaced by the qrcode_no_available text.
        secondLineText.setText(CommonUtils.defaultIfBlank(personalInfoVO.getPos(), getString(R.string
                .qrcode_no_available)));

        int qrCodeSize = getResources().getDimensionPixelOffset(R.dimen.qrcode_qrcode_port_size);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            qrCodeSize = getResources().getDimensionPixelOffset(R.dimen.qrcode_qrcode_land_size);
        }


        // The payload is "QRCard," plus the user id plus "," plus the tenant id, e.g.
        // QRCard,u42,t1 for user u42 in tenant t1.
        String content = "QRCard,"
                + personalInfoVO.getUserId()
                + ","
                + UserPreferences.getInstance().getTenantId();
        Bitmap qrCode = ImageUtils.createQrCode(content, qrCodeSize, qrCodeSize);


        qrCodeImage.setImageBitmap(qrCode);
        hintText.setText(getString(R.string.qrcode_add_friend));
        // Personal cards hide the operation area and both buttons, so neither save nor forward is
        // available here.
        operateLayout.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    private void bindListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the card at its current laid-out size, so the root view must already
                // have a non-zero width and height or Bitmap.createBitmap throws. ARGB_8888 keeps
                // full color in the saved picture.
                Bitmap bitmap = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                rootLayout.draw(canvas);
                // Both outcomes toast through the UI-thread helper. On success the message reports
                // the app's image save directory, not the exact file.
                ImageUtils.saveBitmapAndNotify(QRCodeActivity.this, bitmap, new ImCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        String path = AppConfig.getImageSaveDir().getAbsolutePath();
                        ToastUtils.showToastOnUiThread(getActivity(), String.format(getString(R.string
                                .qrcode_save_picture_path), path));
                    }

                    @Override
                    public void onFailure(int errorCode, String error) {
                        ToastUtils.showToastOnUiThread(QRCodeActivity.this, getString(R.string
                                .qrcode_save_picture_failed));
                    }
                });
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null in personal mode or when no group extra arrived; the click is then ignored.
                if (groupQRCode != null) {
                    shareGroupCard(groupQRCode);
                }
            }
        });
    }

    private void initViews() {
        rootLayout = findViewById(R.id.qrcode_root_layout);
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        headImage = (ImageView) findViewById(R.id.qrcode_head_img);
        teamIcon = findViewById(R.id.qrcode_team_icon);
        nameText = (TextView) findViewById(R.id.qrcode_name);
        sexImage = (ImageView) findViewById(R.id.qrcode_sex);
        secondLineText = (TextView) findViewById(R.id.qrcode_second_line);
        qrCodeImage = (ImageView) findViewById(R.id.qrcode_qrcode);
        hintText = (TextView) findViewById(R.id.qrcode_hint);
        operateLayout = findViewById(R.id.qrcode_operate_layout);
        saveButton = (Button) findViewById(R.id.qrcode_save_btn);
        actionButton = (Button) findViewById(R.id.qrcode_btn);
    }

    /**
     * 把群分享到个人或者群中
     */
    private void shareGroupCard(GroupQRCodeVO currentGroup) {
        ReceivedMessageBodyBean messageBodyBean = new ReceivedMessageBodyBean();
        ReceivedMessageBaseBean baseBean = new ReceivedMessageBaseBean();
        ReceivedMessageFileBean receivedMessageFileBean = new ReceivedMessageFileBean();

        // The group card JSON goes into a file bean tagged "GroupQRCard". That bean is wrapped in
        // a base bean and then a message body, and the body is handed to the contact picker for
        // forwarding.
        receivedMessageFileBean.setInfo(JsonUtils.toJson(buildGroupCardVO(currentGroup)));
        receivedMessageFileBean.setFrom("GroupQRCard");
        baseBean.setFmfb(receivedMessageFileBean);
        messageBodyBean.setMessage(baseBean);
        ContactHelper.selectMembersToForward(getActivity(), null, null, messageBodyBean);
    }

    private GroupCardVO buildGroupCardVO(GroupQRCodeVO currentGroup) {
        GroupCardVO groupCardVO = new GroupCardVO();
        // Relies on groupCoverUrl set by showGroupInfo, which runs in onCreate whenever
        // groupQRCode is non-null, before this can be reached.
        groupCardVO.groupId = currentGroup.groupId;
        groupCardVO.groupCoverUrl = groupCoverUrl;
        groupCardVO.groupName = currentGroup.groupName;
        groupCardVO.groupType = currentGroup.groupType;
        groupCardVO.groupCount = currentGroup.groupMemberCount;
        return groupCardVO;
    }
}
