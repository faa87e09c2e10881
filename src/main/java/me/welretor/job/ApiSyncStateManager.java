/*
 * Records, per UserAction, which item ids are still waiting to reach the server, as one
 * comma-joined string of ids in the shared preferences file named by
 * StateManager.getCurrentPrefName. updateItemSyncState is the only public writer: a NOT_SYNCED
 * state adds the id to its action's list and any other state removes it, while getItemSyncState
 * reports NOT_SYNCED for a listed id and SYNC_COMPLETE otherwise. Every method is static
 * synchronized, so the read, split, change, join and commit steps from different threads in this
 * process run one at a time on the class lock.
 */
package me.welretor.job;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.StateManager;
import me.welretor.api.model.v2.UserAction;
import me.welretor.events.ApiSyncStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * This class manages the sync states for api objects
 */
public class ApiSyncStateManager {

    /**
     * Each action gets its own key, so the same id can be pending for one action and not for
     * another.
     */
    private static String createKeyFromUserAction(UserAction type) {
        return "syncstate-" + type.toString();
    }
    
    public static synchronized void updateItemSyncState(Context context, UserAction type, String id, ApiSyncStatus syncState) {
        if (syncState == ApiSyncStatus.NOT_SYNCED) {
            storeUnsyncedItem(context, type, id);
        } else {
            removeUnsyncedItem(context, type, id);
    
        }
    }

    private static synchronized void storeUnsyncedItem(Context context, UserAction type, String id) {
        String typeString = createKeyFromUserAction(type);
        SharedPreferences settings = context.getSharedPreferences(StateManager.getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String unsyncedIdsString = settings.getString(typeString, "");

        // The Arrays.asList view has a fixed size, so it is copied into an ArrayList before ids
        // are added.
        List<String> ids = new ArrayList<String>(Arrays.asList(unsyncedIdsString.split(",")));

        // Keeps each id listed once; storing "b" into "a,b" writes back "a,b".
        if (!ids.contains(id)) {
            ids.add(id);
        }
	
        editor.putString(typeString, StringUtils.join(ids, ","));
        editor.commit();
    }

    private static synchronized void removeUnsyncedItem(Context context, UserAction type, String id) {
        String typeString = createKeyFromUserAction(type);
        SharedPreferences settings = context.getSharedPreferences(StateManager.getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String unsyncedIdsString = settings.getString(typeString, "");

        List<String> ids = new ArrayList<String>(Arrays.asList(unsyncedIdsString.split(",")));

        // Only the first matching entry is removed; an id that is not listed leaves the string
        // unchanged, though it is still written back.
        ids.remove(id);

        editor.putString(typeString, StringUtils.join(ids, ","));
        editor.commit();
    }

    public static synchronized ApiSyncStatus getItemSyncState(Context context, UserAction type, String id) {
        String typeString = createKeyFromUserAction(type);
        SharedPreferences settings = context.getSharedPreferences(StateManager.getCurrentPrefName(context), Context.MODE_PRIVATE);
        String unsyncedIdsString = settings.getString(typeString, "");

        List<String> ids = new ArrayList<String>(Arrays.asList(unsyncedIdsString.split(",")));

        // SYNCING is never returned, and an id that was never stored reads as SYNC_COMPLETE.
        if (ids.contains(id)) {
            return ApiSyncStatus.NOT_SYNCED;
        } else {
            return ApiSyncStatus.SYNC_COMPLETE;
        }
    }

}
