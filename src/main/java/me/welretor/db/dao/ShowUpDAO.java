/*
 * Stores show-up models in the local content provider. RemoteContentHandler turns them into
 * operations, which are applied as one batch under the authority read from resources.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.Showup;
import me.welretor.cache.service.RemoteContentHandler;

public class ShowUpDAO extends BaseDao {

	@Override
	public String type() {
		return "ShowUp";
	}

	@Override
	public void cacheAll( Context context, List<? extends BaseModel> data, Object... args ) throws Exception
	{
		ContentResolver cr = context.getContentResolver();
		RemoteContentHandler remoteContentHandler = new RemoteContentHandler(); 
		String mAuthority = context.getResources().getString(R.string.provider_authority);
		// The casts need data to hold only Showup objects and parseShowups to return an ArrayList,
		// because that is the type applyBatch takes.
		List<ContentProviderOperation> showupBatch = remoteContentHandler.parseShowups((List<Showup>) data);
		cr.applyBatch(mAuthority, (ArrayList<ContentProviderOperation>) showupBatch);
	}
	
}
