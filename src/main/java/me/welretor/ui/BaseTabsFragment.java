/*
 * Subclasses return their pages from getTabsForPager. Each page is a fragment class plus a bundle,
 * and the bundle serves both as the fragment's arguments and as the source of its tab title.
 * onCreateView builds a FragmentPagerAdapter on the child fragment manager and hands the pager to
 * the tab strip, which takes its titles from getPageTitle. switchToPage works only while the view
 * exists.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.R;

/**
 * A row of tabs over a pager of fragments. Subclasses list the pages: each is a fragment class
 * with its arguments, whose "tabTitle" is the tab's title.
 */
public abstract class BaseTabsFragment extends BaseFragment {

    public static final String TAB_TITLE = "tabTitle";

    private ViewPager mViewPager;

    public abstract List<Pair<Class<?>, Bundle>> getTabsForPager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_tabs, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.base_tabs_pager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.base_tabs_strip);
        // getTabsForPager is called again each time the view is created, so it has to return the
        // full list every time.
        mViewPager.setAdapter(new TabsAdapter(getTabsForPager()));
        tabStrip.setViewPager(mViewPager);
        return view;
    }

    public void switchToPage(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so that switchToPage called after the view is gone does nothing.
        mViewPager = null;
        super.onDestroyView();
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        private final List<Pair<Class<?>, Bundle>> mTabs;

        TabsAdapter(List<Pair<Class<?>, Bundle>> tabs) {
            // The child fragment manager makes the pages belong to this fragment, so they are
            // saved and restored with it.
            super(getChildFragmentManager());
            mTabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            Pair<Class<?>, Bundle> tab = mTabs.get(position);
            // The pager calls this only for pages that are not already in the fragment manager.
            // The class needs a public no-argument constructor, and the bundle becomes its
            // arguments.
            return Fragment.instantiate(getActivity(), tab.first.getName(), tab.second);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A bundle without "tabTitle" gives a tab with no title.
            return mTabs.get(position).second.getString(TAB_TITLE);
        }
    }
}
