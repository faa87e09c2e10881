/*
 * Collects post text, sends it to the server as a check-in, and closes with a result that tells
 * the feed to refresh. An optional item id and name come in as extras: the name, when present,
 * labels where the post is made, and the id goes with the post and the tracking event. Posting
 * runs through a progress-dialog callback, whose success branch shows any confirmation cards
 * before finishing.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.views.SocialAutoCompleteTextView;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes a new post for the activity feed, with @mentions and #hashtags; opened from the feed's button
 * (for an item's feed, the post is made at that item) or from a session reminder's "check in". On
 * success it shows the points the post won and ends with RESULT_OK and "shouldRefresh" so the feed
 * reloads and shows the post.
 */
public class UpdateFragmentActivity extends BaseFragmentActivity {
    /**
     * Extras read in onCreate; EXTRA_ITEM_NAME is set only by the Item overload of createIntent.
     */
    public static final String EXTRA_ITEM_ID = "item_id";
    public static final String EXTRA_ITEM_NAME = "item_name";

    private SocialAutoCompleteTextView mPostText;
    private String mItemId;

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, UpdateFragmentActivity.class);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        return intent;
    }

    /**
     * Reuses the id-only builder, then adds the name so the title line can show "posting at" that
     * item.
     */
    public static Intent createIntent(Context context, Item item) {
        Intent intent = createIntent(context, item.getId());
        intent.putExtra(EXTRA_ITEM_NAME, item.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_post);
        showUpToFinish();
        setFlockActionBarTitle(R.string.new_post);
        mItemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        String itemName = getIntent().getStringExtra(EXTRA_ITEM_NAME);
        TextView title = (TextView) findViewById(R.id.update_post_item_name);
        // A blank or missing name hides the title line rather than showing an empty label.
        if (StringUtils.isNotBlank(itemName)) {
            title.setText(getString(R.string.posting_at_, itemName));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        mPostText = (SocialAutoCompleteTextView) findViewById(R.id.update_post_text);
        findViewById(R.id.update_post_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    private void post() {
        final String text = mPostText.getText().toString();
        // Blank text, including whitespace only, sends nothing and gives no feedback, so the tap
        // simply does nothing.
        if (StringUtils.isBlank(text)) {
            return;
        }
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("postupdatebutton")
                .addMetadata("itemid", mItemId)
                .track();
        // mItemId is null when the intent had no item id, and it is passed on unchanged with the
        // text and the view's metadata tags.
        CheckinPost post = new CheckinPost(text, mItemId, mPostText.getMetadataTags());
        ServerApi.createCheckin(post, new NetworkRequestProgressDialogCallback<ActivityFeedItem>(this, R.string.posting_) {
            @Override
            public void onResult(ApiResponse<ActivityFeedItem> response) {
                // The cards are shown before finish, so they start from this still-live activity;
                // the result then carries SHOULD_REFRESH_KEY set to true.
                ConfirmationCardFragmentActivity.showConfirmationCards(response.getConfirmation(), UpdateFragmentActivity.this);
                Intent data = new Intent();
                data.putExtra(ActivityFeedFragment.SHOULD_REFRESH_KEY, true);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(ResponseException volleyError) {
                // The text stays, so the user can send it again.
            }
        });
    }
}
