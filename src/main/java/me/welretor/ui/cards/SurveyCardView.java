/*
 * Lists an item's surveys as rows in a card, marking each one open or complete. `setSurveys`
 * rebuilds the contents from scratch, and each row asks `StateManager` whether that survey is
 * complete. Open rows use the primary color and start the survey when tapped; completed rows are
 * gray with a check icon and have no click handler.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Survey;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * Card view used for displaying a list of surveys
 */
public class SurveyCardView extends BaseCardView {
    private LinearLayout mContainer;
    private Context mContext;

    public SurveyCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public SurveyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    private void setup() {
        // The layout is inflated without a parent and then added as this card's child;
        // `mContainer` is the view that receives the survey rows.
        mContainer = (LinearLayout) inflate(mContext, R.layout.survey_card, null);
        addView(mContainer);
    }


    public void setSurveys(List<Survey> surveys) {
        // Removing all children drops the old container with its rows, and `setup` adds a fresh
        // empty one, so repeated calls never pile up rows. An empty list leaves just the empty
        // container.
        removeAllViews();
        setup();
        for (Survey survey : surveys) {
            addSurveyItemView(survey);
        }
    }

    private void addSurveyItemView(final Survey survey) {
        View surveyItem = inflate(mContext, R.layout.survey_card_item, null);


        TextView nameTextView = (TextView) surveyItem.findViewById(R.id.survey_card_item_name);
        nameTextView.setText(survey.getName());

        boolean isComplete = StateManager.isSurveyComplete(survey.getId(), survey.getItemId());
        if (!isComplete) {
            nameTextView.setTextColor(UIUtils.getPrimaryColor(mContext));
            // Open rows show no compound drawable, so only completed rows carry the check icon.
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            surveyItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last intent argument is passed as null; only the survey id and item id
                    // identify what to start.
                    mContext.startActivity(StartSurveyFragmentActivity.createIntent(mContext, survey.getId(), survey.getItemId(), null));
                }
            });
        } else {
            int color = getResources().getColor(R.color.gray_text_color);
            nameTextView.setTextColor(color);
            // The check icon is tinted with the same gray as the text and placed in the right-hand
            // drawable slot.
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, UIUtils.colorImageDrawables(R.drawable.ic_check, mContext, color), null);
        }

        mContainer.addView(surveyItem);

    }

}
