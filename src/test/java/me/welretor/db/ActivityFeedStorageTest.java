package me.welretor.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.cache.service.ListCacheCallable;
import me.welretor.db.dao.ActivityFeedDAO;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.ui.itemlists.UtilCursor;

import static org.junit.Assert.assertEquals;

/**
 * The feed as the API sends it, stored by ActivityFeedDAO: a group whose first activity has a type
 * this app does not know is left out with its activities, so no card is drawn for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedStorageTest {

    @Test
    public void groupsOfAnUnknownTypeAreNotStored() throws Exception {
        ActivityFeedGroup[] groups = DbTestSupport.parse("["
                + "{'ActivityGroupId':'g1','Activities':[{'ActivityId':'a1','Type':'Checkin','Notes':'Great keynote','Created':'2026-06-01T10:00:00Z',"
                + "'Source':{'Id':'501','FirstName':'Ada'}}]},"
                + "{'ActivityGroupId':'g2','Activities':[{'ActivityId':'a2','Type':'SomethingNew','Created':'2026-06-01T11:00:00Z'}]}]",
                ActivityFeedGroup[].class);
        DbTestSupport.cache(new ListCacheCallable<Void>(new ActivityFeedDAO(), Arrays.asList(groups), null, null));

        // Index 1 of each projection is the id column. Only g1 remains, and a2 must be gone with
        // its group even though its own row was never the cause.
        assertEquals(Arrays.asList("g1"), DbTestSupport.column(ActivityGroupTable.CONTENT_URI,
                UtilCursor.IActivityGroupsQuery.PROJECTION, 1, "updated DESC"));
        assertEquals(Arrays.asList("a1"), DbTestSupport.column(ActivityTable.CONTENT_URI,
                UtilCursor.IActivityQuery.PROJECTION, 1, "created DESC"));
    }
}
