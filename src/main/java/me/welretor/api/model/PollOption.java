package me.welretor.api.model;

import java.io.Serializable;

/**
 * One answer a poll offers (kept as JSON in poll.poll_options).
 */
public class PollOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * SurveyQuestionOption inherits these three fields unchanged.
     */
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
