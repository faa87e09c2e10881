package me.welretor.api.model.v2.requests;

import java.io.Serializable;
import java.util.List;

/**
 * An answer to a survey question, as sent and as the server echoes it: the chosen option ids
 * (multiple choice) or the response text (free response), for an item when the survey is about
 * one.
 */
public class SurveyQuestionRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String surveyId;
    private String questionId;
    /**
     * Null when the survey is not about an item.
     */
    private String itemId;
    /**
     * Set for multiple-choice questions; response is set for free-response ones. Nothing here
     * prevents setting both or neither.
     */
    private List<String> optionIds;
    private String response;

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setOptionIds(List<String> optionIds) {
        this.optionIds = optionIds;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
