/*
 * Loads one speaker's view model in the background and keeps the last result so it can be
 * delivered again. loadInBackground queries the item row for the id given to the constructor,
 * fills the model from the first row and marks it LOADED. It then adds the ids of sessions linked
 * to this speaker through a second relationship query. A missing row or null cursor gives a model
 * with status 3, and an error while reading gives status 2. onStartLoading sends any cached model
 * at once and reloads only when nothing is cached or the content has changed.
 */
package me.welretor.ui.speaker.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.util.DDLog;

public class SpeakerViewModelLoader extends AsyncTaskLoader<SpeakerViewModel> {

    private SpeakerViewModel mSpeakerViewModel;
    private String mItemId;
    private ForceLoadContentObserver mObserver;

    public SpeakerViewModelLoader(Context context, String id) {
        super(context);
        mItemId = id;
    }

    @Override
    public SpeakerViewModel loadInBackground() {
        SpeakerViewModel speakerViewModel = null;
        try {
            // Any exception that escapes is logged, and null is returned as the result.
            speakerViewModel = laodSpeakerViewModel(getContext().getContentResolver());
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
        return speakerViewModel;
    }

    /****************************************************************************************************
     * Load speaker details data from DB based on user item id passed in
     ****************************************************************************************************/
    private SpeakerViewModel laodSpeakerViewModel(ContentResolver resolver) {
        Cursor cursor = resolver.query(ItemTable.buildItemUri(mItemId),
                SpeakerViewModel.SpeakersQuery.PROJECTION, null, null, null);

        // Check Cursor is not null and has a result
        if (cursor == null) {
            // A null cursor is handled the same way as an empty one: a model with status 3 and
            // only the id.
            return new SpeakerViewModel(3, mItemId);
        }

        SpeakerViewModel speakerViewModel;
        try {
            // Only the first row is used, even if the query returns more.
            if (cursor.moveToFirst()) {
                speakerViewModel = new SpeakerViewModel();
                speakerViewModel.createSpeakerItem(cursor);
                speakerViewModel.setStatus(SpeakerViewModel.LOADED);
                // Runs while the item cursor is still open. Errors inside it are caught there, so
                // the model stays LOADED but may have no linked sessions.
                laoderConnectedSessionIDs(speakerViewModel);
            } else {
                speakerViewModel = new SpeakerViewModel(3, mItemId);
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            // Replaces any partly built model, so callers see status 2 instead of half-filled
            // data.
            speakerViewModel = new SpeakerViewModel(2, mItemId);
        } finally {
            // Runs on every path, including the early returns and the error case.
            cursor.close();
        }

        return speakerViewModel;
    }

    /****************************************************************************************************
     * Get List of session ids connected to speaker
     ****************************************************************************************************/

    private void laoderConnectedSessionIDs(SpeakerViewModel speakerViewModel) {
        // Asks for items related to this speaker through the "SessionToSpeaker" relationship,
        // projecting only the "items.id" column.
        Cursor cursor = getContext()
                .getContentResolver()
                .query(ItemRelationshipTable
                                .createByItemRelationshipTarget(mItemId, "SessionToSpeaker"),
                        new String[] {"items.id"}, null, null, null);
        if (cursor != null) {
            try {
                List<String> connectedSessions = new ArrayList<>();
                //The built-in ID column from our ContentProvider
                while (cursor.moveToNext()) {
                    // Column 0 is the single projected id. Ids are kept in cursor order, and an
                    // empty cursor yields an empty list rather than none.
                    connectedSessions.add(cursor.getString(0));
                }
                speakerViewModel.setLinkedSession(connectedSessions);
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public void deliverResult(SpeakerViewModel speakerViewModel) {
        if (isReset() && speakerViewModel != null) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            return;
        }
        // Caches the result even when the loader is not started, so onStartLoading can deliver it
        // later.
        mSpeakerViewModel = speakerViewModel;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(speakerViewModel);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mSpeakerViewModel != null) {
            // Gives a restarted client the cached model immediately, without waiting for a new
            // query.
            deliverResult(mSpeakerViewModel);
        }

        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
        }

        // takeContentChanged also clears the changed flag, so one change triggers only one reload.
        if (takeContentChanged() || mSpeakerViewModel == null) {
            forceLoad();
        }
    }

    /**
     * Only the running task is cancelled; the cached model is kept for the next start.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
