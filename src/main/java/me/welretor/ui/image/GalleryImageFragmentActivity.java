package me.welretor.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.BaseFragment;

/**
 * Host of GalleryImageFragment: opened by a tap on a post's photo.
 */
public class GalleryImageFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, String imageUrl) {
        Intent intent = new Intent(context, GalleryImageFragmentActivity.class);
        intent.putExtra(GalleryImageFragment.IMAGE_URL, imageUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_container, GalleryImageFragment.createInstance(getIntent().getStringExtra(GalleryImageFragment.IMAGE_URL)),
                            BaseFragment.MAIN_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
