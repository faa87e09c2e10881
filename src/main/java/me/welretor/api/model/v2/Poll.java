/*
 * Turns a parsed poll into a row of the poll table and into a one-operation batch for the sync.
 * Its options and response options are not separate rows; getContentValues serialises them to JSON
 * with the app's v2 Gson setup, so they must be read back with matching types. The setters allow
 * building or changing a poll in code before it is written.
 */
package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.PollOption;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.PollTable.PollColumns;
import me.welretor.image.Utils;

/**
 * A poll, global (no item) or about an item, open between its start and end date. Stored in the
 * poll table; its options and the option counts of its responses are kept there as JSON (read
 * back by PollViewModelList).
 */
public class Poll extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String itemId;
    private String name;
    private int points;
    private Date startDate;
    private Date endDate;
    private List<PollOption> options;
    private PollResponses responses;

    public ContentValues getContentValues() {
        // A fresh parser on each call; the same v2 configuration is used for both JSON columns of
        // the row.
        Gson gson = Utils.createV2GsonParser();
        ContentValues cv = new ContentValues();
        cv.put(PollColumns.POLL_ID, id);
        cv.put(PollColumns.ITEM_ID, itemId);
        cv.put(PollColumns.POLL_NAME, name);
        cv.put(PollColumns.POLL_POINTS, points);
        cv.put(PollColumns.POLL_START_DATE, startDate == null ? null : startDate.getTime());
        cv.put(PollColumns.POLL_END_DATE, endDate == null ? null : endDate.getTime());
        // A null list stores SQL null, while an empty list is serialised by Gson as "[]", so
        // readers must handle both.
        cv.put(PollColumns.POLL_OPTIONS, options == null ? null : gson.toJson(options));
        // Without responses the count and response option columns are left out of the values
        // entirely rather than set to null or 0.
        if (responses != null) {
            cv.put(PollColumns.POLL_RESPONSE_COUNT, responses.getCount());
            // The response count and the per-option counts come from the same PollResponses, so
            // they are written together.
            cv.put(PollColumns.POLL_RESPONSE_OPTIONS, responses.getOptions() == null ? null : gson.toJson(responses.getOptions()));
        }
        return cv;
    }

    /**
     * A disabled poll deletes its row (poll/<id>); any other inserts (replaces) it.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (isDisabled()) {
            // A delete needs only the poll id; no values are built, so a disabled poll with
            // missing fields still deletes cleanly.
            batch.add(ContentProviderOperation.newDelete(PollTable.buildPollForId(id)).build());
        } else {
            // The whole row comes from getContentValues, so a poll without responses is inserted
            // without its two response columns.
            batch.add(ContentProviderOperation.newInsert(PollTable.CONTENT_URI).withValues(getContentValues()).build());
        }
        return batch;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<PollOption> getOptions() {
        return options;
    }

    public void setOptions(List<PollOption> options) {
        this.options = options;
    }

    public PollResponses getResponses() {
        return responses;
    }

    public void setResponses(PollResponses responses) {
        this.responses = responses;
    }
}
