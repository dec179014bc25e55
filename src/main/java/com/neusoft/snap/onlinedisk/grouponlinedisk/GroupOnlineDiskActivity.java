/*
 * Hosts the group online disk screen: it inflates online_disk_act and supplies a
 * GroupOnlineDiskPresenter as its presenter. Its init hooks have empty bodies, so the screen shows
 * only the static layout.
 */
package com.neusoft.snap.onlinedisk.grouponlinedisk;

import android.os.Bundle;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.onlinedisk.base.BaseOnlineDiskActivity;

public class GroupOnlineDiskActivity extends BaseOnlineDiskActivity {

    public GroupOnlineDiskPresenter createGroupPresenter() {
        return new GroupOnlineDiskPresenter();
    }

    @Override
    public BasePresenter createPresenter() {
        // Delegates to the typed factory createGroupPresenter, which subclasses can override.
        return createGroupPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.online_disk_act);
        // Views are set up before listeners and data. All three hooks are currently empty bodies.
        initViews();
        initListeners();
        initData(savedInstanceState);
    }


    public void initViews() {}

    public void initData(Bundle savedInstanceState) {}

    public void initListeners() {}
}
