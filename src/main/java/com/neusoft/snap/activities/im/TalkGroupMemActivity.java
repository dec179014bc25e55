/*
 * Shows the members of one chat group in a list, and a tap either opens that member's contact page
 * or hands the member to SelectMembersHelper for an @ pick. onCreate sets up the title bar, an
 * ArrayAdapter of ContactsInfoVO and the item click handler. It then asks TalkGroupManager for the
 * members of the groupId extra, and the callback fills the adapter. In select mode the activity is
 * registered with SelectMembersHelper.pushActivity, and onDestroy calls popActivity.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.TalkGroupManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 群成员列表; 选择模式(@某人)下点选一人即回调 SelectMembersHelper
 */
public class TalkGroupMemActivity extends NmafFragmentActivity {

    private ArrayAdapter<ContactsInfoVO> adapter;
    /**
     * Read once from the intent in onCreate, and it decides what an item tap does.
     */
    private boolean selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talkgroupmem_layout);
        Intent intent = getIntent();
        selectMode = SelectMembersHelper.isSelectMode(intent);
        if (selectMode) {
            SelectMembersHelper.pushActivity(this);
        }
        String title = intent.getStringExtra("myTitle");
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        // An empty or missing myTitle extra falls back to the groupName extra.
        titleBar.setTitle(TextUtils.isEmpty(title) ? intent.getStringExtra("groupName") : title);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<ContactsInfoVO>(this, R.layout.item_team_group_mem, R.id.user_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates item_team_group_mem and writes the item's toString into
                // user_name. The next line overwrites that text with the member's user name.
                View view = super.getView(position, convertView, parent);
                ContactsInfoVO member = getItem(position);
                ((TextView) view.findViewById(R.id.user_name)).setText(member.getUserName());
                // The avatar loads asynchronously through Universal Image Loader, from the
                // small-avatar URL built from the user id.
                ImageLoader.getInstance().displayImage(ImUrls.getSmallAvatarUrl(member.getUserId()),
                        (ImageView) view.findViewById(R.id.user_icon));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.groupmember_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactsInfoVO member = (ContactsInfoVO) parent.getItemAtPosition(position);
                // In select mode the tapped member goes to SelectMembersHelper and this screen
                // stays open. Otherwise the member's detail page opens with the userId extra.
                if (selectMode) {
                    SelectMembersHelper.notifySelectedSingle(member);
                } else {
                    startActivity(new Intent(getActivity(), ContactDetailInfoActivity.class).putExtra("userId", member.getUserId()));
                }
            }
        });
        // The loading indicator stays up until one of the two callback paths calls hideLoading.
        showLoading();
        TalkGroupManager.getInstance().subscribeGroupMembers(intent.getStringExtra("groupId"), new ImCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                // Clearing first means that if onSuccess runs again, the list is replaced rather
                // than appended with duplicates.
                adapter.clear();
                List<String> exclude = getIntent().getStringArrayListExtra("myExcludeUserIds");
                // The result is cast to a Map whose "list" entry holds ContactsInfoVO items.
                // Members whose user id is in myExcludeUserIds are skipped, and a missing exclude
                // list keeps everyone. Example: five members and an exclude list holding two of
                // their ids leave three rows.
                for (ContactsInfoVO member : (List<ContactsInfoVO>) ((Map<String, Object>) result).get("list")) {
                    if (exclude == null || !exclude.contains(member.getUserId())) {
                        adapter.add(member);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        SelectMembersHelper.popActivity(this);
        super.onDestroy();
    }
}
