/*
 * Holds the fields every API model shares: id, class tag, update time, a disabled flag and a sync
 * state. The sync state is cached in a field and read from or written to ApiSyncStateManager,
 * keyed by user action and id. Subclasses override getContentProviderOperation to emit database
 * batch operations, and the base version returns an empty list. TimingsComparator orders models by
 * update time, and getAndStoreMaxDate uses it to find a list's latest update time and record it
 * per path through StateManager.
 */
package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.events.ApiSyncStatus;
import me.welretor.image.Utils;
import me.welretor.job.ApiSyncStateManager;

public class BaseModel implements BatchValueCreater, Serializable{

	private static final long serialVersionUID = -7233851582999236569L;
	/**
	 * One Gson parser is built once when the class loads and shared by every model and subclass;
	 * being static, it is not part of any serialized instance.
	 */
	protected static Gson sGson;
	protected String id;
	protected String _class;
	protected Date  updated;
    /**
     * Stays SYNC_COMPLETE until getSyncState loads the stored value or updateSyncState sets a new
     * one.
     */
    protected ApiSyncStatus syncState = ApiSyncStatus.SYNC_COMPLETE;

	private boolean isDisabled;
	static{
		sGson = Utils.createGsonParser();
	}
	public BaseModel(){
		isDisabled =false;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String get_class() {
		return _class;
	}
	public void set_class(String _class) {
		this._class = _class;
	}
	public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}

    /**
     * Reads the stored state for this id and action, caches it in syncState, and returns it.
     */
    public ApiSyncStatus getSyncState(Context context, UserAction type) {
        syncState = ApiSyncStateManager.getItemSyncState(context, type, id);
        return syncState;
    }
    /**
     * Updates the cached field first, then persists the same state for this id and action.
     */
    public void updateSyncState(Context context, ApiSyncStatus syncState, UserAction type){
        this.syncState = syncState;
        ApiSyncStateManager.updateItemSyncState(context, type, id, syncState);
    }
    /**
     * Only _class and updated feed the hash, so two models that differ only in id hash alike.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_class == null) ? 0 : _class.hashCode());
		result = prime * result + ((updated == null) ? 0 : updated.hashCode());
		return result;
	}

	public boolean isDisabled() {
		return isDisabled;
	}
	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	/**
	 * The base model contributes no database operations; args is ignored.
	 */
	@Override
	public ArrayList<ContentProviderOperation> getContentProviderOperation(Object ...args) {
		return new ArrayList<>(0);
	}


	/**
	 * Sorts by update time ascending, with dated models first, then undated ones, then null
	 * entries last.
	 */
	@SuppressWarnings("rawtypes")
	static public class TimingsComparator implements Comparator<BaseModel>
	{
	    @Override
	    public int compare(BaseModel object1, BaseModel object2)
	    {
	        int result = Integer.MAX_VALUE; // default as if object1 is null

	        if (object1 == null && object2 == null)
	            result = 0;
	        else if (object1 != null)
	        {
	            // A null second argument makes the first one smaller, which pushes null entries to
	            // the end.
	            if (object2 == null)
	                result = -Integer.MAX_VALUE;
	            else
	            {
	                // When object1 has no update time, result stays Integer.MAX_VALUE, so undated
	                // models sort after dated ones; two undated models are equal.
	                if (object1.getUpdated() == null && object2.getUpdated() == null)
	                    result = 0;
	                else if (object1.getUpdated()!= null)
	                {
	                    if (object2.getUpdated() == null)
	                        result = -Integer.MAX_VALUE;
	                    else
	                    {
	                        Date itemTiming1 = object1.getUpdated();
	                        Date itemTiming2 = object2.getUpdated();
	                        result = itemTiming1.compareTo(itemTiming2);
	                    }
	                }
	            }
	        }

	        return result;
	    }
	}

	/**
	 * Sorts the caller's list in place, so its order is changed after the call; a null or empty
	 * list stores nothing.
	 */
	public static void getAndStoreMaxDate(List<? extends BaseModel> list, String joinPath){
		Date maxUpdatedDate;
		if(list==null||list.isEmpty()){
			return;
		}
		Collections.sort(list, new BaseModel.TimingsComparator());
		Date maxDate = new Date(0);
		// Takes the last dated element after sorting, passing over the undated and null ones at
		// the end; with none dated this yields null.
		int last = list.size() - 1;
		while (last > 0 && (list.get(last) == null || list.get(last).getUpdated() == null)) {
			last--;
		}
		maxUpdatedDate = list.get(last) == null ? null : list.get(last).getUpdated();
		// The stored time may be null when no element has an update time.
		StateManager.setAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(),joinPath, maxUpdatedDate);
	}

}
