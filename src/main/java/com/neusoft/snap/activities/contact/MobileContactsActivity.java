/*
 * Shows the phone's address book as a letter-grouped list with pinned headers and marks which
 * entries belong to registered server users. onCreate builds the views and adapter, then asks for
 * READ_CONTACTS; once it is granted, loadContacts shows the local contacts, sends all their phone
 * numbers to the server, and passes the returned "friends" list to ContactsAdapter.updateContacts,
 * which merges user IDs, relation and names into the local entries. sectionTitles and
 * registeredMatrix are activity fields that the adapter rebuilds in setLocalContacts and reads
 * while rendering; the side bar's letter jump uses them as well. Friend accept and delete events
 * edit the relation in the cached server list and rerun the merge so the rows refresh.
 */
package com.neusoft.snap.activities.contact;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.contact.ContactService.FriendRequestCallback;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ExpandableBaseAdapter;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.runtime.permission.request.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileContactsActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private ContactsAdapter adapter;
    private PinnedHeaderListView listView;
    private SnapNoDataTip noDataTip;
    private SideBar sideBar;
    /**
     * Starts empty so getGroupCount and getChildrenCount return 0 before any contacts are loaded.
     */
    private String[] sectionTitles = {};
    /**
     * Indexed as [group][child] and sized sections × total contacts, so any child index inside a
     * group fits. getChildView sets an entry to true and nothing sets it back; it only returns to
     * all-false when setLocalContacts allocates a new matrix.
     */
    private boolean[][] registeredMatrix;
    private DisplayImageOptions imageOptions;
    /**
     * contacts holds the local phone contacts; friends holds the server's parsed match list, which
     * the friend event handlers also change in place.
     */
    private List<ContactsInfoVO> contacts = new ArrayList<>();
    private List<ContactsInfoVO> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_contacts);
        initViews();
        adapter = new ContactsAdapter();
        listView.setAdapter(adapter);

        // Every avatar uses the default person icon while loading, for an empty URI and on
        // failure. Nothing is cached in memory or on disk, and RGB_565 uses two bytes per pixel
        // instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(false).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Comes after the adapter is created because the granted path calls loadContacts, which
        // uses the adapter at once.
        requestContactsPermission();
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (PinnedHeaderListView) findViewById(R.id.mobile_contacts_list);

        noDataTip = (SnapNoDataTip) findViewById(R.id.no_data_tip);

        sideBar = (SideBar) findViewById(R.id.side_bar);
        // Turns a touched letter into a flat list position, so the list can jump to that letter's
        // section.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                if (adapter != null) {
                    int position = 0;
                    int count = 0;
                    boolean flag = false;
                    // There is no break, so if a letter appears twice the last matching index is
                    // used.
                    for (int i = 0; i < sectionTitles.length; i++) {
                        if (letter.equals(sectionTitles[i])) {
                            position = i;
                            flag = true;
                        }
                    }
                    // Each earlier group takes one header row plus its children. Example: groups A
                    // with 3 and B with 2, touching the title at index 2 gives (3+1)+(2+1)=7, the
                    // header row of the third group.
                    for (int i = 0; i < position; i++) {
                        count += (adapter.getChildrenCount(i) + 1); // 代表组别下小标的数量
                    }
                    // A letter with no section leaves the list where it is.
                    if(flag){
                        listView.setSelection(count);// 设置listView上一个可见条目
                    }
                }
            }

            @Override
            public void onTouchingTop() {
                // 选中的时候设置listView选中第一条
                listView.setSelection(0);
            }
        });
    }

    private void requestContactsPermission() {
        // A grant loads the contacts; a denial shows the permission explanation dialog instead.
        PermissionRequest.with(getActivity()).permissions("android.permission.READ_CONTACTS").request(new PermissionRequest.Callback() {
            @Override
            public void onGranted(int requestCode) {
                loadContacts();
            }

            @Override
            public void onDenied(int requestCode) {
                showPermissionDeniedDlg(getString(R.string.permission_contact_des), false);
            }
        });
    }

    public void loadContacts() {
        showLoading();
        // The returned list replaces the field; a null result skips the rest of the method.
        contacts = ContactHelper.loadPhoneContacts(this);
        if (contacts != null) {
            // Local contacts are drawn straight away, all as unregistered, before the server match
            // comes back.
            adapter.setLocalContacts(contacts);
            adapter.notifyDataSetChanged();

            // With no contacts, the content area is hidden, the no-data tip is shown, and no
            // server request is sent.
            if (contacts.size() == 0) {
                this.hideLoading();
                findViewById(R.id.fragment_content).setVisibility(View.GONE);
                noDataTip.showMessage(getString(R.string.no_data_or_no_permission));
                return;
            }
            // 请求服务器,匹配本地和服务端,返回对应
            List<String> mobiles = new ArrayList<>();
            // The numbers are sent as one comma-joined string, for example three contacts become
            // "a,b,c".
            for (ContactsInfoVO contactsInfoVO : contacts) {
                mobiles.add(contactsInfoVO.getMobilephone());
            }
            String mobileString = CommonUtils.join(mobiles, ",", "");
            String url = ImUrls.getWebImRoot() + "friend/mobiles";
            RequestParams parameter = new RequestParams();
            parameter.put("contacts", mobileString);

            // Loading is hidden on every path. Status 200 with a "friends" array triggers the
            // merge; 200 without that array changes nothing; any other status or a transport
            // failure shows the same match-failed toast.
            RequestHelper.getHandle(url, parameter, new JsonResponseHandler() {
                @Override
                public void onSuccess(final int i, JSONObject jsonObject) {
                    hideLoading();
                    if (i == 200) {
                        JSONArray friendsJson = JsonUtils.getJSONArray(jsonObject, "friends");
                        if (friendsJson != null) {
                            // The adapter copies these references into serverContacts, so later
                            // changes to these objects by the event handlers are seen by the next
                            // merge.
                            friends = JsonUtils.fromJsonList(friendsJson.toString(), ContactsInfoVO.class);
                            adapter.updateContacts(friends);
                        }
                    } else {
                        ToastUtils.showToastRes(getActivity(), R.string.contact_mobile_contact_user_match_failed);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    hideLoading();
                    ToastUtils.showToastRes(getActivity(), R.string.contact_mobile_contact_user_match_failed);
                }
            });
        }
    }

    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent event) {
        // Only the first friend whose userId equals the sender is changed; "2" is the relation
        // getChildView treats as already a friend.
        ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) event.getData("data");
        Log.d("FriendMsgAccept", "----FriendMsgAccept----" + bean.getSender());

        boolean flag = false;
        for (ContactsInfoVO contactsInfoVO : friends) {
            if (bean.getSender().equals(contactsInfoVO.getUserId())) {
                contactsInfoVO.setRelation("2");
                flag = true;
                break;
            }
        }
        if (flag) {
            adapter.updateContacts(friends);
        }
    }

    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent event) {
        // Clearing the relation to "" makes that contact's row show the add button again.
        ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) event.getData("data");
        Log.d("FriendMsgDelete", "----FriendMsgDelete----" + bean.getSender());

        boolean flag = false;
        for (ContactsInfoVO contactsInfoVO : friends) {
            if (bean.getSender().equals(contactsInfoVO.getUserId())) {
                contactsInfoVO.setRelation("");
                flag = true;
                break;
            }
        }
        if (flag) {
            adapter.updateContacts(friends);
        }
    }

    /**
     * Groups are the sort-letter sections in sectionTitles; each group's children are found by
     * filtering localContacts on that letter every time they are needed.
     */
    class ContactsAdapter extends ExpandableBaseAdapter {

        /**
         * Despite its name, after a merge this is the full list being rendered: local contacts
         * plus server entries appended by updateContacts.
         */
        private List<ContactsInfoVO> localContacts = new ArrayList<>();
        private List<ContactsInfoVO> serverContacts = new ArrayList<>();

        /**
         * Merges by phone number in a nested loop: each matching local contact takes the server's
         * userId, relation, userName and friend switch, and the server entry takes the local
         * display name. Every local contact goes into the new list, then server entries that
         * tempList.contains does not report (per ContactsInfoVO.equals) are added with a sort
         * letter.
         */
        void updateContacts(List<ContactsInfoVO> serverList) {
            serverContacts.clear();
            serverContacts.addAll(serverList);
            List<ContactsInfoVO> tempList = new ArrayList<>();
            // If either list is empty, serverContacts is still replaced but the rendered list is
            // not rebuilt and no refresh is requested.
            if (localContacts.size() > 0 && serverContacts.size() > 0) {
                for (ContactsInfoVO locContact : localContacts) {
                    for (ContactsInfoVO serverContact : serverContacts) {
                        if (TextUtils.equals(locContact.getMobilephone(), serverContact.getMobilephone())) {
                            locContact.setUserId(serverContact.getUserId());
                            locContact.setRelation(serverContact.getRelation());
                            locContact.setUserName(serverContact.getUserName());
                            locContact.setFriendSwitch(serverContact.getFriendSwitch());
                            serverContact.setMobileContactName(locContact.getMobileContactName());
                        }
                    }
                    tempList.add(locContact);
                }
                for (ContactsInfoVO serverContact : serverContacts) {
                    if (!tempList.contains(serverContact)) {
                        try {
                            String pinyin = "";
                            if(CommonUtils.isNotBlank(serverContact.getUserName())) {
                                // The sort letter is the uppercased first letter of the user
                                // name's pinyin; a pinyin starting "wang" gives "W". A blank name,
                                // or a first character that is not A–Z, gives "#".
                                pinyin = PinyinUtils.toPinyin(serverContact.getUserName()).substring(0, 1).toUpperCase();
                            }
                            if (pinyin.matches("[A-Z]")) {
                                serverContact.setSortLetters(pinyin.toUpperCase());
                            }else {
                                serverContact.setSortLetters("#");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tempList.add(serverContact);
                    }
                }
                // Goes back through setLocalContacts so section titles and the registration matrix
                // are rebuilt for the merged list.
                adapter.setLocalContacts(tempList);
            }
        }

        /**
         * Copies the list, recomputes section titles from it, allocates a fresh all-false matrix,
         * and refreshes the list.
         */
        public void setLocalContacts(List<ContactsInfoVO> localList) {
            localContacts.clear();
            localContacts.addAll(localList);
            sectionTitles = ContactHelper.getSortLetterIndex(localContacts);
            registeredMatrix = new boolean[sectionTitles.length][localContacts.size()];
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the index itself; getChildView finds the real contact by filtering.
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getGroupCount() {
            return sectionTitles.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Guards the array lookup while no sections exist.
            if (sectionTitles.length > 0) {
                return ContactHelper.filterBySortLetter(localContacts, sectionTitles[groupPosition]).size();
            }
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
            // Must pick the same filtered order as getChildrenCount, or the child index would
            // point at a different contact.
            final ContactsInfoVO contactsInfo = ContactHelper.filterBySortLetter(localContacts, sectionTitles[groupPosition]).get(childPosition);
            ContactViewHolder viewHolder;
            // Standard view-holder reuse: the child views are looked up once per inflated row and
            // kept in the tag.
            if (convertView == null) {
                viewHolder = new ContactViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_mobile_contacts_list, null);
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.item_img);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.singleNameText = (TextView) convertView.findViewById(R.id.item_name_single);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.item_content);
                viewHolder.rightText = (TextView) convertView.findViewById(R.id.item_right_text);
                viewHolder.actionButton = (Button) convertView.findViewById(R.id.item_right_button);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ContactViewHolder) convertView.getTag();
            }
            // A row counts as registered if any server contact has the same phone number.
            for (int i = 0; i < serverContacts.size(); i++) {
                if (contactsInfo.getMobilephone().equals(serverContacts.get(i).getMobilephone())) {
                    registeredMatrix[groupPosition][childPosition] = true;
                }
            }
            viewHolder.nameText.setText(contactsInfo.getMobileContactName());
            viewHolder.singleNameText.setText(contactsInfo.getMobileContactName());

            // Registered rows have three cases: the current user (no button or label), a friend
            // with relation "2" (label only), or a registered non-friend (add button).
            if (registeredMatrix[groupPosition][childPosition])  {// 开通了 和普通联系人一样，
                // Listeners are set on every bind because a recycled view may still hold another
                // row's listener.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContactDetail(view, groupPosition, childPosition);
                    }
                });
                String url = ImUrls.getSmallAvatarUrl(contactsInfo.getUserId());
                ImageLoader.getInstance().displayImage(url, viewHolder.avatar, imageOptions);
                viewHolder.singleNameText.setVisibility(View.GONE);
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setText("snap:" + contactsInfo.getUserName());
                if (UserProfileManager.getInstance().getUserId().equals(contactsInfo.getUserId())) {// 本人
                    viewHolder.actionButton.setVisibility(View.INVISIBLE);
                    viewHolder.rightText.setVisibility(View.INVISIBLE);
                } else if ("2".equals(contactsInfo.getRelation())) {// 好友
                    viewHolder.actionButton.setVisibility(View.INVISIBLE);
                    viewHolder.rightText.setVisibility(View.VISIBLE);
                } else {// 已经开通，但是未添加好友
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                    viewHolder.rightText.setVisibility(View.INVISIBLE);
                    // The listener reads the contact from the button's tag, so it uses whatever
                    // contact was last bound to this button.
                    viewHolder.actionButton.setTag(R.id.tag_msg, contactsInfo);
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final ContactsInfoVO tag = (ContactsInfoVO) view.getTag(R.id.tag_msg);
                            // When the contact's friend switch is on, the app opens the
                            // verification screen. Otherwise it sends the request right away, with
                            // a message built from the current user's name.
                            if (ContactHelper.isFriendSwitchEnabled(tag)) {
                                ContactHelper.openFriendVerify(getActivity(), tag.getUserId());
                            } else {
                                String verifyText  = StringResources.getFormattedString(R.string.friend_verify_request_msg, UserProfileManager.getInstance().getCurrentUser().getUserName());
                                final String contactId = tag.getUserId();
                                final String contactName = tag.getUserName();
                                ContactHelper.addFriendRequest(tag.getUserId(), verifyText, new FriendRequestCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // After a successful request, chat opens only if the
                                        // current user has IM permission and the contact's
                                        // imPermit is accepted; otherwise a matching toast
                                        // explains why.
                                        if (!UserProfileManager.getInstance().isImPermitted()) {
                                            //根据IM权限判断是否允许跳转到IM页面
                                            ToastUtils.showToastRes(getActivity(), R.string.friend_have_no_im_permission_tip2);
                                        } else if (!MessageUtils.isAcceptable(tag.getImPermit())) {
                                            ToastUtils.showToastRes(getActivity(), R.string.friend_have_no_im_permission_tip);
                                        } else {
                                            ContactHelper.ChatTarget target = new ContactHelper.ChatTarget();
                                            target.setAvatarUrl(ImUrls.getSmallAvatarUrl(contactId));
                                            target.setUserId(contactId);
                                            target.setName(contactName);
                                            ContactHelper.openUserChatWithDraft(getActivity(), target);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        // Shows the failure message passed to the callback as it
                                        // is.
                                        ToastUtils.showBlackToast(getActivity(), message);
                                    }
                                });
                            }
                        }
                    });
                }
            } else {// 没有开通 未注册
                // Resets every view the registered branch may have changed, since a recycled row
                // could come from a registered contact.
                viewHolder.avatar.setImageResource(R.drawable.icon_default_person_small);
                convertView.setOnClickListener(null);
                viewHolder.singleNameText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.INVISIBLE);
                viewHolder.rightText.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Looks the contact up again at click time, so the detail screen gets the userId from the
         * current list.
         */
        void openContactDetail(View view, int groupPosition, int childPosition) {
            String userId = ContactHelper.filterBySortLetter(localContacts, sectionTitles[groupPosition]).get(childPosition).getUserId();
            ContactHelper.ContactDetailParams params = new ContactHelper.ContactDetailParams();
            params.setUserId(userId);
            ContactHelper.openContactDetail(getActivity(), params);
        }

        @Override
        public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
            View view;
            // A new header view is inflated on every call, without reusing convertView; empty
            // sections get the empty header layout so they take no visible title.
            if (this.getChildrenCount(groupPosition) > 0) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_head, null);
                ((TextView) view.findViewById(R.id.group_head_name)).setText(sectionTitles[groupPosition]);
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_null_head, null);
            }
            return view;
        }
    }

    /**
     * Holds the row's child views so getChildView can skip findViewById on recycled rows.
     */
    class ContactViewHolder {
        CircleImageView avatar;
        TextView nameText;
        TextView singleNameText;
        TextView contentText;
        TextView rightText;
        Button actionButton;
    }

}
