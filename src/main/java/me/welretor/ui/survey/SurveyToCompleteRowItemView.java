/*
 * A list row that shows a survey's name, the item it applies to, and either its point value or a
 * checkmark once it is done. Each constructor inflates the row layout into this view and binds the
 * child views. setSurveyToComplete fills all four parts from one SurveyToComplete, looking up its
 * completion state in StateManager.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.SurveyToComplete;
import me.welretor.ui.util.UIUtils;

public class SurveyToCompleteRowItemView extends RelativeLayout {

    @InjectView(R.id.surveys_to_complete_row_survey_name)
    TextView mSurveyNameView;

    @InjectView(R.id.surveys_to_complete_row_item_name)
    TextView mItemNameView;

    @InjectView(R.id.surveys_to_complete_row_points)
    TextView mPointsView;

    @InjectView(R.id.surveys_to_complete_row_checkmark)
    ImageView mCheckmarkView;

    public SurveyToCompleteRowItemView(Context context) {
        super(context);
        setup();
    }

    public SurveyToCompleteRowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public SurveyToCompleteRowItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        setup();
    }

    private void setup(){
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // must happen before ButterKnife.inject can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.surveys_to_complete_row_item, this, true);
        ButterKnife.inject(this);

        // The text and the rounded border both use the app's primary color, so the badge matches
        // the theme.
        mPointsView.setTextColor(UIUtils.getPrimaryColor(getContext()));
        mPointsView.setBackgroundDrawable(UIUtils.colorImageDrawablesAndMutate(R.drawable.rounded_border, getContext(), UIUtils.getPrimaryColor(getContext())));
    }

    public void setSurveyToComplete(SurveyToComplete surveyToComplete) {
        setSurveyName(surveyToComplete.getSurveyName());
        setItemName(surveyToComplete.getItemName());
        setPoints(surveyToComplete.getSurveyPoints());
        // Completion comes from StateManager for the survey id and item id pair, not from the
        // model, so redrawing the row reflects new completions.
        setCompleted(StateManager.isSurveyComplete(surveyToComplete.getSurveyId(), surveyToComplete.getItemId()));
    }

    public void setSurveyName(String surveyName) {
        mSurveyNameView.setText(surveyName);
    }

    public void setItemName(String itemName) {
        mItemNameView.setText(itemName);
    }

    public void setPoints(int points) {
        // points picks the plural form and also fills the number, e.g. 1 gives the singular pts
        // string and 5 the plural one.
        mPointsView.setText(getResources().getQuantityString(R.plurals.pts, points, points));
    }

    public void setCompleted(boolean completed){
        if(completed) {
            // INVISIBLE keeps the points view's space in the layout while the checkmark shows.
            mPointsView.setVisibility(View.INVISIBLE);
            mCheckmarkView.setVisibility(View.VISIBLE);
            // The checkmark drawable is recolored with the primary color each time a row is marked
            // complete.
            Drawable selectedImage = UIUtils.colorImageDrawablesAndMutate(R.drawable.survey_selected_dot, getContext(),  UIUtils.getPrimaryColor(getContext()));
            mCheckmarkView.setImageDrawable(selectedImage);
        }else{
            mPointsView.setVisibility(View.VISIBLE);
            // Both views are reset here because rows are recycled and may have shown a completed
            // survey before.
            mCheckmarkView.setVisibility(View.GONE);
        }
    }
}
