/*
 * Records a user's rating of an item as a persistent, network-requiring job and applies it to the
 * local cache before the server answers. The constructor snapshots any cached rating for the item;
 * if that rating has an id it is reused, otherwise a random temporary id is made. onAdded writes
 * the provisional rating with a sync state of SYNCING or NOT_SYNCED. onRun sends the rating to the
 * server; on success it removes any temporary entry and stores the server's rating, and on a
 * server error it calls rollback to restore the snapshot. A failed run is never retried.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserAction;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.image.Utils;
import me.welretor.tasks.UpdateRatingTask;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class RatingJob extends Job {


    /**
     * Group key for the job queue; jobs that share it run one after another in queue order, so two
     * ratings queued back to back cannot reach the server at the same time.
     */
    public static final String RATING_ACTION = "rating_action";

    public String mItemId;
    public int mRating;
    public String mComments;
    /**
     * Exactly one of mRatingId and mTempId is set by the constructor: mRatingId when an earlier
     * rating with a non-empty id exists, mTempId otherwise.
     */
    public String mRatingId;
    public String mActivityId;
    public String mTempId;
    public ItemRating mOldRating;


    public RatingJob(String itemId, int rating, String comments, String activityId) {
        super(new Params(Priority.HIGH)
                .requireNetwork()
                .persist()
                .groupBy(RATING_ACTION));

        mItemId = itemId;
        mRating = rating;
        mComments = comments;
        mActivityId = activityId;
        // The snapshot is taken here, before onAdded overwrites the cache entry, so rollback can
        // put back what was there when the job was created.
        mOldRating = UserContextCacheImpl.getInstance().getRating(mItemId);
        if(mOldRating != null && StringUtils.isNotEmpty(mOldRating.getId())) {
            mRatingId = mOldRating.getId();
        } else {
            // Gives a new rating a local key, for example 20 random letters and digits in upper
            // case, until the server's id replaces it.
            mTempId = RandomStringUtils.randomAlphanumeric(20).toUpperCase();
        }

    }
    @Override
    public void onAdded() {
        ItemRating rating = createItemRating();
        // An offline device still gets the rating written at once, only marked NOT_SYNCED instead
        // of SYNCING.
        ApiSyncStatus status = Utils.isNetworkConnected(WelreTorApplication.getInstance()) ? ApiSyncStatus.SYNCING : ApiSyncStatus.NOT_SYNCED;
        storeRating(rating, status);
    }

    /**
     * Builds the rating from the job's fields, with the current user as source; the id is
     * mRatingId, which is null for a new rating, so storeRating then substitutes mTempId.
     */
    private ItemRating createItemRating() {
        ItemRating rating = new ItemRating();
        Item item = new Item();
        item.setId(mItemId);
        rating.setItem(item);
        rating.setComments(mComments);
        rating.setRating(mRating);
        rating.setId(mRatingId);
        User user = new User();
        user.setId(StateManager.getUserId(WelreTorApplication.getInstance()));
        rating.setSource(user);
        return rating;
    }

    @Override
    public void onRun() throws Throwable {
        ServerApi.createItemRating(mItemId, mRating, mComments, mActivityId, new NetworkRequestCallBack<ItemRating>() {
            @Override
            protected void handleResponse(ApiResponse<ItemRating> apiResponse) {
                // The temporary entry must go first: the cache is keyed by item id, so deleting
                // after the store would also remove the server's rating just written.
                deleteFakeRating();
                ItemRating rating = apiResponse.getValue();
                storeRating(rating, ApiSyncStatus.SYNC_COMPLETE);
            }

            @Override
            protected void handleServerError(ResponseException e) {
                rollback();
            }
        });
    }

    private void rollback() {
        // The temporary entry is removed first, so the restored rating, which may take the same
        // temporary id, is not removed with it. With no earlier rating there is nothing to restore.
        deleteFakeRating();
        if(mOldRating != null) {
            // Rebuilds the earlier rating from the snapshot's value and comments, but under
            // mRatingId; when the snapshot had no id, storeRating gives it mTempId.
            ItemRating rating = new ItemRating();
            rating.setRating(mOldRating.getRating());
            rating.setComments(mOldRating.getComments());
            Item item = new Item();
            item.setId(mItemId);
            rating.setItem(item);
            rating.setId(mRatingId);
            UserContextCacheImpl.getInstance().storeRating(mItemId, rating);
            storeRating(rating, ApiSyncStatus.SYNC_COMPLETE);
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false makes the queue drop the job after the first throwable instead of
        // retrying it; onCancel is empty, so the locally written rating is left as it is.
        return false;
    }

    /**
     * Does something only for a new rating, that is when mTempId is set: it deletes the item's
     * cache entry, runs UpdateRatingTask with the flag true on a rating that carries the temporary
     * id, and marks that id's sync state complete.
     */
    private void deleteFakeRating() {
        if(!StringUtils.isBlank(mTempId)) {
            ItemRating rating = createItemRating();
            rating.setId(mTempId);
            UserContextCacheImpl.getInstance().deleteRating(mItemId);
            UpdateRatingTask ratingsTask = new UpdateRatingTask(WelreTorApplication.getInstance(), rating, true);
            ratingsTask.execute();
            updateItemRatingSyncState(ApiSyncStatus.SYNC_COMPLETE, rating);
        }
    }

    /**
     * An empty id falls back to mTempId, so a brand-new rating is stored and tracked under its
     * temporary key; the rating then goes to the cache, to UpdateRatingTask with the flag false,
     * and to the sync-state record.
     */
    private void storeRating(ItemRating rating, ApiSyncStatus syncState) {
        if(StringUtils.isEmpty(rating.getId())) {

            rating.setId(mTempId);
        }
        UserContextCacheImpl.getInstance().storeRating(mItemId, rating);
        UpdateRatingTask ratingsTask = new UpdateRatingTask(WelreTorApplication.getInstance(), rating, false);
        ratingsTask.execute();
        updateItemRatingSyncState(syncState, rating);
    }

    private void updateItemRatingSyncState(ApiSyncStatus syncState, ItemRating rating) {
        // Sync state is keyed by the action type RATING together with the rating's id, so the
        // temporary id and the server id are tracked as separate entries.
        ApiSyncStateManager.updateItemSyncState(WelreTorApplication.getInstance(), UserAction.RATING, rating.getId(), syncState);
    }
}
