package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.ListType;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.agenda.details.ItemDetailsFragment;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;

/**
 * The details screen of one item: a speaker's details for an item of a speakers list, otherwise
 * the session (item) details with their cards.
 */
public class ItemDetailsFragmentActivity extends BaseFragmentActivity {

    public static final String ITEM_ID = "ARGS";
    public static final String ACTIVITY_ID = "activity_id";

    private String mItemId;

    public static Intent createItemDetailsIntent(String itemId, Context context) {
        return createItemDetailsIntent(itemId, context, null);
    }

    /**
     * activityId: the feed activity the item was opened from, if any.
     */
    public static Intent createItemDetailsIntent(String itemId, Context context, String activityId) {
        Intent intent = new Intent(context, ItemDetailsFragmentActivity.class);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra(ACTIVITY_ID, activityId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_details_activity);
        showUpToFinish();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        mItemId = getIntent().getStringExtra(ITEM_ID);
        if (savedInstanceState == null) {
            Fragment fragment = isSpeaker(mItemId)
                    ? SpeakerDetailsFragment.createInstance(mItemId)
                    : ItemDetailsFragment.createInstance(mItemId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_details_container, fragment, "main")
                    .commit();
        }
    }

    public String getItemId() {
        return mItemId;
    }

    /**
     * Whether the item belongs to a speakers list (item/listtype/<id>, column list_type).
     */
    private boolean isSpeaker(String itemId) {
        Cursor cursor = getContentResolver().query(ItemTable.buildItemListTypeUri(itemId), null, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && ListType.SPEAKERS.name().equalsIgnoreCase(cursor.getString(0));
        } finally {
            cursor.close();
        }
    }
}
