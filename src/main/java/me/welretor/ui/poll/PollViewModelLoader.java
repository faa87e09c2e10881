/*
 * Loads polls from the content provider on a background thread and hands them to the fragment as a
 * PollViewModelList, choosing the provider URI from the query options. onStartLoading delivers any
 * cached result, registers a content observer on that URI once, and forces a load when content
 * changed or nothing is cached. Change notifications from the observer make the loader reload.
 * Failures while querying or parsing become an ERROR result instead of an exception, and onReset
 * drops the cache and unregisters the observer.
 */
package me.welretor.ui.poll;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import me.welretor.db.tables.PollTable;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class PollViewModelLoader extends AsyncTaskLoader<PollViewModelList> {

	private static final String TAG = LogUtils.getTag(PollViewModelLoader.class);
	private PollViewModelList mPollViewModelList;
	private PollViewModelContentObserver mObserver;

	private PollQueryOptions mPollQueryOptions;

	/**
	 * Selects what to load: the type picks the URI, and only the id matching that type is read.
	 */
	public static class PollQueryOptions {
		protected PollQueryType pollQueryType;
		protected String pollId;
		protected String itemId;

		public PollQueryOptions(PollQueryType type, String pollId, String itemId) {
			this.pollQueryType = type;
			this.pollId = pollId;
			this.itemId = itemId;
		}

	}

	public enum PollQueryType {
		GLOBAL, ITEM, SINGLE_POLL
	}

	public PollViewModelLoader(Context context, PollQueryOptions options) {
		super(context);
		mPollQueryOptions = options;
	}

	@Override
	public PollViewModelList loadInBackground() {
		PollViewModelList pollViewModelList;
		ContentResolver resolver = getContext().getContentResolver();
		// Also catches the IllegalArgumentException from URI building, so an ITEM query with a
		// blank itemId ends as an ERROR result.
		try {
			pollViewModelList = loadPollViewModel(resolver);
		} catch (Exception e) {
			DDLog.e(TAG, e.getMessage(), e);
			pollViewModelList = new PollViewModelList(PollViewModelList.ERROR);
		}

		return pollViewModelList;
	}

	/**
	 * Build the poll view model data object by getting data
	 */
	private PollViewModelList loadPollViewModel(ContentResolver resolver) {
		Uri uri = createPollDataUri();
		// No selection or sort order is passed, so the URI alone decides which polls come back.
		Cursor mCursor = resolver.query(uri, PollViewModelList.PollQuery.PROJECTION, null, null, null);
		PollViewModelList pollViewModelList = null;
		if (mCursor == null) {
			pollViewModelList = new PollViewModelList(PollViewModelList.NOT_FOUND);
		} else {
			try {
				// An empty result becomes NOT_FOUND here before any parsing is attempted.
				if (!mCursor.moveToFirst()) {
					pollViewModelList = new PollViewModelList(PollViewModelList.NOT_FOUND);
				} else {
					pollViewModelList = new PollViewModelList(mCursor);
				}
			} catch (Exception e) {
				DDLog.e(TAG, e.getMessage(), e);
				pollViewModelList = new PollViewModelList(PollViewModelList.ERROR);

			} finally {
				// Runs whether parsing succeeds or throws; the built polls copy their values out
				// of the cursor and do not need it afterwards.
				mCursor.close();
			}
		}
		return pollViewModelList;
	}

	@Override
	public void deliverResult(PollViewModelList pollViewModelList) {
		// Caches the result unless the loader is reset, though a null still clears the cache; it
		// is passed on only while started, otherwise it waits for the next onStartLoading.
		if (!isReset() || pollViewModelList == null) {
			mPollViewModelList = pollViewModelList;
			if (isStarted()) {
				super.deliverResult(pollViewModelList);
			}
		}
	}

	@Override
	protected void onStartLoading() {
		if (mPollViewModelList != null) {
			deliverResult(mPollViewModelList);
		}
		// Registered only once per loader; false means only changes reported for this exact URI
		// trigger the observer.
		if (mObserver == null) {
			mObserver = new PollViewModelContentObserver(this);
			ContentResolver resolver = getContext().getContentResolver();
			resolver.registerContentObserver(createPollDataUri(), false, mObserver);
		}
		// takeContentChanged returns and clears the flag that onContentChanged set while the
		// loader was stopped.
		if (takeContentChanged() || mPollViewModelList == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Cancels only the running load; the cache and observer stay in place for the next start.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mPollViewModelList != null) {
			mPollViewModelList = null;
		}
		if (mObserver != null) {
			ContentResolver resolver = getContext().getContentResolver();
			resolver.unregisterContentObserver(mObserver);
			mObserver = null;
		}
	}

	/**
	 * ContentProvider Observer to be notified of changes in data.
	 * 
	 */
	private static class PollViewModelContentObserver extends ContentObserver {
		PollViewModelLoader mPollViewModelLoader;

		public PollViewModelContentObserver(PollViewModelLoader pollViewModelLoader) {
			// The Handler binds to the looper of the thread that creates it, in onStartLoading,
			// and onChange is delivered there.
			super(new Handler());
			mPollViewModelLoader = pollViewModelLoader;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Forces a reload if the loader is started, otherwise marks the content as changed for
			// the next start.
			mPollViewModelLoader.onContentChanged();
		}

	}

	/**
	 * Build an appropriate URI based of the search criteria
	 */
	private Uri createPollDataUri() {
		PollQueryType type = mPollQueryOptions.pollQueryType;
		Uri uri = null;
		// GLOBAL and the default case share the global URI; ITEM and SINGLE_POLL need a non-blank
		// id, so an ITEM query whose itemId is only spaces throws.
		switch (type) {
			case GLOBAL:
				uri = PollTable.GLOBAL_POLL_URI;
				break;
			case ITEM:
				String itemIdStr = mPollQueryOptions.itemId;
				if (StringUtils.isBlank(itemIdStr)) {
					throw new IllegalArgumentException("Item Poll Query needs a valid itemId");
				}
				uri = PollTable.buildPollForItemIdUri(itemIdStr);
				break;
			case SINGLE_POLL:
				String pollIdStr = mPollQueryOptions.pollId;
				if (StringUtils.isBlank(pollIdStr)) {
					throw new IllegalArgumentException("Single Poll Query needs a valid poll Id");
				}
				uri = PollTable.buildPollForId(pollIdStr);
				break;
			default:
				uri = PollTable.GLOBAL_POLL_URI;
		}

		return uri;
	}

}
