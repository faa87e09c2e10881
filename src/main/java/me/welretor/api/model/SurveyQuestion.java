/*
 * Maps a survey question between a survey_questions row and the model: the cursor constructor
 * reads each column by name and getContentValues writes the same columns back, so the two must
 * stay in step. The option list travels as JSON text in a single column, encoded and decoded with
 * the inherited sGson. getContentProviderOperation turns the question into a one-operation batch,
 * a delete when disabled and an insert otherwise. setSurveyId lets a caller attach the owning
 * survey before the batch is built.
 */
package me.welretor.api.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyQuestionsTable.SurveyQuestionsColumns;

/**
 * A question of a survey: its text (name), description, type ("MultipleChoice" or
 * "FreeResponse"), how many options may be chosen and the options (kept as JSON in the row).
 */
public class SurveyQuestion extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String surveyId;
    private String name;
    private String description;
    private String type;
    private int minSelections;
    private int maxSelections;
    private int displayOrder;
    private boolean isRequired;
    private List<SurveyQuestionOption> options;

    public SurveyQuestion() {
    }

    /**
     * Reads a survey_questions row (by column name).
     */
    public SurveyQuestion(Cursor c) {
        id = CursorColumns.getString(c, SurveyQuestionsColumns.QUESTION_ID);
        surveyId = CursorColumns.getString(c, SurveyQuestionsColumns.SURVEY_ID);
        name = CursorColumns.getString(c, SurveyQuestionsColumns.QUESTION_TEXT);
        type = CursorColumns.getString(c, SurveyQuestionsColumns.QUESTION_TYPE);
        description = CursorColumns.getString(c, SurveyQuestionsColumns.QUESTION_DESCRIPTION);
        // Columns the projection lacks read as 0, so a narrower projection yields zero selection
        // limits and display order.
        minSelections = CursorColumns.getInt(c, SurveyQuestionsColumns.MIN_SELECTIONS);
        maxSelections = CursorColumns.getInt(c, SurveyQuestionsColumns.MAX_SELECTIONS);
        displayOrder = CursorColumns.getInt(c, SurveyQuestionsColumns.DISPLAY_ORDER);
        isRequired = CursorColumns.getBoolean(c, SurveyQuestionsColumns.IS_REQUIRED);
        String json = CursorColumns.getString(c, SurveyQuestionsColumns.QUESTION_OPTIONS);
        // A NULL or missing options column leaves options null; getOptions later turns that into
        // an empty list.
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // SurveyQuestionOption objects rather than untyped maps.
            options = sGson.fromJson(json, new TypeToken<List<SurveyQuestionOption>>() { }.getType());
        }
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(SurveyQuestionsColumns.QUESTION_ID, id);
        cv.put(SurveyQuestionsColumns.SURVEY_ID, surveyId);
        cv.put(SurveyQuestionsColumns.QUESTION_TEXT, name);
        cv.put(SurveyQuestionsColumns.QUESTION_TYPE, type);
        cv.put(SurveyQuestionsColumns.QUESTION_DESCRIPTION, description);
        cv.put(SurveyQuestionsColumns.MIN_SELECTIONS, minSelections);
        cv.put(SurveyQuestionsColumns.MAX_SELECTIONS, maxSelections);
        cv.put(SurveyQuestionsColumns.DISPLAY_ORDER, displayOrder);
        // Stored as 1 or 0; CursorColumns.getBoolean reads any nonzero value back as true.
        cv.put(SurveyQuestionsColumns.IS_REQUIRED, isRequired ? 1 : 0);
        cv.put(SurveyQuestionsColumns.QUESTION_OPTIONS, options == null ? null : sGson.toJson(options));
        return cv;
    }

    /**
     * A disabled question deletes its row (survey_questions/<id>); any other inserts it.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (isDisabled()) {
            // The delete URI is built from the question id alone, so a disabled question needs no
            // surveyId.
            batch.add(ContentProviderOperation.newDelete(SurveyQuestionsTable.buildQuestionUri(id)).build());
        } else {
            batch.add(ContentProviderOperation.newInsert(SurveyQuestionsTable.CONTENT_URI).withValues(getContentValues()).build());
        }
        return batch;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public int getMinSelections() {
        return minSelections;
    }

    public int getMaxSelections() {
        return maxSelections;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * The options; a mutable list, since the screen sorts it in place.
     */
    public List<SurveyQuestionOption> getOptions() {
        // The created list is stored in the field, so later changes made through the returned list
        // stay on this question.
        if (options == null) {
            options = new ArrayList<SurveyQuestionOption>();
        }
        return options;
    }
}
