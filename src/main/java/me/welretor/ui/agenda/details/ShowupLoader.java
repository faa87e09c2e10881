/*
 * Loads the showups behind a content URI on an AsyncTask and keeps the last successful list in
 * memory. On start, any cached list is delivered at once, and a reload runs when nothing is cached
 * or a content change is pending. After each successful load, a ForceLoadContentObserver is
 * registered on the URI, so later changes trigger a reload. A reset unregisters the observer and
 * marks the loader so that results arriving later are dropped.
 */
package me.welretor.ui.agenda.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.Showup;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

public class ShowupLoader extends Loader<List<Showup>> {

	private final Uri mRequestedUri;
	private List<Showup> mShowUps;
	private boolean mIsDestroyed;

	// Force loader on contentObserver
	private ForceLoadContentObserver mObserver;

	public ShowupLoader(Context context, Uri showupUri) {
		super(context);
		mRequestedUri = showupUri;
	}

	@Override
	protected void onStartLoading() {

		if (mShowUps != null) {
			deliverResult(mShowUps);
		}

		// The cached list is delivered first for a quick display; a pending change or an empty
		// cache still forces a fresh query.
		if (takeContentChanged() || mShowUps == null) {
			forceLoad();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onForceLoad() {

		super.onForceLoad();

		// Force load any db changes.
		LoadShowUpTask task = new LoadShowUpTask();
		task.execute();
	}

	@Override
	protected void onReset() {
		// Unregistering first stops content changes from forcing loads once the loader is reset.
		unRegisterObserver();
		mShowUps = null;
		mIsDestroyed = true;
	}

	private void unRegisterObserver() {
		if (mObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
	}

	/**
	 * Returns null when the cursor is null or any row fails to build, and an empty list for a
	 * cursor with no rows. The cursor is closed in every case once it is non-null.
	 */
	private static List<Showup> loadInBackground(Cursor cursor) {
		List<Showup> showups = null;
		if (cursor == null) {
			DDLog.e("DD", "cursor is null. No showups");
			return null;
		}
		try {
			showups = new ArrayList<Showup>();
			while (cursor.moveToNext()) {
				Showup showup = new Showup(cursor);
				showups.add(showup);
			}
		} catch (Exception e) {
			DDLog.e("DD", e.getMessage(), e);
			return null;
		} finally {
			cursor.close();
		}

		return showups;
	}

	private final class LoadShowUpTask extends AsyncTask<Void, Void, List<Showup>> {

		@Override
		protected List<Showup> doInBackground(Void... params) {

			// Load cursor from database on background thread.
			Cursor cursor = getContext().getContentResolver().query(mRequestedUri, UtilCursor.IShowupQuery.PROJECTION, null, null, null);

			return loadInBackground(cursor);
		}

		@Override
		protected void onPostExecute(List<Showup> result) {

			// The observer is dropped before the outcome is checked, so it is never registered
			// twice when it is reattached below.
			unRegisterObserver();

			if (mIsDestroyed) {
				// This is outdated
				return;
			}

			// A null result delivers nothing and leaves the previous cache in place, with no
			// observer registered.
			if (result != null) {

				// Reference result of loading
				mShowUps = result;

				// Observe the returned data.
				// Reuse possibly existing observer.
				if (mObserver == null) {
					mObserver = new ForceLoadContentObserver();
				}
				// notifyForDescendants is true, so changes under child URIs also force a reload.
				getContext().getContentResolver().registerContentObserver(mRequestedUri, true, mObserver);

				// Deliver the value.
				deliverResult(mShowUps);
			}
		}
	}
}
