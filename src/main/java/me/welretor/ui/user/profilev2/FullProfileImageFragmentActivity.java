/*
 * Shows a profile picture at full size from a url extra and closes with the shared-element
 * transition reversed on a tap.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.image.Utils;

/**
 * A user's profile picture at full size on a dark background; a tap closes it. The picture takes
 * part in the shared-element transition named profile_image_transition.
 */
public class FullProfileImageFragmentActivity extends BaseFragmentActivity {

    private static final String IMAGE_URL = "image_url";

    public static Intent createIntent(Context context, String imageUrl) {
        Intent intent = new Intent(context, FullProfileImageFragmentActivity.class);
        intent.putExtra(IMAGE_URL, imageUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_profile_image);
        ImageView image = (ImageView) findViewById(R.id.full_profile_image);
        // The name has to match the transition name that the opening screen gives its picture, or
        // the transition has no element to pair with.
        ViewCompat.setTransitionName(image, getString(R.string.profile_image_transition));
        String url = getIntent().getStringExtra(IMAGE_URL);
        // Without a url the screen opens with an empty image view, but it still closes on a tap.
        if (url != null) {
            // The url goes through Utils.formatFullScaleImageSizeUrl with this context before
            // Picasso loads it into the view.
            Picasso.with(this).load(Utils.formatFullScaleImageSizeUrl(url, this)).into(image);
        }
        findViewById(R.id.full_profile_image_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the return transition where the platform supports it and then finishes,
                // instead of finishing at once.
                supportFinishAfterTransition();
            }
        });
    }
}
