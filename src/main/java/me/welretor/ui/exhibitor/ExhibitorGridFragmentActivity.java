/*
 * Hosts a single exhibitor grid fragment for one filter, with showsUp() turned off. The filter
 * name and id travel as intent extras, keyed by the fragment's own constants.
 */
package me.welretor.ui.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.phone.FragmentHostActivity;

/**
 * Hosts the exhibitor grid of one filter.
 */
public class ExhibitorGridFragmentActivity extends FragmentHostActivity {

    /**
     * createFragment reads both values back unchanged, and a null name or id is passed through as
     * it is.
     */
    public static Intent createExhibitorGridFragmentIntent(String filterName, String filterId, Context context) {
        Intent intent = new Intent(context, ExhibitorGridFragmentActivity.class);
        intent.putExtra(ExhibitorGridFragment.FILTER_NAME, filterName);
        intent.putExtra(ExhibitorGridFragment.FILTER_ID, filterId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return ExhibitorGridFragment.createFragment(getIntent().getStringExtra(ExhibitorGridFragment.FILTER_NAME),
                getIntent().getStringExtra(ExhibitorGridFragment.FILTER_ID));
    }

    @Override
    protected boolean showsUp() {
        return false;
    }
}
