/*
 * Gives the ViewPager the fragments in the given list, by position. The adapter keeps the caller's
 * list itself, not a copy, so the page count and the pages follow that list.
 */
package me.welretor.ui.confirmationcard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the confirmation cards, in the order given.
 */
public class ConfirmationCardViewPager extends FragmentPagerAdapter {

    private final List<BaseConfirmationCardFragment> mCards;

    public ConfirmationCardViewPager(FragmentManager fm, List<BaseConfirmationCardFragment> cards) {
        super(fm);
        mCards = cards;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions 0 to getCount()-1, so no bounds check is needed here.
        return mCards.get(position);
    }

    @Override
    public int getCount() {
        return mCards.size();
    }
}
