package me.welretor.ui.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.BaseFragment;

/**
 * Hosts the exhibitor grid of one filter.
 */
public class ExhibitorGridFragmentActivity extends BaseFragmentActivity {

    public static Intent createExhibitorGridFragmentIntent(String filterName, String filterId, Context context) {
        Intent intent = new Intent(context, ExhibitorGridFragmentActivity.class);
        intent.putExtra(ExhibitorGridFragment.FILTER_NAME, filterName);
        intent.putExtra(ExhibitorGridFragment.FILTER_ID, filterId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root_container,
                    ExhibitorGridFragment.createFragment(getIntent().getStringExtra(ExhibitorGridFragment.FILTER_NAME),
                            getIntent().getStringExtra(ExhibitorGridFragment.FILTER_ID)), BaseFragment.MAIN_FRAGMENT_TAG).commit();
        }
    }
}
