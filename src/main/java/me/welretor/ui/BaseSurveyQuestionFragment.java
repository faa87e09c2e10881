/*
 * Each survey page casts its host to StartSurveyFragmentActivity when attached and reads its
 * question and item id from its arguments in onCreate. Subclasses can use mActivity,
 * mSurveyQuestion and mItemId from onCreate on. When an answer is sent,
 * trackSubmitSurveyResponseButton logs a user-action metric with the survey id, the question id
 * and any chosen option ids.
 */
package me.welretor.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

import me.welretor.analytics.Metric;
import me.welretor.api.model.SurveyQuestion;

/**
 * Base of the pages of StartSurveyFragmentActivity: holds the question and the item it is asked about.
 */
public class BaseSurveyQuestionFragment extends BaseFragment {

    protected SurveyQuestion mSurveyQuestion;
    protected String mItemId;
    protected StartSurveyFragmentActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a StartSurveyFragmentActivity; any other host throws ClassCastException
        // here.
        mActivity = (StartSurveyFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument keys "survey_question" and "item_id" must match the keys used by whoever
        // builds the page's arguments.
        mSurveyQuestion = (SurveyQuestion) getArguments().getSerializable("survey_question");
        mItemId = getArguments().getString("item_id");
    }

    protected void trackSubmitSurveyResponseButton(List<String> optionIds) {
        Metric.Builder builder = Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("submitsurveyresponse")
                .addMetadata("surveyid", mSurveyQuestion.getSurveyId())
                .addMetadata("surveyquestionid", mSurveyQuestion.getId())
                .addMetadata("view", getViewTrackerConstant());
        // With null options the metric is sent without response ids; otherwise the list's toString
        // form, such as "[a, b]", is sent.
        if (optionIds != null) {
            builder.addMetadata("surveyresponseids", optionIds.toString());
        }
        builder.track();
    }
}
