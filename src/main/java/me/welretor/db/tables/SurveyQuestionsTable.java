/*
 * Defines the survey_questions table, the uris that reach it and its column names. Questions are
 * reached one at a time or per survey. buildUpdateCompletedSurveysUri instead builds an update
 * target that carries the answered question ids and an optional item id as query parameters rather
 * than as path segments.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.welretor.R;

import org.apache.commons.lang3.StringUtils;

/**
 * The questions of the surveys.
 */
public class SurveyQuestionsTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("survey_questions").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_survey_questions_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_survey_questions_mimeType_item);

	/**
	 * Keys of the query parameters on the update-completed uri, not column names.
	 */
	public static final String QUESTION_IDS = "QuestionIds";
	public static final String ITEM_ID = "ItemId";

	public interface SurveyQuestionsColumns {
		String QUESTION_ID = "question_id";
		String SURVEY_ID = "survey_id";
		String QUESTION_TEXT = "question_text";
		String QUESTION_TYPE = "question_type";
		String QUESTION_OPTIONS = "question_options";
		String DISPLAY_ORDER = "display_order";
		String IS_REQUIRED = "is_required";
		String QUESTION_DESCRIPTION = "question_description";
		String MIN_SELECTIONS = "min_selections";
		String MAX_SELECTIONS = "max_selections";
	}

	public static Uri buildQuestionUri(String questionId) {
		return CONTENT_URI.buildUpon().appendPath(questionId).build();
	}

	public static Uri buildQuestionsForSurveyUri(String surveyId) {
		return CONTENT_URI.buildUpon().appendPath("survey").appendPath(surveyId).build();
	}

	/**
	 * survey_questions/update_completed_surveys?QuestionIds=1,2[&ItemId=]: an update on it marks
	 * the surveys with an answered question as started and the ones with no unanswered question as
	 * complete (for the item when one is given).
	 */
	public static Uri buildUpdateCompletedSurveysUri(List<String> answeredQuestionIds, String itemId) {
		// StringUtils.join with "," turns ["q1", "q2"] into "q1,q2". Uri.Builder percent-encodes
		// the comma, and getQueryParameter decodes it on the reading side.
		Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("update_completed_surveys")
				.appendQueryParameter(QUESTION_IDS, StringUtils.join(answeredQuestionIds, ","));
		// A null item id leaves ItemId out entirely instead of sending it empty.
		if (itemId != null) {
			builder.appendQueryParameter(ITEM_ID, itemId);
		}
		return builder.build();
	}

	/**
	 * is_required, min_selections and max_selections default to 0, so an insert that omits them
	 * gives an optional question with both limits at 0. A question sent again with the same
	 * question_id replaces the row, and survey_id has no constraint.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE survey_questions ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SurveyQuestionsColumns.QUESTION_ID + " TEXT NOT NULL,"
				+ SurveyQuestionsColumns.SURVEY_ID + " TEXT,"
				+ SurveyQuestionsColumns.QUESTION_TEXT + " TEXT,"
				+ SurveyQuestionsColumns.QUESTION_TYPE + " TEXT,"
				+ SurveyQuestionsColumns.QUESTION_OPTIONS + " TEXT,"
				+ SurveyQuestionsColumns.DISPLAY_ORDER + " INTEGER,"
				+ SurveyQuestionsColumns.IS_REQUIRED + " INTEGER DEFAULT 0,"
				+ SurveyQuestionsColumns.QUESTION_DESCRIPTION + " TEXT,"
				+ SurveyQuestionsColumns.MIN_SELECTIONS + " INTEGER DEFAULT 0,"
				+ SurveyQuestionsColumns.MAX_SELECTIONS + " INTEGER DEFAULT 0,"
				+ "UNIQUE (" + SurveyQuestionsColumns.QUESTION_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS survey_questions");
	}
}
