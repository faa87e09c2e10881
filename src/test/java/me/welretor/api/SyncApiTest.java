/*
 * Runs a full data sync into the local database and checks that items 221 and 212 arrived. It then
 * renames item 201 on the server and moves its Updated time forward, and runs a second sync.
 * Afterwards item 201's local name must show the change, and item 202 must still be a single row.
 */
package me.welretor.api;

import android.database.Cursor;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.db.tables.ItemTable;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static me.welretor.api.ApiTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncApiTest {

    @Test
    public void dataSyncFillsTheDbFromTheEventThenFetchesOnlyChanges() throws Exception {
        ApiTestSupport.signedIn("501");

        ApiTestSupport.Receiver first = new ApiTestSupport.Receiver();
        ServerApi.syncData(first);
        await("the data sync", FeedApiTest.finished(first));
        // finished() also ends on ERROR, so this checks that the first sync really succeeded.
        assertTrue(first.got(me.welretor.cache.service.EventDataNetworkRequestCallBack.STATUS_FINISHED));
        assertEquals(1, count(ItemTable.buildItemUri("221"), null));
        assertEquals(1, count(ItemTable.buildItemUri("212"), null));

        // A renamed session is the only change the next (delta) sync brings.
        JsonObject keynote = EventServer.store().byId("Items", "201");
        // Renamed on the server only; the local row still has the old name until the next sync.
        keynote.addProperty("Name", "Opening Keynote (moved)");
        // Updated is moved forward so the item counts as changed after the time the first sync
        // recorded.
        keynote.addProperty("Updated", "2026-05-20T08:00:00Z");
        ApiTestSupport.Receiver second = new ApiTestSupport.Receiver();
        ServerApi.syncData(second);
        await("the delta sync", FeedApiTest.finished(second));
        // The "*" projection returns every column, so "name" can be looked up by its column name.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ItemTable.buildItemUri("201"), new String[]{"*"}, null, null, null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("Opening Keynote (moved)", cursor.getString(cursor.getColumnIndexOrThrow("name")));
        } finally {
            cursor.close();
        }
        // An item that did not change is still there once, neither dropped nor duplicated by the
        // delta sync.
        assertEquals(1, count(ItemTable.buildItemUri("202"), null));
    }
}
