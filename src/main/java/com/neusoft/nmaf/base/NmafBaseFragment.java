/*
 * Base fragment that owns a loading dialog and shows or hides a network status banner. When the
 * fragment's class can handle UI events, onCreate builds a dispatcher and registers it with the
 * event manager for its event types, and onDestroy unregisters it. The banner view is looked up
 * again in onActivityCreated, in onResume, and in onHiddenChanged when the fragment becomes
 * visible; each lookup refreshes it from the current connectivity. Network change events update
 * the banner only after one of those lookups has found it.
 */
package com.neusoft.nmaf.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.views.NetworkStatusView;

public class NmafBaseFragment extends Fragment {

    /**
     * Set in onAttach before super runs, so subclasses can use it from attach onward.
     */
    protected Context context;

    /**
     * UI事件处理
     */
    protected UIEventDispatcher uiEventDispatcher = null;
    /**
     * Created in onCreate with the host activity and released in onDestroy; showLoading and
     * hideLoading do nothing once it is null.
     */
    protected LoadingDialog loadingDialog = null;
    /**
     * Stays null when the layout has no view with the network_status_view id; every caller of
     * updateNetworkStatus checks this first.
     */
    NetworkStatusView networkStatusView = null;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingDialog(getActivity());
        // A dispatcher is created only for fragment classes the manager reports as able to handle
        // UI events; otherwise the field stays null and onDestroy skips unregistering.
        if (UIEventManager.getInstance().canHandleUIEvent(getClass())) {
            uiEventDispatcher = new UIEventDispatcher(this);
            UIEventManager.getInstance().register(uiEventDispatcher.getEventTypes(), uiEventDispatcher);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view != null) {
            networkStatusView = (NetworkStatusView) getView().findViewById(R.id.network_status_view);
            if (networkStatusView != null) {
                boolean isConnected = NetworkUtils.isNetworkConnected();
                updateNetworkStatus(isConnected);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the change to shown refreshes the banner; hiding leaves it as it was.
        if (!hidden) {// 显示
            View view = getView();
            if (view != null) {
                networkStatusView = (NetworkStatusView) getView().findViewById(R.id.network_status_view);
                if (networkStatusView != null) {
                    boolean isConnected = NetworkUtils.isNetworkConnected();
                    updateNetworkStatus(isConnected);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();
        if (view != null) {
            networkStatusView = (NetworkStatusView) getView().findViewById(R.id.network_status_view);
            if (networkStatusView != null) {
                boolean isConnected = NetworkUtils.isNetworkConnected();
                updateNetworkStatus(isConnected);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (uiEventDispatcher != null) {
            UIEventManager.getInstance().unregister(uiEventDispatcher);
            uiEventDispatcher = null;
        }

        super.onDestroy();
    }

    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reads the connected flag from the event payload, and does nothing until a lifecycle lookup
     * has found the banner view.
     */
    @UIEventHandler(UIEventType.NetworkStatusChanged)
    public void eventOnNetworkStatusChanged(UIEvent uiEvent) {
        boolean connected = uiEvent.getBoolean("connected");
        if(networkStatusView != null) {
            updateNetworkStatus(connected);
        }
    }

    /**
     * The banner is VISIBLE when disconnected and GONE when connected; callers must already have
     * checked networkStatusView for null.
     */
    private void updateNetworkStatus(boolean connected) {
        if (!connected) {
            networkStatusView.setVisibility(View.VISIBLE);
        } else {
            networkStatusView.setVisibility(View.GONE);
        }
    }

}
