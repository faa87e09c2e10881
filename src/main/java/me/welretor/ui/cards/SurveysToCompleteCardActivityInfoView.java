/*
 * Renders the activity-feed card listing surveys the user still has to complete.
 * `renderSingleItem` binds views, shows the total count, rebuilds the row container with at most
 * `MAX_SURVEYS` rows, and adds a view-all button when more exist. It then tracks one impression
 * whose JSON summary covers only the rows actually shown. Each row and the view-all button carry a
 * prebuilt user-action metric, tracked only on tap and after the matching activity has been
 * started.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.SurveyToComplete;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.survey.SurveyToCompleteRowItemView;
import me.welretor.ui.survey.SurveysToCompleteListFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.activityfeed.ActivityInfoView;

import org.json.JSONArray;

/**
 * The view used for displaying a "Surveys To Complete" card in the Activity Feed.
 */
public class SurveysToCompleteCardActivityInfoView extends ActivityInfoView {
    /**
     * With 5 surveys the count reads 5, rows show the first 3, and a view-all button follows; with
     * exactly 3 there is no button.
     */
    private static final int MAX_SURVEYS = 3;

    @InjectView(R.id.surveys_to_complete_card_row_container)
    ViewGroup mRowContainer;

    @InjectView(R.id.surveys_to_complete_surveys_number)
    TextView mSurveyNumber;

    private Context mContext;
    /**
     * Created once in the constructor and reused for every row and for the view-all button.
     */
    private LayoutInflater mInflater;

    public SurveysToCompleteCardActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override protected int getLayoutResourceId() {
        return R.layout.surveys_to_complete_card;
    }

    @Override protected void renderSingleItem(ActivityFeedItem feedItem) {
        ButterKnife.inject(this);
        if (feedItem == null || feedItem.getActivityContext() == null) {
            return;
        }

        setOrientation(LinearLayout.VERTICAL);

        List<SurveyToComplete> surveys = feedItem.getActivityContext().getSurveysToComplete();
        int numberOfSurveys = surveys.size();
        // Receives one metric object per displayed row, so the impression's "surveys" covers the
        // shown rows while "numsurveys" is the full count.
        JSONArray surveyJsonArray = new JSONArray();

        mSurveyNumber.setText(getResources().getQuantityString(R.plurals.surveys, numberOfSurveys, numberOfSurveys));

        int maxSurveys = Math.min(numberOfSurveys, MAX_SURVEYS);
        // Clearing first makes a re-render replace the rows. It also removes an earlier view-all
        // button, since that button is inflated into the same container.
        mRowContainer.removeAllViews();
        for (int i = 0; i < maxSurveys; i++) {
            SurveyToComplete surveyToComplete = surveys.get(i);
            addRowItem(surveyToComplete, i);
            surveyJsonArray.put(surveyToComplete.getMetricJsonObject());
        }
        if (numberOfSurveys > MAX_SURVEYS) {
            addViewAllSurveysButton(surveys);
        }
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_IMPRESSION)
                .setIdentifier("surveystocomplete")
                .addMetadata("surveys", surveyJsonArray)
                .addMetadata("numsurveys", numberOfSurveys)
                .track();
    }

    private void addRowItem(final SurveyToComplete survey, final int index) {
        // The layout root must be a `SurveyToCompleteRowItemView` for this cast. Inflating without
        // attaching applies the container's layout params; the view is added explicitly at the end
        // of the method.
        SurveyToCompleteRowItemView view = (SurveyToCompleteRowItemView)mInflater.inflate(R.layout.surveys_to_complete_row_item_view, mRowContainer, false);
        view.setSurveyToComplete(survey);
        // The click metric is built once at render time with the row's 0-based index, e.g. 2 for
        // the third row.
        final Metric metricToTrack = createBaseSurveyToCompleteButtonMetricBuilder()
                .addMetadata("surveyid", survey.getSurveyId())
                .addMetadata("rowindex", index)
                .addMetadata("itemid", survey.getItemId())
                .addMetadata("type", "survey")
                .build();
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(StartSurveyFragmentActivity.createIntent(mContext, survey.getSurveyId(), survey.getItemId(), null));
                metricToTrack.track();
            }
        });
        mRowContainer.addView(view);

    }

    private void addViewAllSurveysButton(final List<SurveyToComplete> surveys) {
        // Inflating with a root and no attach flag attaches the button layout to `mRowContainer`
        // and returns the container itself, so the lookup below searches the container.
        View rootView = mInflater.inflate(R.layout.view_all_surveys, mRowContainer);
        TextView viewAllSurveysButton = ButterKnife.findById(rootView, R.id.surveys_to_complete_view_all_surveys);
        viewAllSurveysButton.setTextColor(UIUtils.getPrimaryColor(mContext));

        // The row-specific keys are set to null so view-all clicks report the same metadata keys
        // as row clicks.
        final Metric metricToTrack = createBaseSurveyToCompleteButtonMetricBuilder()
                .addMetadata("type", "viewall")
                .addMetadata("surveyid", null)
                .addMetadata("rowindex", null)
                .addMetadata("itemid", null)
                .build();
        viewAllSurveysButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list activity receives a copy of the full list, including surveys beyond the
                // three shown rows.
                mContext.startActivity(SurveysToCompleteListFragmentActivity.createIntent(mContext, new ArrayList<SurveyToComplete>(surveys)));
                metricToTrack.track();
            }
        });
    }

    /**
     * Shared base for both click metrics: user-action type, a common identifier and the
     * "activities" view. Callers add row or view-all fields and then build.
     */
    private Metric.Builder createBaseSurveyToCompleteButtonMetricBuilder() {
        return Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("surveystocompletebutton")
                .addMetadata("view", "activities");
    }

}
