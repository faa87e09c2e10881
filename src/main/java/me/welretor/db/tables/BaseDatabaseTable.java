package me.welretor.db.tables;

import android.content.res.Resources;
import android.net.Uri;

import me.welretor.R;
import me.welretor.WelreTorApplication;

/**
 * Shared base of the table classes: the application's resources and the provider's base uri
 * (content://authority). Both are read when the first table class loads, so the application
 * instance must exist by then.
 */
public class BaseDatabaseTable {

	/**
	 * Static fields initialise in source order: resources must be set before CONTENT_AUTHORITY
	 * reads it, and the authority before BASE_CONTENT_URI. Reordering these lines makes them read
	 * null.
	 */
	protected static Resources resources = WelreTorApplication.getInstance().getResources();
	public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);
	protected static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

}
