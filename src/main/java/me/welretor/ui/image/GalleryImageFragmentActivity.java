/*
 * Hosts a single GalleryImageFragment and carries the image URL from the starting intent into the
 * fragment's arguments.
 */
package me.welretor.ui.image;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.phone.FragmentHostActivity;

/**
 * Host of GalleryImageFragment: opened by a tap on a post's photo.
 */
public class GalleryImageFragmentActivity extends FragmentHostActivity {

    /**
     * The extra uses the fragment's own IMAGE_URL key, so createFragment can read it back without
     * a separate constant.
     */
    public static Intent createIntent(Context context, String imageUrl) {
        Intent intent = new Intent(context, GalleryImageFragmentActivity.class);
        intent.putExtra(GalleryImageFragment.IMAGE_URL, imageUrl);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return GalleryImageFragment.createInstance(getIntent().getStringExtra(GalleryImageFragment.IMAGE_URL));
    }
}
