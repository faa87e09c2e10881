package me.welretor.api.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.db.tables.SurveyReferenceTable.SurveyReferenceColumns;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.SurveyTable.SurveyColumns;

/**
 * A survey of the event: global (no item ids) or asked about each of its items, with its
 * questions. Stored in surveys, one survey_reference row per item (item_id NULL for a global
 * survey) and one survey_questions row per question.
 */
public class Survey extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private int points;
    private List<String> itemIds;
    private List<SurveyQuestion> questions;

    /** The item the survey is shown for (from the reference row); not sent by the server. */
    private transient String itemId;

    public Survey() {
    }

    /**
     * Reads a surveys row joined to its survey_reference row (by column name).
     */
    public Survey(Cursor c) {
        id = CursorColumns.getString(c, SurveyColumns.SURVEY_ID);
        name = CursorColumns.getString(c, SurveyColumns.NAME);
        description = CursorColumns.getString(c, SurveyColumns.DESCRIPTION);
        points = CursorColumns.getInt(c, SurveyColumns.POINTS);
        // Null for a global survey's reference row, or when the cursor lacks this column.
        itemId = CursorColumns.getString(c, SurveyReferenceColumns.ITEM_ID);
    }

    /**
     * itemId is not part of the surveys row; it lives only in survey_reference.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(SurveyColumns.SURVEY_ID, id);
        cv.put(SurveyColumns.NAME, name);
        cv.put(SurveyColumns.DESCRIPTION, description);
        cv.put(SurveyColumns.POINTS, points);
        return cv;
    }

    /**
     * A disabled survey deletes its row (surveys/<id>) and its global reference. Any other
     * inserts the survey, its references (not started, not complete; SurveyDataFixer sets them
     * from the user's answers) and its questions.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (isDisabled()) {
            batch.add(ContentProviderOperation.newDelete(SurveyTable.buildSurveyUri(id)).build());
            batch.add(ContentProviderOperation.newDelete(SurveyReferenceTable.buildForSurveyUri(id)).build());
            // A disabled survey returns early and writes no references or questions.
            return batch;
        }
        // The batch applies in list order, so the survey row is written before its references and
        // questions.
        batch.add(ContentProviderOperation.newInsert(SurveyTable.CONTENT_URI).withValues(getContentValues()).build());
        if (itemIds == null || itemIds.isEmpty()) {
            // A NULL item_id never conflicts, so the old global reference is removed first.
            batch.add(ContentProviderOperation.newDelete(SurveyReferenceTable.buildForSurveyUri(id)).build());
            batch.add(ContentProviderOperation.newInsert(SurveyReferenceTable.CONTENT_URI)
                    .withValues(DDProvider.getContentValuesForSurveyReference(id, null, false, false)).build());
        } else {
            // Each item id gives one insert, and a repeated id gives a repeated insert.
            for (String surveyItemId : itemIds) {
                batch.add(ContentProviderOperation.newInsert(SurveyReferenceTable.CONTENT_URI)
                        .withValues(DDProvider.getContentValuesForSurveyReference(id, surveyItemId, false, false)).build());
            }
        }
        // With no questions list, no question rows are written or deleted.
        if (questions != null) {
            for (SurveyQuestion question : questions) {
                // A question that has its own surveyId keeps it. Otherwise this survey's id is set
                // on the question object itself, so the change outlasts this call.
                if (question.getSurveyId() == null) {
                    question.setSurveyId(id);
                }
                // A disabled question contributes a delete here instead of an insert.
                batch.addAll(question.getContentProviderOperation());
            }
        }
        return batch;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPoints() {
        return points;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
