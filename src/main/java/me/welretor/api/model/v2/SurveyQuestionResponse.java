package me.welretor.api.model.v2;

/**
 * The user's answer to one survey question (user dump "SurveyQuestionResponses").
 */
public class SurveyQuestionResponse extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String surveyId;
    private String questionId;
    /**
     * The item the answer is about, when the survey is about one. The class has no setters, so
     * these values come only from parsing.
     */
    private String itemId;

    public String getSurveyId() {
        return surveyId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getItemId() {
        return itemId;
    }
}
