/*
 * Builds a person's home page from intent extras: userName fills the title and the name, and
 * userId gives the avatar URL and the argument of a FeedListFragment that shows that person's
 * feeds. Tapping the header opens contact details for the user, except when the page was reached
 * from contact details; then it just closes.
 */
package com.neusoft.snap.activities.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.fragments.FeedListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人主页: 头像、姓名及此人的动态; 点头部查看联系人详情
 */
public class PersonalNewHomePageActivity extends NmafFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_home_page);
        final String userId = getIntent().getStringExtra("userId");
        final boolean fromContact = getIntent().getBooleanExtra("isFromContact", false);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getIntent().getStringExtra("userName"));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.personal_home_name)).setText(getIntent().getStringExtra("userName"));
        ImageLoader.getInstance().displayImage(ImUrls.getMiddleAvatarUrl(userId), (ImageView) findViewById(R.id.personal_home_avatar));
        findViewById(R.id.personal_home_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from the contact screen, finishing goes back to that screen instead of
                // opening another copy on top.
                if (fromContact) {
                    finish();
                    return;
                }
                Intent intent = new Intent(getActivity(), ContactDetailInfoActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("isFromPersonal", true);
                startActivity(intent);
            }
        });
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would show two feed lists.
        if (savedInstanceState == null) {
            FeedListFragment fragment = new FeedListFragment();
            Bundle args = new Bundle();
            args.putString("userId", userId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
        }
    }
}
