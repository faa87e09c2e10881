/*
 * Toggles whether one item is a favorite, applying the change locally first and then sending it to
 * the server. The constructor reads the current favorite state from UserContextCacheImpl into
 * mIsFavorite. onAdded applies the opposite state to the cache, the agenda reminders and the
 * content observers, and onRun calls createFavorite or deleteFavorite to match. A successful reply
 * is written through CacheManager, while a server error restores the state in mIsFavorite and
 * posts a BookmarkJobErrorEvent. The job needs the network, is persisted, and shares the
 * bookmark_action group so the queue runs bookmark jobs one at a time.
 */
package me.welretor.job;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.Item;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.service.CacheCallable;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.dao.ItemDAO;
import me.welretor.db.tables.ItemTable;
import me.welretor.events.ApiSyncStatus;
import me.welretor.util.DDLog;

public class BookMarkerJob extends Job{

    /**
     * The constructors do not set this; handleApiResponse fills it through the application's
     * injector before using it.
     */
    @Inject
    CacheManager mCacheManager;
	
	private String mItemId;
	private boolean mIsFavorite;
	/**
	 * Only the Item constructor sets this, and only then are agenda reminders updated.
	 */
	private Item mItem;
	private String mActivityId;
	
	public BookMarkerJob( String itemId) {
		this( itemId,null);
	}
	
	public BookMarkerJob(Item item) {
		this(item.getId(),null);
		mItem = item;
	}
	
	public BookMarkerJob(String itemId ,String activityId) {
		super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("bookmark_action"));
		mItemId =itemId;
		mActivityId = activityId;
		// Captured once, before onAdded changes the cache, so onRun and the error path both know
		// the state the toggle started from.
		mIsFavorite = UserContextCacheImpl.getInstance().isFavorite(mItemId);
		
	}

	@Override
	public void onAdded() {
		// Optimistic update: an item that is not a favorite becomes one right away, before the
		// server is asked.
		handleCache(!mIsFavorite);
	}

	@Override
	public void onRun() throws Throwable {
		String userId = StateManager.getUserId(WelreTorApplication.getInstance());
		
		if(!mIsFavorite){
			ServerApi.createFavorite(userId, mItemId, mActivityId, new NetworkRequestCallBack<Item>(){

				@Override
				protected void handleResponse(ApiResponse<Item> response) {
					BookMarkerJob.this.handleApiResponse(response);
					
				}

				@Override
				public void handleServerError(ResponseException error) {
					BookMarkerJob.this.handleError(error);
				}
				
			});
		}
		else{
			ServerApi.deleteFavorite(userId, mItemId, mActivityId,  new NetworkRequestCallBack<Item>() {
				
				@Override
				protected void handleServerError(ResponseException e) {
					BookMarkerJob.this.handleError(e);
				}
				
				@Override
				protected void handleResponse(ApiResponse<Item> response) {
					BookMarkerJob.this.handleApiResponse(response);
				}
			});
		
		}
	
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
	
	private void handleAgendaItem(Context context, boolean isfavoriting){
		// Only items with timings have reminders and agenda entries to update.
		if(mItem.hasItemTimings()){
			
			if (isfavoriting) {
				addReminder(context);
			} else {
				removeReminder(context);
			}

			Uri agendaUri = ItemTable.buildAgendaUri(mItem.getListId(),
					null, null);
			context.getContentResolver().notifyChange(agendaUri, null);		
			
		}
	}
	private void removeReminder(Context context)
	{
		Intent i = new Intent(WelreTorApplication.getInstance(), AgendaAlarmService.class);
		i.setAction("CANCELSINGLE");
		i.putExtra("BUSINESS",mItem);
		context.startService(i);
	}
	
	private void addReminder(Context context)
	{
		Intent i = new Intent(WelreTorApplication.getInstance(), AgendaAlarmService.class);
		i.setAction("CREATESINGLE");
		i.putExtra("BUSINESS", mItem);
		context.startService(i);
	}
	private void handleCache(boolean isfavoriting) {
		if(mItem!=null)
			handleAgendaItem(WelreTorApplication.getInstance(), isfavoriting);
		if(isfavoriting)
			UserContextCacheImpl.getInstance().storeFavorite(mItemId);
		else
			UserContextCacheImpl.getInstance().deleteFavorite(mItemId);
		
		// Posted on both the optimistic path and the revert path.
		EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, this));
		ContentResolver contentResolver = WelreTorApplication.getInstance().getContentResolver();
		contentResolver.notifyChange(ItemTable.CONTENT_URI, null);
		
	} 
	private void handleApiResponse(ApiResponse<Item> response){
		if(response.getValue()!=null){
    		 // Injection happens here rather than in the constructor, so mCacheManager stays null
    		 // until a reply with a value arrives.
    		 WelreTorApplication.getInstance().inject(this);
    		 try {
				mCacheManager.addTask(new CacheCallable<Void>(new ItemDAO(), response.getValue()), null);
			} catch (Exception e) {
				DDLog.e(e.getMessage());
			}
    	} 
	}
	
	private void handleError(ResponseException error){
		// Passing the original state undoes onAdded: with mIsFavorite false, the item is removed
		// from favorites again.
		handleCache(mIsFavorite);
		EventBus.getDefault().post(new BookmarkJobErrorEvent(new ResponseException(error.getMessage())));
	}
	
	/**
	 * Posted on the default EventBus so that subscribers can report the failed toggle.
	 */
	public static class BookmarkJobErrorEvent{
		
		public ResponseException responseException;
		public BookmarkJobErrorEvent(ResponseException responseExceptionEvent) {
			responseException = responseExceptionEvent;
		}
	}
	
}
