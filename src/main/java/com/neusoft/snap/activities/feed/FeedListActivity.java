/*
 * Activity whose only job is to host the feed list fragment inside the activity_feed_list layout.
 */
package com.neusoft.snap.activities.feed;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.fragments.FeedListFragment;

/**
 * Hosts one FeedListFragment in the fragment_content container, created on first onCreate and restored afterwards.
 */
public class FeedListActivity extends NmafFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);

        // A non-null state means the activity is being recreated and the fragment manager restores
        // the earlier fragment. Adding a new fragment then would stack a second copy.
        if (savedInstanceState == null) {
            FeedListFragment fragment;
            fragment = new FeedListFragment();
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(R.id.fragment_content, fragment);
            fm.commit();
        }
    }
}
