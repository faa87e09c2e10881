/*
 * Starts the drawer screen as the synced user and scans the feed adapter for the row that holds
 * the view-all-surveys control, checking that the row reports four surveys to complete. Tapping
 * the control opens the surveys list, and the test checks the title of a later row. It then taps
 * the first row and expects the survey screen to open on a free-response question showing its
 * prompt.
 */
package me.welretor.ui.survey;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.TestEvent;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.FreeResponseSurveyQuestionFragment;
import me.welretor.ui.StartSurveyFragmentActivity;

import static me.welretor.ui.agenda.AgendaTestSupport.texts;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in's surveys-to-complete card in the main screen's feed: "View all surveys" lists the
 * surveys and a row opens its survey.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveysToCompleteTest {

    @Test
    public void theFeedsSurveysCardListsTheSurveysAndOneOpens() throws Exception {
        BaseNavigationDrawerFragmentActivity main = StartFlowDriver.start(BaseNavigationDrawerFragmentActivity.class,
                BaseNavigationDrawerFragmentActivity.createIntent(TestEvent.syncedAs("501")));
        final ListView feed = (ListView) main.findViewById(R.id.base_list_list);
        final View[] card = new View[1];
        // Every row is built and checked. If several held the control, the last one found would be
        // kept.
        TestEvent.await("the surveys card", () -> {
            for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
                View row = feed.getAdapter().getView(i, null, feed);
                if (row.findViewById(R.id.surveys_to_complete_view_all_surveys) != null) {
                    card[0] = row;
                }
            }
            return card[0] != null;
        });
        // The card's texts form the failure message, so a wrong count shows what was actually
        // displayed.
        assertTrue(texts(card[0]).toString(), texts(card[0]).contains("4 surveys to complete"));

        card[0].findViewById(R.id.surveys_to_complete_view_all_surveys).performClick();
        Activity surveys = StartFlowDriver.nextPlain(main);
        // The <fragment> tag gives the fragment's list its own id.
        ListView list = (ListView) surveys.findViewById(R.id.surveys_to_complete_fragment);
        // Position 3 is the fourth survey in the list.
        assertTrue(texts(list.getAdapter().getView(3, null, list)).contains("Breaking Codes"));
        // Row 0 is clicked with its adapter id, so the list's click handler sees the same id a
        // real tap would give.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // The cast fails the test if the row opened any other screen.
        StartSurveyFragmentActivity survey = (StartSurveyFragmentActivity) StartFlowDriver.nextPlain(surveys);
        assertTrue(survey.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof FreeResponseSurveyQuestionFragment);
        assertTrue(texts(survey.findViewById(R.id.root_container)).contains("What did you like best?"));
    }
}
