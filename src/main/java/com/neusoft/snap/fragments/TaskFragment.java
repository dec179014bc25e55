/*
 * Shows a work tab of micro apps fetched from the server, grouped first by organization and then
 * by type, with a banner carousel on top. onCreateView runs initViews, then initData (banner items
 * from the profile's slide pictures, badge total, first load), then setupListeners. loadMicroApps
 * parses the response into deptList, appsByDept (apps per org id) and typeNames (type titles in
 * first-seen order across all orgs), then picks the current org. showDept turns that org's cached
 * apps into groupedApps through buildAppGroups, and renderGroups draws one titled grid per entry
 * of typeNames, so groupedApps must be built before each render. contactsItems, typeByKey and
 * gridsByType keep track of the contacts app tile and its grid so unread-count events can update
 * its badge without a reload.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapIconTextGridView.GridItem;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.adapter.DeptAdapter;
import com.neusoft.snap.exercisegroup.create.CreateExerciseGroupActivity;
import com.neusoft.snap.exercisegroup.exercisegrouplist.ExerciseGroupListActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.meetinggroup.createmeetingentry.CreateMeetingEntryActivity;
import com.neusoft.snap.meetinggroup.meetinglist.MGMeetingListActivity;
import com.neusoft.snap.partylecture.createpartylecture.CreatePartyLectureActivity;
import com.neusoft.snap.task.TaskAddAppActivity;
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.TaskOrgPopup;
import com.neusoft.snap.views.bannerview.BannerItem;
import com.neusoft.snap.views.bannerview.ImageCycleView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.views.ptr.PtrUtils;
import com.neusoft.snap.vo.DeptVO;
import com.neusoft.snap.vo.MicroAppVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also handles clicks for the organization selector row; any other view id routed to onClick shows
 * a coming-soon dialog.
 */
public class TaskFragment extends NmafBaseFragment implements OnClickListener {
    
    /**
     * Emptied and refilled by renderGroups: each type adds one inflated group view followed by a
     * spacer.
     */
    private   LinearLayout           taskContainer;
    
    private   LinearLayout           taskLayout;
    
    /**
     * Visible only when typeNames is empty at render time; hidden whenever at least one type
     * exists.
     */
    private   TextView               noDataText;
    
    /**
     * Built in initData and used by every grid's image loader in renderGroups, so it must exist
     * before the first render.
     */
    private   DisplayImageOptions    iconOptions;
    
    private   String[]               placeholderPair = { "", "" };
    
    // 获取每组的item
    private   Map<String, List<GridItem>> groupedApps = new HashMap<>();
    
    // 组
    private   List<String>           typeNames       = new ArrayList<>();
    
    private   List<Drawable>         iconDrawables   = new ArrayList<>();
    
    // 轮播图部分
    private   ImageCycleView         bannerView;
    
    /**
     * Holds one BannerItem per slide picture URL, filled once in initData.
     */
    private   ArrayList<BannerItem>  topAdList       = new ArrayList<BannerItem>();
    
    /**
     * Pull-to-refresh frame; onFinish of every load calls refreshComplete so the header collapses
     * after success or failure.
     */
    private   PtrFrameLayout         refreshLayout;

    /**
     * Starts empty; onResume, onPause and onDestroy only start or stop banner cycling when this
     * holds at least one URL, the same case in which initData gave the banner its images.
     */
    private   String[]               urlList         = new String[0];


    // banner图片加载时设置
    private ImageCycleView.ImageCycleViewListener bannerListener = new ImageCycleView.ImageCycleViewListener() {

        // Banner taps have no action.
        @Override
        public void onImageClick(BannerItem imageCycleViewListener, int position, View imageView) {
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView, DisplayImageOptions options) {
            // Hands each banner image to Universal Image Loader with the options the banner
            // supplies.
            ImageLoader.getInstance().displayImage(imageURL, imageView, options);
        }
    };

    // 切换项目的部分
    // view部分
    private   TextView               orgNameText;
    /**
     * Made visible by refreshDeptAndApps when it is asked to show the first organization's name.
     */
    private   ImageView              orgDropIcon;
    private   RelativeLayout         orgLayout;
    /**
     * A new popup is built on every tap of the organization row in onClick; the adapter's click
     * handler dismisses it.
     */
    private   TaskOrgPopup deptPopup;
    /**
     * Created over the deptList instance, which loadMicroApps clears and refills in place rather
     * than replacing.
     */
    private   DeptAdapter            deptAdapter;
    // 切换项目流程
    private   String currentDeptId;
    /**
     * True only when the last response carried code "0"; set false on network failure or any other
     * code. Pull-to-refresh reads it to choose between keeping the current organization and
     * reselecting the first.
     */
    private boolean dataLoaded = false;

    // 项目列表
    private ArrayList<DeptVO> deptList = new ArrayList();
    /**
     * <orgId, appList>
     */
    private Map<String, ArrayList<MicroAppVO>> appsByDept = new HashMap();
    /**
     * 当前选中的组织
     */
    private DeptVO currentDept = new DeptVO();

    // 添加应用部分
    private   View addAppLayout;

    // 应用管理部分
    private   ImageView manageLayout;

    /**
     * Unread friend count plus unread group applications, recomputed by updateUnreadTotal and
     * shown as the badge of the contacts tile.
     */
    private   int unreadTotal;

    /**
     * Under key "contacts" holds the tile whose redirect URI is "contacts"; when several apps have
     * that URI, the last one built replaces the earlier ones. Cleared on each successful load.
     */
    private Map<String, GridItem> contactsItems = new HashMap();
    /**
     * Only the key "contacts" is written: the grid rendered for the type that typeByKey maps
     * "contacts" to, used by refreshContactBadge.
     */
    private ConcurrentHashMap<String, SnapIconTextGridView> gridsByType = new ConcurrentHashMap();
    /**
     * Maps "contacts" to the type name of the contacts app; set during parsing only for apps with
     * a non-empty typePriority.
     */
    private ConcurrentHashMap<String, String> typeByKey = new ConcurrentHashMap();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.fragment_task, container, false);

        // Views are looked up first because initData and setupListeners both dereference them.
        initViews(theView);
        initData();
        setupListeners();
        
        return theView;
    }

    private void setupListeners() {
        // RefreshLayout
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Both branches pass hidePtr true, so no loading dialog appears; the pull header
                // already shows progress.
                if (dataLoaded) {// 上次加载成功，保持当前组织
                    loadMicroApps(false, true);
                } else {// 上次加载失败，重新选中第一个组织
                    loadMicroApps(true, true);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the content can be pulled down, as decided by
                // PtrUtils.
                return PtrUtils.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // 选择组织
        orgLayout.setOnClickListener(this);
        // Opens the add-app screen rooted at the current organization id together with the tenant
        // id.
        addAppLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored until currentDept has an id.
                if (currentDept != null && currentDept.getDeptId() != null) {
                    Intent intent = new Intent(getActivity(), TaskAddAppActivity.class);
                    intent.putExtra("add_app_root_id", currentDept.getDeptId().toString());
                    intent.putExtra("tenant_id", UserPreferences.getInstance().getTenantId());
                    getActivity().startActivity(intent);
                }
            }
        });
        // Opens the H5 app center for the current user, organization and tenant; showDept keeps
        // this view hidden, so it is normally unreachable by tap.
        manageLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (currentDept != null && currentDept.getDeptId() != null) {
                    // 打开管理页面
                    String strUrl = ImUrls.getH5BaseUrl() + "webim/mobile/appcenter?username=" + UserProfileManager.getInstance().getUserId() + "&rootid=" + currentDept.getDeptId() + "&tenantId=" + UserPreferences.getInstance().getTenantId();
                    // The flags ask the H5 screen for a fixed title, a refresh on return and the
                    // IM cookie.
                    Intent intent = new Intent();
                    intent.putExtra("H5_URL", strUrl);
                    intent.putExtra("H5_TITLE", getString(R.string.app_center_admin));
                    intent.putExtra("H5_TITLE_FIX_FLAG", true);
                    intent.putExtra("H5_RETURN_REFRESH_FLAG", true);
                    intent.putExtra("H5_COOKIEIM_FLAG", true);
                    ContactHelper.openH5App(getActivity(), intent);
                }
            }
        });
    }
    
    /**
     * init the view's status
     */
    private void initViews(View currentView) {
        taskContainer = (LinearLayout) currentView.findViewById(R.id.layout_task);
        taskLayout = (LinearLayout) currentView.findViewById(R.id.task_layout);
        noDataText = (TextView) currentView.findViewById(R.id.no_data_text);

        // banner
        bannerView = (ImageCycleView) currentView.findViewById(R.id.banner_view);

        // 切换组织
        orgNameText = (TextView) currentView.findViewById(R.id.orgNameTextView);
        orgDropIcon = (ImageView) currentView.findViewById(R.id.orgDropImageView);
        orgLayout = (RelativeLayout) currentView.findViewById(R.id.layoutOrg);

        // 下拉刷新
        refreshLayout = (PtrFrameLayout) currentView.findViewById(R.id.fragment_rotate_header_with_text_view_frame);
        // The header is registered both as the header view and as a UI handler so it can react to
        // pull state changes.
        PtrHeaderView header = new PtrHeaderView(getActivity());

        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);

        // Starts the refresh animation at creation; the PtrHandler that performs a load on refresh
        // is attached later in setupListeners.
        refreshLayout.autoRefresh();

        // 添加应用
        addAppLayout = currentView.findViewById(R.id.task_add_layout);
        // 应用管理
        manageLayout = (ImageView) currentView.findViewById(R.id.task_manage_layout);
        deptAdapter = new DeptAdapter(getActivity(), deptList);
        deptAdapter.setOnDeptClickListener(new DeptAdapter.DeptClickListener() {
            @Override
            public void onDeptClick(DeptVO item) {
                // Switching organization uses the apps cached in appsByDept from the last load, so
                // no request is made; rendering with false keeps the label just set here.
                deptPopup.dismiss();
                orgNameText.setText(item.getDeptName());
                currentDeptId = item.getDeptId();
                currentDept = item;
                // 重新显示缓存的Dept
                showDept(currentDept);
                // 刷新界面
                refreshDeptAndApps(false);

            }
        });
    }
    
    private void initData() {
        // The badge total must be known before buildAppGroups copies it onto the contacts tile.
        updateUnreadTotal();
        // 创建默认的load图片
        iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.learn_default_icon).showImageForEmptyUri(R.drawable.learn_default_icon).cacheInMemory(false)
                .showImageOnFail(R.drawable.learn_default_icon).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();

        // 获取banner数据
        urlList = UserProfileManager.getInstance().getSlidePictures();
        
        // 获取banner地址信息
        if (urlList.length > 0) {
            // 遍历地址信息
            for (int i = 0; i < urlList.length; i++) {
                // Titles are numbered by position, e.g. two URLs give "top-->0" and "top-->1".
                BannerItem vo = new BannerItem();
                vo.setTitle("top-->" + i);
                vo.setImageUrl(urlList[i]);
                topAdList.add(vo);
            }

            // 设置banner
            bannerView.setImageResources(topAdList, bannerListener);
        }

        // 加载应用列表
        loadMicroApps(true, false);
    }

    /**
     * Example: 3 unread friend requests and 2 group applications give a badge of 5.
     */
    private void updateUnreadTotal() {
        UserPreferences up = UserPreferences.getInstance();
        unreadTotal = up.getUnreadFriendCount() + up.getUnreadGroupApply();
    }

    /**
     * Reports a module use with the module name and client "android" to the statistics URL; the
     * response handler adds no behavior of its own.
     */
    private void postModule(String module) {
        RequestParams params = new RequestParams();
        params.put("module", module);
        params.put("client", "android");

        JsonResponseHandler h = new JsonResponseHandler() {

        };
        RequestHelper.postWithTenantParam(ImUrls.getStatUrl(), params, h);
    }

    /**
     * 上报应用点击
     */
    private void recordAppUse(String appId) {
            // Reports a click on one app by its id; both callbacks only defer to the base handler,
            // so the result has no effect on the screen.
            RequestParams params = new RequestParams();
    
            params.add("appId", appId);
    
            JsonResponseHandler h = new JsonResponseHandler() {
    
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                }
    
                @Override
                protected void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            };
            RequestHelper.postWithTenantParam(ImUrls.getMicroAppClickUrl(), params, h);
        }

    /**
     * Replaces groupedApps with a new map from type name to tiles in list order. Example: apps A
     * ("Office"), B ("Study"), C ("Office") give {"Office": [A, C], "Study": [B]}. Types that no
     * entry of typeNames matches are built here but never rendered, because renderGroups only
     * walks typeNames.
     */
    private void buildAppGroups(final ArrayList<MicroAppVO> arrList) {
        groupedApps = new HashMap<>();
        List<GridItem> items;

        for (final MicroAppVO app : arrList) {

            // typeNames only holds types of apps with a non-empty typePriority, so an app counts
            // toward rendering only through such a type.
            String typeName = app.getTypeName();
            if (groupedApps.get(typeName) == null) {
                items = new ArrayList<>();
            } else {
                items = groupedApps.get(typeName);
            }

            // Tiles are square-cornered, selectable and clickable; the module name is stored as
            // the tile's name and later reported by postModule.
            GridItem item = new GridItem();
            item.setSelectable(true);
            item.setTitle(app.getName());
            item.setName(app.getModule());
            item.setIcon(app.getLogoUrl());
            item.setRadius(0);
            item.setClickable(true);

            // Copied into finals so the anonymous click listener below can capture them.
            final String uri = app.getRedirectUri();
            final String appId = app.getAppId();
            final String appName = app.getName();

            // The contacts tile is remembered and given the current unread total so
            // refreshContactBadge can update it later.
            if ("contacts".equals(uri)) {
                contactsItems.put("contacts", item);
                item.setBadgeCount(this.unreadTotal);
            }
            item.setClickListener(new GridItem.ItemClickListener() {
                @Override
                public void onItemClick(View v, GridItem item) {
                    // 记录模块使用次数
                    if (!TextUtils.isEmpty(item.getName())) {
                        // Module use is only reported when the app has a module name; app use is
                        // always reported.
                        postModule(item.getName());
                    }
                    // 记录应用使用次数
                    recordAppUse(appId);
                    // Example: "groupMeeting_g42" opens the meeting group chat for id "g42";
                    // ImHelper's current chat id and type are set before the activity starts.
                    if (uri.startsWith("groupMeeting_")) {
                        // 跳转到群会议
                        String userOrGroupID = uri.substring("groupMeeting_".length());
                        Intent intent = new Intent();
                        intent.putExtra("name", appName);
                        intent.putExtra("newMsgCtr", 0);
                        intent.putExtra("discussionGroupId", userOrGroupID);
                        intent.putExtra("team_group_flag", true);
                        intent.putExtra("team_group_avatar", "");
                        intent.putExtra("DRAFT", "");
                        intent.setClass(getActivity(), MeetingGroupChatActivity.class);
                        ImHelper.currentChatId = userOrGroupID;
                        ImHelper.currentChatType = "groupMeeting";
                        startActivity(intent);
                    } else if (uri.startsWith("publicaccount_")) {
                        // 跳转到公众号聊天窗口
                        String accountId = uri.substring("publicaccount_".length());
                        ContactHelper.openOfficialAccountsChat(getActivity(), accountId, appName, "public_account_0", null, false);
                    } else if (uri.startsWith("")) {
                        // 跳转到会议列表
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MGMeetingListActivity.class);
                        startActivity(intent);
                    } else if (uri.startsWith("")) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CreateMeetingEntryActivity.class);
                        startActivity(intent);
                    } else if (uri.equals("shequ")) {// 社区
                        Intent intent = new Intent(getActivity(), CommunityActivity.class);
                        startActivity(intent);
                    } else if (uri.equals("pan")) {// 网盘
                        Intent intent = new Intent();
                        intent.putExtra(PanManager.currentPathIdKey, "0");
                        intent.putExtra(PanManager.currentPathNameKey, getString(R.string.my_online_disk));
                        intent.setClass(getActivity(), OnlineDiskActivity.class);
                        startActivity(intent);
                    } else if ("activity".equals(uri)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ExerciseGroupListActivity.class);
                        startActivity(intent);
                    } else if ("createActivity".equals(uri)) {
                        // 创建活动
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CreateExerciseGroupActivity.class);
                        startActivity(intent);
                    } else if ("contacts".equals(uri)) {
                        ContactHelper.openCommonFragment(getActivity(), AddressListFragment.class, null);
                    } else if ("createPartyLecture".equals(uri)) {//创建党课
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CreatePartyLectureActivity.class);
                        startActivity(intent);
                    }else if (uri.equals("audio-conference")) {
                        // 打开电话会议
                        Intent intent = new Intent();
                        intent.putExtra("type", "voice");
                        intent.setClass(getActivity(), TeleconfrenceActivity.class);
                        startActivity(intent);
                    } else if (uri.equals("video-conference")) {
                        // 打开视频会议
                        Intent intent = new Intent();
                        intent.putExtra("type", "video");
                        intent.setClass(getActivity(), TeleconfrenceActivity.class);
                        startActivity(intent);
                    } else if (uri.equals("creategroup")) {
                        ContactHelper.openCreateGroup(getActivity(), null, null);
                    } else if (uri.equals("feedback")) {//意见反馈
                        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                        startActivity(intent);

                    } else {
                        // 打开H5
                        Intent intent = new Intent();
                        intent.putExtra("H5_URL", app.getRedirectUri());
                        intent.putExtra("snap_webview_clear_cache", true);
                        intent.putExtra("H5_TITLE", appName);
                        intent.putExtra("H5_TITLE_FIX_FLAG", true);
                        intent.putExtra("H5_COOKIECO_FLAG", true);
                        ContactHelper.openH5App(getActivity(), intent);
                    }

                    // 按workType记录自定义事件
                    EventTracker.trackEventWithParam("WORK", "workType", app.getName());
                }
            });
            // Putting the list back after adding is required for newly created lists; for existing
            // ones it is a no-op.
            items.add(item);

            groupedApps.put(typeName, items);
        }

        // 确保每个分组都有列表，避免渲染时取不到数据
        for (String typeIndex : typeNames) {
            // typeNames spans every organization, while groupedApps only holds the selected one,
            // so each missing type gets an empty list and renderGroups never reads null.
            if (groupedApps.get(typeIndex) == null) {
                items = new ArrayList<>();
            } else {
                items = groupedApps.get(typeIndex);
            }
            groupedApps.put(typeIndex, items);
        }
    }

    private void renderGroups() {
        // 清空所有应用
        if (taskContainer != null) {
            // Every render starts from an empty container, so earlier grids and spacers are
            // discarded.
            taskContainer.removeAllViews();
        }

        if (typeNames.size() == 0) {
            // 显示暂无数据布局
            noDataText.setVisibility(View.VISIBLE);

        } else {
            // 隐藏暂无数据布局
            noDataText.setVisibility(View.GONE);
            // 对于每一个组中的item
            for (String typeName : typeNames) {
                // Inflated with no parent, so attributes on the item layout's root that depend on
                // a parent layout are not applied.
                View item = getActivity().getLayoutInflater().inflate(R.layout.item_task_list, null);
                TextView title = (TextView) item.findViewById(R.id.tv_item_task_list_title);
                SnapIconTextGridView grid = (SnapIconTextGridView) item.findViewById(R.id.sitgv_item_task_list);
                //设置grid的加载器
                grid.setImageLoader(new SnapIconTextGridView.ImageLoader() {
                    @Override
                    public void loadImage(String url, ImageView imageView) {
                        // Icons load with iconOptions: default icon while loading, for an empty
                        // URI or on failure, no memory or disk caching, RGB_565 bitmaps.
                        ImageLoader.getInstance().displayImage(url, imageView, iconOptions);
                    }

                    @Override
                    public void loadImage(ImageView imageView) {
                        // Cancels a pending load for an image view the grid reuses, so a late
                        // result does not land in the wrong tile.
                        ImageLoader.getInstance().cancelDisplayTask(imageView);
                    }
                });
                title.setText(typeName);
                grid.clearItems();
                // A type with no apps in this organization keeps its grid and spacer but loses its
                // title.
                if (groupedApps.get(typeName).size() == 0) {
                    title.setVisibility(View.GONE);
                }

                grid.addItems(groupedApps.get(typeName));
                //刷新数据
                grid.refreshData();

                // Spacer is 5 px tall with 10 px top and bottom margins and a fully transparent
                // background; these values are pixels, not dp.
                LinearLayout blank = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
                lp.setMargins(0, 10, 0, 10);
                blank.setLayoutParams(lp);
                blank.setBackgroundColor(0x00000000);

                taskContainer.addView(item);
                taskContainer.addView(blank);

                // Records the grid of the contacts type so badge updates can refresh just that
                // grid.
                if (typeByKey.get("contacts") != null && typeName.equals(typeByKey.get("contacts"))) {
                    gridsByType.put("contacts", grid);
                }
            }
        }
    }

    // 启动banner轮播
    @Override
    public void onResume() {
        super.onResume();
        // Banner cycling runs only while the fragment is resumed.
        if (urlList.length > 0) {
            bannerView.startImageCycle();
        }
    }

    // 停止banner轮播
    @Override
    public void onPause() {
        super.onPause();
        if (urlList.length > 0) {
            bannerView.stopImageCycle();
        }
    }

    // 销毁
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (urlList.length > 0) {
            bannerView.stopImageCycle();
        }
    }

    private void showDept(final DeptVO dept) {
        // A null organization leaves the current groups and views untouched.
        if (dept == null)
            return;

        String deptId = dept.getDeptId();
        boolean isAdmin = dept.isAdmin();
        boolean isMine = dept.isPersonalMicroApp();

        // Add-app stays visible for every organization while manage is always hidden, whatever the
        // admin or personal flags say.
        addAppLayout.setVisibility(View.VISIBLE);
        //让管理一直隐藏
        manageLayout.setVisibility(View.GONE);

        // Builds groups from the cached app list of this organization; rendering is left to the
        // caller.
        buildAppGroups(appsByDept.get(deptId));
    }

    /**
     * 获取应用列表
     */
    private void loadMicroApps(final boolean selectFirst, final boolean hidePtr) {
        // selectFirst forces the first organization after a successful load; hidePtr marks a
        // pull-to-refresh, which suppresses the loading dialog. A failure starting the request is
        // printed, anything else thrown here is rethrown unchecked.
        try {
            String url = ImUrls.getApiBaseUrl() + "microapp/list/dj";
            if (!hidePtr) {//非下拉刷新显示加载框
                showLoading();//加载loading
            }
            try {
                // Plain GET with no parameters; all callbacks below run through the response
                // handler.
                RequestHelper.getHttpClient().get(url, null, new JsonResponseHandler() {
                    @Override
                    public void onFailure(Throwable t, String strResponse) {
                    // On network failure the cached groups are drawn again so the screen keeps its
                    // last data.
                    super.onFailure(t, strResponse);
                    dataLoaded = false;
                    //重新显示当前数据
                        renderGroupsOnUi();

                // The toast is skipped when the fragment is no longer attached.
                if (TaskFragment.this.getActivity() != null) {
                    ToastUtils.showToastRes(getActivity(), R.string.getdataunsuccess);
                }

                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    Log.e("snap_im_test", "" + response);
                    try {
                        String code = JsonUtils.getString(response, "code");
                        // Set before parsing, so a parsing exception further down still leaves it
                        // true.
                        dataLoaded = CommonUtils.isEqual(code, "0");
                        if (CommonUtils.isEqual(code, "0")) {
                            // Every cache is cleared before refilling so organizations, types and
                            // grids from the previous response do not linger.
                            deptList.clear();
                            typeNames.clear();
                            appsByDept.clear();
                            typeByKey.clear();
                            contactsItems.clear();
                            gridsByType.clear();

                            String userId = UserProfileManager.getInstance().getUserId();
                            JSONArray result = response.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject obj = result.getJSONObject(i);
                                String deptId = JsonUtils.getString(obj, "orgId");
                                String deptName = JsonUtils.getString(obj, "orgName");
                                boolean isAdmin = JsonUtils.getBoolean(obj, "admin", false);
                                boolean isPersonal = JsonUtils.getBoolean(obj, "personal", false);
                                DeptVO model = new DeptVO(deptId, deptName);
                                model.setIsAdmin(isAdmin);
                                model.setIsPersonalMicroApp(isPersonal);
                                // 若为当前选中的组织，替换为最新数据
                                if (CommonUtils.isEqual(currentDept.getDeptId(), deptId)) {
                                    currentDept = model;
                                }

                                deptList.add(model);
                                JSONArray appList = JsonUtils.getJSONArray(obj, "appList");
                                ArrayList<MicroAppVO> deptAppList = new ArrayList();
                                if (appList != null) {
                                    for (int j = 0; j < appList.length(); ++j) {
                                        JSONObject objApp = appList.getJSONObject(j);
                                        String appId = JsonUtils.getString(objApp, "appId");
                                        String name = JsonUtils.getString(objApp, "name");
                                        String introduction = JsonUtils.getString(objApp, "introduction");
                                        String redirectUri = JsonUtils.getString(objApp, "redirectUri");
                                        String typePriority = JsonUtils.getString(objApp, "typePriority");
                                        String typeName = JsonUtils.getString(objApp, "typeName");
                                        String ownState = JsonUtils.getString(objApp, "ownState");
                                        String logo = JsonUtils.getString(objApp, "logo");
                                        // Appends the tenant id with the right separator. Example
                                        // with tenant T: "a.png" becomes "a.png?tenantId=T",
                                        // "a.png?v=1" becomes "a.png?v=1&tenantId=T".
                                        if (!logo.contains("?")) {
                                            logo = logo + "?tenantId=" + UserPreferences.getInstance().getTenantId();
                                        } else {
                                            logo = logo + "&tenantId=" + UserPreferences.getInstance().getTenantId();
                                        }
                                        // Fills the template placeholders: {USERID} with the
                                        // current user id and {TOKEN} with the app id, e.g.
                                        // "x?u={USERID}" for user 42 becomes "x?u=42".
                                        redirectUri = redirectUri.replace("{USERID}", userId).replace("{TOKEN}", appId);
                                        String module = JsonUtils.getString(objApp, "module");
                                        // tokenType defaults to -1 when absent.
                                        int appType = JsonUtils.getInt(objApp, "tokenType", -1);
                                        MicroAppVO app = new MicroAppVO(appId, name, introduction, logo, redirectUri, typePriority, typeName, ownState, module, appType);
                                        deptAppList.add(app);
                                        // Type names are added once, in the order first seen
                                        // across all organizations, which becomes the order of
                                        // groups on screen.
                                        if (!TextUtils.isEmpty(typePriority)) {
                                            if (!typeNames.contains(typeName)) {
                                                typeNames.add(typeName);
                                            }
                                            if ("contacts".equals(app.getRedirectUri())) {
                                                typeByKey.put("contacts", typeName);
                                            }
                                        }
                                    }
                                }
                                // Every organization gets an entry, even with no apps, so
                                // containsKey below tells whether the current one was returned.
                                appsByDept.put(deptId, deptAppList);
                            }
                            if (deptList.size() > 0) {
                                // Set from currentDept first; when the first organization is then
                                // chosen, refreshDeptAndApps(true) replaces the label with its
                                // name.
                                orgNameText.setText(currentDept.getDeptName());

                                // Falls back to the first organization when asked to, or when the
                                // current one is not in the response, including before any was
                                // chosen.
                                if (selectFirst || !appsByDept.containsKey(currentDept.getDeptId())) {
                                    currentDept = deptList.get(0);
                                    // 刷新应用
                                    showDept(currentDept);
                                    refreshDeptAndApps(true);
                                } else {
                                    // 刷新应用
                                    showDept(currentDept);
                                    refreshDeptAndApps(false);
                                }
                            }
                        } else {
                            // A non-zero code only shows a toast; the screen is not re-rendered
                            // and the cleared caches stay as they were.
                            ToastUtils.showToastRes(getActivity(), R.string.getdataunsuccess);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The loading dialog is only hidden when it was shown, i.e. when this was not
                    // a pull-to-refresh.
                    if (!hidePtr) {
                        hideLoading();//隐藏加载loading
                    }
                    // Runs after success and failure alike so the pull header always collapses.
                    refreshLayout.refreshComplete();
                }
            });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    private void renderGroupsOnUi() {
        // Rendering is skipped once the fragment is detached; otherwise it is posted to the UI
        // thread.
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderGroups();
                }
            });
        }
    }

    /**
     * 刷新组织名称和应用列表
     *
     * @param showFirstDeptName 为true时显示第一个组织的名称
     */
    private void refreshDeptAndApps(final boolean showFirstDeptName) {
        // Does nothing when detached; otherwise updates the label and re-renders on the UI thread.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示第一个组织的名称
                if (showFirstDeptName && deptList != null && deptList.size() > 0) {
                    // The first organization's name replaces the label and the drop-down arrow is
                    // shown.
                    DeptVO item = deptList.get(0);
                    orgNameText.setText(item.getDeptName());
                    orgDropIcon.setVisibility(View.VISIBLE);
                }
                renderGroups();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutOrg: {
                // 除了空组织外都显示popup
                    int height = deptList.size() > 1 ? com.neusoft.libuicustom.utils.DisplayUtils.dip2px(getContext(), 98.0F) : com.neusoft.libuicustom.utils.DisplayUtils.dip2px(getContext(), 49.0F);
                    // The popup is 98 dp tall when more than one organization exists and 49 dp
                    // otherwise, and matches the width of the organization row.
                    deptPopup = new TaskOrgPopup.Builder(getActivity())
                        .setLayoutManager(null)
                        .setAdapter(deptAdapter)
                        .setHeight(height)
                        .setWidth(orgLayout.getWidth())
                        .setFocusable(true)
                        .setBackground(new BitmapDrawable())
                        .setOutsideTouchable(true)
                        .build();
                // The popup is only shown when at least one organization is loaded.
                if (deptList != null && deptList.size() > 0) {
                    deptPopup.show(orgLayout);
                }
            }
            break;
            default: {
                // Any other clicked view only gets a coming-soon dialog.
                com.neusoft.snap.utils.CommonUtils.showConfirmDialog(getActivity(), getString(R.string.coming_soon)); // 处理其他按钮的地方
            }
            break;
        }
    }

    // 从H5返回后，重新拉取应用列表
    @UIEventHandler(UIEventType.ReturnFromH5Center)
    public void eventOnReturnFromH5CenterMsg(UIEvent event){
        // Returning from the H5 center reloads keeping the current organization and shows the
        // loading dialog.
        loadMicroApps(false, false);
    }

    @UIEventHandler(UIEventType.TaskContactUnreadCount)
    public void refreshContactUnreadCount(UIEvent event) {
        // Unread-count events update only the contacts badge, with no reload.
        refreshContactBadge();
    }

    /**
     * Recomputes the total first, then updates the badge only when a load has produced a contacts
     * tile and a render has recorded its grid.
     */
    private void refreshContactBadge() {
        updateUnreadTotal();

        GridItem contactsItem = contactsItems.get("contacts");
        if (contactsItem == null) {
            return;
        }
        SnapIconTextGridView grid = gridsByType.get("contacts");
        if (grid == null) {
            return;
        }
        contactsItem.setBadgeCount(this.unreadTotal);
        // The grid must be refreshed for the new badge count to be drawn.
        grid.refreshData();
    }
}
