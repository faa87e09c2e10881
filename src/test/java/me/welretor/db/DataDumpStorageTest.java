/*
 * Stores one event data dump through a CacheCallable that wraps DataDumpDAO, then reads it back
 * through the content provider URIs and projections the screens use, checking values and row
 * order. Each test first runs the cache task to the end through DbTestSupport.cache, because every
 * query depends on the stored rows. UserDumpStorageTest loads DATA_DUMP too, and its ids (items
 * 100, 101 and 300, poll 800, surveys 900 and 910) are used there as well. The second test marks a
 * filter selected through the resolver and checks how the agenda narrows.
 */
package me.welretor.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.DataDump;
import me.welretor.cache.service.CacheCallable;
import me.welretor.db.dao.DataDumpDAO;
import me.welretor.db.tables.BadgesTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.map.ExhibitorBooth;
import me.welretor.ui.poll.PollViewModelList;
import me.welretor.util.ISO8601;

import static me.welretor.db.DbTestSupport.column;
import static me.welretor.db.DbTestSupport.parse;
import static me.welretor.db.DbTestSupport.resolver;
import static org.junit.Assert.assertEquals;

/**
 * Robolectric supplies the Android framework, so the app's content resolver and database run in a
 * plain JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDumpStorageTest {

    /**
     * Single quotes become double quotes in parse. List 10 holds three sessions: Keynote (100) and
     * Panel (102) on the first day, Workshop (101) on the second. Item 200 is on list 11 and
     * exhibitor 300 on list 12. Item 100 has the latest Updated value. Panel is the only item
     * tagged with filter 30. Poll 800 and survey 900 name no item, while 801 and 910 belong to
     * item 100. Files 700 and 701 have display order 1 and 2, and their names run against
     * alphabetical order.
     */
    static final String DATA_DUMP = "{"
            + "'Lists':[{'Id':'10','Name':'Agenda','Type':'Agenda','SortOrder':'Chronological'},"
            + "  {'Id':'12','Name':'Exhibitors','Type':'Exhibitors'},"
            + "  {'Id':'13','Name':'Files','Type':'Files','SortOrder':'DisplayOrder'}],"
            + "'UserGroups':[{'Id':'2','Name':'Developers'}],"
            + "'Items':["
            + "  {'Id':'101','ListId':'10','Name':'Workshop','StartDate':'2026-06-02T14:00:00Z','EndDate':'2026-06-02T15:00:00Z','Updated':'2026-05-01T08:00:00Z'},"
            + "  {'Id':'100','ListId':'10','Name':'Keynote','StartDate':'2026-06-01T09:00:00Z','EndDate':'2026-06-01T10:00:00Z','Location':'Hall A','Updated':'2026-05-03T08:00:00Z'},"
            + "  {'Id':'102','ListId':'10','Name':'Panel','StartDate':'2026-06-01T11:00:00Z','FilterIds':['30'],'Updated':'2026-05-01T08:00:00Z'},"
            + "  {'Id':'200','ListId':'11','Name':'Ada Lovelace','Updated':'2026-05-01T08:00:00Z'},"
            + "  {'Id':'300','ListId':'12','Name':'Orbit Labs','Subtitle':'Rockets','BoothIdentifier':'A1','Updated':'2026-05-01T08:00:00Z'}],"
            + "'ItemRelationships':[{'Id':'500','SourceItemId':'100','TargetItemId':'200','Type':'SessionToSpeaker'}],"
            + "'ItemFiles':[{'Id':'600','ItemId':'100','Name':'Slides','Url':'http://127.0.0.1/s.pdf'}],"
            + "'Files':[{'Id':'700','ListId':'13','Name':'b-map.pdf','Url':'502','DisplayOrder':1},"
            + "  {'Id':'701','ListId':'13','Name':'a-guide.pdf','Url':'501','DisplayOrder':2}],"
            + "'FilterGroups':[{'Id':'40','ListId':'10','Name':'Tracks'}],"
            + "'Filters':[{'Id':'30','ListId':'10','FilterGroupId':'40','Name':'Mobile'}],"
            + "'Polls':[{'Id':'800','Name':'Best talk?'},{'Id':'801','ItemId':'100','Name':'Keynote pace?'}],"
            + "'Surveys':[{'Id':'900','Name':'Event survey','Questions':[{'Id':'901','Name':'Q1'}]},"
            + "  {'Id':'910','Name':'Session survey','ItemIds':['100'],'Questions':[{'Id':'911','Name':'Q2'}]}],"
            + "'Badges':[{'Id':'1','Name':'Early Bird'}],"
            + "'Booths':[{'Id':'50','Name':'A1','LevelId':'1','Left':10,'Top':20,'Width':30,'Height':40}],"
            + "'BeaconMessages':[{'Id':'60','BeaconId':'5','MajorId':1,'MinorId':2,'Title':'Welcome'}]"
            + "}";

    /**
     * Checks each screen query in turn, then loads a second dump that disables item 101 and checks
     * that its agenda day is gone.
     */
    @Test
    public void storedDataDumpIsReadBackAsTheScreensQueryIt() throws Exception {
        // cache blocks until the task completes and rethrows any error, so every assertion below
        // sees the stored rows.
        DbTestSupport.cache(new CacheCallable(new DataDumpDAO(), parse(DATA_DUMP, DataDump.class)));

        // Agenda: one entry per session start, and the sessions of one day in time order.
        assertEquals(Arrays.asList(ms("2026-06-01T09:00:00Z"), ms("2026-06-01T11:00:00Z"), ms("2026-06-02T14:00:00Z")),
                column(ItemTable.buildDaysInAgendaUri("10"), new String[] {"Days"}, 0, null));
        // The range runs from midnight of the first day to midnight of the second, so Workshop
        // (14:00 on the second day) falls outside it. Keynote (09:00) comes before Panel (11:00)
        // even though Panel comes first in the dump, so the rows follow start time.
        assertEquals(Arrays.asList("Keynote", "Panel"), column(ItemTable.buildAgendaUri("10",
                ISO8601.toDate("2026-06-01T00:00:00Z"), ISO8601.toDate("2026-06-02T00:00:00Z")),
                UtilCursor.IAgendaQuery.PROJECTION, UtilCursor.IAgendaQuery.NAME, null));
        // Items of a list, read at the positions the exhibitor grid reads.
        Cursor c = resolver().query(ItemTable.buildItemsForListUri("12"), UtilCursor.IItemsQuery.PROJECTION, null, null, "name COLLATE LOCALIZED");
        c.moveToFirst();
        assertEquals("300", c.getString(1));
        assertEquals("Orbit Labs", c.getString(4));
        assertEquals("12", c.getString(5));
        assertEquals("Rockets", c.getString(24));
        c.close();
        // Relationship 500 links source 100 to target 200 as SessionToSpeaker, so querying by
        // target 200 returns the session's name.
        assertEquals(Arrays.asList("Keynote"), column(ItemRelationshipTable.createByItemRelationshipTarget("200", "SessionToSpeaker"),
                new String[] {"items.name"}, 0, null));
        // Group 40 holds one filter, Mobile. The sort names the filter_name column.
        assertEquals(Arrays.asList("Mobile"), column(FilterTable.buildFilterItemCountByFilterGroupId("40"),
                UtilCursor.IFilterGroupItemCountQuery.PROJECTION, 0, "filter_name"));
        // Files follow their list's display order; polls, surveys, booths and badges by their uris.
        assertEquals(Arrays.asList("b-map.pdf", "a-guide.pdf"), column(FileTable.buildByListId("13"), UtilCursor.IFileQuery.PROJECTION, 2, null));
        // Only poll 800 has no ItemId, so it alone is global. Index 3 is the poll name in
        // PollQuery.PROJECTION.
        assertEquals(Arrays.asList("Best talk?"), column(PollTable.GLOBAL_POLL_URI, PollViewModelList.PollQuery.PROJECTION, 3, null));
        assertEquals(Arrays.asList("Keynote pace?"), column(PollTable.buildPollForItemIdUri("100"), PollViewModelList.PollQuery.PROJECTION, 3, null));
        // Survey 900 lists no ItemIds, so it is the global one. Survey 910, which lists item 100,
        // is found only through the item's uri on the next line.
        assertEquals(Arrays.asList("Event survey"), column(SurveyTable.GLOBAL_SURVEYS_URI, UtilCursor.ISurveysQuery.PROJECTION, 2, "surveys.name"));
        assertEquals(Arrays.asList("Session survey"), column(SurveyTable.buildSurveysForItemIdUri("100"), UtilCursor.ISurveysQuery.PROJECTION, 2, "surveys.name"));
        // Booth 50 is named A1, the same as exhibitor 300's BoothIdentifier. The test expects the
        // booth list to yield that item's name at index 8.
        assertEquals(Arrays.asList("Orbit Labs"), column(BoothTable.ALL_BOOTHS_URI, ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION, 8, "items.name"));
        assertEquals(Arrays.asList("Early Bird"), column(BadgesTable.CONTENT_URI, UtilCursor.IBadgesQuery.PROJECTION, 2, null));
        // The datasync time is expected to equal item 100's Updated instant, the latest Updated
        // value among the dumped items.
        assertEquals(ISO8601.toDate("2026-05-03T08:00:00Z").getTime(),
                StateManager.getAPISyncTime(WelreTorApplication.getInstance(), "admin/datasync"));

        // A later dump's disabled object is deleted.
        DbTestSupport.cache(new CacheCallable(new DataDumpDAO(), parse("{'Items':[{'Id':'101','IsDisabled':true}]}", DataDump.class)));
        // The second dump names only item 101, yet the other items stay, so a dump adds to the
        // stored data. Workshop's start is dropped, and three days become two: 09:00 and 11:00 on
        // the first day.
        assertEquals(2, column(ItemTable.buildDaysInAgendaUri("10"), new String[] {"Days"}, 0, null).size());
    }

    /**
     * Checks the filter status flags of list 10 before and after a filter is selected, and shows
     * that a selected filter limits both the agenda and its days.
     */
    @Test
    public void selectedFiltersNarrowTheAgenda() throws Exception {
        DbTestSupport.cache(new CacheCallable(new DataDumpDAO(), parse(DATA_DUMP, DataDump.class)));
        // The projection strings are passed as they stand. Column 0 (hasFilters) and column 1
        // (isFilters) are read back as strings.
        String[] filterStatus = {"%d as hasFilters", "%d as isFilters"};
        // hasFilters is 1 because list 10 has filter 30. isFilters is 0 on the next line because
        // nothing is selected yet.
        assertEquals(Arrays.asList("1"), column(ItemTable.buildAgendaFilterStatusUri("10"), filterStatus, 0, null));
        assertEquals(Arrays.asList("0"), column(ItemTable.buildAgendaFilterStatusUri("10"), filterStatus, 1, null));

        ContentValues selected = new ContentValues();
        selected.put(FilterTable.FilterColumns.FILTER_IS_SELECTED, 1);
        // The where clause limits the update to filter 30's own row and excludes group rows.
        resolver().update(FilterTable.buildFilterUri("30"), selected, "filter_id = ? AND filter_is_group = 0", new String[] {"30"});

        assertEquals(Arrays.asList("1"), column(ItemTable.buildAgendaFilterStatusUri("10"), filterStatus, 1, null));
        // Both date bounds are null, so the whole list is queried. Only Panel remains, since it is
        // the one item carrying filter 30.
        assertEquals(Arrays.asList("Panel"), column(ItemTable.buildAgendaUri("10", null, null), UtilCursor.IAgendaQuery.PROJECTION,
                UtilCursor.IAgendaQuery.NAME, null));
        // Days narrow the same way, to Panel's single start time.
        assertEquals(Arrays.asList(ms("2026-06-01T11:00:00Z")), column(ItemTable.buildDaysInAgendaUri("10"), new String[] {"Days"}, 0, null));
    }

    /**
     * Returns epoch milliseconds as a string, because column reads the Days values with getString.
     */
    private static String ms(String iso) throws Exception {
        return String.valueOf(ISO8601.toDate(iso).getTime());
    }
}
