/*
 * Shows one free-text survey question and sends the typed answer to the server from a Submit menu
 * item. The question, the activity id and optionally an item id arrive as arguments. The
 * question's name and description fill the header, and a text watcher logs the first edit and
 * enables Submit only while the trimmed text is not empty. On submit, the answer goes to one of
 * two ServerApi calls, chosen by whether an item id is set. The callback then records the question
 * as answered and moves the host to its next page, or shows a toast when the server returns no
 * value.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;

import org.apache.commons.lang3.StringUtils;

public class FreeResponseSurveyQuestionFragment extends BaseSurveyQuestionFragment {
    private static final String SAVED_ANSWER_TEXT = "savedAnswer";

    private EditText mQuestionResponseView;
    private MenuItem mSubmitButton;

    /**
     * Makes the text-field metric fire at most once per fragment instance.
     */
    private boolean isTextViewEnterTextTracked = false;

    /**
     * Stores no item id, so after a successful submit the answered record is saved with a null
     * item id.
     */
    public static Fragment createFragment(SurveyQuestion surveyQuestion, String activityId) {
        FreeResponseSurveyQuestionFragment fragment = new FreeResponseSurveyQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("survey_question", surveyQuestion);
        args.putString("activity_id", activityId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores the item id, which is read back when the answer is recorded.
     */
    public static Fragment createFragment(SurveyQuestion surveyQuestion, String itemId, String activityId) {
        FreeResponseSurveyQuestionFragment fragment = new FreeResponseSurveyQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("survey_question", surveyQuestion);
        args.putString("item_id", itemId);
        args.putString("activity_id", activityId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.free_response_survey_question, null);
        TextView nameView = (TextView) root.findViewById(R.id.survey_question_name);
        nameView.setText(mSurveyQuestion.getName());

        TextView descView = (TextView) root.findViewById(R.id.survey_question_description);
        String desc = mSurveyQuestion.getDescription();
        // A null, empty or whitespace-only description hides its view.
        if (!StringUtils.isBlank(desc)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(mSurveyQuestion.getDescription());
        } else {
            descView.setVisibility(View.GONE);
        }

        mQuestionResponseView = (EditText) root.findViewById(R.id.survey_question_response);
        mQuestionResponseView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change counts, including text set by code, such as the restore below.
                if (!isTextViewEnterTextTracked) {
                    trackSurveyResponseFieldTextChange();
                    isTextViewEnterTextTracked = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked after every edit so that Submit follows the current text.
                toggleSubmitButtonState();
            }
        });

        // The saved answer is put back through the watcher, so Submit's state and the one-time
        // metric update as they would for typed text.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_ANSWER_TEXT)) {
            mQuestionResponseView.setText(savedInstanceState.getString(SAVED_ANSWER_TEXT));
        }

        return root;
    }

    /**
     * The text field and the menu item are created in separate callbacks and either may not exist
     * yet; a missing one is skipped. Example: "  " trims to length 0 and disables Submit, while "
     * a " enables it.
     */
    private void toggleSubmitButtonState() {
        if (mQuestionResponseView != null && mQuestionResponseView.getText() != null && mQuestionResponseView.getText().toString().trim().length() > 0) {
            if (mSubmitButton != null) {
                mSubmitButton.setEnabled(true);
            }
        } else {
            if (mSubmitButton != null) {
                mSubmitButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_ANSWER_TEXT, mQuestionResponseView.getText().toString());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.survey_question_menu, menu);
        // The submit action is taken as the first item of this menu, then set to match any text
        // already present.
        mSubmitButton = menu.getItem(0);
        toggleSubmitButtonState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.menu_submit_response) {
            // The text is sent untrimmed; only the enable check trims it.
            answerSurveyQuestion(mQuestionResponseView.getText().toString());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void answerSurveyQuestion(String responseText) {
        String activityId = getArguments().getString("activity_id");
        // A non-blank item id selects the overload that includes it; otherwise the answer is sent
        // with only the survey, question and activity ids.
        if (StringUtils.isNotBlank(mItemId)) {
            ServerApi.answerFreeFormQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(),
                    responseText, mItemId, activityId, new SurveyNetworkRequestCallback(getActivity(), R.string.submitting_response_));
        } else {
            ServerApi.answerFreeFormQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(),
                    responseText, activityId, new SurveyNetworkRequestCallback(getActivity(), R.string.submitting_response_));
        }

        // The submit metric is logged as soon as the request starts, before any result is known.
        trackSubmitSurveyResponseButton(null);
    }

    @Override
    public String getViewTrackerConstant() {
        return "survey_question";
    }

    private void trackSurveyResponseFieldTextChange() {
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("entersurveyresponsetextfield")
                .addMetadata("surveyid", mSurveyQuestion.getSurveyId())
                .addMetadata("surveyquestionid", mSurveyQuestion.getId())
                .addMetadata("view", getViewTrackerConstant())
                .track();
    }

    /**
     * Handles the outcome of the submit request; the message resource id is passed to the base
     * class.
     */
    private class SurveyNetworkRequestCallback extends NetworkRequestProgressDialogCallback<SurveyQuestionRequest> {

        public SurveyNetworkRequestCallback(Context context, int beforeMessageResourceId) {

            super(context, beforeMessageResourceId);
        }

        @Override
        public void onError(ResponseException ae) {
            // Do nothing
        }

        @Override
        public void onResult(ApiResponse<SurveyQuestionRequest> response) {
            // A null value is a failed submit, as for a multiple choice question: the user stays
            // on this page and gets a toast.
            if (response.getValue() == null) {
                Toast.makeText(mActivity, R.string.error_submitting_answer_, Toast.LENGTH_SHORT).show();
                return;
            }
            // The answered record pairs the question id returned by the server with this
            // fragment's item id argument.
            String questionId = response.getValue().getQuestionId();
            String itemId = getArguments().getString("item_id");
            StateManager.storeSurveyQuestionAnswered(questionId, itemId);
            // The next page is shown only after the answer is stored.
            mActivity.nextPage();
        }
    }
}
