package me.welretor.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.UserAction;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserSyncTable.UserSyncColumns;
import me.welretor.image.Utils;

/**
 * The user context kept in the user_sync table (filled by the user dump and by the user's own
 * actions) and read into memory. A change of user_sync, an event wipe or a user data reset marks
 * the memory copy stale and tells the listeners; the next read loads it again. Poll answers,
 * which have no user_sync type, are kept in preferences.
 */
public class UserContextCacheImpl implements UserContextCache {

	private static final String POLL_PREFS = "user_context_poll_answers";

	private static UserContextCacheImpl sInstance;

	/**
	 * Called once the change has been written.
	 */
	public interface UserSyncCompleteCallback {
		void onCompleted();
	}

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Gson mGson = Utils.createGsonParser();
	private final List<UserContextCacheListener> mListeners = new ArrayList<UserContextCacheListener>();
	/**
	 * After load() every action has a map here, so get(type) never returns null.
	 */
	private final Map<UserAction, Map<String, String>> mActions = new EnumMap<UserAction, Map<String, String>>(UserAction.class);
	/**
	 * Starts stale so the first read loads user_sync.
	 */
	private boolean mStale = true;

	/**
	 * The cache of the running application (a new application instance gets a new cache).
	 */
	public static synchronized UserContextCacheImpl getInstance() {
		WelreTorApplication application = WelreTorApplication.getInstance();
		// A cache made for an earlier application instance keeps that Context and its observers,
		// so a new application instance gets a new cache.
		if (sInstance == null || sInstance.mContext != application) {
			sInstance = new UserContextCacheImpl(application);
		}
		return sInstance;
	}

	private UserContextCacheImpl(Context context) {
		mContext = context;
		// Observers run on the main handler, so onChange and invalidate happen on the main thread.
		ContentObserver observer = new ContentObserver(mMainHandler) {
			@Override
			public void onChange(boolean selfChange) {
				invalidate(false);
			}
		};
		ContentObserver wipeObserver = new ContentObserver(mMainHandler) {
			@Override
			public void onChange(boolean selfChange) {
				invalidate(true);
			}
		};
		ContentResolver cr = mContext.getContentResolver();
		// true: changes to row uris under CONTENT_URI also mark the copy stale.
		cr.registerContentObserver(UserSyncTable.CONTENT_URI, true, observer);
		// false: only a change to this exact uri counts as a wipe.
		cr.registerContentObserver(DDProvider.EventUpdater.CONTENT_URI, false, wipeObserver);
		cr.registerContentObserver(DDProvider.EventUpdater.buildDeleteUserSettingsUri(), false, wipeObserver);
	}

	private void invalidate(boolean wiped) {
		synchronized (this) {
			mStale = true;
			if (wiped) {
				// Only a wipe clears poll answers. They live outside user_sync, so a plain
				// user_sync change leaves them alone.
				pollPrefs().edit().clear().commit();
			}
		}
		// Called outside the lock. notifyListeners only posts to the main thread.
		notifyListeners();
	}

	@Override
	public boolean isFavorite(String itemId) {
		return contains(UserAction.FAVORITE, itemId);
	}

	@Override
	public void storeFavorite(String itemId) {
		store(UserAction.FAVORITE, itemId, null);
	}

	@Override
	public void deleteFavorite(String itemId) {
		delete(UserAction.FAVORITE, itemId);
	}

	@Override
	public boolean isFollowing(String userId) {
		return contains(UserAction.FOLLOWING, userId);
	}

	@Override
	public void storeFollowing(String userId, UserSyncCompleteCallback callback) {
		store(UserAction.FOLLOWING, userId, null);
		if (callback != null) {
			callback.onCompleted();
		}
	}

	@Override
	public void deleteFollowing(String userId, UserSyncCompleteCallback callback) {
		delete(UserAction.FOLLOWING, userId);
		if (callback != null) {
			callback.onCompleted();
		}
	}

	@Override
	public boolean isLiked(ActivityFeedItem activityFeedItem) {
		return activityFeedItem != null && contains(UserAction.LIKE, activityFeedItem.getMappingId());
	}

	@Override
	public void storeLike(String checkInId) {
		store(UserAction.LIKE, checkInId, null);
	}

	@Override
	public void deleteLike(String checkInId) {
		delete(UserAction.LIKE, checkInId);
	}

	@Override
	public boolean hasRated(String itemId) {
		return contains(UserAction.RATING, itemId);
	}

	/**
	 * The rating as stored (JSON in the row's metadata); null when the item is not rated.
	 */
	@Override
	public ItemRating getRating(String itemId) {
		String metadata;
		synchronized (this) {
			load();
			Map<String, String> ratings = mActions.get(UserAction.RATING);
			// A null id or a missing key means not rated. containsKey tells this apart from a
			// rated row with null metadata.
			if (itemId == null || !ratings.containsKey(itemId)) {
				return null;
			}
			metadata = ratings.get(itemId);
		}
		// Parsing happens outside the lock. A row rated without metadata gives an empty ItemRating
		// rather than null.
		return metadata == null ? new ItemRating() : mGson.fromJson(metadata, ItemRating.class);
	}

	@Override
	public void storeRating(String itemId, ItemRating rating) {
		// A null rating still counts as rated: hasRated returns true and getRating returns an
		// empty ItemRating.
		store(UserAction.RATING, itemId, rating == null ? null : mGson.toJson(rating));
	}

	@Override
	public void deleteRating(String itemId) {
		delete(UserAction.RATING, itemId);
	}

	@Override
	public void storeShowup(String itemId) {
		store(UserAction.SHOWUP, itemId, null);
	}

	@Override
	public boolean hasAnsweredPoll(String pollId) {
		// Reads preferences directly, so mStale has no effect here.
		return pollId != null && pollPrefs().contains(pollId);
	}

	@Override
	public void storePollAnswer(String pollId, String optionId) {
		if (pollId == null) {
			return;
		}
		// commit writes to disk on the calling thread before the listeners are told.
		pollPrefs().edit().putString(pollId, optionId).commit();
		notifyListeners();
	}

	@Override
	public synchronized void addListener(UserContextCacheListener listener) {
		// Duplicates are ignored so a listener is told once per change.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	public synchronized void removeListener(UserContextCacheListener listener) {
		mListeners.remove(listener);
	}

	private SharedPreferences pollPrefs() {
		return mContext.getSharedPreferences(POLL_PREFS, Context.MODE_PRIVATE);
	}

	private boolean contains(UserAction type, String mappingId) {
		if (mappingId == null) {
			return false;
		}
		synchronized (this) {
			load();
			return mActions.get(type).containsKey(mappingId);
		}
	}

	/**
	 * Updates the memory copy at once, then writes the user_sync row.
	 */
	private void store(UserAction type, String mappingId, String metadata) {
		if (mappingId == null) {
			return;
		}
		synchronized (this) {
			load();
			// The memory copy changes before the provider write, so a read right after sees the
			// change.
			mActions.get(type).put(mappingId, metadata);
		}
		ContentValues cv = new ContentValues();
		// The type is stored as the enum ordinal. Reordering UserAction changes what stored rows
		// mean, including ItemDAO's favourites query.
		cv.put(UserSyncColumns.TYPE, type.ordinal());
		cv.put(UserSyncColumns.MAPPING_ID, mappingId);
		cv.put(UserSyncColumns.METADATA, metadata);
		mContext.getContentResolver().insert(UserSyncTable.CONTENT_URI, cv);
		notifyListeners();
	}

	private void delete(UserAction type, String mappingId) {
		if (mappingId == null) {
			return;
		}
		synchronized (this) {
			load();
			mActions.get(type).remove(mappingId);
		}
		mContext.getContentResolver().delete(UserSyncTable.createDeleteUri(type, mappingId), null, null);
		notifyListeners();
	}

	/**
	 * Reads user_sync into memory when the copy is stale.
	 */
	private void load() {
		// Callers hold the lock on this. Without it, mActions could be read half rebuilt.
		if (!mStale) {
			return;
		}
		for (UserAction action : UserAction.values()) {
			mActions.put(action, new HashMap<String, String>());
		}
		Cursor cursor = mContext.getContentResolver().query(UserSyncTable.CONTENT_URI,
				new String[] { UserSyncColumns.TYPE, UserSyncColumns.MAPPING_ID, UserSyncColumns.METADATA }, null, null,
				UserSyncColumns.TYPE);
		// A null cursor leaves every map empty and still clears mStale. No reload happens until
		// the next invalidation.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					int type = cursor.getInt(0);
					// A type outside the enum's range is skipped instead of throwing.
					if (type >= 0 && type < UserAction.values().length) {
						// If a mapping id appears twice for one type, the later row's metadata
						// wins.
						mActions.get(UserAction.values()[type]).put(cursor.getString(1), cursor.getString(2));
					}
				}
			} finally {
				cursor.close();
			}
		}
		mStale = false;
	}

	/**
	 * Listeners are screens, so they are told on the main thread.
	 */
	private void notifyListeners() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<UserContextCacheListener> listeners;
				synchronized (UserContextCacheImpl.this) {
					// The list is copied under the lock so a listener can add or remove listeners
					// while being told.
					listeners = new ArrayList<UserContextCacheListener>(mListeners);
				}
				for (UserContextCacheListener listener : listeners) {
					listener.userContextCacheUpdated();
				}
			}
		});
	}
}
