/*
 * Exercises bookmarking a session from its agenda row, with My Agenda switched on through the
 * cloud config. The test subscribes itself to the default EventBus to catch BookMarkerJob's error
 * event, and a favorites failure is queued on EventServer before the second row is tapped. The
 * checks cover four things: the row's selected state, the server's Favorites collection, the My
 * Agenda panel's list and UserContextCacheImpl's favorites.
 */
package me.welretor.ui.agenda;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.BookMarkerJob;
import me.welretor.views.MyAgendaSlidingUpPanelView;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Bookmarking a session from its agenda row (BookMarkerJob): the row shows it at once, the server
 * stores the favorite and My Agenda lists the session; a server error undoes the next bookmark.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * Stays null until an error event arrives; volatile, so a write made while the event is
     * delivered is seen by the polling lambda.
     */
    public volatile BookMarkerJob.BookmarkJobErrorEvent mError;

    /**
     * EventBus finds this method by its onEvent name and parameter type once the test is
     * registered.
     */
    public void onEvent(BookMarkerJob.BookmarkJobErrorEvent error) {
        mError = error;
    }

    @Test
    public void aBookmarkReachesTheServerAndMyAgendaAndAServerErrorUndoesIt() throws Exception {
        AgendaTestSupport.syncedAs("501", "{\"EnableMyAgenda\":true}");
        final AgendaViewFragment agenda = AgendaTestSupport.openAgenda();
        AgendaTestSupport.await("the first day's sessions", () -> AgendaTestSupport.dayListWith(agenda, "Opening Keynote") != null);
        ListView day = AgendaTestSupport.dayListWith(agenda, "Opening Keynote");

        // Row 0 of the first day is the session stored on the server as item 201, as the Favorites
        // checks below show.
        View bookmark = day.getAdapter().getView(0, null, day).findViewById(R.id.agenda_item_bookmark);
        bookmark.performClick();
        assertTrue("the row shows the bookmark at once", bookmark.isSelected());
        AgendaTestSupport.await("the favorite on the server", () -> !EventServer.store().where("Favorites", "ItemId", "201").isEmpty());
        assertEquals("501", EventServer.store().where("Favorites", "ItemId", "201").get(0).get("UserId").getAsString());

        final MyAgendaSlidingUpPanelView panel = (MyAgendaSlidingUpPanelView) agenda.getView().findViewById(R.id.sliding_layout);
        // expandPanel starts a scroll; calling computeScroll inside the poll advances it until the
        // My Agenda fragment has a view.
        panel.expandPanel();
        AgendaTestSupport.await("My Agenda with the session", () -> {
            panel.computeScroll();
            Fragment myAgenda = agenda.getFragmentManager().findFragmentById(R.id.my_agenda_fragment_container);
            return myAgenda != null && myAgenda.getView() != null && AgendaTestSupport.rowNames(
                    (ListView) ((MyAgendaListFragment) myAgenda).getAbsListView()).contains("Opening Keynote");
        });

        // Unregistering in finally keeps a failed wait from leaving this test subscribed to the
        // shared default bus.
        EventBus.getDefault().register(this);
        try {
            EventServer.failNext("favorites", 500, "Favorites are down", 0);
            day.getAdapter().getView(1, null, day).findViewById(R.id.agenda_item_bookmark).performClick();
            AgendaTestSupport.await("the error", () -> mError != null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // After the error, item 202 is gone from the cache and from the server, and its row's
        // bookmark is not selected, while 201 stays a favorite.
        assertFalse(UserContextCacheImpl.getInstance().isFavorite("202"));
        assertTrue(EventServer.store().where("Favorites", "ItemId", "202").isEmpty());
        assertFalse(day.getAdapter().getView(1, null, day).findViewById(R.id.agenda_item_bookmark).isSelected());
        assertTrue("the first bookmark stays", UserContextCacheImpl.getInstance().isFavorite("201"));
    }
}
