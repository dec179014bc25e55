/*
 * Pages through a fixed list of prebuilt views, where each page's key object is the view itself,
 * added to the ViewPager when a page is created and removed when it is destroyed.
 */
package com.neusoft.snap.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 显示一组View的Pager Adapter
 *
 */
public class ViewListPagerAdapter extends PagerAdapter {

    List<View> views;

    public ViewListPagerAdapter(List<View> viewLists) {
        this.views = viewLists;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    /**
     * Adds the view at index 0 of the pager's children; position only selects which list entry is
     * added.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }
}
