/*
 * Loads the questions of one survey from the content provider into a list in display order, then
 * shows them one at a time by swapping a question fragment into the host container. The current
 * page index is kept across recreation, and nextPage moves the flow on. Stepping past the last
 * index shows a completion toast and finishes.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * Pages through the questions of a survey, one question fragment at a time.
 */
public class StartSurveyFragmentActivity extends BaseFragmentActivity {

    /**
     * Intent extra keys written by createIntent; PAGE is the saved-state key for mPage.
     */
    private static final String SURVEY_ID = "survey_id";
    private static final String ITEM_ID = "item_id";
    private static final String ACTIVITY_ID = "activity_id";
    private static final String PAGE = "page";

    /**
     * Filled in onCreate in cursor order, so a list index equals its page number.
     */
    private final List<SurveyQuestion> mQuestions = new ArrayList<SurveyQuestion>();
    private int mPage;

    public static Intent createIntent(Context context, String surveyId, String itemId, String activityId) {
        Intent intent = new Intent(context, StartSurveyFragmentActivity.class);
        intent.putExtra(SURVEY_ID, surveyId);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra(ACTIVITY_ID, activityId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        // Rows come sorted by the display-order column; a null cursor leaves the list empty, so
        // the first showPage ends the screen at once.
        Cursor c = getContentResolver().query(
                SurveyQuestionsTable.buildQuestionsForSurveyUri(getIntent().getStringExtra(SURVEY_ID)),
                UtilCursor.ISurveyQuestionsQuery.PROJECTION, null, null,
                SurveyQuestionsTable.SurveyQuestionsColumns.DISPLAY_ORDER);
        if (c != null) {
            while (c.moveToNext()) {
                mQuestions.add(new SurveyQuestion(c));
            }
            c.close();
        }
        // Only a fresh start shows page 0; on recreation just the index is restored and no
        // fragment transaction is made here.
        if (savedInstanceState == null) {
            showPage(0);
        } else {
            mPage = savedInstanceState.getInt(PAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGE, mPage);
    }

    /** Shows the next question, or closes the survey after the last one. */
    public void nextPage() {
        showPage(mPage + 1);
    }

    private void showPage(int page) {
        mPage = page;
        // Also covers an empty survey: with zero questions, showPage(0) sees 0 >= 0 and ends. With
        // three questions, page 3 ends the survey after pages 0, 1 and 2.
        if (page >= mQuestions.size()) {
            Toast.makeText(this, R.string.survey_complete, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SurveyQuestion question = mQuestions.get(page);
        String itemId = getIntent().getStringExtra(ITEM_ID);
        String activityId = getIntent().getStringExtra(ACTIVITY_ID);
        // Any type other than exactly "MultipleChoice", including null, gets the free-response
        // fragment.
        Fragment fragment = "MultipleChoice".equals(question.getType())
                ? MultipleChoiceSurveyQuestionFragment.createFragment(question, itemId, activityId)
                : FreeResponseSurveyQuestionFragment.createFragment(question, itemId, activityId);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
    }
}
