/*
 * Hosts the language selection screen and acts as the view for LanguagePresenter. onCreate binds
 * the title bar and list, wires the controls to the presenter and then asks it to load the list.
 * The left title button goes back, a row tap selects a language and the right title button
 * confirms it. The loading and active-state callbacks do nothing here.
 */
package com.neusoft.snap.setting.multilanguage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.base.SnapBaseMvpActivity;

public class MultiLanguageActivity extends SnapBaseMvpActivity implements LanguageContract.LanguageView {

    //  控件
    private SnapTitleBar titleBar;
    private ListView listView;

    @Override
    public BasePresenter createPresenter() {
        // The casts to LanguagePresenter elsewhere in this class need this to return that type.
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_language_layout);

        // Views are looked up before data loads so that showLanguages finds the list;
        // showLanguages skips setting the adapter if the list is null.
        this.initViews();
        this.initListeners();
        this.initData(savedInstanceState);
    }

    public void initData(Bundle savedInstanceState) {
        ((LanguagePresenter) presenter).loadLanguageList();
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.multi_language_title_bar);
        listView = (ListView) findViewById(R.id.multi_language_listView);
    }

    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LanguagePresenter) presenter).onBackClicked();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((LanguagePresenter) presenter).onLanguageSelected(position);
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LanguagePresenter) presenter).onConfirmClicked();
            }
        });
    }

    public LanguagePresenter buildPresenter() {
        return new LanguagePresenter();
    }

    @Override
    public void goBack() {
        back();
    }

    @Override
    public void showLanguages(LanguageAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * The presenter uses this Activity as the adapter's context and as the screen from which the
     * main tab is reopened after a language change.
     */
    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean loading) {

    }

    public void setActive(boolean isActive) {

    }
}
