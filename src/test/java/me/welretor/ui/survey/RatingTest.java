/*
 * Covers the two places a rating is kept. The first test builds a RatingCardView on a bare
 * activity, taps the fourth star, and polls until the server holds one rating of 4 for the item
 * and the user-context cache returns the same value. The second test calls ApiSyncStateManager
 * directly. Repeated NOT_SYNCED updates for one rating key, followed by SYNC_COMPLETE, must leave
 * the stored state as SYNC_COMPLETE.
 */
package me.welretor.ui.survey;


import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.TestEvent;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.UserAction;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.job.ApiSyncStateManager;
import me.welretor.ui.cards.RatingCardView;
import me.welretor.views.DDRatingBar;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void aRatingIsStoredLocallyAndOnTheServer() throws Exception {
        TestEvent.syncedAs("501");
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        // The card is created without attributes and given its data directly, so no list or
        // adapter is needed.
        RatingCardView card = new RatingCardView(host, null);
        // It starts from a rating of 0, so a stored 4 can only come from the tap.
        card.setUserRatingData("201", "Opening Keynote", new ItemRating(0, ""), "101");
        DDRatingBar stars = (DDRatingBar) card.findViewById(R.id.rating_card_user_rating);
        // Children are zero-based, so child 3 is the fourth star; that is why a rating of 4 is
        // expected.
        stars.getChildAt(3).performClick();
        TestEvent.await("the rating on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JsonObject> ratings = EventServer.store().where("Ratings", "ItemId", "201");
                // Requiring exactly one record guards against the tap being sent twice.
                return ratings.size() == 1 && ratings.get(0).get("Rating").getAsInt() == 4;
            }
        });
        TestEvent.await("the rating kept locally", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ItemRating local = UserContextCacheImpl.getInstance().getRating("201");
                return local != null && local.getRating() == 4;
            }
        });
    }

    @Test
    public void aRatingMarkedNotSyncedTwiceReadsSyncedOnceItIsSynced() {
        Context context = RuntimeEnvironment.getApplication();
        ApiSyncStateManager.updateItemSyncState(context, UserAction.RATING, "r1", ApiSyncStatus.NOT_SYNCED);
        // The repeated mark checks that marking an item twice does not leave a state that outlasts
        // the completion below.
        ApiSyncStateManager.updateItemSyncState(context, UserAction.RATING, "r1", ApiSyncStatus.NOT_SYNCED);
        ApiSyncStateManager.updateItemSyncState(context, UserAction.RATING, "r1", ApiSyncStatus.SYNC_COMPLETE);
        assertEquals(ApiSyncStatus.SYNC_COMPLETE, ApiSyncStateManager.getItemSyncState(context, UserAction.RATING, "r1"));
    }
}
