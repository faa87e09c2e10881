package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BadgeDetailsFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

/**
 * Shows one badge (BadgeDetailsFragment); the intent's extras become the fragment's arguments.
 */
public class BadgeFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        BadgeDetailsFragment fragment = new BadgeDetailsFragment();
        fragment.setArguments(BaseNavigationDrawerFragmentActivity.intentToFragmentArguments(getIntent()));
        return fragment;
    }
}
