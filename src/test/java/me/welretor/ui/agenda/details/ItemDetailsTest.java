/*
 * Walks from the agenda into a session's details and then into a speaker's details. A second test
 * checks that the speaker's sessions card is not doubled after the activity is recreated. Each tap
 * is followed by reading the next started intent from the Robolectric shadow and building
 * ItemDetailsFragmentActivity with that intent. Content appears asynchronously, so each check
 * waits with AgendaTestSupport.await, which also advances the main looper.
 */
package me.welretor.ui.agenda.details;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.ItemInfoFragment;
import me.welretor.ui.agenda.AgendaTestSupport;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;

import static me.welretor.ui.agenda.AgendaTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A session's details opened from its agenda row (header, actions, speakers, description), and the
 * speaker's details opened from the speaker's face (biography and sessions).
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

    @Test
    public void sessionAndSpeakerDetailsOpenWithTheirCards() throws Exception {
        AgendaTestSupport.syncedAs("501", "{}");
        final AgendaViewFragment agenda = AgendaTestSupport.openAgenda();
        AgendaTestSupport.await("the first day's sessions", () -> AgendaTestSupport.dayListWith(agenda, "Opening Keynote") != null);
        ListView day = AgendaTestSupport.dayListWith(agenda, "Opening Keynote");
        // Clicking row 0 records a start intent on the agenda's activity; that intent builds the
        // details activity below.
        day.performItemClick(day, 0, 0);
        Intent details = shadowOf(agenda.getActivity()).getNextStartedActivity();
        final ItemDetailsFragmentActivity session = Robolectric.buildActivity(ItemDetailsFragmentActivity.class, details).setup().get();
        AgendaTestSupport.await("the session's header", () -> texts(session.findViewById(R.id.item_details_hero)).contains("Opening Keynote"));
        assertTrue(texts(session.findViewById(R.id.item_details_hero)).contains("Hall A"));
        final Fragment[] info = new Fragment[1];
        // The Info page is a child fragment of the details container, found with page(); the wait
        // ends once it exists and lists exactly one speaker.
        AgendaTestSupport.await("the speaker's face", () -> (info[0] = page(session, ItemInfoFragment.class)) != null
                && ((ViewGroup) info[0].getView().findViewById(R.id.item_info_speakers)).getChildCount() == 1);
        List<String> cards = texts(info[0].getView());
        // Expected texts are read from string resources, so the check follows the app's own
        // wording rather than a literal.
        assertTrue(cards.toString(), cards.contains(RuntimeEnvironment.getApplication().getString(R.string.bookmark)));
        assertTrue(cards.toString(), cards.contains(RuntimeEnvironment.getApplication().getString(R.string.check_in)));
        assertEquals(View.VISIBLE, info[0].getView().findViewById(R.id.item_info_web_card).getVisibility());

        ((ViewGroup) info[0].getView().findViewById(R.id.item_info_speakers)).getChildAt(0).performClick();
        // Tapping the single speaker face started an intent whose ITEM_ID extra is the speaker's
        // id, 211.
        Intent speakerIntent = shadowOf(session).getNextStartedActivity();
        assertEquals("211", speakerIntent.getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));
        final ItemDetailsFragmentActivity speaker = Robolectric.buildActivity(ItemDetailsFragmentActivity.class, speakerIntent).setup().get();
        // The same activity class shows a SpeakerDetailsFragment when opened with that speaker id.
        assertTrue(speaker.getSupportFragmentManager().findFragmentById(R.id.item_details_container) instanceof SpeakerDetailsFragment);
        AgendaTestSupport.await("the speaker's header", () -> texts(speaker.findViewById(R.id.speaker_details_hero)).contains("Grace Hopper"));
        assertTrue(texts(speaker.findViewById(R.id.speaker_details_hero)).contains("Rear Admiral, Navy"));
        ((ViewPager) speaker.findViewById(R.id.speaker_details_pager)).setCurrentItem(1);
        // After the pager switches to page 1, both session names must appear among the pager's
        // visible texts.
        AgendaTestSupport.await("the speaker's sessions", () -> texts(speaker.findViewById(R.id.speaker_details_pager))
                .containsAll(Arrays.asList("Opening Keynote", "Compilers for Everyone")));
    }

    @Test
    public void aSpeakersSessionsShowOnceAfterTheScreenIsTurned() throws Exception {
        AgendaTestSupport.syncedAs("501", "{}");
        ActivityController<ItemDetailsFragmentActivity> speaker = Robolectric.buildActivity(ItemDetailsFragmentActivity.class,
                ItemDetailsFragmentActivity.createItemDetailsIntent("211", RuntimeEnvironment.getApplication(), null)).setup().visible();
        // The card is looked up again on every poll, since findViewById may return null before it
        // exists.
        AgendaTestSupport.await("the speaker's sessions card", () -> speaker.get().findViewById(R.id.speaker_session_agenda_card) != null
                && texts(speaker.get().findViewById(R.id.speaker_session_agenda_card)).contains("Opening Keynote"));
        // Turning the device makes the screen anew from its saved state.
        speaker.recreate();
        // After recreate, speaker.get() returns the new activity, so the views are read from the
        // recreated screen.
        AgendaTestSupport.await("the sessions card again", () -> speaker.get().findViewById(R.id.speaker_session_agenda_card) != null
                && texts(speaker.get().findViewById(R.id.speaker_session_agenda_card)).contains("Opening Keynote"));
        // A single child in the card after recreation means the restored screen did not add its
        // sessions a second time.
        assertEquals(1, ((ViewGroup) speaker.get().findViewById(R.id.speaker_session_agenda_card)).getChildCount());
    }

    /**
     * Returns the first child fragment of the details container that has the given type and a
     * view, or null; a null fragment list is treated as empty.
     */
    private static Fragment page(ItemDetailsFragmentActivity activity, Class<?> type) {
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.item_details_container);
        for (Fragment page : details.getChildFragmentManager().getFragments() == null ? Collections.<Fragment>emptyList()
                : details.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page) && page.getView() != null) {
                return page;
            }
        }
        return null;
    }
}
