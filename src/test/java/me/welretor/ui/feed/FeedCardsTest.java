/*
 * Seeds three activity groups, one for each card type, opens the feed, and waits until every
 * card's title appears before checking the details each card draws from its ActivityContext.
 * card() builds a minimal activity: the same id in both Id and ActivityId, the type, the creation
 * time and the parsed context, with no Source user.
 */
package me.welretor.ui.feed;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.ui.ActivityFeedFragmentActivity;

import static me.welretor.ui.feed.FeedTestSupport.json;
import static me.welretor.ui.feed.FeedTestSupport.listTexts;
import static me.welretor.ui.feed.FeedTestSupport.seedGroup;
import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertTrue;

/**
 * The feed's cards for things to do: rate a session, surveys to complete and the next
 * bookmarked session, each from its activity's context.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {

    @Before
    public void setUp() {
        FeedTestSupport.signIn();
    }

    @Test
    public void ratingSurveyAndUpcomingSessionCardsShowTheirContext() throws Exception {
        // AverageRating 4.5 with RatingReviews 2 is expected to read "2 reviews" on the card.
        seedGroup("gr", card("801", "RatingsToComplete", "2026-05-01T09:00:00Z",
                "{\"RatingsToComplete\":{\"ItemId\":\"i1\",\"ItemTitle\":\"Opening Keynote\",\"AverageRating\":4.5,\"RatingReviews\":2}}"));
        // The two survey entries give the count in "2 surveys to complete", and the second
        // survey's name is expected to be listed too.
        seedGroup("gs", card("201", "SurveysToComplete", "2026-05-01T09:01:00Z",
                "{\"SurveysToComplete\":[{\"SurveyId\":\"sv1\",\"SurveyName\":\"Event feedback\",\"SurveyPoints\":10},"
                        + "{\"SurveyId\":\"sv2\",\"SurveyName\":\"Venue\",\"SurveyPoints\":5}]}"));
        // A StartTime of 14:00 UTC is expected to show as "Starting at 2:00 PM", because signIn
        // set the event's time zone to UTC.
        seedGroup("gu", card("u1s", "UpcomingSessions", "2026-05-01T09:02:00Z",
                "{\"Favorite\":{\"Id\":\"i2\",\"Name\":\"Robots Workshop\",\"Location\":\"Room 4\","
                        + "\"StartTime\":\"2026-05-01T14:00:00Z\",\"AttendingCount\":0,\"Attendees\":[]}}"));

        ActivityFeedFragmentActivity activity = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
        final ListView feed = (ListView) activity.findViewById(R.id.base_list_list);
        await("the three cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = listTexts(feed);
                return shown.contains("Opening Keynote") && shown.contains("Event feedback") && shown.contains("Robots Workshop");
            }
        });
        String shown = listTexts(feed);
        // Each assertion passes the whole feed text as its message, so a failure prints what the
        // list did show.
        assertTrue(shown, shown.contains("2 reviews"));
        assertTrue(shown, shown.contains("2 surveys to complete") && shown.contains("Venue"));
        assertTrue(shown, shown.contains("Starting at 2:00 PM") && shown.contains("Where: Room 4"));
    }

    private static JsonObject card(String id, String type, String created, String context) {
        JsonObject activity = new JsonObject();
        activity.addProperty("Id", id);
        activity.addProperty("ActivityId", id);
        activity.addProperty("Type", type);
        activity.addProperty("Created", created);
        activity.add("ActivityContext", json(context));
        return activity;
    }
}
