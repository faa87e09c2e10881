/*
 * Drives StartSurveyFragmentActivity through its question pages without a real action bar. menuOf
 * builds each page's options menu into a throwaway menu, and submitting is done by calling the
 * fragment's onOptionsItemSelected. The first test answers a multiple-choice page, checking that
 * submit stays disabled until an option is picked, then answers a free-response page. It expects
 * the activity to finish with two responses stored on the server. The second test makes the server
 * answer one response post with an empty 200 body, and expects an error toast while the same page
 * stays in place. page returns whichever fragment currently fills root_container.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.TestEvent;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.FreeResponseSurveyQuestionFragment;
import me.welretor.ui.MultipleChoiceSurveyQuestionFragment;
import me.welretor.ui.StartSurveyFragmentActivity;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Test
    public void aSurveyIsAnsweredToTheEndAndAChoiceBelowTheMinimumCannotBeSubmitted() throws Exception {
        Context context = TestEvent.syncedAs("501");
        final StartSurveyFragmentActivity activity = Robolectric.buildActivity(StartSurveyFragmentActivity.class,
                StartSurveyFragmentActivity.createIntent(context, "301", "201", null)).setup().visible().get();
        Fragment question = page(activity);
        assertTrue(question instanceof MultipleChoiceSurveyQuestionFragment);
        Menu menu = menuOf(activity, question);
        // With no option chosen, submit starts disabled; this is the below-the-minimum case.
        assertFalse(menu.findItem(R.id.menu_submit_response).isEnabled());

        ListView options = (ListView) activity.findViewById(R.id.survey_question_options);
        // The list must be measured and laid out before getChildAt returns rows; without this it
        // has no children.
        layOut(options);
        options.getChildAt(0).performClick();
        // The menu is not prepared again here, so this reads the change the fragment made to the
        // item it already holds.
        assertTrue(menu.findItem(R.id.menu_submit_response).isEnabled());
        // Submitting goes through the fragment's own handler, as a tap on the menu item would.
        question.onOptionsItemSelected(menu.findItem(R.id.menu_submit_response));
        TestEvent.await("the second question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(activity) instanceof FreeResponseSurveyQuestionFragment;
            }
        });

        Fragment freeResponse = page(activity);
        // The menu is built again because the new page supplies its own items.
        menu = menuOf(activity, freeResponse);
        ((EditText) activity.findViewById(R.id.survey_question_response)).setText("More coffee");
        freeResponse.onOptionsItemSelected(menu.findItem(R.id.menu_submit_response));
        TestEvent.await("the end of the survey", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        List<JsonObject> answers = EventServer.store().where("SurveyResponses", "SurveyId", "301");
        // There is one response for each of the two answered questions.
        assertEquals(2, answers.size());
    }

    @Test
    public void aFreeResponseTheServerTakesWithoutAValueStaysOnItsPageWithAnError() throws Exception {
        Context context = TestEvent.syncedAs("501");
        final StartSurveyFragmentActivity activity = Robolectric.buildActivity(StartSurveyFragmentActivity.class,
                StartSurveyFragmentActivity.createIntent(context, "302", null, null)).setup().visible().get();
        Fragment question = page(activity);
        assertTrue(question instanceof FreeResponseSurveyQuestionFragment);
        ((EditText) activity.findViewById(R.id.survey_question_response)).setText("The talks");
        // The next post of this response gets status 200 with an empty body. The page must treat
        // this as a failure even though the status reads as success.
        EventServer.failNext("POST surveys/302/questions/321/responses", 200, "", 0);
        question.onOptionsItemSelected(menuOf(activity, question).findItem(R.id.menu_submit_response));
        // The message is read from resources so the comparison follows the app's wording.
        final String error = activity.getString(R.string.error_submitting_answer_);
        TestEvent.await("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // assertSame requires the very same fragment instance, so the page was neither replaced
        // nor recreated.
        assertSame(question, page(activity));
    }

    private static Fragment page(StartSurveyFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    private static Menu menuOf(BaseFragmentActivity activity, Fragment fragment) {
        // The PopupMenu serves only as a source of a real Menu instance; it is never shown.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // Preparing after creating sets each item's enabled state, as the activity would.
        fragment.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static void layOut(View view) {
        // A fixed 480 by 800 size gives the list room to create its rows. Idling the main looper
        // afterwards runs any work posted during layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }
}
