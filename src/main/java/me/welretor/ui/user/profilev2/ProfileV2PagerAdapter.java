/*
 * Maps the three profile tabs to fragments and titles: About, Activity and Networking. The
 * fragments are built by the caller. The list must hold the About fragment at index 0 and the
 * Networking fragment at index 1, while the activity feed fragment is passed separately and sits
 * between them as the middle tab.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.views.parallexedtabs.StickyPagerAdapter;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

public class ProfileV2PagerAdapter extends StickyPagerAdapter {
    private ProfileV2ActivityFeedFragment mProfileV2ActivityFeedFragment;
    private List<BaseProfileV2Fragment> mBaseProfileV2Fragments;
    private Context mContext;
    private ProfileV2ViewModel mProfileV2ViewModel;

    /**
     * Must agree with the cases in getPagerFragment and getPageTitle.
     */
    public static final int PROFILE_TAB_COUNT = 3;

    public ProfileV2PagerAdapter(FragmentManager fm, StickyScrollListener listener, Context context, List<BaseProfileV2Fragment> baseProfileV2FragmentList, ProfileV2ActivityFeedFragment profileV2ActivityFeedFragment) {
        super(fm, listener);
        mContext = context;
        mBaseProfileV2Fragments = baseProfileV2FragmentList;
        mProfileV2ActivityFeedFragment = profileV2ActivityFeedFragment;
    }

    /**
     * Position 2 reads list index 1 because the feed fragment takes position 1. Any position
     * outside 0 to 2 throws instead of returning null.
     */
    @Override
    protected Fragment getPagerFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = mBaseProfileV2Fragments.get(0);
                break;
            case 1:
                fragment = mProfileV2ActivityFeedFragment;
                break;
            case 2:
                fragment = mBaseProfileV2Fragments.get(1);
                break;
            default:
                throw new IllegalArgumentException("User profile Cannot have more then three tabs");
        }
        return fragment;
    }


    @Override
    public int getCount() {
        return PROFILE_TAB_COUNT;
    }

    /**
     * An unknown position yields an empty title rather than an exception, unlike getPagerFragment.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = mContext.getString(R.string.about);
                break;
            case 1:
                title = mContext.getString(R.string.activity);
                break;
            case 2:
                title = mContext.getString(R.string.Networking);
                break;
            default:
                title = "";
                break;
        }
        return title;
    }
}
