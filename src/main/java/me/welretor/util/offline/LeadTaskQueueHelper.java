/*
 * Keeps leads waiting to be uploaded as rows in the leads content provider and starts
 * CacheBoundService whenever there may be work for it. add inserts a row keyed by the lead's temp
 * id, and update rewrites a row found by server id or by temp id. size and peek read only rows
 * with lead_synced = 0 for the logged-in user, and peek also skips rows marked as syncing. One
 * instance is kept in a static field: the first create stores the given context and, if unsynced
 * rows already exist, starts the service at once.
 */
package me.welretor.util.offline;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import me.welretor.StateManager;
import me.welretor.api.model.v2.Lead;
import me.welretor.db.tables.LeadsTable;
import me.welretor.offline.PerisitantTask;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

public class LeadTaskQueueHelper implements PerisitantTask<Lead>
{

    private static LeadTaskQueueHelper instance;
    private Context mContext;

    private LeadTaskQueueHelper(Context context)
    {
        mContext = context;
        // From here on, create returns this object and ignores any context later callers pass.
        instance = this;
        if(size() > 0)
        {
            // Leads queued before this object existed get the service started without waiting for
            // a new add.
            startService();
        }
    }

    @Override
    public void add(Lead lead)
    {
        Uri uri = LeadsTable.buildLeadFortempId("" + lead.getTempId());
        mContext.getContentResolver().insert(uri, Lead.getContentValuesForLead(lead));
        startService();
    }

    public void update(final Lead lead, boolean syncImmediately)
    {
        String where;
        String[] whereArgs;
        // A lead that already has a server id is matched on lead_id; a lead with none yet is
        // matched on its temp id.
        if (StringUtils.isNotEmpty(lead.getId()))
        {
            where = String.format("%s = ?", "lead_id");
            whereArgs = new String[] { lead.getId() };
        }
        else
        {
            where = String.format("%s = ?", "lead_temp_id");
            whereArgs = new String[] { "" + lead.getTempId() };
        }
        mContext.getContentResolver().update(LeadsTable.CONTENT_URI, Lead.getContentValuesForLead(lead), where, whereArgs);
        // With syncImmediately false the row is changed, but the service is left for a later
        // trigger.
        if (syncImmediately)
        {
            startService();
        }
    }

    @Override
    public void remove(Lead lead)
    {
        Uri uri = LeadsTable.buildLeadFortempId("" + lead.getTempId());
        // The row is rewritten with the lead's current values only while it is still unsynced; a
        // synced row with the same temp id is left unchanged.
        mContext.getContentResolver().update(uri, Lead.getContentValuesForLead(lead), "lead_temp_id = ? and lead_synced = 0 ", new String[] { "" + lead.getTempId() });
    }

    private void startService()
    {
        Intent intent = new Intent(mContext, CacheBoundService.class);
        mContext.startService(intent);
    }

    static public LeadTaskQueueHelper create(Context context, Gson gson)
    {
        if (instance == null)
        {
            return new LeadTaskQueueHelper(context);
        }
        return instance;
    }

    @Override
    public int size()
    {
        int count = 0;
        // When logged out the count is 0, so the constructor then starts no service.
        if (StateManager.isLoggedIn(mContext))
        {
            final String capturerId = StateManager.getUserId(mContext);

            final Cursor cursor = mContext.getContentResolver().query(LeadsTable.CONTENT_URI, new String[] { "lead._id" }, " lead_synced =0 and lead_capturer_id = " +  capturerId  , null, null);
            if (cursor != null)
            {
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the unsynced, not-yet-syncing lead with the smallest lead_try_next_time, or null
     * when none.
     */
    @Override
    public Lead peek()    {
        Lead lead = null;
        final String capturerId = StateManager.getUserId(mContext);
		// The sort order carries LIMIT 1, so only the row with the earliest lead_try_next_time is
		// asked for.
		final Cursor cursor = mContext.getContentResolver().query(LeadsTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION, "lead_synced =0 and lead_is_syncing =0 and lead_capturer_id = " +  capturerId , null, "lead_try_next_time LIMIT 1");

        if (cursor != null && cursor.moveToFirst())
        {
            lead = new Lead(cursor);

        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null)
        {
            cursor.close();
        }

       return lead;
    }

}
