package me.welretor.ui.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.BaseFragment;

/**
 * Shows one screen, the fragment that createFragment returns, titled with the intent's TITLE extra if it has one,
 * with an up arrow that closes it unless showsUp says no.
 */
public abstract class FragmentHostActivity extends BaseFragmentActivity {

    protected abstract Fragment createFragment();

    protected boolean showsUp() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        if (showsUp()) {
            showUpToFinish();
        }
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            if (fragment.getArguments() == null) {
                fragment.setArguments(new Bundle());
            }
            fragment.getArguments().putString(BaseFragment.TITLE_KEY, getIntent().getStringExtra(BaseFragment.TITLE_KEY));
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment,
                    BaseFragment.MAIN_FRAGMENT_TAG).commit();
        }
    }
}
