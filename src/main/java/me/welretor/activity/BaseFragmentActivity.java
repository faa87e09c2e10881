package me.welretor.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.NoNetworkConnectionFragment;

/**
 * Base of the app's screens: the action bar title and background that fragments set, the refresh
 * indicator (the menu's refresh item turns into a spinner while a sync runs) and the no-network
 * banner of the screen's NoNetworkConnectionFragment, and (for screens that ask) an up arrow that closes the screen.
 */
public class BaseFragmentActivity extends ActionBarActivity {

    private boolean mRefreshing;
    private boolean mUpFinishes;

    /**
     * Shows the action bar's up arrow; a tap on it closes this screen.
     */
    protected void showUpToFinish() {
        mUpFinishes = true;
        // The flag is set even when there is no action bar. No arrow is shown then, so home taps
        // never arrive.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only screens that called showUpToFinish close on the up arrow; all other items, and home
        // on other screens, go to the superclass.
        if (mUpFinishes && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setFlockActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setFlockActionBarTitle(int titleRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
        }
    }

    public void setFlockActionBarDrawable(Drawable drawable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Shows or stops the refresh spinner in place of the menu's refresh item.
     */
    public void updateRefreshStatus(boolean refreshing) {
        mRefreshing = refreshing;
        // Invalidating makes the framework call onPrepareOptionsMenu again, and that is where the
        // spinner goes in or out.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A menu without a refresh item ignores the refreshing state.
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            // A fresh spinner view is inflated each time the menu is prepared. A null action view
            // brings back the plain refresh icon.
            MenuItemCompat.setActionView(refreshItem, mRefreshing
                    ? getLayoutInflater().inflate(R.layout.actionbar_indeterminate_progress, null) : null);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void showNetworkErrorFrame() {
        NoNetworkConnectionFragment fragment = findNoNetworkFragment();
        if (fragment != null) {
            fragment.showNoNetworkErrorFrame();
        }
    }

    public void hideNetworkErrorFrame() {
        NoNetworkConnectionFragment fragment = findNoNetworkFragment();
        if (fragment != null) {
            fragment.hideNoNetworkErrorFrame();
        }
    }

    private NoNetworkConnectionFragment findNoNetworkFragment() {
        // The support library's getFragments() can return null when no fragment was added. The
        // first NoNetworkConnectionFragment found is used; with none, show and hide do nothing.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof NoNetworkConnectionFragment) {
                    return (NoNetworkConnectionFragment) fragment;
                }
            }
        }
        return null;
    }
}
