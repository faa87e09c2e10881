package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

/**
 * A model that turns itself into content provider operations for a batch.
 */
public interface BatchValueCreater {

	/**
	 * The models shown here ignore args and always return a list, which may be empty.
	 */
	ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args);

}
