package me.welretor.cache;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.StateManager;
import me.welretor.api.model.v2.SurveyQuestionResponse;
import me.welretor.api.model.v2.UserDump;
import me.welretor.db.tables.SurveyQuestionsTable;

/**
 * Brings the survey progress in line with the answers of a user dump: surveys with an answered
 * question become started, surveys with every question answered become complete.
 */
public class SurveyDataFixer {

	private final UserDump mUserDump;

	public SurveyDataFixer(UserDump userDump) {
		mUserDump = userDump;
	}

	/**
	 * One update per item (null = the event-wide surveys) with the question ids answered for it.
	 */
	public void updateCompletedAndStartedSurveys(Context context) {
		for (Map.Entry<String, List<String>> entry : answeredQuestionsByItem().entrySet()) {
			// The answered ids and the item id travel in the uri, so no values are passed.
			context.getContentResolver().update(
					SurveyQuestionsTable.buildUpdateCompletedSurveysUri(entry.getValue(), entry.getKey()), new ContentValues(), null,
					null);
		}
	}

	/**
	 * Records every answer as answered locally, as answering a question in the app does.
	 */
	public void markUserQuestionResponsesAsAnswered() {
		for (SurveyQuestionResponse response : mUserDump.getSurveyQuestionResponses()) {
			// This uses the same filter as answeredQuestionsByItem: disabled answers and answers
			// without a question id are skipped.
			if (!response.isDisabled() && response.getQuestionId() != null) {
				StateManager.storeSurveyQuestionAnswered(response.getQuestionId(), response.getItemId());
			}
		}
	}

	private Map<String, List<String>> answeredQuestionsByItem() {
		// LinkedHashMap keeps items in first-answer order, so updates run in dump order. A null
		// item id is a valid key here.
		Map<String, List<String>> byItem = new LinkedHashMap<String, List<String>>();
		for (SurveyQuestionResponse response : mUserDump.getSurveyQuestionResponses()) {
			if (response.isDisabled() || response.getQuestionId() == null) {
				continue;
			}
			List<String> questionIds = byItem.get(response.getItemId());
			if (questionIds == null) {
				questionIds = new ArrayList<String>();
				byItem.put(response.getItemId(), questionIds);
			}
			// Duplicates are not removed: a question answered twice for one item appears twice.
			questionIds.add(response.getQuestionId());
		}
		return byItem;
	}
}
