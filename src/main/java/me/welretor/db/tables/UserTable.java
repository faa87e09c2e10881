/*
 * Defines the user table's columns, sort orders and content URIs, and creates or drops the SQLite
 * user table. Builder methods extend CONTENT_URI or LEADERBOARD_URI, both derived from the
 * inherited BASE_CONTENT_URI, by adding fixed path words and ids. The is* methods read the leading
 * path segments of an incoming URI to tell which request it is, and they expect "user" as the
 * first segment. Column names from UserColumns are shared by the sort strings, the URI helpers and
 * the CREATE TABLE statement.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.welretor.R;

import org.apache.commons.lang3.StringUtils;

public class UserTable extends BaseDatabaseTable {
	
	/**
	 * Sorts by last name with Android's LOCALIZED collation, then by user_id, so users with equal
	 * last names keep a stable order.
	 */
	public static final String DEFAULT_SORT_ALPHA = UserColumns.LAST_NAME + " COLLATE LOCALIZED, " + UserColumns.USER_ID;
	/**
	 * COLLATE LOCALIZED applies only to last_name here; first_name, the leading sort key, uses the
	 * default collation.
	 */
	public static final String NAME_SORT_LOCALIZED = UserColumns.FIRST_NAME + "," + UserColumns.LAST_NAME + " COLLATE LOCALIZED";
	/**
	 * Highest score first.
	 */
	public static final String SCORE_SORT = UserColumns.SCORE + " DESC";
	public static final String NEW_DEFAULT_SORT_ALPHA = UserColumns.LAST_NAME + " ASC";
	
	
	public final static Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user").build();
	/**
	 * Both MIME types come from string resources through the inherited resources field and are
	 * read when the class is initialized.
	 */
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_users_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_users_mimeType_item);
    
    /**
     * Query parameter name that buildMentionSearchUri fills with the comma-joined excluded ids.
     */
    public static final String EXCLUDED_USER_IDS = "ExcludedUserIds";
    public static final Uri LEADERBOARD_URI = BASE_CONTENT_URI.buildUpon().appendPath("leaderboard").build();
	
	public interface UserColumns{
		public static final String USER_ID = "user_id";
		public static final String CITY = "city";
		public static final String BIO = "bio";
		public static final String COMPANY = "company";
		public static final String EMAIL_ADDRESS = "email_address";
		public static final String FACEBOOK_USER_ID = "facebook_user_id";
		public static final String LINKED_IN_ID = "linked_in_id";
		public static final String FIRST_NAME = "first_name";
		public static final String IMAGE_URL = "image_url";
		public static final String IS_CONNECTED_FACEBOOK = "is_oauth_connected_to_facebook";
		public static final String IS_CONNECTED_TWITTER = "is_oauth_connected_to_twitter";
		public static final String IS_CONNECTED_LINKEDIN = "is_oauth_connected_to_linkedin";
		public static final String IS_FOLLOWED_BY_CURRENT_USER = "is_followed_by_current_user";
		public static final String IS_FOLLOWING_CURRENT_USER = "is_following_current_user";
		public static final String IS_GUEST = "is_guest";
		public static final String IS_DISABLED = "is_disabled";
		public static final String IS_COMPLETE = "is_complete";
		public static final String LAST_NAME = "last_name";
		public static final String POINTS = "points";
		public static final String RANK = "rank";
		public static final String PHONE = "phone";
		public static final String REGISTRATION_ID = "registration_id";
		public static final String TITLE = "title";
		public static final String TWITTER_USER_NAME = "twitter_user_name";
		public static final String WANTS_MESSAGE = "wants_message";
		public static final String USER_NAME = "user_name";
		public static final String SCORE = "score";
	}
	
	/**
	 * Produces a URI ending in user/search/{name}, which isUserSearch recognizes.
	 */
	public static Uri buildSearchUri(String name) {
        return CONTENT_URI.buildUpon().appendPath("search").appendPath(name).build();
    }
	
	
	/**
	 * URL/Uri looks like: user/ids/ID1,ID2,ID3
	 */
	public static Uri buildUserListApi(List<String> userIdSet){
		// The ids are joined by concatenation: ["a","b","c"] gives "a,b,c", so the URI ends in
		// user/ids/a,b,c. An empty list appends an empty segment.
		String listString = "";
		for(int i=0;i<userIdSet.size();i++){
			listString+=userIdSet.get(i);
			// A comma follows every id but the last.
			if(i<userIdSet.size()-1){
				listString+=",";
			}
		}
		return CONTENT_URI.buildUpon().appendPath("ids").appendPath(listString).build();
	}
	
	public static Uri buildGetByUserId(String userId) {
		return CONTENT_URI.buildUpon().appendPath(userId).build();
	}
	
	public static Uri buildGetUserPointsInGroup(String groupId){
		return CONTENT_URI.buildUpon().appendPath("group").appendPath("point").appendPath(groupId).build();
	}
	
	/**
	 * Compare buildGetUserPointsInGroup, which puts a "point" segment between "group" and the id.
	 */
	public static Uri buildGetUserInGroup(String groupId){
		return CONTENT_URI.buildUpon().appendPath("group").appendPath(groupId).build();
	}
	
	public static Uri buildLeaderboardForUserGroupUri(String leaderboardId){
		return LEADERBOARD_URI.buildUpon().appendPath("group").appendPath(leaderboardId).build();
	}
	
	/**
	 * With excludedUserIds ["7","9"], the query carries ExcludedUserIds=7,9 next to the search
	 * term, while the path itself ends in "mention".
	 */
	public static Uri buildMentionSearchUri(String searchTerm, List<String> excludedUserIds) {
        return CONTENT_URI.buildUpon().appendPath("mention").appendQueryParameter("search", searchTerm)
                        .appendQueryParameter(EXCLUDED_USER_IDS, StringUtils.join(excludedUserIds, ","))
                        .build();
    }
	
	public static Uri buildMentionUri() {
        return CONTENT_URI.buildUpon().appendPath("mention").build();
    }
	
	/**
	 * Needs at least two path segments. get(1) is evaluated first and throws
	 * IndexOutOfBoundsException on a shorter path.
	 */
	public static boolean isUserSearch(Uri uri) {
		List<String> segments = uri.getPathSegments();
        return "search".equals(segments.get(1)) && "user".equals(segments.get(0));
    }

	/**
	 * Also true for search, ids and follow URIs, because only the first segment is tested. An
	 * empty path makes get(0) throw.
	 */
	public static boolean isUserUri(Uri uri) {
		List<String> segments = uri.getPathSegments();
		return "user".equals(segments.get(0));
    }
	
	/**
	 * Like isUserSearch, this needs at least two segments; it matches URIs built by
	 * buildUserListApi.
	 */
	public static boolean isUserListUri(Uri uri){
		List<String> segs = uri.getPathSegments();
		return "user".equals(segs.get(0)) && "ids".equals(segs.get(1));
	}

	public static Uri buildUserFollowedByUri(String userId) {
		return CONTENT_URI.buildUpon().appendPath("followed_by").appendPath(userId).build();
	}

	public static Uri buildUserFollowingUri(String userId) {
		return CONTENT_URI.buildUpon().appendPath("following").appendPath(userId).build();
	}

	/**
	 * The size check short-circuits before get(1), so a bare user URI returns false instead of
	 * throwing.
	 */
	public static boolean isUserFollowedBy(Uri uri) {
		List<String> segs = uri.getPathSegments();
		return segs.size()>1 && "followed_by".equals(segs.get(1)) && "user".equals(segs.get(0));
	}
	
	public static boolean isUserFollowing(Uri uri) {
		List<String> segs = uri.getPathSegments();
		return segs.size()>1 && "following".equals(segs.get(1)) && "user".equals(segs.get(0));
	}
	
	/**
	 * The table-level UNIQUE over user_id and is_complete uses ON CONFLICT REPLACE. An insert that
	 * repeats an existing pair deletes the old row and keeps the new one, so each user_id holds at
	 * most one row per is_complete value. When an insert omits them, is_complete defaults to 1 and
	 * is_guest to 0.
	 */
	public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user ("
        		+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        		+ UserColumns.USER_ID + " TEXT NOT NULL,"
        		+ UserColumns.CITY + " TEXT,"
        		+ UserColumns.BIO + " TEXT, "
        		+ UserColumns.COMPANY + " TEXT, "
        		+ UserColumns.EMAIL_ADDRESS + " TEXT, "
        		+ UserColumns.FACEBOOK_USER_ID + " TEXT, "
        		+ UserColumns.LINKED_IN_ID + " TEXT, "
        		+ UserColumns.FIRST_NAME + " TEXT, "
        		+ UserColumns.IMAGE_URL + " TEXT, "
        		+ UserColumns.IS_CONNECTED_FACEBOOK + " TEXT, "
        		+ UserColumns.IS_CONNECTED_TWITTER + " TEXT ,"
        		+ UserColumns.IS_CONNECTED_LINKEDIN + " TEXT ,"
        		+ UserColumns.IS_FOLLOWED_BY_CURRENT_USER + " TEXT ,"
        		+ UserColumns.IS_FOLLOWING_CURRENT_USER + " TEXT ,"	
        		+ UserColumns.IS_GUEST + " INTEGER DEFAULT 0,"
        		+ UserColumns.IS_DISABLED + " TEXT, "
        		+ UserColumns.LAST_NAME + " TEXT,"
        		+ UserColumns.PHONE + " TEXT,"
        		+ UserColumns.REGISTRATION_ID + " TEXT,"
        		+ UserColumns.TITLE + " TEXT,"
        		+ UserColumns.TWITTER_USER_NAME + " TEXT,"
        		+ UserColumns.IS_COMPLETE + " INTEGER DEFAULT 1, "
        		+ UserColumns.USER_NAME + " TEXT,"
        		+ UserColumns.WANTS_MESSAGE + " INTEGER,"
        		+ UserColumns.POINTS + " INTEGER,"
        		+ UserColumns.RANK + " INTEGER,"
        		+ UserColumns.SCORE + " INTEGER,"
        		+ "UNIQUE (" + UserColumns.USER_ID + " , "
        					+ " "+UserColumns.IS_COMPLETE+") ON CONFLICT REPLACE)");
    }
	
	private static void createIndex(SQLiteDatabase db){
		db.execSQL("CREATE INDEX "+" user_user_id ON user( " + UserColumns.USER_ID + " )");
	}
	
	/**
	 * IF EXISTS makes this a no-op when the table is absent, so it can run on a database that
	 * never had createTable called.
	 */
	public static void dropTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS user");
	}

}
