package me.welretor.api.model;

/**
 * One choice of a multiple-choice survey question: the same fields (id, name, display order) as a poll's option.
 */
public class SurveyQuestionOption extends PollOption {

    /**
     * It declares no fields of its own, so its JSON and its getters are PollOption's id, name and
     * displayOrder.
     */
    private static final long serialVersionUID = 1L;
}
