package me.welretor.api.model.activityfeed;

import java.io.Serializable;
import java.util.List;

import me.welretor.api.model.RatingsToComplete;
import me.welretor.api.model.SurveyToComplete;
import me.welretor.ui.agenda.UpcomingSessions;

/**
 * The extra data of a card-type activity: the sessions to rate (RATINGS_TO_COMPLETE), the surveys
 * to answer (SURVEYS_TO_COMPLETE) or the next favourite session (UPCOMING_SESSIONS).
 */
public class ActivityContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fields the card's type does not use stay null, so read the one for the type and null-check
     * it.
     */
    private RatingsToComplete ratingsToComplete;
    private List<SurveyToComplete> surveysToComplete;
    private UpcomingSessions favorite;

    public RatingsToComplete getRatingsToComplete() {
        return ratingsToComplete;
    }

    public List<SurveyToComplete> getSurveysToComplete() {
        return surveysToComplete;
    }

    public UpcomingSessions getFavorite() {
        return favorite;
    }
}
