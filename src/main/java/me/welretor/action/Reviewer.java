package me.welretor.action;

import android.content.Context;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.job.ApiJobManager;
import me.welretor.job.RatingJob;

/**
 * Posts the user's rating (and review text) of an item: RatingJob stores it at once and sends it
 * to the server, taking it back if the server refuses it.
 */
public class Reviewer {

    @Inject
    ApiJobManager mApiJobManager;

    public Reviewer(Context context) {
        // mApiJobManager comes from the object graph, so it is set only if the application's
        // onCreate has already run. The context argument is not used.
        WelreTorApplication.getInstance().inject(this);
    }

    public void postReview(String itemId, int rating, String comments) {
        // The activity id is null, so the rating is not tied to a feed activity.
        mApiJobManager.addJobInBackground(new RatingJob(itemId, rating, comments, null));
    }
}
