/*
 * Runs one lead storage operation off the main thread: INSERT adds the lead to the shared lead
 * queue, UPDATE updates it there and notifies observers of the leads URI, and DELETE removes the
 * rows marked as synced.
 */
package me.welretor.util.offline;

import android.content.Context;
import android.os.AsyncTask;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.Lead;
import me.welretor.db.tables.LeadsTable;

public class LeadContentProviderAction extends AsyncTask<Lead, Void, Void> {

    /**
     * INSERT unless the two-argument constructor chooses another operation.
     */
    private LeadContentProviderActionOperations mOperation = LeadContentProviderActionOperations.INSERT;
    private Context context;
    private LeadTaskQueueHelper queue;
    /**
     * Passed to the queue's update; defaults to true.
     */
    private boolean mShouldSync = true;

    public LeadContentProviderAction(Context context) {

        this.context = context;
        queue = WelreTorApplication.getInstance().provideLeadTaskQueue();
    }

    public LeadContentProviderAction(Context context,
            LeadContentProviderActionOperations operation) {

        this(context);
        this.mOperation = operation;

    }

    public boolean isShouldSync() {

        return mShouldSync;
    }

    public void setShouldSync(boolean shouldSync) {

        this.mShouldSync = shouldSync;
    }

    @Override
    protected Void doInBackground(Lead... params) {

        switch (mOperation) {
            case INSERT:
                queue.add(params[0]);
                return null;
            case UPDATE:
                queue.update(params[0], mShouldSync);
                context.getContentResolver().notifyChange(LeadsTable.CONTENT_URI, null);
                return null;
            case DELETE:
                context.getContentResolver().delete(LeadsTable.CONTENT_URI, "lead_synced=1",
                        null);
            default:
        }

        return null;
    }

    public enum LeadContentProviderActionOperations {
        INSERT, DELETE, UPDATE
    }
}
