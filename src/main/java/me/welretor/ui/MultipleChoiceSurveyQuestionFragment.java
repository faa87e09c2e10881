/*
 * Shows one survey question as a checkable list of options and sends the chosen option ids to the
 * server. The view is built from the inherited question: an instruction line derived from the min
 * and max selection counts, then the options sorted by display order. SurveyOptionsAdapter owns
 * the selected-id list; each row tap updates it and re-checks whether the submit menu item may be
 * enabled. Submitting goes through ServerApi, and a successful reply records the question as
 * answered and advances the host to the next page.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.model.SurveyQuestionOption;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class MultipleChoiceSurveyQuestionFragment extends BaseSurveyQuestionFragment {

	private static final String SELECTED_OPTION_IDS = "selectedOptionIds";
	
	private SurveyOptionsAdapter mAdapter;
	private MenuItem mSubmitButton;
	
	
	/**
	 * Builds the fragment without an item id, so the "item_id" argument is absent and the
	 * submission goes out without one.
	 */
	public static Fragment createFragment(SurveyQuestion surveyQuestion, String activityId){
		Fragment fragment = new MultipleChoiceSurveyQuestionFragment();
		Bundle args = new Bundle();
		args.putSerializable("survey_question", surveyQuestion);
		args.putString("activity_id", activityId);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static Fragment createFragment(SurveyQuestion surveyQuestion, String itemId, String activityId){
		Fragment fragment = new MultipleChoiceSurveyQuestionFragment();
		Bundle args = new Bundle();
		args.putSerializable("survey_question", surveyQuestion);
		args.putString("item_id", itemId);
		args.putString("activity_id", activityId);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Reads the inherited question, so that field must be set before the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.multiple_choice_survey_question, null);
		
		//getting the question info
		String questionText = mSurveyQuestion.getName();
		String descriptionText = mSurveyQuestion.getDescription();
		int minSelections = mSurveyQuestion.getMinSelections();
		int maxSelections = mSurveyQuestion.getMaxSelections();
		
		
		//setting the number of choices
		String numberOfChoicesString = null;
		// A single-choice question shows no instruction line. Checks run in order, so min 1 with
		// max 3 gives "up to 3", min 3 with max 3 gives "must select 3", and min 2 with max 4
		// gives the range text. Min 0 with max 3 matches none of them, leaves the string null, and
		// hides the view.
		if(maxSelections == 1){
			
		}else{
			if(minSelections == 1){
				numberOfChoicesString = getActivity().getString(R.string.select_up_to_d_choices_, maxSelections); 
			}else if(minSelections == maxSelections){
				numberOfChoicesString = getActivity().getString(R.string.you_must_select_d_choices_, maxSelections); 
			}else if(minSelections > 1){
				numberOfChoicesString = getActivity().getString(R.string.select_at_least_d_and_up_to_a_max_of_d_choices_, minSelections, maxSelections); 	
			}
		}
		TextView numberOfChoicesView = (TextView) root.findViewById(R.id.survey_question_number_of_choices);
		if(numberOfChoicesString != null){
			numberOfChoicesView.setVisibility(View.VISIBLE);
			numberOfChoicesView.setText(numberOfChoicesString);
		}else{
			numberOfChoicesView.setVisibility(View.GONE);
		}
		
		
		//setting name and description
		TextView nameView = (TextView) root.findViewById(R.id.survey_question_name);
		nameView.setText(questionText);
		TextView descView = (TextView) root.findViewById(R.id.survey_question_description);
		if(!StringUtils.isBlank(descriptionText)){
			descView.setVisibility(View.VISIBLE);
			descView.setText(descriptionText);
		}else{
			descView.setVisibility(View.GONE);	
		}
		
		//setting the options
		List<SurveyQuestionOption> surveyQuestionOptions = mSurveyQuestion.getOptions();
		// Sorts the question's own option list in place, so row positions, and the row indexes
		// sent with toggle metrics, follow display order.
		Collections.sort(surveyQuestionOptions, new Comparator<SurveyQuestionOption>() {

			@Override
			public int compare(SurveyQuestionOption lhs, SurveyQuestionOption rhs) {
				return lhs.getDisplayOrder() - rhs.getDisplayOrder();
			}
		});
		
		
		mAdapter = new SurveyOptionsAdapter(getActivity(), R.layout.multiple_choice_survey_question_option, surveyQuestionOptions);
		ListView optionsListView = (ListView) root.findViewById(R.id.survey_question_options);
		optionsListView.setAdapter(mAdapter);
		
		// Restores selections after recreation. setSelectionOptionIds also redraws the rows and
		// refreshes the submit item once the menu exists.
		if(savedInstanceState != null && savedInstanceState.containsKey(SELECTED_OPTION_IDS)){
			List<String> selectedOptionIds = (List<String>) savedInstanceState.getSerializable(SELECTED_OPTION_IDS);
			mAdapter.setSelectionOptionIds(selectedOptionIds);
		}
		
		UIUtils.hideKeyboard(getActivity());
		
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.survey_question_menu, menu);
		// Treats the menu's first item as the submit button. It starts disabled and is enabled
		// only when the adapter already holds at least the minimum number of selections, for
		// example after a restore.
		mSubmitButton = menu.getItem(0);
		mSubmitButton.setEnabled(false);
		if(mAdapter != null){
			mSubmitButton.setEnabled(mAdapter.isSubmitButtonEnabled());
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		if(item.getItemId() == R.id.menu_submit_response){
			answerQuestion(mAdapter.getSelectedOptionIds());
			handled = true;
		}else{
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mAdapter != null){
			// The cast holds because the list is either the adapter's initial ArrayList or one
			// read back from a Bundle.
			outState.putSerializable(SELECTED_OPTION_IDS, (Serializable) mAdapter.getSelectedOptionIds());
		}
	}
	
	private void answerQuestion(List<String> optionIds){
		String activityId = getArguments().getString("activity_id");
		// A non-blank item id picks the overload that ties the answer to that item. Otherwise only
		// the survey, question and activity ids are sent.
		if(StringUtils.isNotBlank(mItemId)){
			ServerApi.answerMultipleChoiceQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(), optionIds, mItemId, activityId, new SurveyNetworkRequestCallback(getActivity(), R.string.submitting_response_));
		}else{
			ServerApi.answerMultipleChoiceQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(), optionIds, activityId, new SurveyNetworkRequestCallback(getActivity(), R.string.submitting_response_));
		
		}
		
		//metrics
		trackSubmitSurveyResponseButton(mAdapter.getSelectedOptionIds());
	}
	
	private class SurveyNetworkRequestCallback extends NetworkRequestProgressDialogCallback<SurveyQuestionRequest>{

		public SurveyNetworkRequestCallback(Context context, int beforeMessageResourceId) {
			super(context, beforeMessageResourceId);			
		}


		@Override
		public void onError(ResponseException e) {
			
		}
		
		@Override
		public void onResult(ApiResponse<SurveyQuestionRequest> response) {
			// A reply with no value counts as a failed submission. The user sees a toast and stays
			// on the question.
			if(response.getValue() == null){
				Toast.makeText(mActivity, R.string.error_submitting_answer_, Toast.LENGTH_SHORT).show();
			}else{
				String questionId = response.getValue().getQuestionId();
				String itemId = getArguments().getString("item_id");
				// Marks the question as answered using the question id from the server's reply and
				// the item id from the arguments, then moves to the next page.
				StateManager.storeSurveyQuestionAnswered(questionId, itemId);
				mActivity.nextPage();
			}
		}
		
	}
	
	/**
	 * Holds the selected option ids in tap order, oldest first, which the selection-limit rule
	 * relies on.
	 */
	private class SurveyOptionsAdapter extends ArrayAdapter<SurveyQuestionOption>{

		private List<SurveyQuestionOption> mOptions;
		private List<String> mSelectedOptionIds = new ArrayList<String>();
		private Context mContext;
		
		public SurveyOptionsAdapter(Context context, int textViewResourceId, List<SurveyQuestionOption> objects) {
			super(context, textViewResourceId, objects);
			mOptions = objects;
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View root = convertView;
			// Rows are recycled, so the checkbox state and click listener are reset on every bind
			// rather than only when a row is inflated.
			if(convertView == null){
				root = LayoutInflater.from(mContext).inflate(R.layout.multiple_choice_survey_question_option, null);
			}
			
			final SurveyQuestionOption option = mOptions.get(position);
			
			TextView optionName = (TextView) root.findViewById(R.id.survey_option_name);
			optionName.setText(mOptions.get(position).getName());
			final CheckBox checkbox = (CheckBox) root.findViewById(R.id.survey_option_checkbox);
			final String optionId = option.getId();
			checkbox.setChecked(mSelectedOptionIds.contains(optionId));
			
			root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!mSelectedOptionIds.contains(optionId)){
						// at the selection limit the oldest selection is dropped
						if(!mSelectedOptionIds.isEmpty()){
							// Example with max 2 and [a, b] selected: tapping c removes a, giving
							// [b, c]. notifyDataSetChanged redraws so a's checkbox clears. With
							// max 1 the rows act like radio buttons.
							if(mSelectedOptionIds.size() >= mSurveyQuestion.getMaxSelections()){
								mSelectedOptionIds.remove(0);
								notifyDataSetChanged();
							}
						}
						checkbox.setChecked(true);
						mSelectedOptionIds.add(optionId);
						// The row index is the option's position in the sorted list.
						trackSurveyResponseChoiceToggle("on", mOptions.indexOf(option), option.getId());
					}else{
						if(mSelectedOptionIds.contains(optionId)){
							checkbox.setChecked(false);
							mSelectedOptionIds.remove(optionId);
							trackSurveyResponseChoiceToggle("off", mOptions.indexOf(option), option.getId());
						}
					}
					// Runs after every tap, so the submit item tracks the minimum-selection rule
					// as selections change.
					toggleSubmitButton();
				}
			});
			
			return root;
		}
		
		public boolean isSubmitButtonEnabled(){
			// True once the selection count reaches the question's minimum, so a minimum of 0
			// enables submit with nothing chosen.
			return mSelectedOptionIds != null && mSurveyQuestion != null && mSelectedOptionIds.size() >= mSurveyQuestion.getMinSelections();
		}
		
		public void toggleSubmitButton(){
			// The menu may not exist yet, for example during a restore in onCreateView. In that
			// case onCreateOptionsMenu applies the same check later.
			if(mSubmitButton != null){
				mSubmitButton.setEnabled(isSubmitButtonEnabled());
			}
		}
		
		public List<String> getSelectedOptionIds(){
			return mSelectedOptionIds;
		}
		
		public void setSelectionOptionIds(List<String> optionIds){
			// Replaces the list reference, so the caller's list becomes the one the adapter edits
			// and later returns.
			mSelectedOptionIds = optionIds;
			notifyDataSetChanged();
			toggleSubmitButton();
		}
	}
	
	@Override
	public String getViewTrackerConstant() {
		return "survey_question";
	}
	
	/**
	 * Sends one user-action metric per checkbox change with the new state, the row index, and the
	 * total option count.
	 */
	private void trackSurveyResponseChoiceToggle(String state, int rowIndex, String optionId){
	    Metric.Builder.create()
		  .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
		  .setIdentifier("togglesurveyresponsechoice")
		  .addMetadata("surveyid", mSurveyQuestion.getSurveyId())
		  .addMetadata("surveyquestionid", mSurveyQuestion.getId())
		  .addMetadata("surveyresponseid", optionId)
		  .addMetadata("toggledto", state)
		  .addMetadata("rowindex", rowIndex)
		  .addMetadata("numrows", mSurveyQuestion.getOptions().size())
		  .addMetadata("view", getViewTrackerConstant())
		  .track();
	}

}
