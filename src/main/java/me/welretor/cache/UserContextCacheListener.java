package me.welretor.cache;

/**
 * Told when the current user's favorites, follows, likes, ratings, showups or poll answers
 * change.
 */
public interface UserContextCacheListener {

	/**
	 * Called on the main thread by UserContextCacheImpl.
	 */
	void userContextCacheUpdated();

}
