package me.welretor.ui.agenda;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;

/**
 * The agenda, opened from the main screen's drawer: the stand-in event's sessions on one page per
 * event day, and a refresh that brings in a session the server has since.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaViewFragmentTest {

    @Test
    public void theAgendaShowsTheSessionsByDayAndRefreshesFromTheServer() throws Exception {
        AgendaTestSupport.syncedAs("501", "{}");
        final AgendaViewFragment agenda = AgendaTestSupport.openAgenda();
        final ViewPager pager = (ViewPager) agenda.getView().findViewById(R.id.pager);
        // The seeded sessions span two event days, so the pager should hold two pages.
        AgendaTestSupport.await("a page per event day", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("Wed, Jun 10", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Thu, Jun 11", pager.getAdapter().getPageTitle(1).toString());
        AgendaTestSupport.await("the first day's sessions in time order", () -> AgendaTestSupport.dayListWith(agenda, "Opening Keynote") != null);
        assertEquals(Arrays.asList("Opening Keynote", "Compilers for Everyone"),
                AgendaTestSupport.rowNames(AgendaTestSupport.dayListWith(agenda, "Opening Keynote")));

        JsonObject late = new JsonObject();
        late.addProperty("Id", "204");
        late.addProperty("ListId", "101");
        late.addProperty("Name", "Late Night Session");
        // June 13 is a new third day, two days after the last seeded one.
        late.addProperty("StartDate", "2026-06-13T18:00:00Z");
        late.addProperty("EndDate", "2026-06-13T19:00:00Z");
        // Truncating to seconds drops the fraction, so the stamp reads like 18:00:05Z and not
        // 18:00:05.123Z.
        late.addProperty("Updated", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        EventServer.store().collection("Items").add(late);
        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        // The test waits for the row in the DB before it notifies. A notify sent earlier would
        // reload an agenda that does not have the session yet.
        AgendaTestSupport.await("the new session in the DB", () -> count(ItemTable.buildItemUri("204")) == 1);
        // On a device the sync's change of the item uri reaches the agenda uri below it, which the
        // screen observes; Robolectric tells only observers of the very uri, so the test passes it on.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ItemTable.buildAgendaUri("101", null, null), null);
        // The new day adds a third page, which sorts after the two seeded days.
        AgendaTestSupport.await("a page for the new day", () -> pager.getAdapter().getCount() == 3);
        assertEquals("Sat, Jun 13", pager.getAdapter().getPageTitle(2).toString());
    }

    /**
     * Counts the rows at a uri and closes the cursor even if getCount throws.
     */
    private static int count(Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
