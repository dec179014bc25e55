/*
 * Shows the full contact search results passed in msg_list, together with searchStr. In select
 * mode the screen registers with SelectMembersHelper and is popped in onDestroy. If singleMode is
 * true, which is the default, a tap hands the contact straight to the helper; otherwise ticks and
 * unticks edit the selected list. Leaving by the title bar or the back key always returns
 * RESULT_OK with mySelectUserVOs, outside select mode too.
 */
package com.neusoft.snap.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.adapter.ContactsSearchAdapter;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索的全部结果(msg_list); 选择模式下单选即回调, 多选时返回 mySelectUserVOs
 */
public class SearchContactActivity extends NmafFragmentActivity implements ContactsSearchAdapter.OnSelectChangeListener {

    /**
     * Starts from the caller's mySelectUserVOs, so earlier choices show as ticked and are
     * returned; it is never null after onCreate.
     */
    private ArrayList<SelectBaseVO> selected;
    private boolean selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        Intent intent = getIntent();
        selectMode = SelectMembersHelper.isSelectMode(intent);
        selected = intent.getParcelableArrayListExtra("mySelectUserVOs");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        ((SnapTitleBar) findViewById(R.id.title_bar)).setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ContactsSearchAdapter adapter = new ContactsSearchAdapter(this, selectMode);
        adapter.setData((List<ContactsInfoVO>) intent.getSerializableExtra("msg_list"), intent.getStringExtra("searchStr"));
        if (selectMode) {
            SelectMembersHelper.pushActivity(this);
            // The adapter's normal mode is fed from singleMode, so normal mode here means picking
            // a single contact.
            adapter.setNormalMode(intent.getBooleanExtra("singleMode", true));
            adapter.setSelectedItems(selected);
            adapter.setSelectListener(this);
        }
        ((ListView) findViewById(R.id.search_contact_list)).setAdapter(adapter);
    }

    @Override
    public void onItemChecked(ContactsInfoVO contact, boolean isChecked, boolean canBeChecked, boolean normalMode) {
        // Contacts the adapter marks as not checkable never change the selection.
        if (!canBeChecked) {
            return;
        }
        if (normalMode) {
            SelectMembersHelper.notifySelectedSingle(contact);
        } else if (isChecked) {
            selected.add(contact);
        } else {
            // Removes one matching entry, found with the contact's equals.
            selected.remove(contact);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("mySelectUserVOs", selected));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the pushActivity made in onCreate for select mode.
        SelectMembersHelper.popActivity(this);
        super.onDestroy();
    }
}
