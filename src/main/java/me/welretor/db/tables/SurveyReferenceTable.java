package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Ties a survey to an item (item_id NULL = a global survey) and keeps the user's progress:
 * started and complete are 0/1.
 */
public class SurveyReferenceTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("survey_reference").build();

	public interface SurveyReferenceColumns {
		String SURVEY_ID = "survey_id";
		String ITEM_ID = "item_id";
		String STARTED = "started";
		String COMPLETE = "complete";
	}

	/**
	 * survey_reference/survey_id/<id>: a delete removes the global references of the survey.
	 */
	public static Uri buildForSurveyUri(String surveyId) {
		// A fixed "survey_id" segment comes before the id.
		return CONTENT_URI.buildUpon().appendPath("survey_id").appendPath(surveyId).build();
	}

	/**
	 * The survey/item pair is unique. SQLite treats NULLs as distinct, so a global reference is
	 * replaced by deleting it through buildForSurveyUri before it is inserted again.
	 */
	public static void createTable(SQLiteDatabase db) {
		// started and complete default to 0, so a reference re-inserted without them loses the
		// user's progress. With an item_id set, an insert for the same survey and item replaces
		// the row by itself, with no delete needed.
		db.execSQL("CREATE TABLE survey_reference ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SurveyReferenceColumns.SURVEY_ID + " TEXT NOT NULL,"
				+ SurveyReferenceColumns.ITEM_ID + " TEXT,"
				+ SurveyReferenceColumns.STARTED + " INTEGER DEFAULT 0,"
				+ SurveyReferenceColumns.COMPLETE + " INTEGER DEFAULT 0,"
				+ "UNIQUE (" + SurveyReferenceColumns.SURVEY_ID + ", " + SurveyReferenceColumns.ITEM_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS survey_reference");
	}
}
