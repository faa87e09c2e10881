/*
 * Tests the Info page of session 201's details: its feed button, reviews, average rating and
 * check-in faces, and leaving the screen during a survey card reload. Other attendees' actions are
 * made by as(). It switches the stored user, sends a ServerApi call and waits until an EventServer
 * collection reaches the expected size. It then switches back to user 501, so pages are viewed as
 * that user. openKeynote opens the agenda, taps the first row and waits for the Info child
 * fragment; most checks then poll with AgendaTestSupport.await while the main looper advances.
 */
package me.welretor.ui.agenda.details;

import android.net.Uri;
import android.os.Looper;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.StateManager;
import me.welretor.TestEvent;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.ItemInfoFragment;
import me.welretor.ui.agenda.AgendaTestSupport;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.views.DDRatingBar;
import stubs.server.EventServer;

import static me.welretor.ui.agenda.AgendaTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Info page of a session's details, opened from its agenda row: the session's own feed, the
 * attendees' reviews and the attendees' check-ins loaded from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionInfoTest {

    @Test
    public void theFeedButtonOpensOnlyTheSessionsPosts() throws Exception {
        AgendaTestSupport.syncedAs("501", "{}");
        ItemInfoFragment info = openKeynote();
        info.getView().findViewById(R.id.item_info_feed).performClick();
        // The feed button starts the feed activity, read as the next activity started from the
        // Info page's activity.
        ActivityFeedFragmentActivity feed = (ActivityFeedFragmentActivity) StartFlowDriver.nextPlain(info.getActivity());
        final Uri groups = ActivityGroupTable.buildActivitiesByActivityGroupingIdUri("201");
        // Waits until item 201's activity groups are stored, so the change notice sent below
        // arrives after the rows exist.
        AgendaTestSupport.await("the session's feed stored", () -> count(groups) > 0);
        // The feed's store notifies activity_group; a device hands that on to observers of its
        // descendants, Robolectric does not.
        feed.getContentResolver().notifyChange(groups, null);
        final ListView list = (ListView) feed.findViewById(R.id.base_list_list);
        AgendaTestSupport.await("the session's post", () -> rowTexts(list).contains("Great start at #welretor!"));
        // The other post must be absent, showing the list holds only the posts grouped under
        // session 201.
        assertFalse(rowTexts(list).toString(), rowTexts(list).contains("Who else is at the compiler workshop? #compilers"));
    }

    @Test
    public void twoAttendeesReviewsShowWithTheirNamesAndStarsAndYourOwnStaysOut() throws Exception {
        AgendaTestSupport.syncedAs("501", "{}");
        // Each as() call waits for Ratings to hold 1, 2 and then 3 entries, so the counts must
        // follow the call order.
        as("502", () -> ServerApi.createItemRating("201", 5, "Clear and inspiring", null, ignored()), "Ratings", 1);
        as("503", () -> ServerApi.createItemRating("201", 3, "Too short", null, ignored()), "Ratings", 2);
        // Ada's own review is the rating card's, not one of the list.
        as("501", () -> ServerApi.createItemRating("201", 4, "My notes", null, ignored()), "Ratings", 3);
        // Two cards are expected, for 502 and 503, even though three ratings are stored.
        final ViewGroup reviews = (ViewGroup) openKeynote().getView().findViewById(R.id.item_info_reviews);
        AgendaTestSupport.await("both reviews", () -> reviews.getChildCount() == 2);
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < reviews.getChildCount(); i++) {
            View review = reviews.getChildAt(i);
            // Each card is reduced to name, rating and text, and the cards are compared as a set,
            // so card order does not matter.
            shown.add(((TextView) review.findViewById(R.id.review_card_name)).getText() + " "
                    + ((DDRatingBar) review.findViewById(R.id.review_card_rating)).getRating() + " "
                    + ((TextView) review.findViewById(R.id.review_card_review)).getText());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Grace Hopper 5 Clear and inspiring", "Alan Turing 3 Too short")), shown);
    }

    @Test
    public void aRefreshShowsTheAverageOfTheAttendeesRatingsOnTheRatingCard() throws Exception {
        AgendaTestSupport.syncedAs("501", "{}");
        as("502", () -> ServerApi.createItemRating("201", 5, "", null, ignored()), "Ratings", 1);
        as("503", () -> ServerApi.createItemRating("201", 2, "", null, ignored()), "Ratings", 2);
        // TestEvent.sync runs before the page opens, so the page is read after the two ratings
        // were synced.
        TestEvent.sync();
        // The rating card is a child fragment that the page adds once the session is loaded.
        final View info = openKeynote().getView();
        final TextView[] average = new TextView[1];
        // The text view is looked up on every poll because it may not exist yet; an empty or
        // hidden text keeps the wait going.
        AgendaTestSupport.await("the average", () -> {
            average[0] = (TextView) info.findViewById(R.id.rating_card_average_rating_text);
            return average[0] != null && average[0].isShown() && average[0].getText().length() > 0;
        });
        // 3.5 is the mean of the two ratings: (5 + 2) / 2.
        assertEquals("3.5", average[0].getText().toString());
    }

    @Test
    public void othersCheckInsShowAsFacesAndARefusedLoadLeavesThem() throws Exception {
        AgendaTestSupport.syncedAs("501", "{}");
        as("502", () -> ServerApi.createShowup("201", ignored()), "Showups", 1);
        as("503", () -> ServerApi.createShowup("201", ignored()), "Showups", 2);
        ItemInfoFragment info = openKeynote();
        final ViewGroup faces = (ViewGroup) info.getView().findViewById(R.id.item_info_checkins);
        AgendaTestSupport.await("both faces", () -> faces.getChildCount() == 2);
        Set<String> profiles = new HashSet<String>();
        for (int i = 0; i < faces.getChildCount(); i++) {
            // One picture and one initials view in each face.
            assertEquals(2, ((ViewGroup) faces.getChildAt(i)).getChildCount());
            // Each face click starts an activity whose ARGS extra is collected and compared with
            // the user URIs of 502 and 503.
            faces.getChildAt(i).performClick();
            profiles.add(shadowOf(info.getActivity()).getNextStartedActivity().getStringExtra("ARGS"));
        }
        assertEquals(new HashSet<String>(Arrays.asList(UserTable.buildGetByUserId("502").toString(),
                UserTable.buildGetByUserId("503").toString())), profiles);

        // A third check-in by 504 reaches the server, but the next GET of item 201's showups fails
        // with 500.
        as("504", () -> ServerApi.createShowup("201", ignored()), "Showups", 3);
        EventServer.failNext("GET items/201/showups", 500, "Check-ins are down.", 500);
        final ViewGroup again = (ViewGroup) openKeynote().getView().findViewById(R.id.item_info_checkins);
        // The error message in the Robolectric log shows the refused load was handled; the faces
        // then stay at the two stored ones, not three.
        AgendaTestSupport.await("the refused load", () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> String.valueOf(log.msg).contains("Check-ins are down.")));
        AgendaTestSupport.await("the stored faces", () -> again.getChildCount() == 2);
        // The parent of the check-ins view stays visible after the failed load.
        assertEquals(View.VISIBLE, ((View) again.getParent()).getVisibility());
    }

    @Test
    public void leavingTheSessionJustAsItsSurveyCardReloadsClosesCleanly() throws Exception {
        AgendaTestSupport.syncedAs("501", "{}");
        // Built with setup() but not made visible; the controller is kept so the activity can
        // later be paused, stopped and destroyed.
        ActivityController<ItemDetailsFragmentActivity> session = Robolectric.buildActivity(ItemDetailsFragmentActivity.class,
                ItemDetailsFragmentActivity.createItemDetailsIntent("201", RuntimeEnvironment.getApplication(), null)).setup();
        final String[] shown = new String[1];
        // Records the name of the first cursor the loader handed over; the loop below detects a
        // new cursor by a different name.
        AgendaTestSupport.await("the survey card's surveys", () -> (shown[0] = surveyCardCursor(session.get())) != null);
        // The session's surveys change; the card's messages run one at a time until its loader
        // has handed over the new surveys, whose drawing the card leaves for a later message.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(SurveyTable.buildSurveysForItemIdUri("201"), null);
        // The main looper runs one task at a time, so the loop stops right after the loader hands
        // over the new cursor.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop fails after 60 seconds of wall time; while the looper is idle, it sleeps 5 ms
        // to let background loading post its result.
        long end = System.currentTimeMillis() + 60000;
        while (shown[0].equals(surveyCardCursor(session.get()))) {
            assertTrue("the card's new surveys", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        // The user leaves at that moment.
        session.pause().stop().destroy();
        // Idling after destroy runs any messages left over from the reload; the test passes only
        // if none of them throws.
        ShadowLooper.idleMainLooper();
    }

    /** The cursor that the survey card's loader last handed over, as its dump names it, or null. */
    private static String surveyCardCursor(FragmentActivity activity) {
        // Returns null while no details fragment or child list exists, so polling can start before
        // the page is built.
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.item_details_container);
        for (Fragment page : details == null || details.getChildFragmentManager().getFragments() == null ? new ArrayList<Fragment>()
                : details.getChildFragmentManager().getFragments()) {
            Fragment card = page instanceof ItemInfoFragment ? page.getChildFragmentManager().findFragmentByTag("survey_card") : null;
            // 404 is the id under which the survey card's loader is looked up.
            if (card != null && card.getLoaderManager().getLoader(404) != null) {
                StringWriter dump = new StringWriter();
                card.getLoaderManager().getLoader(404).dump("", null, new PrintWriter(dump), null);
                // The loader's dump text is cut down to the token after mCursor=; a printed null
                // means no cursor has been handed over yet.
                String cursor = dump.toString().replaceAll("(?s).*mCursor=(\\S+).*", "$1");
                return "null".equals(cursor) ? null : cursor;
            }
        }
        return null;
    }

    /** The Info page of the Opening Keynote's details, opened by tapping its agenda row. */
    private static ItemInfoFragment openKeynote() throws Exception {
        final AgendaViewFragment agenda = AgendaTestSupport.openAgenda();
        AgendaTestSupport.await("the first day's sessions", () -> AgendaTestSupport.dayListWith(agenda, "Opening Keynote") != null);
        ListView day = AgendaTestSupport.dayListWith(agenda, "Opening Keynote");
        day.performItemClick(day, 0, 0);
        // The details activity is the next one the agenda's activity started, read with nextPlain.
        final Fragment details = ((FragmentActivity) StartFlowDriver.nextPlain(agenda.getActivity()))
                .getSupportFragmentManager().findFragmentById(R.id.item_details_container);
        final ItemInfoFragment[] info = new ItemInfoFragment[1];
        // Waits until the details fragment's child manager holds an ItemInfoFragment with a view;
        // a null fragment list is treated as empty.
        AgendaTestSupport.await("the session's Info page", () -> {
            for (Fragment page : details.getChildFragmentManager().getFragments() == null ? new ArrayList<Fragment>()
                    : details.getChildFragmentManager().getFragments()) {
                if (page instanceof ItemInfoFragment && page.getView() != null) {
                    info[0] = (ItemInfoFragment) page;
                }
            }
            return info[0] != null;
        });
        return info[0];
    }

    /** Sends {@code call} to the stand-in as another seeded attendee, waits until it is stored, then signs Ada back in. */
    private static void as(String userId, Runnable call, final String collection, final int stored) throws Exception {
        // The stored user carries only the given id while the call is sent.
        signIn(userId);
        call.run();
        // Waits on the server's collection size, since the ignored() callback discards the
        // response.
        TestEvent.await(collection, () -> EventServer.store().collection(collection).size() == stored);
        // Signing 501 back in before returning means every page opened afterwards is viewed as
        // that user.
        signIn("501");
    }

    private static void signIn(String userId) {
        User user = new User();
        user.setId(userId);
        StateManager.setUser(RuntimeEnvironment.getApplication(), user);
    }

    /**
     * A callback that drops every response; the tests check results through EventServer instead.
     */
    private static <T> NetworkRequestCallBack<T> ignored() {
        return new NetworkRequestCallBack<T>() {
            @Override
            protected void handleResponse(ApiResponse<T> apiResponse) {
            }
        };
    }

    /**
     * Collects the visible texts of every row by building each row view from the adapter, so rows
     * not on screen are included.
     */
    private static List<String> rowTexts(ListView list) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            shown.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return shown;
    }

    /**
     * Counts the rows at the uri using the activity-group projection; the finally block closes the
     * cursor even if getCount throws.
     */
    private static int count(Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, UtilCursor.IActivityGroupsQuery.PROJECTION, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
