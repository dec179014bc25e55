/*
 * Shared base for the team screens that adds only a public teamId, empty until a subclass assigns
 * it.
 */
package com.neusoft.snap.activities.group.team;

import android.os.Bundle;

import com.neusoft.nmaf.base.NmafFragmentActivity;

/**
 * 团队组 基类
 */
public class TeamBaseActivity extends NmafFragmentActivity {
    public String teamId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
