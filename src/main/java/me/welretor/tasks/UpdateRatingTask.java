package me.welretor.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.api.model.v2.ItemRating;
import me.welretor.db.tables.ItemRatingsTable;

/**
 * Writes the user's rating of an item to the local database, or deletes it (isDelete), off the
 * main thread. A rating with the same rating id replaces the stored one.
 */
public class UpdateRatingTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final ItemRating mRating;
    private final boolean mIsDelete;

    public UpdateRatingTask(Context context, ItemRating rating, boolean isDelete) {
        // Holds the application context, so a task still running does not keep an activity alive.
        mContext = context.getApplicationContext();
        mRating = rating;
        mIsDelete = isDelete;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContentResolver resolver = mContext.getContentResolver();
        if (mIsDelete) {
            resolver.delete(ItemRatingsTable.buildRatingUri(mRating.getId()), null, null);
        } else {
            resolver.insert(ItemRatingsTable.CONTENT_URI, mRating.getContentValues());
        }
        // Both branches notify the item's ratings URI, so loaders on that item reload after a
        // write or a delete. The rating's item must be set even for a delete.
        resolver.notifyChange(ItemRatingsTable.buildRatingsForItemUri(mRating.getItem().getId()), null);
        return null;
    }
}
