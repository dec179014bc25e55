/*
 * Screen listing several contacts or experts found by AI search, acting as the ContactsView for
 * ContactsPresenter. onCreate binds the title bar and list and wires back and row clicks to the
 * presenter. It then passes the launching intent on to start loading, and whether a title extra is
 * present decides if experts are loaded.
 */
package com.neusoft.snap.aisearch.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 智能搜索 多个联系人或专家
 */
public class MultipleContactsActivity extends SnapBaseMvpActivity<ContactsView, ContactsPresenter> implements ContactsView {
    private ListView listView;
    private SnapTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_multiple_contacts);

        // Views must be bound before listeners and before init, because both use the fields set
        // here.
        bindViews();
        bindListeners();

        loadIntentData(savedInstanceState);
    }

    public void loadIntentData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The title extra doubles as the expert flag. Only expert searches carry one, so plain
        // user lists keep the layout's default title.
        boolean isExpert = intent.hasExtra("MULTI_CONTACT_TITLE");
        if (isExpert) {
            titleBar.setTitle(intent.getStringExtra("MULTI_CONTACT_TITLE"));
        }
        presenter.init(getIntent(), isExpert);
    }

    public void bindViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.ai_multiple_contacts_title_bar);
        listView = (ListView) findViewById(R.id.ai_multiple_contacts_listView);
    }

    public void bindListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.goBack();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing opens until the permission check answers. A hidden contact only shows a
                // toast.
                presenter.checkPermissionThenOpen(position);
            }
        });
    }

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    @Override
    public void goBack() {
        back();
    }

    @Override
    public void showToast(String s) {
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, s);
    }

    @Override
    public void setAdapter(ContactsAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean focus) {
        // The focus flag is ignored here and in hideLoading; both call the base activity's plain
        // loading indicator.
        showLoading();
    }

    @Override
    public void hideLoading(boolean focus) {
        hideLoading();
    }
}
