package me.welretor.ui.activityfeed;

import android.content.Context;
import android.content.Intent;

import me.welretor.db.tables.HashtagTable;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.BaseFragment;

/**
 * The feed of the posts that carry one #hashtag, titled with the tag. The hashtag URI
 * (hashtag/&lt;tag&gt;) makes the feed fragment load that tag's feed.
 */
public class HashtagFeedFragmentActivity extends ActivityFeedFragmentActivity {

    public static Intent createIntent(Context context, String hashtag) {
        Intent intent = new Intent(context, HashtagFeedFragmentActivity.class);
        // The tag goes into the URI without "#". appendPath encodes it as a single path segment.
        // Only the title gets the "#".
        intent.setData(HashtagTable.CONTENT_URI.buildUpon().appendPath(hashtag).build());
        intent.putExtra(BaseFragment.TITLE_KEY, "#" + hashtag);
        return intent;
    }
}
