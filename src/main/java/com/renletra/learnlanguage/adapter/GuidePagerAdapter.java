/*
 * Feeds a ViewPager from a list of page views built by the caller. Pages are added to and removed
 * from the container on demand, but they are never inflated or recycled here, so the list must
 * stay unchanged while the pager uses it.
 */
package com.renletra.learnlanguage.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of already inflated guide pages, one view per page.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private List<View> viewList;

    public GuidePagerAdapter(List<View> viewList) {
        super();
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is the key.
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
