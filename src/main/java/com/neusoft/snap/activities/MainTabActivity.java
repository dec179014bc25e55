package com.neusoft.snap.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.UpdateChecker;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.fragments.AddressListFragment;
import com.neusoft.snap.fragments.ImListFragment;
import com.neusoft.snap.fragments.InformationFragment;
import com.neusoft.snap.fragments.MineFragment;
import com.neusoft.snap.fragments.TaskFragment;
import com.neusoft.snap.login.LoginActivity;
import com.neusoft.snap.receivers.SnapReceiver;
import com.neusoft.snap.security.screenlock.setting.ScreenLockSettings;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Main Tab of the Snap APP
 */
public class MainTabActivity extends NmafFragmentActivity implements View.OnClickListener {

    /**
     * tabPosition is the position saved and restored with instance state. currentPosition is the
     * tab actually shown, and -1 means no tab is shown.
     */
    private int tabPosition = 0;
    private View informationTab;
    private List<TabHolder> tabHolders;
    /**
     * These tab badge views are static and shared across instances, so they refer to the most
     * recently created activity's views.
     */
    public static TextView imTabText;
    public TextView contactTabText;
    private int currentPosition;
    public static TextView partyTabText;
    private Button addressListButton;
    public TextView settingTabText;
    private ImageView guideImage;
    private AddressListFragment addressListFragment;
    private TaskFragment networkFragment;
    private MineFragment settingFragment;
    private InformationFragment informationFragment;
    private boolean informationTabEnabled = true;
    private ImListFragment conversationFragment;
    private String conferenceId;
    private String conferenceType;
    private SnapReceiver snapReceiver;

    public static Fragment currentFragment;
    private Boolean backPressedOnce = false;
    private Boolean exitTimerExpired = false;
    private Timer exitTimer;
    private UpdateChecker updateChecker = null;
    private boolean exitRequested;

    private Integer guideClickCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        imTabText = (TextView)findViewById(R.id.imTabTxt);
        contactTabText = (TextView)findViewById(R.id.contactTabTxt);
        partyTabText = (TextView)findViewById(R.id.party_tab_text);
        settingTabText = (TextView)findViewById(R.id.settingTabTxt);
        informationTab = findViewById(R.id.btn_container_information);

        registerSnapReceiver();

        // Starting at -1 ensures the first valid selectTab call always shows its tab, because it
        // can never match the current position.
        currentPosition = -1;

        tabHolders = new ArrayList<TabHolder>();

        guideImage = (ImageView)findViewById(R.id.ivGuide);
        guideImage.setOnClickListener(this);

        // This simulated tap runs before the conversation tab is added. If its click handler adds
        // a tab, that tab takes position 0, which selectTab(tabPosition) selects below.
        findViewById(R.id.btn_container_information).performClick();

        initAddressListButton();

        // The conversation tab is added up front only for a logged-in user. For other users it is
        // added on the first tap.
        if (ImHelper.isLoginKey()) {
            conversationFragment = new ImListFragment();
            addTab(tabHolders, R.id.btn_container_conversation, conversationFragment);
        }

        conferenceId = getIntent().getStringExtra("conferenceId");
        conferenceType = getIntent().getStringExtra("conferenceType");
        // Conference extras are forwarded as a UI event only when the id is non-empty.
        if (conferenceId != null && !conferenceId.equals("")) {
            broadcastConference(conferenceId, conferenceType);
        }

        // An invalid position is ignored, so nothing is shown if no tab exists yet.
        selectTab(tabPosition);

        exitTimer = new Timer();

        updateChecker = new UpdateChecker(getActivity());
        updateChecker.checkUpdate(true);

        requestSessionContinue();

        ContactHelper.refreshServerData();

        UserPreferences.getInstance().setMainLoad(true);
        String webLoginValue = UserPreferences.getInstance().getWebLoginValue();

        if (!TextUtils.isEmpty(webLoginValue)) {
            QrcodeLoginResultActivity.handleLoginResult(SnapApplication.getInstance(), webLoginValue, "pc");
        }

        checkScreenLock();

        updateConversationTab();
    }

    private void initAddressListButton() {
        addressListButton = (Button)findViewById(R.id.btn_address_list);
        // For party member role "1", the address list button gets the address book label.
        if (TextUtils.equals("1", UserPreferences.getInstance().getPartyMemberRole())) {
            addressListButton.setText(getResources().getString(R.string.tab_address_book));
        }
    }

    private void updateConversationTab() {

        Button tab = (Button)findViewById(R.id.btn_conversation);
        if (tab == null) {
            return;
        }
        if (!UserProfileManager.getInstance().isImPermitted()) {
            tab.setText(getResources().getString(R.string.tab_im_no_permission));
            // Colors pair with the state sets below by index. A ColorStateList uses the first set
            // that matches, so the order is: not selected gives gray, selected gives the highlight
            // color, and the empty set is the gray fallback.
            int colors[] = new int[] {
                    android.support.v4.content.ContextCompat.getColor(this, R.color.common_text_color_gray),
                    android.support.v4.content.ContextCompat.getColor(this, R.color.fragment_im_no_permit),
                    android.support.v4.content.ContextCompat.getColor(this, R.color.common_text_color_gray)
            };

            // A negative attribute means that state must be absent.
            int[][] stateSets = new int[][] {
                    new int[]{ -android.R.attr.state_selected },
                    new int[]{ android.R.attr.state_selected },
                    new int[] {}
            };

            ColorStateList colorState = new ColorStateList(stateSets, colors);
            tab.setTextColor(colorState);
            tab.setCompoundDrawablesWithIntrinsicBounds(null,
                    android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.tabicon_bg_conversation_no_permission), null,
                    null);
        } else {
            tab.setText(getResources().getString(R.string.tab_session));
            int colors[] = new int[] {
                    android.support.v4.content.ContextCompat.getColor(this, R.color.common_text_color_gray),
                    android.support.v4.content.ContextCompat.getColor(this, R.color.top_bar_normal_bg),
                    android.support.v4.content.ContextCompat.getColor(this, R.color.common_text_color_gray)
            };

            int[][] stateSets = new int[][] {
                    new int[]{ -android.R.attr.state_selected },
                    new int[]{ android.R.attr.state_selected },
                    new int[] {}
            };

            ColorStateList colorState = new ColorStateList(stateSets, colors);
            tab.setTextColor(colorState);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.tabicon_bg_conversation), null, null);
        }
    }

    private void checkScreenLock() {
        // 已开启指纹或屏幕锁时，标记为从后台返回
        if (ScreenLockSettings.isFingerPrintEnabled() || ScreenLockSettings.isScreenLockSet()) {
            mFromBackground = true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The position is restored before selecting it. If that tab is already current, selectTab
        // does nothing.
        this.tabPosition = savedInstanceState.getInt("position");
        selectTab(this.tabPosition);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected  void onSaveInstanceState(Bundle bundle) {
        // Only the tab position is written, under "position", the key read back in
        // onRestoreInstanceState.
        bundle.putInt("position", this.tabPosition);
    }

    public void requestSessionContinue() {
        // The request keeps the IM web session alive. The response is passed only to the base
        // handler.
        ImHelper.getHttpClient().request(ImUrls.getWebImRoot() + "mobile/session/continue", new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
            }
        });
    }

    /**
     * The task runs on the Timer thread, not the UI thread. It reopens the first-press state.
     */
    private TimerTask createExitTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                MainTabActivity.this.backPressedOnce = false;
            }
        };
    }

    public void broadcastConference(String anconferenceId, String type) {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.ConferenceMsg);
        event.putData("conferenceId", anconferenceId);
        event.putData("conferenceType", type);
        UIEventManager.getInstance().broadcast(event);
    }

    @UIEventHandler(UIEventType.H5ReturnHome)
    public void eventOnH5ReturnHome(UIEvent uiEvent) {
        String disableLogin = uiEvent.getString("return_home");
        if (informationFragment != null && !informationFragment.isHidden()) {
            // A return_home value of "1" marks the information page offline, and any other value
            // marks it online. This only happens while that page is visible.
            if (TextUtils.equals("1", disableLogin)) {
                informationFragment.updateNetworkStatus(false);
            } else {
                informationFragment.updateNetworkStatus(true);
            }
        }
    }

    /**
     * Back first goes to the visible information page, and a true result consumes it. Otherwise
     * the first press shows an exit hint, and the next press while backPressedOnce is still true
     * exits.
     */
    @Override
    public void onBackPressed() {
        if (informationFragment != null && !informationFragment.isHidden()) {
            if (informationFragment.handleBackPressed()) {
                return;
            }
        }
        if (!backPressedOnce) {
            backPressedOnce = true;
            ToastUtils.showBlackToast(this, String.format(StringResources.getString(R.string.press_again_and_exit), CommonUtils.getAppName(SnapApplication.appContext)));
            // A reset timer of 2000 ms is scheduled only while exitTimerExpired is false.
            if (!exitTimerExpired) {
                exitTimer.schedule(createExitTimerTask(), 2000);
            }
        } else {
            // To exit, the IM connection is reset, the task is moved to the back, and the activity
            // finishes.
            super.onBackPressed();
            ImLoginManager.getInstance().resetConnection();
            moveTaskToBack(true);
            exitRequested = true;
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {

        if (snapReceiver != null) {
            unregisterReceiver(snapReceiver);
        }

        super.onDestroy();
    }

    /**
     * A tab's position in tabHolders is its order of addition, not its place on screen. selectTab
     * and indexOfTab depend on that order.
     */
    private void addTab(List<TabHolder> theTabContainer, int tabId, Fragment fragment) {
        TabHolder tabHolder = new TabHolder();
        tabHolder.setTabId(tabId);
        tabHolder.setFragment(fragment);
        theTabContainer.add(tabHolder);

		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.add(R.id.main_fragment_content, tabHolder.getFragment());
        t.hide(tabHolder.getFragment());
        t.commitAllowingStateLoss();
    }

    /**
     * Returns -1 when no tab has this id, and selectTab ignores -1.
     */
    private int indexOfTab(int tabId) {
        for (int index = 0; index < tabHolders.size(); index++) {
            if (tabHolders.get(index).getTabId() == tabId) {
                return index;
            }
        }

        return -1;
    }

    private boolean isValidPosition(int position) {
        return (position >= 0) && (position < tabHolders.size());
    }

    private void selectTab(int position) {
        // Selecting the tab that is already current does nothing. Otherwise the previous tab view
        // is deselected, the new one is selected, and the static currentFragment is updated.
        if (isValidPosition(position) && currentPosition != position) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            TabHolder holder = null;
            if (isValidPosition(currentPosition)) {
                holder = tabHolders.get(currentPosition);
                holder.getTabView().setSelected(false);
                fragmentTransaction.hide(holder.getFragment());
            }

            holder = tabHolders.get(position);
            holder.getTabView().setSelected(true);
            fragmentTransaction.show(holder.getFragment());
            fragmentTransaction.commitAllowingStateLoss();
            currentPosition = position;

            currentFragment = holder.getFragment();
        }
    }

    public void onTabClicked(View view) {
        // A user who is not logged in is sent to the login screen and the selected tab does not
        // change.
        if (ImHelper.isLoginKey()) {

            // The information tab is created only while informationTabEnabled is true. After the
            // selection here, the selectTab call at the end is a no-op because currentPosition
            // already matches.
            if (view.getId() == R.id.btn_container_information && informationTabEnabled) {
                if (informationFragment == null) {
                    informationFragment = new InformationFragment();
                    addTab(tabHolders, R.id.btn_container_information, informationFragment);
                }
                selectTab(indexOfTab(view.getId()));
            } else if (view.getId() == R.id.btn_container_address_list) {
                if (addressListFragment == null) {
                    addressListFragment = new AddressListFragment();
                    addTab(tabHolders, R.id.btn_container_address_list, addressListFragment);
                }
            } else if (view.getId() == R.id.btn_container_conversation) {
                if (conversationFragment == null) {
                    conversationFragment = new ImListFragment();
                    addTab(tabHolders, R.id.btn_container_conversation, conversationFragment);
                }
            }  else if (view.getId() == R.id.btn_container_setting) {
                if (settingFragment == null) {
                    settingFragment = new MineFragment();
                    addTab(tabHolders, R.id.btn_container_setting, settingFragment);
                }
            }  else if (view.getId() == R.id.btn_container_network) {
                if (networkFragment == null) {
                    networkFragment = new TaskFragment();
                    addTab(tabHolders, R.id.btn_container_network, networkFragment);
                }
            }
            // Ids with no added tab give -1 and are ignored.
            selectTab(indexOfTab(view.getId()));
        } else {
            Intent loginAct = new Intent(this, LoginActivity.class);
            startActivity(loginAct);
        }
    }

    @UIEventHandler(UIEventType.RefreshMicroBlog)
    public void showSettingRedPoint(UIEvent event){
        // The red point is shown only when the friend circle is visible for this user.
        if (UserProfileManager.getInstance().isFriendCircleVisible(this.getActivity())) {
            settingTabText.setVisibility(View.VISIBLE);
        }
    }

    @UIEventHandler(UIEventType.DisMissMicroBlog)
    public void dismissSettingRedPoint(UIEvent event){
        settingTabText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivGuide) {
            advanceGuide();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent reloads the information page only if that tab has been created.
        if (informationFragment != null) {
            informationFragment.reloadPage();
        }
    }

    private void advanceGuide() {
        guideClickCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldShowGuide()) {
            guideImage.setVisibility(View.VISIBLE);
        }
    }

    @UIEventHandler(UIEventType.ContactUnreadCount)
    public void eventOnGetContactUnReadRequest(UIEvent uiEvent) {
        int unReadCount = uiEvent.getInt("contact_unread_requst_count");
        if (contactTabText != null) {
            updateUnreadBadge(contactTabText, unReadCount);
        }
    }

    private void updateUnreadBadge(TextView textView, int unReadCount) {
        // A count of 0 or less clears and hides the badge, but only if it is visible. A count from
        // 1 to 9 uses the red circle and 10 to 99 the wider background. From 100 up, the text is
        // "99+", so 150 shows "99+".
        if (unReadCount <= 0 && textView.getVisibility() == View.VISIBLE) {
            textView.setText("");
            textView.setVisibility(View.INVISIBLE);
        } else if (unReadCount > 0){
        	String unReadCountStr ;
            if (unReadCount <= 9) {
            	textView.setBackgroundResource(R.drawable.red_circle);
            	unReadCountStr = unReadCount + "";
            } else if (unReadCount <= 99) {
            	textView.setBackgroundResource(R.drawable.learn_unread_bg);
            	unReadCountStr = unReadCount + "";
            } else {
            	textView.setBackgroundResource(R.drawable.im_unread_99_bg);
            	unReadCountStr = "99+";
            }
            textView.setText(unReadCountStr);
            if (textView.getVisibility() == View.INVISIBLE) {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean shouldShowGuide() {
        return false;
    }

    private void registerSnapReceiver() {
        try {
            // The receiver listens for connectivity changes and the service-destroy action.
            // Registration errors are only logged.
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netFilter.addAction("com.neusoft.SnapService.Destory");
            snapReceiver = new SnapReceiver();
            registerReceiver(snapReceiver, netFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class TabHolder {
        private int tabId;
        private View tabView;
        private Fragment fragment;

        int getTabId() {
            return tabId;
        }

        void setTabId(int tabId) {
            this.tabId = tabId;
        }

        /**
         * The tab view is looked up by tabId on first use and then cached.
         */
        View getTabView() {
            if (tabView == null) {
                tabView = findViewById(tabId);
            }
            return tabView;
        }

        Fragment getFragment() {
            return fragment;
        }

        void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }
    }

}
