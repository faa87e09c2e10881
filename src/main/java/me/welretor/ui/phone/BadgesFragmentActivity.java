package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.R;
import me.welretor.ui.BadgesFragment;
import me.welretor.ui.BaseFragment;

/**
 * Shows a user's badges (BadgesFragment), opened from the profile's achievements card.
 */
public class BadgesFragmentActivity extends FragmentHostActivity {

    public static Intent createIntent(Context context, String userId, boolean showLocked) {
        return new Intent(context, BadgesFragmentActivity.class).putExtra(BadgesFragment.USER_ID, userId)
                .putExtra(BadgesFragment.SHOW_LOCKED, showLocked).putExtra(BaseFragment.TITLE_KEY, context.getString(R.string.badges));
    }

    @Override
    protected Fragment createFragment() {
        return BadgesFragment.createFragment(getIntent().getStringExtra(BadgesFragment.USER_ID),
                getIntent().getBooleanExtra(BadgesFragment.SHOW_LOCKED, false));
    }
}
