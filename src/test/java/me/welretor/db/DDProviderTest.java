/*
 * Tests DDProvider through the ContentResolver. A delete on the EventUpdater URI empties the event
 * tables and clears the API sync times, yet it keeps the leads, and the emptied tables take new
 * rows right away. Unknown URIs and unsupported operations must throw. A batch with one failing
 * insert must leave nothing committed. Hashtags can be addressed by name in the URI for both
 * reading and deleting.
 */
package me.welretor.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.DataDump;
import me.welretor.api.model.v2.Lead;
import me.welretor.cache.service.CacheCallable;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.dao.DataDumpDAO;
import me.welretor.db.tables.BadgesTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.ui.itemlists.UtilCursor;

import static me.welretor.db.DbTestSupport.column;
import static me.welretor.db.DbTestSupport.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DDProviderTest {

    @Test
    public void eventWipeEmptiesTheEventButKeepsLeadsAndForgetsTheSyncTimes() throws Exception {
        // Caching this dump through DataDumpDAO adds one item and one badge, and it also stores an
        // "admin/datasync" sync time greater than zero, as checked just below.
        DbTestSupport.cache(new CacheCallable(new DataDumpDAO(), DbTestSupport.parse(
                "{'Items':[{'Id':'100','ListId':'10','Name':'Keynote','StartDate':'2026-06-01T09:00:00Z','Updated':'2026-05-02T10:00:00Z'}],"
                        + "'Badges':[{'Id':'1','Name':'Early Bird'}]}", DataDump.class)));
        Lead lead = new Lead();
        lead.setTempId(7);
        lead.setNotes("met at booth");
        // The lead is inserted under its temp id 7, so it is in the database before the wipe.
        resolver().insert(LeadsTable.buildLeadFortempId("7"), Lead.getContentValuesForLead(lead));
        assertTrue(StateManager.getAPISyncTime(WelreTorApplication.getInstance(), "admin/datasync") > 0);

        // Deleting the EventUpdater URI is the call that wipes the event.
        resolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);

        // column returns the value at the given projection index from each row; an empty list
        // means item 100 is gone.
        assertEquals(Collections.emptyList(), column(ItemTable.buildItemUri("100"), UtilCursor.IItemsQuery.PROJECTION, 4, null));
        assertEquals(Collections.emptyList(), column(BadgesTable.CONTENT_URI, UtilCursor.IBadgesQuery.PROJECTION, 2, null));
        // Leads survive the wipe; index 6 of the leads projection holds the notes.
        assertEquals(Arrays.asList("met at booth"), column(LeadsTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION, 6, null));
        // -1 is what getAPISyncTime returns once no time is stored, so the next sync is a full
        // one.
        assertEquals(-1, StateManager.getAPISyncTime(WelreTorApplication.getInstance(), "admin/datasync"));
        // The emptied tables take new data at once.
        resolver().insert(ItemTable.CONTENT_URI, itemValues("101", "Workshop"));
        assertEquals(Arrays.asList("Workshop"), column(ItemTable.buildItemUri("101"), UtilCursor.IItemsQuery.PROJECTION, 4, null));
    }

    @Test
    public void unknownUrisAreRefusedAndABatchWithAFailingOperationIsRefusedWhole() throws Exception {
        // A path under the provider's own authority that the provider has no route for.
        Uri unknown = Uri.parse("content://" + WelreTorApplication.getInstance().getString(R.string.provider_authority) + "/nothing");
        try {
            // Query and delete of an unknown URI throw IllegalArgumentException.
            resolver().query(unknown, new String[] {"_id"}, null, null, null);
            fail("query");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Insert, getType and update throw UnsupportedOperationException instead.
            resolver().insert(unknown, new ContentValues());
            fail("insert");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver().delete(unknown, null, null);
            fail("delete");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Update is refused even on a known table URI.
            resolver().update(ItemTable.CONTENT_URI, new ContentValues(), null, null);
            fail("update");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver().getType(unknown);
            fail("type");
        } catch (UnsupportedOperationException expected) {
        }

        // The second insert lacks the item id the table requires: the batch fails and commits none.
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // The first insert is valid, yet it must be rolled back when the second one fails.
        batch.add(ContentProviderOperation.newInsert(ItemTable.CONTENT_URI).withValues(itemValues("100", "Keynote")).build());
        // The id is null here, so this is the insert that breaks the batch.
        batch.add(ContentProviderOperation.newInsert(ItemTable.CONTENT_URI).withValues(itemValues(null, "Broken")).build());
        batch.add(ContentProviderOperation.newInsert(UserSyncTable.CONTENT_URI).withValues(new ContentValues()).build());
        // A valid insert after the failure; it must not be committed either.
        batch.add(ContentProviderOperation.newInsert(ItemTable.CONTENT_URI).withValues(itemValues("101", "Workshop")).build());
        try {
            // The failure comes out as an SQLiteException from applyBatch.
            resolver().applyBatch(WelreTorApplication.getInstance().getString(R.string.provider_authority), batch);
            fail("batch");
        } catch (SQLiteException expected) {
        }
        // Neither 100 nor 101 exists, so no part of the batch was committed.
        assertEquals(Collections.emptyList(), column(ItemTable.buildItemsForIdsUri(Arrays.asList("100", "101")), UtilCursor.IItemsQuery.PROJECTION, 4, null));
    }

    @Test
    public void aHashtagIsReadAndDeletedByItsName() {
        ContentValues tag = new ContentValues();
        tag.put(HashtagTable.HashtagColumns.NAME, "workshop");
        resolver().insert(HashtagTable.CONTENT_URI, tag);
        // The tag's name is appended as the last path segment to address that hashtag.
        Uri workshop = HashtagTable.CONTENT_URI.buildUpon().appendPath("workshop").build();
        assertEquals(Arrays.asList("workshop"), column(workshop, new String[] {HashtagTable.HashtagColumns.NAME}, 0, null));
        // delete returns the number of rows removed, one for the single tag.
        assertEquals(1, resolver().delete(workshop, null, null));
    }

    /**
     * Builds the smallest item row used here: list "10" and the current time as start date; id may
     * be null to force a failing insert.
     */
    private static ContentValues itemValues(String id, String name) {
        ContentValues cv = new ContentValues();
        cv.put(ItemTable.ItemColumns.ID, id);
        cv.put(ItemTable.ItemColumns.LIST_ID, "10");
        cv.put(ItemTable.ItemColumns.NAME, name);
        cv.put(ItemTable.ItemColumns.START_DATE, new Date().getTime());
        return cv;
    }
}
