/*
 * Contacts tab: a list whose header holds five shortcut rows and two unread badges, above friends
 * read from the local database. Resuming or unhiding runs refresh, which redraws from local data
 * and then asks ContactHelper to load friends and unread requests. Two UI event handlers redraw
 * when matching events arrive. The header rows and the title bar's right side share onClick.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.contact.MobileContactsActivity;
import com.neusoft.snap.activities.im.GroupListActivity;
import com.neusoft.snap.adapter.ContactsListAdapter;
import com.neusoft.snap.contact.expert.ExpertListActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ContactsComparator;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.Collections;
import java.util.List;

/**
 * 通讯录页签: 新的朋友、群组、组织架构、手机联系人、智者, 以及按字母分组的好友列表
 */
public class AddressListFragment extends NmafBaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; the event handlers test it for null to skip events that come before the
     * view exists.
     */
    private ListView listView;
    /**
     * Badge views inside the list header, for unread friend requests and group applications.
     */
    private TextView friendCountText;
    private TextView groupApplyCountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_list, container, false);
        SnapTitleBar titleBar = (SnapTitleBar) view.findViewById(R.id.title_bar);
        // The title bar's right side has no case of its own in onClick, so it falls to the final
        // else and opens the add-friend chooser.
        titleBar.setRightLayoutClickListener(this);
        ((TextView) view.findViewById(R.id.search_edt)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any editor action, not just search, opens the results page with the current text and
            // 0 as the second argument; returning true consumes the action.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ContactHelper.openCommonFragment(getActivity(), SearchResultFragment.class,
                        new Intent().putExtras(SearchResultFragment.newInstance(v.getText().toString(), 0).getArguments()));
                return true;
            }
        });
        listView = (ListView) view.findViewById(R.id.address_list);
        // Inflated with the list as parent for layout params but not attached; addHeaderView below
        // attaches it.
        View header = inflater.inflate(R.layout.address_list_header, listView, false);
        for (int id : new int[]{R.id.address_new_friend, R.id.address_groups, R.id.address_org, R.id.address_mobile_contacts, R.id.address_experts}) {
            header.findViewById(id).setOnClickListener(this);
        }
        friendCountText = (TextView) header.findViewById(R.id.address_new_friend_count);
        groupApplyCountText = (TextView) header.findViewById(R.id.address_group_apply_count);
        // Added here, before showFriends ever calls setAdapter, which older Android versions
        // require for header views.
        listView.addHeaderView(header);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Fragments switched with show and hide get no onResume, so becoming visible here triggers the
     * same refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /**
     * Draws stored data first so the tab fills at once, then starts both loads.
     */
    private void refresh() {
        showFriends();
        showUnreadCounts();
        ContactHelper.loadFriendList();
        ContactHelper.loadUnreadFriendRequests();
    }

    private void showFriends() {
        // The returned list is sorted in place and handed to a new adapter on every call,
        // replacing the previous one.
        List<ContactsInfoVO> friends = SnapDBManager.getInstance(getActivity()).getFriends();
        Collections.sort(friends, new ContactsComparator());
        listView.setAdapter(new ContactsListAdapter(getActivity(), friends));
    }

    private void showUnreadCounts() {
        ContactHelper.showUnreadBadge(UserPreferences.getInstance().getUnreadFriendCount(), friendCountText);
        ContactHelper.showUnreadBadge(UserPreferences.getInstance().getUnreadGroupApply(), groupApplyCountText);
    }

    @UIEventHandler(UIEventType.GetUnReadFriendRequest)
    public void eventOnGetUnReadFriendRequest(UIEvent event) {
        if (listView != null) {
            showFriends();
            showUnreadCounts();
        }
    }

    @UIEventHandler(UIEventType.ContactUnreadCount)
    public void eventOnContactUnreadCount(UIEvent event) {
        if (listView != null) {
            showUnreadCounts();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.address_new_friend) {
            ContactHelper.openFriendRequestList(getActivity());
        } else if (id == R.id.address_groups) {
            startActivity(new Intent(getActivity(), GroupListActivity.class));
        } else if (id == R.id.address_org) {
            ContactHelper.openMyDeptList(getActivity());
        } else if (id == R.id.address_mobile_contacts) {
            startActivity(new Intent(getActivity(), MobileContactsActivity.class));
        } else if (id == R.id.address_experts) {
            startActivity(new Intent(getActivity(), ExpertListActivity.class));
        } else {
            ContactHelper.openAddFriendSelect(getActivity());
        }
    }
}
