package me.welretor.ui.speaker.details;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.Item;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * What the speaker details screen shows: the speaker item, the ids of the sessions it speaks at,
 * and the load status (1 found, 2 error, 3 not found).
 */
public class SpeakerViewModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only status the details screen accepts. Any other value is shown as a failure.
     */
    public static final int LOADED = 1;

    private int mStatus;
    private String mItemId;
    private Item mSpeakerItem;
    private List<String> mLinkedSession = new ArrayList<String>();

    public SpeakerViewModel() {
    }

    /**
     * For a result without a speaker item, for example an error: the status plus the requested id.
     */
    public SpeakerViewModel(int status, String itemId) {
        mStatus = status;
        mItemId = itemId;
    }

    /**
     * Reads the speaker from the current row of an item cursor queried with
     * {@link SpeakersQuery#PROJECTION}.
     */
    public void createSpeakerItem(Cursor cursor) {
        mSpeakerItem = new Item(cursor, false);
        // The id now comes from the cursor row and replaces any id given at construction.
        mItemId = mSpeakerItem.getId();
    }

    public Item getSpeakerItem() {
        return mSpeakerItem;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public List<String> getLinkedSession() {
        return mLinkedSession;
    }

    public void setLinkedSession(List<String> linkedSession) {
        // Copied, so later changes to the caller's list do not reach the model. A null list
        // throws.
        mLinkedSession = new ArrayList<String>(linkedSession);
    }

    public interface SpeakersQuery {
        /**
         * The same columns as the generic item query, so Item can read the row.
         */
        String[] PROJECTION = UtilCursor.IItemsQuery.PROJECTION;
    }
}
