/*
 * Writes user models to the local content provider and queries users for lists, search, mentions,
 * group membership and leaderboards. The cache methods turn models into operation batches with
 * RemoteContentHandler, apply them under the provider authority, then notify the URIs whose rows
 * changed. The query methods run on the database the caller passes and build their column list
 * from the projection with DAOUtils.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.User;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.UserTable;

import org.apache.commons.lang3.StringUtils;

public class UserDAO extends BaseDao {

	@Override
	public String type() {
		return "User";
	}

	@Override
	public void cacheAll( Context context, List<? extends BaseModel> data, Object ... args ) throws Exception
	{
		ContentResolver cr = context.getContentResolver();
		String mAuthority = context.getResources().getString(R.string.provider_authority);
		RemoteContentHandler parser = new RemoteContentHandler();
		// args is positional: a String, two Booleans and a String, cast in that order for
		// parseUser. Fewer than four elements throw ArrayIndexOutOfBoundsException, and a wrong
		// type throws ClassCastException.
		cr.applyBatch(mAuthority,  (ArrayList<ContentProviderOperation>) parser.parseUser((List<User>) data, (String) args[0], (Boolean) args[1], (Boolean) args[2], (String) args[3]) );
		
		cr.notifyChange(UserTable.CONTENT_URI, null);
		cr.notifyChange(UserTable.LEADERBOARD_URI, null);
	}
	
	@Override
	public void cache( Context context, BaseModel data, Object ... args ) throws Exception
	{
		User user = (User) data;

		// A case-insensitive match with the user id held by StateManager refreshes the
		// application's copy of that user. On this path context must be the WelreTorApplication
		// instance, or the cast fails.
		if ( user.getId().equalsIgnoreCase( StateManager.getUserId( context ) ) ) {
			((WelreTorApplication)context).updateUser( user );
		}

		ContentResolver cr = context.getContentResolver();
		String mAuthority = context.getResources().getString(R.string.provider_authority);
		RemoteContentHandler remoteContentHandler = new RemoteContentHandler();
		cr.applyBatch(mAuthority,  (ArrayList<ContentProviderOperation>) remoteContentHandler.parseSingleUser( user, null ) );
		// Only this user's by-id URI and the leads URI are notified, not the whole user list.
		cr.notifyChange( UserTable.buildGetByUserId(user.getId()), null );
		cr.notifyChange(LeadsTable.CONTENT_URI, null);
	}

	
	protected Cursor searchUser(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase db)
	{

		// The search text is the third path segment. Doubling single quotes lets it sit inside the
		// quoted LIKE patterns, so O'Neil becomes O''Neil. It matches anywhere in title, names,
		// company, bio, or first and last name joined by a space, among complete, enabled,
		// non-guest users.
		String searchText = uri.getPathSegments().get(2).replaceAll("'","''");
	    String whereClause = "is_guest = 0 AND ( title LIKE '%" +searchText+ "%' OR first_name LIKE '%" +searchText+ "%' OR last_name LIKE '%" +searchText+ "%' OR company LIKE '%" +searchText+ "%' OR bio LIKE '%" +searchText+ "%'  OR first_name||\" \"||last_name LIKE '%" +searchText+ "%' ) "
	    		+ " AND is_complete=1 AND is_disabled = 0";
	    
	    return db.query( "user", projection, whereClause, selectionArgs, null, null, sortOrder );
	}
	
	

	protected Cursor getAllUsers(String[] projection, String sortOrder, SQLiteDatabase db)
	{
		String columns = DAOUtils.getColumsfromProj(projection);
		
		String[] sqlArgs = null;
		String selection = "first_name is not null AND is_complete = 1 AND is_guest = 0 AND is_disabled = 0";
		String sql = "SELECT distinct "+ columns +" FROM user where "+ selection + " order by "+ sortOrder;
		
		return db.rawQuery(sql, sqlArgs);
	}

	/**
	 * Both parameters are optional. For search=jo and ExcludedUserIds=5,9 the selection gains
	 * fullname LIKE 'jo%' and user_id NOT IN with two placeholders, and the bind args are [5, 9].
	 * With no exclusions sqlArgs stays null. GROUP BY user_id keeps one row per user.
	 */
	protected Cursor getUserMention(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db)
	{
		String filter = uri.getQueryParameter("search");
		String userIdsToIgnore = uri.getQueryParameter("ExcludedUserIds");

		String columns = DAOUtils.getColumsfromProj(projection);
		
		String[] sqlArgs = null;
		String selection = "first_name is not null";
		
		if (StringUtils.isNotBlank(filter)) {
			selection += " AND (fullname LIKE '"+filter.replaceAll("'","''")+"%')";
		}

		if (StringUtils.isNotBlank(userIdsToIgnore)) {
			String[] excludeUserIds = userIdsToIgnore.split(",");
			sqlArgs = excludeUserIds;
			selection += " AND user_id NOT IN (" + DAOUtils.makePlaceholders(sqlArgs.length) + ")";
		}
		String sql = "SELECT distinct "+ columns +" FROM user where "+ selection + " group by user_id order by "+ sortOrder;
		
		return db.rawQuery(sql, sqlArgs);
	}
	
	/**
	 * Returns at most 20 complete, non-guest users in sortOrder. Unlike getAllUsers, it does not
	 * filter on is_disabled.
	 */
	protected Cursor getGlobalLeaderBoard(String[] projection, String sortOrder, SQLiteDatabase db )
	{
		String columns = DAOUtils.getColumsfromProj(projection);
		
		String[] sqlArgs = null;
		String selection = "first_name is not null AND is_complete = 1 AND is_guest = 0";
		String sql = "SELECT distinct "+ columns +" FROM user where "+ selection + " order by "+ sortOrder + " LIMIT 20";
		
		return db.rawQuery(sql, sqlArgs);
	}
	
	protected Cursor getLeaderBoardForGroup(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db)
	{
		String groupId = uri.getLastPathSegment();
		String columns = DAOUtils.getColumsfromProj(projection);
		
		// Because group_id is tested in WHERE, users with no user_group row drop out despite the
		// LEFT OUTER JOIN, so only members of the group are returned.
		String selection = "first_name is not null AND user_group.group_id = ? AND is_complete =1 AND is_guest = 0";
		
		String sql = "SELECT distinct "+ columns +" FROM user LEFT OUTER JOIN user_group ON user.user_id = user_group.group_user_id where "+ selection + " order by "+ sortOrder  + " LIMIT 20";
		String[] sqlArgs = new String[]{ groupId };
		
		return db.rawQuery(sql, sqlArgs);
	}
	
	protected Cursor getUserByID(Uri uri, String[] projection, SQLiteDatabase db)
	{
	    String userID = uri.getLastPathSegment();
	    String selection = "user_id = ? AND is_complete= 1";
		
		String columns = DAOUtils.getColumsfromProj(projection);
		String sql = "SELECT distinct "+ columns +" FROM user where "+ selection;
		String[] sqlArgs = new String[]{ userID };
		
		return db.rawQuery(sql, sqlArgs);
	}
	
	
	/**
	 * The last path segment is a comma-separated id list. For example, 4,8,15 gives three
	 * placeholders and three bind args. Only complete users are returned.
	 */
	protected Cursor getMultipleUserByIDS(Uri uri, String[] projection, SQLiteDatabase db)
	{
	    String userIDs = uri.getLastPathSegment();
	    String[] userIdsArray = userIDs.split(",");
	    String selection = "user_id IN ("+ DAOUtils.makePlaceholders( userIdsArray.length )+") AND is_complete =1";
		
		String columns = DAOUtils.getColumsfromProj(projection);
		String sql = "SELECT distinct "+ columns +" FROM user where "+ selection;
		String[] sqlArgs = userIdsArray;
		
		return db.rawQuery(sql, sqlArgs);
	}
	
	/**
	 * Lists members of the group named by the last path segment, requiring both first and last
	 * name, without the 20-row limit of getLeaderBoardForGroup.
	 */
	protected Cursor getUserForGroup(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db)
	{
		String groupId = uri.getLastPathSegment();
		String columns = DAOUtils.getColumsfromProj(projection);
		
		String selection = "first_name is not null AND user_group.group_id = ? AND is_complete =1 AND first_name is not null AND last_name is not null AND is_complete =1 AND is_guest = 0";
		
		String sql = "SELECT distinct "+ columns +" FROM user LEFT OUTER JOIN user_group ON user.user_id = user_group.group_user_id where "+ selection + " order by "+ sortOrder;
		String[] sqlArgs = new String[]{ groupId };
		
		return db.rawQuery(sql, sqlArgs);
	}
}
