/*
 * Sets up a voice or video conference before it opens: the intent's "type" picks the tip text and
 * call type, and "tag" picks which server endpoint records the conference. Chosen members live in
 * the application-wide list from SnapApplication.getContacts(), which onCreate empties. The grid
 * is rebuilt from a copy of that list on a background thread and posted back to the UI thread. It
 * ends with an add tile that opens SelectMembersActivity, and each member tile removes its user
 * when tapped. Starting posts the conference id and member ids to the server, then closes this
 * screen and opens ChannelActivity.
 */
package com.neusoft.snap.activities.teleconfrence;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.DateFormatter;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.ContactSelectCallback;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.slidingmenu.SlidingMenuHelper;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Screen for setting up a voice or video conference: the current user is the presenter, members
 * are picked into the shared list returned by SnapApplication.getContacts(), and starting opens
 * ChannelActivity.
 */
public class TeleconfrenceActivity extends NmafFragmentActivity implements View.OnClickListener {

    private SnapTitleBar titleBar;
    private CircleImageView avatarView;
    private TextView presenterNameView;//发起者名字, 默认为当前用户
    private TextView tipView;//根据type显示语音或视频会议提示
    private SnapIconTextGridView memberGrid;
    private SnapColorButton startButton;
    private String type;//voice/video

    private final List<SnapIconTextGridView.GridItem> gridItems = new ArrayList<>();

    /**
     * initViews installs an image callback that reads this field only when tiles load, so it must
     * be built before loadMembers fills the grid, as onCreate does.
     */
    private DisplayImageOptions displayOptions;

    private ImageLoader imageLoader;

    /**
     * When equal to "1", onClick posts to ImUrls.getCreateDangjianConferenceUrl() and adds
     * meetingId and teamId from the intent.
     */
    private String tag;

    private RelativeLayout startLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tele_confrence);
        tag=getIntent().getStringExtra("tag");//标识从哪儿进入的
        // Must be present: initViews and onClick call type.equals on it, and only "voice" or
        // "video" set a tip or call type.
        type = getIntent().getStringExtra("type");
        // The selection is application-wide state, so it is emptied here so that each setup screen
        // starts with no members.
        SnapApplication.getContacts().clear();

        initViews();
        // Shared by the presenter avatar and every grid tile: a transparent stub while loading,
        // the default person icon for an empty URI or a failure, memory and disk caching, and
        // RGB_565 decoding with power-of-two downsampling.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // members still holds the empty list from its initializer here, so the first grid shows
        // only the add tile.
        loadMembers(members);
        loadAvatar();
    }

    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        avatarView = (CircleImageView) findViewById(R.id.teleConfrenceAvatar);
        presenterNameView = (TextView) findViewById(R.id.tvCreaterName);
        tipView = (TextView) findViewById(R.id.tvTip1);
        // Any other type leaves the tip text as the layout defines it.
        if (type.equals("voice")) {
            tipView.setText(getResources().getString(R.string.add_members_to_voice_conference));
        } else if (type.equals("video")) {
            tipView.setText(getResources().getString(R.string.add_members_to_video_conference));
        }
        presenterNameView.setText(String.format(getString(R.string.conference_presenter), UserProfileManager.getInstance().getCurrentUser().getUserName()));
        memberGrid = (SnapIconTextGridView) findViewById(R.id.gridview_tele_memebers);
        // The overload with a URL displays the avatar with displayOptions; the one without a URL
        // cancels any pending display into that view.
        memberGrid.setImageLoader(new SnapIconTextGridView.ImageLoader() {
            @Override
            public void loadImage(String url, ImageView imageView) {
                ImageLoader.getInstance().displayImage(url, imageView, displayOptions);
            }

            @Override
            public void loadImage(ImageView imageView) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        });

        startButton = (SnapColorButton) findViewById(R.id.btn_start_tele_confrence);
        startButton.setOnClickListener(this);
        // Both the button and its surrounding layout start the conference; onClick treats the two
        // ids the same way.
        startLayout = (RelativeLayout) findViewById(R.id.rl_start_confrence);
        startLayout.setOnClickListener(this);
    }

    public void loadAvatar() {
        SlidingMenuHelper.setup(getActivity());
        imageLoader = ImageLoader.getInstance();
        // The avatar URL comes from the current user's id; an empty URL falls through to the
        // default image set as a background.
        String avatarUrl = ImUrls.getMiddleAvatarUrl(UserProfileManager.getInstance().getCurrentUser().getUserId());
        if (!TextUtils.isEmpty(avatarUrl)) {
            // loadImage is used instead of displayImage, so the bitmap is set by hand only on
            // completion, and a failure or cancellation leaves the view as it was.
            imageLoader.loadImage(avatarUrl, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    avatarView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            //头像数据为空的时候显示默认头像
            avatarView.setBackgroundResource(R.drawable.icon_default_person_small);
        }
    }

    /**
     * Replaced by loadMembers with the list passed in, which after a pick or removal is the shared
     * SnapApplication list itself.
     */
    private List<ContactsInfoVO> members = new ArrayList<>();
    /**
     * Caps how many member tiles are built: members past the first 100 stay selected and are still
     * sent to the server, but get no tile.
     */
    final int maxMembers = 100;

    /**
     * getExtra holds the ContactsInfoVO that loadMembers attached, so its user id is removed from
     * the shared selection and the grid is rebuilt from what remains.
     */
    SnapIconTextGridView.GridItem.ItemClickListener itemClickListener = new SnapIconTextGridView.GridItem.ItemClickListener() {
        @Override
        public void onItemClick(View view, SnapIconTextGridView.GridItem gridItem) {
            SnapApplication.removeContactByUserId(((ContactsInfoVO) gridItem.getExtra()).getUserId());
            loadMembers(SnapApplication.getContacts());
        }
    };

    public void loadMembers(List<ContactsInfoVO> contactsInfoVOList) {
        members = contactsInfoVOList;
        // The worker thread iterates this copy, so later changes to the shared list during the
        // rebuild don't affect the loop.
        final List<ContactsInfoVO> memberSnapshot = new ArrayList<>(contactsInfoVOList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SnapIconTextGridView.GridItem> dataItems = new ArrayList<>();
                for (int i = 0; i < memberSnapshot.size() && i < maxMembers; i++) {
                    final ContactsInfoVO member = memberSnapshot.get(i);
                    SnapIconTextGridView.GridItem item = new SnapIconTextGridView.GridItem();
                    dataItems.add(item);
                    item.setExtra(member);
                    // The icon is the avatar URL derived from the user id; the grid's image
                    // callback loads it.
                    item.setIcon(ImUrls.getMiddleAvatarUrl(member.getUserId()));
                    item.setTitle(member.getUserName());
                    item.setClickListener(itemClickListener);
                }
                // The add tile is appended after the member tiles every time, even when the list
                // is empty.
                SnapIconTextGridView.GridItem item = new SnapIconTextGridView.GridItem();
                item.setTitle("");
                item.setIcon(new Integer(R.drawable.icon_add_transparent));
                item.setRadius(new Integer(0));
                item.setClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, SnapIconTextGridView.GridItem gridItem) {
                        Intent intent = new Intent();
                        intent.setClass(TeleconfrenceActivity.this, SelectMembersActivity.class);
                        intent.putExtra("myTitle", getString(R.string.title_add_tele_conference_member));
                        // 已选择的员工ID
                        List<ContactsInfoVO> contactsInfoVOList = SnapApplication.getContacts();
                        List<String> selectedContactIdList = new ArrayList<String>();

                        if (contactsInfoVOList != null) {
                            for (ContactsInfoVO contactsInfoVO : contactsInfoVOList) {
                                selectedContactIdList.add(contactsInfoVO.getUserId());
                            }
                        }
                        // The current user is also excluded, so the picker offers neither the
                        // presenter nor anyone already chosen.
                        if (!selectedContactIdList.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                            selectedContactIdList.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
                        }
                        // The cast holds because selectedContactIdList is created as an ArrayList
                        // above.
                        intent.putStringArrayListExtra("myExcludeUserIds", (ArrayList<String>) selectedContactIdList);
                        // The callback sits on a shared helper and is registered again each time
                        // the add tile is tapped, just before the picker starts.
                        SelectMembersHelper.setListener(new ContactSelectCallback() {
                            @Override
                            public void onSelected(List<SelectBaseVO> contactItems, List<Activity> stack) {
                                getTopActivity(stack);
                                // The double cast only relabels the list without copying it, so it
                                // relies on the picker returning ContactsInfoVO items; any other
                                // element type would fail only when read.
                                List<ContactsInfoVO> contactsInfoVOs = (List<ContactsInfoVO>) (List<? extends Object>) contactItems;
                                SnapApplication.addContacts(contactsInfoVOs);
                                // The grid is rebuilt from the updated shared list, so newly
                                // picked members appear before the add tile.
                                loadMembers(SnapApplication.getContacts());
                                finishSelection(stack);

                            }
                        });
                        startActivity(intent);
                    }
                });
                dataItems.add(item);

                // View changes must run on the UI thread; clearing first makes the new items
                // replace every old tile instead of appending to them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        memberGrid.clearItems();
                        memberGrid.addItems(dataItems);
                        memberGrid.refreshData();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // There is no break here, so a tap on the button runs the same start code as a tap on
            // the layout.
            case R.id.btn_start_tele_confrence:
                //开始会议
            case R.id.rl_start_confrence:
                Intent intent = new Intent(TeleconfrenceActivity.this, ChannelActivity.class);
                //设置通话类型
                if (type.equals("voice")) {
                    intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VOICE);
                } else if (type.equals("video")) {
                    intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VIDEO);
                }
                String vendorKey = "YOUR_AGORA_VENDOR_KEY";
                intent.putExtra("EXTRA_VENDOR_KEY", vendorKey);
                intent.putExtra("type", type);

                // The channel name is the user id followed by six characters from
                // DateFormatter.randomString(6); for user "u1" that is "u1" plus six characters.
                // The same value goes to the server as conferenceId, so the server record and the
                // channel share one id.
                String channleName = UserProfileManager.getInstance().getCurrentUser().getUserId() + DateFormatter.randomString(6);
                intent.putExtra("EXTRA_CHANNEL_ID", channleName);
                RequestParams params = new RequestParams();
                StringBuilder builder = new StringBuilder();
                String userIdlist = "";
                // It shows a toast and returns before any request or navigation, leaving this
                // screen open so members can still be added.
                if (SnapApplication.getContacts().size() == 0) {//用户可能一个成员都没添加
                    Toast.makeText(this, getString(R.string.conference_please_add_member), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Comma-joins the member ids; for ids a, b, c the loop appends "a," and "b," and
                // the line after it adds "c", giving "a,b,c". A single member gives just its id.
                // The empty check above keeps size() - 1 from being -1.
                for (int i = 0; i < SnapApplication.getContacts().size() - 1; i++) {
                    builder.append(SnapApplication.getContacts().get(i).getUserId() + ",");
                }
                builder.append(SnapApplication.getContacts().get(SnapApplication.getContacts().size() - 1).getUserId());
                userIdlist = builder.toString();
                params.put("conferenceId", channleName);
                params.put("userIdList", userIdlist);
                String url = null;
                params.put("type", type);
                // A null tag, or any value other than "1", uses the general create-conference URL
                // without meetingId or teamId.
                if (tag != null && tag.equals("1")) {
                    url = ImUrls.getCreateDangjianConferenceUrl();
                    String meetingId = getIntent().getStringExtra("meetingId");
                    String teamId = getIntent().getStringExtra("teamId");
                    params.put("meetingId", meetingId);
                    params.put("teamId", teamId);
                } else {
                    url = ImUrls.getCreateConferenceUrl();
                }
                //向后端提交会议及成员信息
                ImHelper.getHttpClient().request(url, params, new JsonResponseHandler() {
                    // Each override only calls super, so the response has no effect here, and the
                    // steps below run without waiting for it.
                    @Override
                    public void onSuccess(int i, JSONArray jsonArray) {
                        super.onSuccess(i, jsonArray);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        super.onFailure(throwable, s);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
                // ChannelActivity opens whether or not the request succeeds, and this screen is
                // finished before it starts.
                finish();
                startActivity(intent);
                break;
        }
    }
}
