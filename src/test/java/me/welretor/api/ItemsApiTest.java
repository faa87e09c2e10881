/*
 * Signed in as user 501, this test sends five write requests at once: a favorite, a rating, a
 * showup, a message and a soft showup. It then waits for each of them and checks both the
 * responses and the server's stored records. After that a user sync must bring the user's own
 * actions back into user_sync, and deleting the favorite must empty the server's Favorites
 * collection.
 */
package me.welretor.api;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.api.model.ItemMessage;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.Showup;
import me.welretor.db.tables.UserSyncTable;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ItemsApiTest {

    @Test
    public void favoritesRatingsShowupsAndMessagesAreStoredAndComeBackInTheUserSync() throws Exception {
        ApiTestSupport.signedIn("501");

        ApiTestSupport.Result<Item> favorite = new ApiTestSupport.Result<Item>();
        // Favorites item 201 for user 501; the result carries the item, and its name is checked
        // below.
        ServerApi.createFavorite("501", "201", null, favorite);
        ApiTestSupport.Result<ItemRating> rating = new ApiTestSupport.Result<ItemRating>();
        ServerApi.createItemRating("202", 4, "Clear and short", null, rating);
        ApiTestSupport.Result<Showup> showup = new ApiTestSupport.Result<Showup>();
        ServerApi.createShowup("221", showup);
        ApiTestSupport.Result<ItemMessage> message = new ApiTestSupport.Result<ItemMessage>();
        ServerApi.sendMessage("221", "Can we meet at 3?", message);
        // createSoftShowup takes no callback, so its completion is detected by polling the server
        // store (the await below).
        ServerApi.createSoftShowup("222");
        await("the favorite", favorite.isDone());
        await("the rating", rating.isDone());
        await("the showup", showup.isDone());
        await("the message", message.isDone());
        // The soft showup is done once exactly one record is in the server's SoftShowups
        // collection.
        await("the soft showup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventServer.store().collection("SoftShowups").size() == 1;
            }
        });

        assertEquals("Opening Keynote", favorite.response.getValue().getName());
        assertEquals(4, rating.response.getValue().getRating());
        assertEquals("Can we meet at 3?", message.response.getValue().getBody());
        JsonObject stored = EventServer.store().collection("Favorites").get(0).getAsJsonObject();
        // The server keeps the item id on the stored favorite under "ItemId".
        assertEquals("201", stored.get("ItemId").getAsString());

        // The user sync brings the user's own actions back into user_sync.
        final ApiTestSupport.Receiver receiver = new ApiTestSupport.Receiver();
        ServerApi.syncUserData(receiver);
        // FeedApiTest.finished also accepts ERROR, so a failed sync shows up as a failing contains
        // check rather than a hang.
        await("the user sync", FeedApiTest.finished(receiver));
        List<String> synced = ApiTestSupport.column(UserSyncTable.CONTENT_URI, "mapping_id");
        // The list itself is the failure message. 201, 202 and 221 are the favorite, the rated
        // item and the showup item; 222, the soft showup, is not required.
        assertTrue(synced.toString(), synced.contains("201") && synced.contains("202") && synced.contains("221"));

        ApiTestSupport.Result<Item> removed = new ApiTestSupport.Result<Item>();
        ServerApi.deleteFavorite("501", "201", null, removed);
        await("the removal", removed.isDone());
        // The delete takes the same user and item ids as the create and removes the server record.
        assertEquals(0, EventServer.store().collection("Favorites").size());
    }
}
