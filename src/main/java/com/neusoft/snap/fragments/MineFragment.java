/*
 * Builds the account tab. onCreateView looks up the views, fills in the header (name, position,
 * avatar), the version and the About row from the current user profile, and then sends clicks on
 * the menu rows through one onClick switch, either to other activities or to the clear-cache
 * dialog. The cache size is measured on a background thread on the first resume and posted back
 * with runOnUiThread; clearing deletes the cache directories on another background thread. The
 * UIEventHandler methods refresh the header and the label rank and score, re-request the profile,
 * and show the circle red dot. hostActivity, set in onAttach, is the context for most of the
 * intents and dialogs.
 */
package com.neusoft.snap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.flowlayout.TagFlowLayout;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.account.CollectionActivity;
import com.neusoft.snap.activities.account.UserInfoActivity;
import com.neusoft.snap.activities.feed.FeedListActivity;
import com.neusoft.snap.activities.im.AboutActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.label.LabelLikedActivity;
import com.neusoft.snap.label.SkillLabelActivity;
import com.neusoft.snap.label.TopicLabelActivity;
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.IntentUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ShareDialogFragment;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

/**
 * 我的
 */
public class MineFragment extends NmafBaseFragment implements View.OnClickListener {

    // UI defines
    /**
     * 编辑技能标签
     */
    private TextView editSkillLabelText;

    /**
     * 编辑主题标签
     */
    private TextView editTopicLabelText;

    /**
     * 谁赞过我的文本
     */
    private TextView likedMemberText;

    // UI widgets
    // 我的技能标签流式布局
    private TagFlowLayout skillLabelFlow;
    // 标签加载失败ICON
    private ImageView labelFailedIcon;
    // 显示积分
    private TextView labelScoreText;
    // 显示排名
    private TextView labelRankText;
    // 积分图表
    private View labelGraphLayout;
    // 显示姓名
    private TextView accountNameText;
    // 显示职务
    private TextView accountPosText;
    // 显示头像
    private CircleImageView avatarView;
    // 设置
    private View settingView;
    // 意见反馈
    private View feedbackView;
    // 圈子
    private RelativeLayout feedAppsLayout;
    // 应用分享
    private View shareView;
    // 完善资料
    private RelativeLayout accountManageLayout;
    //在线文档
    private RelativeLayout onlineDiskLayout;
    //收藏
    private View collectionLayout;
    // snap版本号
    private TextView snapVersionText;
    // 关于snap
    private View snapAboutView;
    // 圈子名称
    private TextView friendCircleNameText;
    /**
     * Row that opens the clear-cache confirmation; the size it reports is shown in cacheSizeText.
     */
    private View clearCacheView;
    // 分享dialog
    private ShareDialogFragment shareDialog;
    // 显示缓存文件大小
    private TextView cacheSizeText;

    /**
     * Red dot on the circle row. It is shown at view creation when the stored red-circle count is
     * above zero, or when a RefreshMicroBlog event arrives. It is hidden, and the count is reset
     * to 0, when the circle row is tapped.
     */
    private TextView redBlogText;
    // 知识家园
    private View knowledgeHomeLayout;
    // 最近阅读
    private View readHistoryLayout;

    /**
     * Built once in bindData and reused for every later avatar load, including onActivityResult
     * and the user-info event handler.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Taken from the attached context in onAttach; nothing in this class resets it afterwards.
     */
    private Activity hostActivity;

    /**
     * Shared singleton loader used for every avatar display here.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    // fragment是否首次onresume
    private boolean firstResume = true;

    /**
     * findViews must come first, because bindData and bindListeners dereference the fields it
     * assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        findViews(view);
        bindData(view);
        bindListeners();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast assumes the fragment is always attached to an Activity; any other Context type
        // would throw ClassCastException here.
        hostActivity = (Activity) context;
    }

    private void bindData(View view) {
        // RGB_565 drops the alpha channel and uses two bytes per pixel, and power-of-two sampling
        // decodes large avatars at reduced size. The default person icon shows while loading, and
        // a transparent drawable shows for an empty URI.
        displayOptions =
                new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_person_small)
                    .showImageForEmptyUri(R.drawable.tranparent).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();

        PersonalInfoVO personalInfoVO = UserProfileManager.getInstance().getCurrentUser();
        // With no cached profile, the name, position and avatar keep whatever the layout provides.
        if (null != personalInfoVO) {
            accountNameText.setText(personalInfoVO.getUserName());
            accountPosText.setText(personalInfoVO.getPos());

            // Here the avatar comes from the user id in the profile object. eventOnUpdateUserInfo
            // uses UserProfileManager.getUserId() instead.
            String avatarUrl = ImUrls.getLargeAvatarUrl(personalInfoVO.getUserId());
            imageLoader.displayImage(avatarUrl, avatarView, displayOptions);
        }

        //圈子
        view.findViewById(R.id.feed_view1).setVisibility(View.VISIBLE);

        // 是否显示关于
        if (UserProfileManager.getInstance().isShowAbout()) {
            snapAboutView.setVisibility(View.VISIBLE);
        } else {
            snapAboutView.setVisibility(View.GONE);
        }

        // Left blank here; the first onResume fills it in once the background size scan finishes.
        cacheSizeText.setText("");

        // The version label is read through the host activity, so onAttach must already have run,
        // which the fragment lifecycle guarantees before onCreateView.
        snapVersionText.setText(SnapUtils.getAppVersionName(hostActivity));
    }

    /**
     * Only these rows route to this fragment's onClick. The three label texts get their own
     * anonymous listeners in findLabelViews.
     */
    private void bindListeners() {
        accountManageLayout.setOnClickListener(this);
        onlineDiskLayout.setOnClickListener(this);
        feedAppsLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        snapAboutView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        knowledgeHomeLayout.setOnClickListener(this);
        readHistoryLayout.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scan runs only on the first resume of this instance. Later resumes keep the shown
        // text, which the clear dialog sets to "0B" after a clear.
        if (firstResume) {
            // Walking the cache directories touches the file system, so it runs off the main
            // thread, and only the final text is posted back to the UI thread.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    final String cache = getCacheSize();

                    // Without a recorded activity there is no UI thread handle to post to, so the
                    // result is dropped.
                    if (hostActivity != null) {
                        hostActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                cacheSizeText.setText(cache);
                            }
                        });
                    }
                }
            }).start();
        }
        // Set after the branch so the flag is false after the first call whatever happened inside
        // it.
        firstResume = false;
    }

    private void findViews(View view) {
        accountManageLayout = (RelativeLayout) view.findViewById(R.id.acount_manage);
        avatarView = (CircleImageView) view.findViewById(R.id.acount_img);
        accountNameText = (TextView) view.findViewById(R.id.tv_account);
        accountPosText = (TextView) view.findViewById(R.id.tv_pos);
        onlineDiskLayout = (RelativeLayout) view.findViewById(R.id.online_disk_layout);
        feedAppsLayout = (RelativeLayout) view.findViewById(R.id.feed_apps);
        friendCircleNameText = (TextView) view.findViewById(R.id.friendCircleName);
        collectionLayout = view.findViewById(R.id.more_collection_layout);
        snapAboutView = view.findViewById(R.id.as_snap);
        snapVersionText = (TextView) view.findViewById(R.id.tv_snap_version);
        shareView = view.findViewById(R.id.more_share);
        knowledgeHomeLayout = view.findViewById(R.id.knowledge_home_layout);
        readHistoryLayout = view.findViewById(R.id.read_history_layout);
        clearCacheView = view.findViewById(R.id.clear_cache);
        cacheSizeText = (TextView) view.findViewById(R.id.cache_size);
        feedbackView = view.findViewById(R.id.more_feed_back);
        settingView = view.findViewById(R.id.setting);
        // One share dialog per view, created with its forward option hidden.
        shareDialog = new ShareDialogFragment();
        shareDialog.setHideForward(true);
        redBlogText = (TextView) view.findViewById(R.id.redBlogTextView);
        // Only makes the dot visible; when the stored count is zero or less, the visibility from
        // the layout stays.
        if (UserPreferences.getInstance().getRedCirclePoint() > 0) {
            redBlogText.setVisibility(View.VISIBLE);
        }

        // 标签相关view
        findLabelViews(view);
    }

    private void findLabelViews(View view) {
        skillLabelFlow = (TagFlowLayout) view.findViewById(R.id.mine_skill_label_flowlayout);
        editSkillLabelText = (TextView) view.findViewById(R.id.edit_skill_label_textview);
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing; the
        // next call turns anti-aliasing back on. The same pair repeats for the other two texts.
        editSkillLabelText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        editSkillLabelText.getPaint().setAntiAlias(true);
        editTopicLabelText = (TextView) view.findViewById(R.id.edit_topic_label_textview);
        editTopicLabelText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        editTopicLabelText.getPaint().setAntiAlias(true);
        likedMemberText = (TextView) view.findViewById(R.id.mine_liked_member_textview);
        likedMemberText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        likedMemberText.getPaint().setAntiAlias(true);
        labelScoreText = (TextView) view.findViewById(R.id.mine_label_scroe_tv);
        labelRankText = (TextView) view.findViewById(R.id.mine_label_rank_tv);
        labelGraphLayout = view.findViewById(R.id.mine_label_graphy_layout);
        labelFailedIcon = (ImageView) view.findViewById(R.id.mine_label_get_failed_iv);

        editSkillLabelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostActivity, SkillLabelActivity.class);
                // Opens the skill editor with label_first_flag set to false, the same extra the
                // topic editor receives below.
                intent.putExtra("label_first_flag", false);
                hostActivity.startActivity(intent);
            }
        });
        editTopicLabelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hostActivity.startActivity(new Intent(hostActivity, TopicLabelActivity.class).putExtra("label_first_flag", false));
            }
        });
        likedMemberText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hostActivity.startActivity(new Intent(hostActivity, LabelLikedActivity.class));
            }
        });
    }

    /**
     * Re-requests the profile with a null callback, so nothing in this fragment consumes the
     * result of this call directly.
     */
    @UIEventHandler(UIEventType.UpdateLabelInfo)
    public void eventOnUpdateLabelInfo(UIEvent event) {
        // 刷新标签数据
        UserProfileManager.getInstance().refreshUserInfo(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The size is recomputed synchronously at click time so the dialog shows the current
        // figure, not the one measured on first resume.
        if (id == R.id.clear_cache) {
            final String cacheSize = getCacheSize();

            // If the formatted size equals the cache_size string resource, a cache_null toast is
            // shown instead of the confirmation dialog.
            if (getString(R.string.cache_size).equals(cacheSize)) {
                Toast.makeText(hostActivity, R.string.cache_null, Toast.LENGTH_SHORT).show();
            } else {
                showClearCacheDialog(cacheSize);
            }
        } else if (id == R.id.setting) {
            // 设置
            ContactHelper.openCommonFragment(hostActivity, SettingFragment.class, null);
        } else if (id == R.id.feed_apps) {
            // 圈子
            Intent intent = new Intent();
            intent.setClass(hostActivity, FeedListActivity.class);
            // INVISIBLE keeps the dot's layout space. The stored count is zeroed so the dot is not
            // shown again the next time the view is created.
            redBlogText.setVisibility(View.INVISIBLE);
            UserPreferences.getInstance().setRedCirclePoint(0);

            // 微博退出通知
            UIEvent event = new UIEvent();
            event.setType(UIEventType.DisMissMicroBlog);
            // DisMissMicroBlog is broadcast before the feed list activity starts.
            UIEventManager.getInstance().broadcast(event);

            startActivity(intent);
        } else if (id == R.id.more_collection_layout) {
            // 收藏
            startActivity(new Intent(hostActivity, CollectionActivity.class));
        } else if (id == R.id.acount_manage) {
            // 完善资料
            startActivityForResult(new Intent().setClass(hostActivity, UserInfoActivity.class), 0);
        } else if (id == R.id.as_snap) {
            // 关于
            Intent intent = new Intent();
            intent.setClass(hostActivity, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.more_share) {
            // 分享：不做处理
        } else if (id == R.id.more_feed_back) {
            // 反馈
            startActivity(new Intent(hostActivity, FeedbackActivity.class));
            EventTracker.trackEvent("FEEDBACK");
        } else if (id == R.id.knowledge_home_layout) {
            // 知识家园
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastOnUiThread(getContext(), getContext().getString(R.string.network_error));
                return;
            }

            Intent intent = new Intent(hostActivity, CommunityActivity.class);
            intent.putExtra("isKnowledgeHome", true);
            // The community page is opened for the current user's id, with isKnowledgeHome set to
            // true.
            intent.putExtra("id", UserProfileManager.getInstance().getUserId());
            startActivity(intent);
        } else if (id == R.id.read_history_layout) {
            // 最近阅读
            Intent intent = new Intent();
            // Reading history opens as an H5 page loaded from the history URL, with a fixed title
            // taken from read_history.
            intent.putExtra("H5_URL", ImUrls.getHistoryUrl());
            intent.putExtra("H5_TITLE", getResources().getString(R.string.read_history));
            intent.putExtra("H5_TITLE_FIX_FLAG", true);
            ContactHelper.openH5App(getActivity(), intent);
        } else if (id == R.id.online_disk_layout) {
            // 在线文档
            IntentUtils.openOnlineDisk(hostActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code -8 with a non-null avatar list reloads the avatar. The picture comes
        // from the first list entry rather than from the user-id-based URL that bindData uses.
        if (resultCode == -8 && UserProfileManager.getInstance().getCurrentUser().getAvatars() != null) {
            String avatarPath = UserProfileManager.getInstance().getCurrentUser().getAvatars().get(0);// 取第一个元素作为头像
            imageLoader.displayImage(avatarPath, avatarView, displayOptions);
        }
    }

    // 更新用户信息
    @UIEventHandler(UIEventType.UpdateUserInfoMsg)
    public void eventOnUpdateUserInfo(UIEvent event) {
        // Each view is checked for null because an event can arrive before findViews has assigned
        // the fields.
        if (accountNameText != null) {
            accountNameText.setText(UserProfileManager.getInstance().getCurrentUser().getUserName());
        }

        if (accountPosText != null) {
            accountPosText.setText(UserProfileManager.getInstance().getCurrentUser().getPos());
        }

        if (avatarView != null) {
            String avatarPath = ImUrls.getLargeAvatarUrl(UserProfileManager.getInstance().getUserId());
            imageLoader.displayImage(avatarPath, avatarView, displayOptions);
        }

        // 更新标签数据的排名和总积分数
        if (labelRankText != null) {
            // A rank of 0 or below shows the label_no_rank text, while for example rank 12 becomes
            // "12"; either is then formatted into label_user_info_rank.
            long rank = UserProfileManager.getInstance().getCurrentUser().getRank();
            String rankShow = rank <= 0 ? getString(R.string.label_no_rank) : rank + "";
            labelRankText.setText(String.format(getString(R.string.label_user_info_rank), rankShow));
        }
        if (labelScoreText != null) {
            labelScoreText.setText(String.format(getString(R.string.label_user_info_totalScore),
                UserProfileManager.getInstance().getCurrentUser().getTotalScore()));
        }
    }

    /**
     * Returns the external cache directory first and then the internal one, or an empty array when
     * there is no activity or the lookup throws. On Android, getExternalCacheDir can return null
     * when shared storage is unavailable.
     */
    private File[] getCacheDirs() {
        if (hostActivity != null) {
            try {
                return new File[] {
                    hostActivity.getExternalCacheDir(), hostActivity.getCacheDir()
                };
            } catch (Exception e) {
                e.printStackTrace();
                return new File[0];
            }
        }

        return new File[0];
    }

    //缓存文件大小
    private String getCacheSize() {
        // FileUtils sums the sizes of both directories, and the total in bytes is turned into
        // display text by CommonUtils.formatFileSize.
        long totalSize = FileUtils.totalSize(getCacheDirs());
        return CommonUtils.formatFileSize(totalSize);
    }

    //删除缓存文件
    private void clearCache() {
        // Deletion runs on its own background thread, and the caller does not wait for it to
        // finish.
        new Thread(new Runnable() {

            @Override
            public void run() {
                FileUtils.deleteFiles(getCacheDirs());
            }
        })
            .start();
    }

    public void showClearCacheDialog(String cacheSize) {
        final ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        // The confirm_clear_cache resource is formatted with the size text and then parsed as
        // HTML, so markup in the resource is rendered.
        dialog.setMessage(Html.fromHtml(getResources().getString(R.string.confirm_clear_cache, cacheSize)));
        dialog.setTitle(R.string.clear_cache_2);
        dialog.setOkText(getResources().getString(R.string.clear_cache_2));
        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                clearCache();

                // The label is set to "0B" right away, while the deletion thread may still be
                // running.
                cacheSizeText.setText("0B");
            }
        });
        dialog.show();
    }

    /**
     * 显示圈子的红点
     */
    @UIEventHandler(UIEventType.RefreshMicroBlog)
    public void showSettingRedPoint(UIEvent event) {
        // Shows the circle red dot without touching the stored count; only tapping the circle row
        // resets that.
        redBlogText.setVisibility(View.VISIBLE);
    }
}
