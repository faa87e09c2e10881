/*
 * Builds one AgendaDTO for an item on a background thread from three provider queries: the item
 * row, its outgoing relationships sorted into speakers and exhibitors, and a poll count. A null
 * item cursor or a failure while reading the item gives ERROR, and an empty item cursor gives
 * NOT_FOUND. LOADED is set only after all three queries. The last result is cached, so a restart
 * hands it back at once. A content observer on the item URI is registered once on start and
 * removed on reset, so a change to the item triggers a reload.
 */
package me.welretor.ui.agenda.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRelationship;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.PollTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

/**
 * Loads what the details screen of an item shows from the provider: the item, the speakers and
 * exhibitors it links to, and whether it has polls. Reloads when the item changes.
 */
public class AgendaDetailsLoader extends AsyncTaskLoader<AgendaDTO> {

    /**
     * ItemLink reads positions 1 to 4: linked item id, name, image URL and relationship type.
     */
    private static final String[] LINK_PROJECTION = {
            "item_relationship." + ItemRelationshipTable.ItemRelationshipColumns.ITEM_RELATIONSHIP_ID,
            "items.id",
            "items.name",
            "items.image_url",
            "item_relationship." + ItemRelationshipTable.ItemRelationshipColumns.ITEM_RELATIONSHIP_TYPE,
    };

    private final String mItemId;
    private final Uri mItemUri;
    /**
     * Last delivered result, kept even while stopped so onStartLoading can hand it back without
     * querying; cleared on reset.
     */
    private AgendaDTO mAgendaDTO;
    /**
     * Created on the first start; null means no observer is registered with the resolver.
     */
    private ForceLoadContentObserver mObserver;

    public AgendaDetailsLoader(Context context, String itemId) {
        super(context);
        mItemId = itemId;
        // The same URI is used for the item query, the observer registration and every DTO, error
        // ones included.
        mItemUri = ItemTable.buildItemUri(itemId);
    }

    @Override
    public AgendaDTO loadInBackground() {
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(mItemUri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);
        // A null cursor means the provider failed, so the loader returns an ERROR DTO rather than
        // null and the caller still gets a status.
        if (cursor == null) {
            return new AgendaDTO(AgendaDTO.ERROR, mItemUri);
        }
        AgendaDTO dto;
        try {
            // An empty cursor means no row matched this id, for example after the item was
            // deleted.
            if (!cursor.moveToFirst()) {
                return new AgendaDTO(AgendaDTO.NOT_FOUND, mItemUri);
            }
            dto = new AgendaDTO();
            dto.setAgendaItemUri(mItemUri);
            // Any exception while reading the row becomes ERROR below, and the finally block
            // closes the cursor on every path, the early returns included.
            dto.setItem(new Item(cursor, false));
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            return new AgendaDTO(AgendaDTO.ERROR, mItemUri);
        } finally {
            cursor.close();
        }

        List<AgendaDTO.ItemLink> speakers = new ArrayList<AgendaDTO.ItemLink>();
        List<AgendaDTO.ItemLink> exhibitors = new ArrayList<AgendaDTO.ItemLink>();
        Cursor links = resolver.query(ItemRelationshipTable.createByItemRelationshipSource(mItemId), LINK_PROJECTION, null, null, null);
        if (links != null) {
            try {
                while (links.moveToNext()) {
                    AgendaDTO.ItemLink link = new AgendaDTO.ItemLink(links);
                    if (link.getId() == null) {
                        // The linked item is not in the database.
                        continue;
                    }
                    // Only the speaker and exhibitor relationship types are kept; all others are
                    // skipped. Both lists are set even when empty, so a LOADED DTO carries
                    // non-null lists.
                    if (ItemRelationship.SESSION_TO_SPEAKER.equals(link.itemRelationshipType)) {
                        speakers.add(link);
                    } else if (ItemRelationship.SESSION_TO_EXHIBITOR.equals(link.itemRelationshipType)) {
                        exhibitors.add(link);
                    }
                }
            } finally {
                links.close();
            }
        }
        dto.setSpeakers(speakers);
        dto.setExhibitors(exhibitors);

        // Only the number of rows matters, so a single poll id column is enough. A null cursor
        // leaves hasPolls as the DTO had it.
        Cursor polls = resolver.query(PollTable.buildPollForItemIdUri(mItemId),
                new String[]{"poll." + PollTable.PollColumns.POLL_ID}, null, null, null);
        if (polls != null) {
            try {
                dto.setHasPolls(polls.getCount() > 0);
            } finally {
                polls.close();
            }
        }
        dto.setQueryStatus(AgendaDTO.LOADED);
        return dto;
    }

    @Override
    public void deliverResult(AgendaDTO data) {
        // After reset, late background results are dropped and not cached.
        if (isReset()) {
            return;
        }
        // Cached before the started check, so a result that finishes while stopped is delivered on
        // the next start.
        mAgendaDTO = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mAgendaDTO != null) {
            deliverResult(mAgendaDTO);
        }
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(mItemUri, false, mObserver);
        }
        // Reloads when the observer flagged a change while stopped, or when nothing is cached yet,
        // as on the very first start.
        if (takeContentChanged() || mAgendaDTO == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Only the running load is cancelled; the cache and the observer stay for the next start.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // The observer is unregistered here, not on stop, so changes made while stopped still mark
        // the content changed.
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        mAgendaDTO = null;
    }
}
