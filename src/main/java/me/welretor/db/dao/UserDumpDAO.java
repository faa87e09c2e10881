/*
 * Caches a user dump: the user's likes, follows, ratings, favorites, notifications, show-ups,
 * survey responses, groups and poll answers. cache builds one operation batch from the dump and
 * applies it to the content provider. It then stores the newest update time found in the dump as
 * this user's sync time, fixes survey state when responses are present, and marks the user-dump
 * API timer. Building the batch also writes group selection to StateManager and poll answers to
 * the user context cache directly, so those take effect before the batch is applied.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.FollowLink;
import me.welretor.api.model.v2.ItemFavorite;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.Notification;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.model.v2.SurveyQuestionResponse;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserAction;
import me.welretor.api.model.v2.UserDump;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.api.model.v2.UserPollResponse;
import me.welretor.api.model.v2.services.ApiTimer;
import me.welretor.cache.SurveyDataFixer;
import me.welretor.cache.UserContextCache;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;

public class UserDumpDAO extends BaseDao {
	
	/**
	 * Shared parser, used only to serialize ratings into the metadata column of sync rows.
	 */
	private static Gson gson = Utils.createGsonParser();
	
	@Override
	public void cache( Context context, BaseModel data, Object ... args )  throws Exception {
	
		UserDump userDump = (UserDump) data;

		ArrayList<ContentProviderOperation> batch = getInsertBatch( userDump );
		// The batch is applied first. If applyBatch throws, the exception propagates and neither
		// the sync time nor the survey fix is saved.
		context.getContentResolver().applyBatch(context.getString(R.string.provider_authority), batch );
		
		// The sync key uses the user id held by StateManager, not any id inside the dump.
		saveRecentlyModifiedTime( StateManager.getUserId( context ), userDump );
		
		if ( userDump.getSurveyQuestionResponses() != null ) {
			fixSurveys( context, userDump );
		}
		
		ApiTimer.mark( ApiTimer.TimedApi.USER_DUMP );
	}
	
	/**
	 * Updates completed and started surveys with the context first, then marks the user's question
	 * responses as answered. Both steps work from the dump given to SurveyDataFixer.
	 */
	private void fixSurveys( Context context, UserDump userDump )
	{
		SurveyDataFixer surveyDataFixer = new SurveyDataFixer( userDump );

		surveyDataFixer.updateCompletedAndStartedSurveys( context );
		surveyDataFixer.markUserQuestionResponsesAsAnswered();
	}

	@Override
	public String type() {
		return "UserDump";
	}

	/**
	 * Builds operations in a fixed order. Each like, follower, following, rating, favorite,
	 * show-up and survey response gets one user_sync operation from
	 * buildContentProviderOperations, carrying the id it maps to: check-in, other user, item or
	 * question. Notifications with their source users, and enabled show-ups that have a user, are
	 * also inserted into their own tables.
	 */
	private ArrayList<ContentProviderOperation> getInsertBatch(UserDump userDump){

		ContentProviderOperation contentProviderOperation;
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		
		for(LikeCheckIn l : userDump.getLikes()) {
			contentProviderOperation = buildContentProviderOperations(l.getId(),  UserAction.LIKE , l.getCheckInId(), null, l.isDisabled() );
			batch.add(contentProviderOperation);
		}

		for(FollowLink f : userDump.getFollowers()) {
			contentProviderOperation = buildContentProviderOperations(f.getId(),  UserAction.FOLLOWER , f.getUser().getId(), null , f.isDisabled());
			batch.add(contentProviderOperation);
		}

		for(FollowLink f : userDump.getFollowing()) {
			contentProviderOperation = buildContentProviderOperations(f.getId(),  UserAction.FOLLOWING , f.getUser().getId(), null , f.isDisabled());
			batch.add(contentProviderOperation);
		}

		for(ItemRating r : userDump.getRatings()) {
			if(r.getItem() != null) {
				// Ratings without an item are skipped. The rest keep the whole rating as JSON
				// metadata.
				contentProviderOperation = buildContentProviderOperations(r.getId(),  UserAction.RATING , r.getItem().getId(),  gson.toJson(r) , r.isDisabled());
				batch.add(contentProviderOperation);
			}
		}

		for(ItemFavorite f : userDump.getFavorites()) {
			contentProviderOperation = buildContentProviderOperations(f.getId(),  UserAction.FAVORITE , f.getItem().getId(),  null , f.isDisabled());
			batch.add(contentProviderOperation);
		}

		for(Notification n : userDump.getNotifications()) {
			contentProviderOperation = ContentProviderOperation.newInsert(NotificationsTable.CONTENT_URI).withValues(Notification.getContentValuesForNotification(n)).build();
			batch.add(contentProviderOperation);
			
			if ( n.getSource() != null ) {
				// When a notification has a source user, that user is also inserted through its
				// by-id URI, using the values from getContentValuesForUser with false.
				contentProviderOperation = ContentProviderOperation.newInsert( UserTable.buildGetByUserId( n.getSource().getId() ) ).withValues( User.getContentValuesForUser(n.getSource(), false) ).build();
				batch.add(contentProviderOperation);
			}
		}

		for(Showup s : userDump.getShowUps()) {
				if(s.getItem() != null){
					contentProviderOperation = buildContentProviderOperations(s.getId(), UserAction.SHOWUP , s.getItem().getId(),  null , s.isDisabled());
					batch.add(contentProviderOperation);

					// Each show-up with an item gets a sync operation, which is a delete when
					// disabled. Only enabled show-ups that have a user are also written to the
					// show-up table.
					if (!s.isDisabled() && s.getUser() != null) {
						contentProviderOperation = ContentProviderOperation.newInsert(ShowupTable.CONTENT_URI).withValues(s.getContentValues()).build();
						batch.add(contentProviderOperation);
					}
				}
		}
		
		for(SurveyQuestionResponse s : userDump.getSurveyQuestionResponses()) {
			// Responses without an id are skipped. The mapping id is the question id.
			if(s.getId() != null){
				contentProviderOperation = buildContentProviderOperations(s.getId(),  UserAction.SURVEY_RESPONSE , s.getQuestionId(),  null , s.isDisabled());
				batch.add(contentProviderOperation);
			}
		}

		// Group ids are converted with Integer.valueOf and saved as the selected groups, and the
		// has-selected-group flag is set. An empty list leaves both untouched.
		if(!userDump.getUserGroups().isEmpty()){
			StateManager.setHasUserSelectedGroup(WelreTorApplication.getInstance(), true);

			List<Integer> currentGroups = new ArrayList<Integer>();
			for(UserGroup userGroup:userDump.getUserGroups()){
				currentGroups.add(Integer.valueOf(userGroup.getId()));
			}
			StateManager.keepUserSelectedGroups(WelreTorApplication.getInstance(), currentGroups);
		}

		if(!userDump.getPollResponses().isEmpty()){
			for(UserPollResponse pollResponse : userDump.getPollResponses()){
				UserContextCache userContextCache = UserContextCacheImpl.getInstance();
				userContextCache.storePollAnswer(pollResponse.getPollId(), pollResponse.getOptionId());
			}
		}

		return batch;
	}


	// Disabled actions are removed from the sync table, all others are inserted.
	private ContentProviderOperation buildContentProviderOperations(String id, UserAction type, String mappingId, String metadata , boolean isDeleted ){
		ContentProviderOperation contentProviderOperation;
		if ( isDeleted == false ) {
			ContentValues cv = new ContentValues();
			cv.put("action_id",  id);
			cv.put("type", type.ordinal());
			cv.put("mapping_id", mappingId);
			cv.put("metadata", metadata);

			contentProviderOperation =  ContentProviderOperation.newInsert(UserSyncTable.CONTENT_URI).withValues(cv).build();
		}
		else {
			contentProviderOperation =  ContentProviderOperation.newDelete(UserSyncTable.createDeleteUri(type, mappingId)).build();
		}

		return contentProviderOperation;
	}

	/**
	 * Nothing is saved when the dump holds no update time. Otherwise the key is admin/usersync/
	 * followed by the id, for example admin/usersync/abc.
	 */
	private void saveRecentlyModifiedTime(String id, UserDump userDump){
		
		Date mostRecentlyModifiedObject = getTimeForMostRecentlyModifiedObject(userDump);
		if (mostRecentlyModifiedObject != null){
			StateManager.setAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(),String.format("admin/usersync/%s", id),mostRecentlyModifiedObject);
		}
	}

    /**
     * Sorts each non-empty list with TimingsComparator and takes the updated time of its last
     * element, so it relies on that comparator ordering oldest first. A null time on that last
     * element means the list adds nothing. The collected times are sorted again and the last one
     * is returned, or null if there are none. For likes up to t2 and follows up to t5, the result
     * is t5. This runs after getInsertBatch, so the batch order is not affected by the sorting.
     */
    private Date getTimeForMostRecentlyModifiedObject(UserDump userDump){

		List<Date> allUpdatedObjects = new ArrayList<Date>();
		List<LikeCheckIn> likes = userDump.getLikes();
		List<FollowLink> followers = userDump.getFollowers();
		List<FollowLink> following = userDump.getFollowing();
		List<ItemRating> ratings = userDump.getRatings();
		List<ItemFavorite> favorites = userDump.getFavorites();
		List<Notification> notifications = userDump.getNotifications();
		List<Showup> showUps = userDump.getShowUps();
		List<UserPollResponse> pollResponses = userDump.getPollResponses();
		List<UserGroup> userGroups = userDump.getUserGroups();
		List<SurveyQuestionResponse> surveyQuestionResponses = userDump.getSurveyQuestionResponses();

		if(!likes.isEmpty()){
			Collections.sort(likes, new BaseModel.TimingsComparator());
			Date maxDateLikes = likes.get(likes.size()-1).getUpdated();
			if (maxDateLikes!= null) {
				allUpdatedObjects.add(maxDateLikes);
			}
		}
		
		if (!followers.isEmpty()) {
			Collections.sort(followers,new BaseModel.TimingsComparator());
			Date maxDateFollowers = followers.get(followers.size()-1).getUpdated();
			if (maxDateFollowers != null) {
				allUpdatedObjects.add(maxDateFollowers);
			}
		}
		
		if (!following.isEmpty()) {
			Collections.sort(following,new BaseModel.TimingsComparator());
			Date maxDateFollowing = following.get(following.size()-1).getUpdated();
			if (maxDateFollowing != null) {
				allUpdatedObjects.add(maxDateFollowing);
			}
		}
		
		if (!ratings.isEmpty()) {
			Collections.sort(ratings,new BaseModel.TimingsComparator());
			Date maxDateRatings = ratings.get(ratings.size()-1).getUpdated();
			if (maxDateRatings != null) {
				allUpdatedObjects.add(maxDateRatings);
			}
		}
		
		if (!favorites.isEmpty()) {
			Collections.sort(favorites, new BaseModel.TimingsComparator());
			Date maxDateFav = favorites.get(favorites.size()-1).getUpdated();
			if (maxDateFav != null) {
				allUpdatedObjects.add(maxDateFav);
			}
		}
		
		if (!notifications.isEmpty()) {
			Collections.sort(notifications, new BaseModel.TimingsComparator());
			Date maxDateNotification = notifications.get(notifications.size()-1).getUpdated();
			if (maxDateNotification != null) {
				allUpdatedObjects.add(maxDateNotification);
			}
		}
		
		if (!showUps.isEmpty()) {
			Collections.sort(showUps, new BaseModel.TimingsComparator());
			Date maxDateShowups = showUps.get(showUps.size()-1).getUpdated();
			if (maxDateShowups != null) {
				allUpdatedObjects.add(maxDateShowups);
			}
		}
		
		if (!surveyQuestionResponses.isEmpty()) {
			Collections.sort(surveyQuestionResponses, new BaseModel.TimingsComparator());
			Date maxDateSurveys = surveyQuestionResponses.get(surveyQuestionResponses.size()-1).getUpdated();
			if (maxDateSurveys != null) {
				allUpdatedObjects.add(maxDateSurveys);
			}
		}

		if (!userGroups.isEmpty()) {
			Collections.sort(userGroups, new BaseModel.TimingsComparator());
			Date maxDateUserGroups = userGroups.get(userGroups.size()-1).getUpdated();
			if (maxDateUserGroups != null) {
				allUpdatedObjects.add(maxDateUserGroups);
			}
		}
		
		if (!pollResponses.isEmpty()) {
			Collections.sort(pollResponses, new BaseModel.TimingsComparator());
			Date maxDatePollResponses = pollResponses.get(pollResponses.size()-1).getUpdated();
			if (maxDatePollResponses != null) {
				allUpdatedObjects.add(maxDatePollResponses);
			}
		}
		
		Date mostRecentlyModified = null;
		if (!allUpdatedObjects.isEmpty()) {
			Collections.sort(allUpdatedObjects);
			mostRecentlyModified = allUpdatedObjects.get(allUpdatedObjects.size()-1);
		}
		return mostRecentlyModified;
	}
}
