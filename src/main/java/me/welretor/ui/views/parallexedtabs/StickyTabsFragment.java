package me.welretor.ui.views.parallexedtabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.TitlePageIndicator;

/**
 * Details of one item (its id in the arguments) as a header over sticky tabs: the tabs take the
 * primary color, the sticky indicator follows the shown page's scroll and the other pages keep in
 * step with it.
 */
public abstract class StickyTabsFragment extends BaseFragment implements StickyScrollListener {

    protected String mItemId;
    protected ViewPager mViewPager;
    protected TitlePageIndicator mTabs;
    protected StickyTabsIndicator mStickyTabsIndicator;
    protected StickyPagerAdapter mPagerAdapter;

    /**
     * Puts the item id in the fragment's arguments.
     */
    public static <T extends Fragment> T withItemId(T fragment, String itemId) {
        Bundle args = new Bundle();
        // ARGS is the key that onCreate reads the id back from.
        args.putString(ARGS, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required. A fragment made without withItemId has none.
        mItemId = getArguments().getString(ARGS);
    }

    /**
     * Finds the pager, tabs and sticky header; the hero fills the space the pages leave above
     * their content (ObservableScrollView).
     */
    protected void bindStickyTabs(View v, int heroId, int pagerId, int tabsId, int stickyHeaderId) {
        mViewPager = (ViewPager) v.findViewById(pagerId);
        mTabs = (TitlePageIndicator) v.findViewById(tabsId);
        mStickyTabsIndicator = (StickyTabsIndicator) v.findViewById(stickyHeaderId);
        // Same 0.65 as ObservableScrollView's top padding. If the two differ, the page content
        // starts above or below the hero's edge.
        v.findViewById(heroId).getLayoutParams().height =
                (int) (UIUtils.getScreenHeightInPx(getActivity()) * 0.65);
        int primaryColor = UIUtils.getPrimaryColor(getActivity());
        mTabs.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.UNDERLINE);
        mTabs.setFooterColor(primaryColor);
        mTabs.setSelectedColor(primaryColor);
    }

    protected void setPagerAdapter(StickyPagerAdapter adapter) {
        mPagerAdapter = adapter;
        mViewPager.setAdapter(adapter);
        mTabs.setViewPager(mViewPager);
    }

    @Override
    public void onScrollChanged(float offsetY) {
        // The indicator moves on every offset, even before any pages exist.
        mStickyTabsIndicator.moveToYCoordinate(offsetY);
        if (mPagerAdapter == null) {
            return;
        }
        // The page being scrolled is already in place; the others follow the header.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (i != mViewPager.getCurrentItem()) {
                Fragment page = mPagerAdapter.getPagerFragment(i);
                // Pages that are not added yet have no view to scroll and are skipped. The others
                // take the indicator's translation, not the raw offset.
                if (page != null && page.isAdded() && page instanceof StickyFragmentHelper) {
                    ((StickyFragmentHelper) page).syncScroll(mStickyTabsIndicator.getCurrentIndicatorScroll());
                }
            }
        }
    }

    @Override
    public int getCurrentPageIndex() {
        // 0 until bindStickyTabs has found the pager.
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }
}
