package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.phone.FragmentHostActivity;

/**
 * Hosts the floor plan (ExhibitorMapFragment), which closes this screen when the event has no map level.
 */
public class ExhibitorMapFragmentActivity extends FragmentHostActivity {

    public static Intent createIntent(Context context, String title) {
        Intent intent = new Intent(context, ExhibitorMapFragmentActivity.class);
        intent.putExtra(BaseFragment.TITLE_KEY, title);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new ExhibitorMapFragment();
    }

    @Override
    protected boolean showsUp() {
        return false;
    }
}
