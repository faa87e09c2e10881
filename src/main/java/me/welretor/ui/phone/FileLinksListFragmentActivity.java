package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.FileLinksListFragment;

/**
 * Hosts the file links of one list; FileLinksListFragment reads the list id from this activity's intent ("ARGS").
 */
public class FileLinksListFragmentActivity extends FragmentHostActivity {

    public static Intent createIntent(Context context, String listId, String title) {
        Intent intent = new Intent(context, FileLinksListFragmentActivity.class);
        intent.putExtra(BaseFragment.ARGS, listId);
        intent.putExtra(BaseFragment.TITLE_KEY, title);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new FileLinksListFragment();
    }

    @Override
    protected boolean showsUp() {
        return false;
    }
}
