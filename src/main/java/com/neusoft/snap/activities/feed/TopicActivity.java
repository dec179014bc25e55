/*
 * Shows the feeds of one topic. The title puts the topic between # signs, so "news" shows as
 * "#news#", and FeedListFragment.newInstance(topic) supplies the list.
 */
package com.neusoft.snap.activities.feed;

import android.os.Bundle;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.fragments.FeedListFragment;

/**
 * The feeds of one #topic# (extra "topic"), shown by a FeedListFragment.
 */
public class TopicActivity extends NmafFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        String topic = getIntent().getStringExtra("topic");
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.topic_title_bar);
        titleBar.setTitle("#" + topic + "#");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs only on a fresh start; after recreation the restored fragment is reused, so no
        // duplicate is added.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, FeedListFragment.newInstance(topic)).commit();
    }
}
