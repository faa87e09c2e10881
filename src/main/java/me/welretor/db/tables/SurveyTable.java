/*
 * Defines the surveys table, its uris and its column names. A survey is reached by its id, among
 * the global surveys, or among the surveys of one item.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Surveys. Whether a survey is global or belongs to an item, and whether the user started or
 * completed it, lives in survey_reference.
 */
public class SurveyTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("surveys").build();
	/**
	 * A fixed uri, surveys/global, for the surveys that have no item.
	 */
	public static final Uri GLOBAL_SURVEYS_URI = CONTENT_URI.buildUpon().appendPath("global").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_surveys_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_surveys_mimeType_item);

	public interface SurveyColumns {
		String SURVEY_ID = "survey_id";
		String NAME = "name";
		String DESCRIPTION = "description";
		String POINTS = "points";
		String DATA = "data";
	}

	public static Uri buildSurveyUri(String surveyId) {
		return CONTENT_URI.buildUpon().appendPath(surveyId).build();
	}

	/**
	 * Builds surveys/item/<itemId>, told apart from surveys/<surveyId> by its extra segment.
	 */
	public static Uri buildSurveysForItemIdUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	/**
	 * survey_id is unique and a repeat replaces the row. The two tables share no constraint, so a
	 * replace leaves the survey_reference rows as they are. data is free text.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE surveys ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SurveyColumns.SURVEY_ID + " TEXT NOT NULL,"
				+ SurveyColumns.NAME + " TEXT,"
				+ SurveyColumns.DESCRIPTION + " TEXT,"
				+ SurveyColumns.POINTS + " INTEGER,"
				+ SurveyColumns.DATA + " TEXT,"
				+ "UNIQUE (" + SurveyColumns.SURVEY_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS surveys");
	}
}
