/*
 * Maps one list entry between three forms: the parsed server model, a row of the items table read
 * from a Cursor, and ContentValues or batch operations written back through the provider.
 * getContentProviderOperation is the sync path; it uses getContentValues for the row and
 * DDProvider for each filter reference. The Cursor constructor and getContentValues cover the same
 * columns, so a column added to one usually needs adding to the other. Dates travel as epoch
 * milliseconds in the table and as Date in the model.
 */
package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.CursorColumns;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.tables.FilterReferencesTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.ItemTable.ItemColumns;

/**
 * An entry of one of the event's lists: a session (it has a start date), a speaker, an exhibitor
 * (with a booth) or any other list item. Stored in the items table keyed by its server id.
 */
public class Item extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String listId;
    private String name;
    private String description;
    private String imageUrl;
    private Date startDate;
    private Date endDate;
    private String location;
    private String subtitle;
    private String boothIdentifier;
    private String website;
    private String email;
    private String phone;
    private String address;
    private double latitude;
    private double longitude;
    private double averageRating;
    private int ratingCount;
    private boolean allowRatings;
    private int displayOrder;
    private String hashtag;
    /**
     * Only filled by parsing; the Cursor constructor never sets it, so an item read back from the
     * database has null filterIds and writes no filter references when turned into a batch.
     */
    private List<String> filterIds;

    public Item() {
    }

    /**
     * Reads an item row (items columns, by name). complete: the row comes from an item query that
     * joins the item's list; the list columns are not part of the model, so both read the same.
     */
    public Item(Cursor c, boolean complete) {
        // Each column is looked up by name, so the cursor's projection only needs to contain these
        // columns, in any order. The updated date inherited from BaseModel is read last, from
        // items.updated.
        id = CursorColumns.getString(c, ItemColumns.ID);
        listId = CursorColumns.getString(c, ItemColumns.LIST_ID);
        name = CursorColumns.getString(c, ItemColumns.NAME);
        description = CursorColumns.getString(c, ItemColumns.DESCRIPTION);
        imageUrl = CursorColumns.getString(c, ItemColumns.IMAGE_URL);
        startDate = CursorColumns.getDate(c, ItemColumns.START_DATE);
        endDate = CursorColumns.getDate(c, ItemColumns.END_DATE);
        location = CursorColumns.getString(c, ItemColumns.LOCATION);
        subtitle = CursorColumns.getString(c, ItemColumns.SUBTITLE);
        boothIdentifier = CursorColumns.getString(c, ItemColumns.BOOTH_IDENTIFIER);
        website = CursorColumns.getString(c, ItemColumns.WEBSITE);
        email = CursorColumns.getString(c, ItemColumns.EMAIL);
        phone = CursorColumns.getString(c, ItemColumns.PHONE);
        address = CursorColumns.getString(c, ItemColumns.ADDRESS);
        latitude = CursorColumns.getDouble(c, ItemColumns.LATITUDE);
        longitude = CursorColumns.getDouble(c, ItemColumns.LONGITUDE);
        averageRating = CursorColumns.getDouble(c, ItemColumns.AVERAGE_RATING);
        ratingCount = CursorColumns.getInt(c, ItemColumns.RATING_COUNT);
        allowRatings = CursorColumns.getBoolean(c, ItemColumns.ALLOW_RATINGS);
        displayOrder = CursorColumns.getInt(c, ItemColumns.DISPLAY_ORDER);
        hashtag = CursorColumns.getString(c, ItemColumns.HASHTAG);
        updated = CursorColumns.getDate(c, ItemColumns.UPDATED);
    }

    /**
     * The items row; dates as epoch milliseconds.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ItemColumns.ID, id);
        cv.put(ItemColumns.LIST_ID, listId);
        cv.put(ItemColumns.NAME, name);
        cv.put(ItemColumns.DESCRIPTION, description);
        cv.put(ItemColumns.IMAGE_URL, imageUrl);
        // A missing date is stored as SQL null rather than 0, so hasItemTimings on an item read
        // back from the row still tells sessions from other items.
        cv.put(ItemColumns.START_DATE, startDate == null ? null : startDate.getTime());
        cv.put(ItemColumns.END_DATE, endDate == null ? null : endDate.getTime());
        cv.put(ItemColumns.LOCATION, location);
        cv.put(ItemColumns.SUBTITLE, subtitle);
        cv.put(ItemColumns.BOOTH_IDENTIFIER, boothIdentifier);
        cv.put(ItemColumns.WEBSITE, website);
        cv.put(ItemColumns.EMAIL, email);
        cv.put(ItemColumns.PHONE, phone);
        cv.put(ItemColumns.ADDRESS, address);
        cv.put(ItemColumns.LATITUDE, latitude);
        cv.put(ItemColumns.LONGITUDE, longitude);
        cv.put(ItemColumns.AVERAGE_RATING, averageRating);
        cv.put(ItemColumns.RATING_COUNT, ratingCount);
        // Stored as 1 or 0 because ContentValues has no boolean column type here; the Cursor
        // constructor reads it back with getBoolean.
        cv.put(ItemColumns.ALLOW_RATINGS, allowRatings ? 1 : 0);
        cv.put(ItemColumns.DISPLAY_ORDER, displayOrder);
        // Same null rule as the start and end dates, so an item never updated by the server keeps
        // a null updated column.
        cv.put(ItemColumns.UPDATED, updated == null ? null : updated.getTime());
        cv.put(ItemColumns.HASHTAG, hashtag);
        return cv;
    }

    /**
     * A disabled item deletes its row; any other inserts (replaces) it, plus one filter reference
     * per filter it belongs to.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        // The batch order matters: the item insert comes first and its filter references follow in
        // list order. For example, an enabled item with filterIds ["a", "b"] yields three
        // operations: the item row, then a reference to a and one to b.
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (isDisabled()) {
            // The delete addresses the item's own URI and adds no operations for its filter
            // references; whatever the provider does with them on delete is not handled here.
            batch.add(ContentProviderOperation.newDelete(ItemTable.buildItemUri(id)).build());
        } else {
            batch.add(ContentProviderOperation.newInsert(ItemTable.CONTENT_URI).withValues(getContentValues()).build());
            // A null list means the server sent no filters; the item row is still written, just
            // with no references.
            if (filterIds != null) {
                for (String filterId : filterIds) {
                    // Each reference is keyed by item id, filter id and list id, so the same
                    // filter used by items of two lists gives two distinct reference rows.
                    batch.add(ContentProviderOperation.newInsert(FilterReferencesTable.CONTENT_URI)
                            .withValues(DDProvider.getContentValuesForFilterReference(id, filterId, listId)).build());
                }
            }
        }
        return batch;
    }

    /**
     * Sessions have timings; speakers, exhibitors and other items do not.
     */
    public boolean hasItemTimings() {
        // Only startDate is checked; an item with an end date but no start date counts as having
        // no timings.
        return startDate != null;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getLocation() {
        return location;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public boolean isAllowRatings() {
        return allowRatings;
    }

    @Override
    public String toString() {
        // Lists only id, listId and name, so log lines stay short and leave out descriptions and
        // contact fields.
        return "Item [id=" + id + ", listId=" + listId + ", name=" + name + "]";
    }
}
