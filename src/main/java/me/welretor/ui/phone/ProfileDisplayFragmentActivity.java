package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.ProfileFragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.util.CloudConfigFileManager;

/**
 * Shows one user's profile: ProfileV2Fragment, or the older ProfileFragment when the event turns
 * NewUserProfileEnabled off. Both get the user's uri (user/&lt;id&gt;) as "ARGS".
 */
public class ProfileDisplayFragmentActivity extends FragmentHostActivity {

    public static Intent createProfileActivityIntent(String userId, Context context) {
        return createProfileActivityIntent(userId, context, null);
    }

    public static Intent createProfileActivityIntent(String userId, Context context, String activityId) {
        Intent intent = new Intent(context, ProfileDisplayFragmentActivity.class);
        intent.putExtra(BaseFragment.ARGS, UserTable.buildGetByUserId(userId).toString());
        intent.putExtra(BaseFragment.ACTIVITY_ID, activityId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        Fragment fragment;
        if (CloudConfigFileManager.isSettingEnabled(this, CloudConfigSetting.NEW_PROFILE_ENABLED, true)) {
            fragment = new ProfileV2Fragment();
        } else {
            fragment = new ProfileFragment();
        }
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARGS, getIntent().getStringExtra(BaseFragment.ARGS));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The id of the user shown.
     */
    public String getProfileUserId() {
        String userUri = getIntent().getStringExtra(BaseFragment.ARGS);
        return userUri == null ? null : Uri.parse(userUri).getLastPathSegment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests the activity itself started (social sign-in) go to the profile.
        if ((requestCode >> 16) == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
