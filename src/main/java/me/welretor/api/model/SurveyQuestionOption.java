package me.welretor.api.model;

import java.io.Serializable;

/**
 * One choice of a multiple-choice survey question.
 */
public class SurveyQuestionOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int displayOrder;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
}
