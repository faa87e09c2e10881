package me.welretor.cache;

import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.ItemRating;

/**
 * What the signed-in user has done: favorites, follows, likes, ratings, showups and poll answers.
 * Screens ask it instead of the server, and jobs update it before the server answers.
 */
public interface UserContextCache {

	boolean isFavorite(String itemId);

	void storeFavorite(String itemId);

	void deleteFavorite(String itemId);

	boolean isFollowing(String userId);

	/**
	 * The callback reports that the change was written. The shown implementation accepts null.
	 */
	void storeFollowing(String userId, UserContextCacheImpl.UserSyncCompleteCallback callback);

	void deleteFollowing(String userId, UserContextCacheImpl.UserSyncCompleteCallback callback);

	/**
	 * Takes the feed item, not an id. The shown implementation looks up its mapping id among the
	 * likes.
	 */
	boolean isLiked(ActivityFeedItem activityFeedItem);

	void storeLike(String checkInId);

	void deleteLike(String checkInId);

	boolean hasRated(String itemId);

	ItemRating getRating(String itemId);

	void storeRating(String itemId, ItemRating rating);

	void deleteRating(String itemId);

	void storeShowup(String itemId);

	boolean hasAnsweredPoll(String pollId);

	/**
	 * Poll answers are kept apart from the other actions.
	 */
	void storePollAnswer(String pollId, String optionId);

	/**
	 * Adding the same listener twice keeps one registration.
	 */
	void addListener(UserContextCacheListener listener);

	void removeListener(UserContextCacheListener listener);
}
