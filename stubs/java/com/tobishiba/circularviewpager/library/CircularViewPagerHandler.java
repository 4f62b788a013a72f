/*
 * Stand-in for the circular view pager library (not served by any registry this project reaches),
 * written from its callers here: one extra page at each end, so page = index + 1; page 0 shows the
 * last item and the last page the first.
 */
package com.tobishiba.circularviewpager.library;

import android.support.v4.view.ViewPager;

/**
 * When scrolling settles on an extra page, jumps without animation to the real page it mirrors.
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private int currentPosition;

    public CircularViewPagerHandler(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE) return;
        int last = viewPager.getAdapter().getCount() - 1;
        if (currentPosition == 0) {
            viewPager.setCurrentItem(last - 1, false);
        } else if (currentPosition == last) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
