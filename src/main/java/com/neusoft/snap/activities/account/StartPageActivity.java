/*
 * Runs a three-page swipe introduction with a row of dots that both mirrors and drives the current
 * page. currentPage is the shared state: swipes reach it through onPageSelected, dot taps through
 * onClick, and the disabled dot marks it. The last page's button records that the intro was seen
 * and opens the login screen.
 */
package com.neusoft.snap.activities.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.helper.ActivityHelper;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.adapter.ViewListPagerAdapter;
import com.neusoft.snap.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class StartPageActivity extends NmafFragmentActivity implements ViewPager.OnPageChangeListener, View
        .OnClickListener {

    private ViewPager viewPager;
    List<View> pageViews;

    private ImageView[] pointImages;

    private int currentPage;
    /**
     * Must match the three inflated pages and the first three children of points_ll, since
     * initPoints reads that many children by index.
     */
    private int pageCount = 3;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout, pages and dots after a configuration change. currentPage is a
        // field, so the pager and dots reopen on the page the user was on.
        setContentView(R.layout.start_pager_layout);
        initPages();
        initPoints();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this.getActivity());
        setContentView(R.layout.start_pager_layout);

        initPages();

        initPoints();
    }

    private void initPages() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageViews = new ArrayList<View>();
        pageViews.add(getLayoutInflater().inflate(R.layout.start_page0, null));
        pageViews.add(getLayoutInflater().inflate(R.layout.start_page1, null));
        View view2 = getLayoutInflater().inflate(R.layout.start_page2, null);
        ((TextView) view2.findViewById(R.id.start_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes false under "start" in the "neusoft-start" preferences and launches
                // LoginActivity with a start extra of true. It then finishes, so back does not
                // return here.
                SharedPreferences sp = getSharedPreferences("neusoft-start", Context.MODE_PRIVATE);
                sp.edit().putBoolean("start", false).apply();
                startActivity(new Intent().putExtra("start", true).setClass(StartPageActivity.this, LoginActivity
                        .class));
                finish();
            }
        });

        pageViews.add(view2);

        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPage);
    }

    private void initPoints() {
        LinearLayout pointsLayout = (LinearLayout) findViewById(R.id.points_ll);
        pointImages = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pointImages[i] = (ImageView) pointsLayout.getChildAt(i);
            pointImages[i].setEnabled(true);
            pointImages[i].setOnClickListener(this);
            // The tag holds the page index so onClick can map a tapped dot back to its page.
            pointImages[i].setTag(i);
        }

        // selectPoint returns early when given currentPage itself, so the current dot is disabled
        // directly on the next line.
        selectPoint(currentPage);
        pointImages[currentPage].setEnabled(false);
    }

    private void goToPage(int page) {
        if (page >= 0 && page < pageCount) {
            viewPager.setCurrentItem(page);
        } else {
            return;
        }
    }

    private void selectPoint(int position) {
        // Out-of-range positions and the page already selected are ignored. Otherwise the new dot
        // is disabled and the old one re-enabled before currentPage changes, because the old index
        // is still needed for that step.
        if (position < 0 || position > pageCount - 1 || currentPage == position) {
            return;
        } else {
            pointImages[position].setEnabled(false);
            pointImages[currentPage].setEnabled(true);
            currentPage = position;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        selectPoint(position);
    }

    @Override
    public void onClick(View v) {
        // Changing the pager can report the page through onPageSelected first; the later
        // selectPoint then finds currentPage already equal and does nothing.
        int position = (int) v.getTag();
        goToPage(position);
        selectPoint(position);
    }

}
