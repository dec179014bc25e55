/*
 * Shows a static about page and closes it when the left area of the title bar is tapped. onCreate
 * sets the content view before initTitleBar, so that findViewById can locate the title bar.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;

/**
 * 关于页面
 */
public class AboutActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleBar();
    }

    public void initTitleBar() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        // 返回
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
