/*
 * Owns the SQLite database "Flock_DB" and the lifecycle of its tables. The version handed to
 * SQLiteOpenHelper is the installed app's versionCode, or 8 if the package lookup fails. Any
 * version change, up or down, drops every table including leads, clears the API shared preferences
 * through StateManager, and rebuilds the schema with onCreate. clearDatabase does the same but
 * keeps the leads table. clearUserTables rebuilds only the user sync and notifications tables.
 */
package me.welretor.db.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.BadgesTable;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.ConnectionTable;
import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.FilterReferencesTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.ListTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SearchSuggestTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserGroupsTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.util.DDLog;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DDDatabase";
	private static final String FLOCK_DB = "Flock_DB";
	/**
	 * Used only when getPackageInfo throws NameNotFoundException.
	 */
	private static final int DATABASE_VERSION = 8;
	

	public DataBaseHelper(Context context) {
		// The version is computed by a static helper because super must be called before any
		// instance code can run.
		super(context, FLOCK_DB, null, getDatabaseVersion(context));
	}

	
	// The schema version follows the app's version code, so every app update recreates the tables
	private static int getDatabaseVersion(Context context){
		int version = DATABASE_VERSION;
		try {
			// Flag 0 asks for no optional package details; only versionCode is read.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DDLog.e(TAG, e.getLocalizedMessage(), e);
		}
		return version;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onConfigure(SQLiteDatabase db) {
		// Adds nothing to the default. @TargetApi marks it because onConfigure only exists from
		// API 16.
		super.onConfigure(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ListTable.createTable(db);
		ItemTable.createTable(db);
		UserTable.createTable(db);
		ActivityTable.createTable(db);
		SearchSuggestTable.createTable(db);
		ActivityGroupTable.createTable(db);
		BadgesTable.createTable(db);
		GroupTable.createTable(db);
		ConnectionTable.createTable(db);
		ItemRatingsTable.createTable(db);
		SurveyTable.createTable(db);
		SurveyQuestionsTable.createTable(db);
		LeadsTable.createTable(db);
		FilterTable.createTable(db);
		FilterReferencesTable.createTable(db);
		NotificationsTable.createTable(db);
		UserSyncTable.createTable(db);
		ItemRelationshipTable.createTable(db);
		UserGroupsTable.createTable(db);
		ShowupTable.createTable(db);
		ItemFileTable.createTable(db);
		FileTable.createTable(db);
		SurveyReferenceTable.createTable(db);
		GlobalSearchFTSTable.createTable(db);
		// The search trigger is created right after its FTS table and before the remaining tables.
		GlobalSearchFTSTable.createGlobalSearchDataTrigger(db);
		BoothTable.createTable(db);
		PollTable.createTable(db);
		HashtagTable.createTable(db);
		BeaconMessagesTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this only when the versions differ, so the check simply makes
		// equal versions a no-op.
		if (newVersion != oldVersion) {
			DDLog.w(TAG, "Destroying old data during upgrade");
			dropAndRecreateTables(db, true);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Routing downgrades here wipes and rebuilds the data instead of throwing, which is what
		// SQLiteOpenHelper does by default on a downgrade.
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * shouldDropLeads is true only from onUpgrade. clearDatabase passes false, so the leads table
	 * and its rows survive the reset.
	 */
	private void dropAndRecreateTables(SQLiteDatabase db, boolean shouldDropLeads) {
		ItemTable.dropTable(db);
		ListTable.dropTable(db);
		UserTable.dropTable(db);
		ActivityTable.dropTable(db);
		ActivityGroupTable.dropTable(db);
		SearchSuggestTable.dropTable(db);
		BadgesTable.dropTable(db);
		GroupTable.dropTable(db);
		ConnectionTable.dropTable(db);
		ItemRatingsTable.dropTable(db);
		SurveyTable.dropTable(db);
		SurveyQuestionsTable.dropTable(db);
		if (shouldDropLeads) {
			LeadsTable.dropTable(db);
		}
		FilterTable.dropTable(db);
		FilterReferencesTable.dropTable(db);
		NotificationsTable.dropTable(db);
		UserSyncTable.dropTable(db);
		ItemRelationshipTable.dropTable(db);
		UserGroupsTable.dropTable(db);
		ShowupTable.dropTable(db);
		ItemFileTable.dropTable(db);
		FileTable.dropTable(db);
		SurveyReferenceTable.dropTable(db);
		GlobalSearchFTSTable.dropTable(db);
		BoothTable.dropTable(db);
		PollTable.dropTable(db);
		HashtagTable.dropTable(db);
		BeaconMessagesTable.dropTable(db);
		// The stored API preferences are cleared in the same step as the tables, before the schema
		// is rebuilt.
		StateManager.clearAPISharedPref(WelreTorApplication.getInstance());
		// Recreates every table in onCreate's order, including the search trigger.
		onCreate(db);
	}

	public void clearDatabase(SQLiteDatabase db) {
		dropAndRecreateTables(db, false);
	}

	/**
	 * Drops both tables first and then recreates them, leaving every other table and its rows
	 * untouched.
	 */
	public void clearUserTables(SQLiteDatabase db) {
		UserSyncTable.dropTable(db);
		NotificationsTable.dropTable(db);
		UserSyncTable.createTable(db);
		NotificationsTable.createTable(db);
	}

	interface BusinessSearchColumns {
		String BODY = "body";
		String TOPIC_ID = "topic_id";
		String ITEM_ID = "item_id";
	}

}
