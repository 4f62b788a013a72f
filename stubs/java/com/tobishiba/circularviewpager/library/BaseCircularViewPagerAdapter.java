/*
 * Stand-in for the circular view pager library (not served by any registry this project reaches),
 * written from its callers here: one extra page at each end, so page = index + 1; page 0 shows the
 * last item and the last page the first.
 */
package com.tobishiba.circularviewpager.library;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public abstract class BaseCircularViewPagerAdapter<T> extends FragmentStatePagerAdapter {
    private final List<T> items;

    public BaseCircularViewPagerAdapter(FragmentManager fragmentManager, List<T> items) {
        super(fragmentManager);
        this.items = items;
    }

    protected abstract Fragment getFragmentForItem(T item);

    @Override
    public Fragment getItem(int position) {
        int size = items.size();
        return getFragmentForItem(items.get((position - 1 + size) % size));
    }

    @Override
    public int getCount() {
        return items.size() + 2;
    }
}
