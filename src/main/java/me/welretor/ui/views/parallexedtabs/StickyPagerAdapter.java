/*
 * Supplies tab pages to a ViewPager and gives every sticky page the host's scroll listener when
 * the pager asks for that page.
 */
package me.welretor.ui.views.parallexedtabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter for sticky tab pages: each page gets the scroll listener before it is shown.
 */
public abstract class StickyPagerAdapter extends FragmentPagerAdapter {

    private StickyScrollListener mScrollListener;

    public StickyPagerAdapter(FragmentManager fm, StickyScrollListener scrollListener) {
        super(fm);
        mScrollListener = scrollListener;
    }

    protected abstract Fragment getPagerFragment(int position);

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = getPagerFragment(position);
        // Pages that are not StickyFragmentHelper are returned unchanged and get no listener.
        if (fragment instanceof StickyFragmentHelper) {
            ((StickyFragmentHelper) fragment).setFragmentScrollListener(mScrollListener);
        }
        return fragment;
    }
}
