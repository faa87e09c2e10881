/*
 * Loads the shared event dump and then a user dump for user 501. It checks My agenda, the user
 * context cache, showups, notifications, survey completion and the user sync time, then loads a
 * later dump that disables one favourite. The user is set before any caching, and the sync key
 * checked later ends in that id. The second test caches two user lists with ListCacheCallable and
 * checks the people, group, following, followed-by and search queries.
 */
package me.welretor.db;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.DataDump;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserDump;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.service.CacheCallable;
import me.welretor.cache.service.ListCacheCallable;
import me.welretor.db.dao.DataDumpDAO;
import me.welretor.db.dao.UserDAO;
import me.welretor.db.dao.UserDumpDAO;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.ui.itemlists.UtilCursor;

import static me.welretor.db.DbTestSupport.column;
import static me.welretor.db.DbTestSupport.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserDumpStorageTest {

    /**
     * Favourite f1 points to session 100 and f2 to exhibitor 300. The user follows 502 and is
     * followed by 503, rates item 101 at 4, answers poll 800, shows up at item 100 and answers
     * question 901 of survey 900. There is one notification.
     */
    private static final String USER_DUMP = "{"
            + "'Favorites':[{'Id':'f1','Item':{'Id':'100'},'Updated':'2026-05-04T08:00:00Z'},{'Id':'f2','Item':{'Id':'300'}}],"
            + "'Following':[{'Id':'fl1','User':{'Id':'502'}}],"
            + "'Followers':[{'Id':'fl2','User':{'Id':'503'}}],"
            + "'Ratings':[{'Id':'r1','Target':{'Id':'101'},'Rating':4,'Comments':'good'}],"
            + "'Likes':[{'Id':'l1','CheckInId':'c1'}],"
            + "'ShowUps':[{'Id':'s1','Item':{'Id':'100'},'User':{'Id':'501','FirstName':'Ada','LastName':'Lovelace'}}],"
            + "'Notifications':[{'Id':'n1','Message':'Grace follows you','Source':{'Id':'502','FirstName':'Grace'},'Updated':'2026-05-04T09:00:00Z'}],"
            + "'SurveyQuestionResponses':[{'Id':'q1','SurveyId':'900','QuestionId':'901'}],"
            + "'UserGroups':[{'Id':'2'}],"
            + "'PollResponses':[{'PollId':'800','OptionId':'o1'}]"
            + "}";

    @Test
    public void storedUserDumpGivesMyAgendaAndTheUsersOwnActions() throws Exception {
        User me = new User();
        me.setId("501");
        StateManager.setUser(WelreTorApplication.getInstance(), me);
        // The event dump is stored first, so favourites, showups and survey answers refer to items
        // and surveys already in the database.
        DbTestSupport.cache(new CacheCallable(new DataDumpDAO(), parse(DataDumpStorageTest.DATA_DUMP, DataDump.class)));
        DbTestSupport.cache(new CacheCallable(new UserDumpDAO(), parse(USER_DUMP, UserDump.class)));

        // My agenda holds the favourites that are sessions (300 is an exhibitor).
        assertEquals(Arrays.asList("Keynote"), column(ItemTable.buildAllUserAgendaUri(), UtilCursor.IItemsQuery.PROJECTION, 4, null));
        // The same instance is checked again after the later dump at the end.
        UserContextCacheImpl cache = UserContextCacheImpl.getInstance();
        assertTrue(cache.isFavorite("300"));
        assertTrue(cache.isFollowing("502"));
        // User 503 appears only under Followers, so the check shows that following and being
        // followed are kept apart.
        assertFalse(cache.isFollowing("503"));
        assertEquals(4, cache.getRating("101").getRating());
        assertTrue(cache.hasAnsweredPoll("800"));
        // The showup's first name comes from the User object embedded in the ShowUps entry.
        assertEquals(Arrays.asList("Ada"), column(ShowupTable.buildShowupsForItemUri("100"), UtilCursor.IShowupQuery.PROJECTION,
                UtilCursor.IShowupQuery.FIRST_NAME, null));
        // The count uri returns a single row whose column 0 is the number of stored notifications,
        // here 1.
        assertEquals(Arrays.asList("1"), column(NotificationsTable.COUNT_CONTENT_URI, new String[] {"count"}, 0, null));
        // The event survey's only question is answered; the session survey's is not.
        assertTrue(StateManager.isSurveyComplete("900", null));
        // The second argument is the item id that survey 910 is attached to.
        assertFalse(StateManager.isSurveyComplete("910", "100"));
        // Only a positive value is required for this user's sync key, not a specific time.
        assertTrue(StateManager.getAPISyncTime(WelreTorApplication.getInstance(), "admin/usersync/501") > 0);

        // A favourite removed on the server leaves my agenda and the user's context.
        DbTestSupport.cache(new CacheCallable(new UserDumpDAO(), parse(
                "{'Favorites':[{'Id':'f1','Item':{'Id':'100'},'IsDisabled':true}]}", UserDump.class)));
        // Runs the tasks pending on the main looper before the checks below read the agenda and
        // the cache.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), column(ItemTable.buildAllUserAgendaUri(), UtilCursor.IItemsQuery.PROJECTION, 4, null));
        assertFalse(cache.isFavorite("100"));
        // Favourite f2 stays, because the later dump named only f1.
        assertTrue(cache.isFavorite("300"));
    }

    @Test
    public void cachedUsersAreListedWithTheirGroupsFollowersAndFollowing() throws Exception {
        // Grace is in group 2 and Alan in group 3. Both are stored as users that u9 follows.
        List<User> following = Utils.createGsonParser().fromJson(("["
                + "{'Id':'502','FirstName':'Grace','LastName':'Hopper','UserGroups':[2]},"
                + "{'Id':'503','FirstName':'Alan','LastName':'Turing','UserGroups':[3]}]").replace('\'', '"'),
                new TypeToken<List<User>>() { }.getType());
        // Katherine is a guest, so she appears only where the followers of u9 are listed.
        List<User> followers = Utils.createGsonParser().fromJson(
                "[{'Id':'504','FirstName':'Katherine','LastName':'Johnson','IsGuest':true}]".replace('\'', '"'),
                new TypeToken<List<User>>() { }.getType());
        // The two Boolean flags are swapped between this call and the next, both for owner u9. The
        // queries below expect the first call to record following and the second followers.
        DbTestSupport.cache(new ListCacheCallable(new UserDAO(), following, null, Boolean.FALSE, Boolean.TRUE, "u9"));
        DbTestSupport.cache(new ListCacheCallable(new UserDAO(), followers, null, Boolean.TRUE, Boolean.FALSE, "u9"));

        // Sorting by last name then id puts Hopper before Turing, giving Grace and then Alan.
        String sort = "last_name COLLATE LOCALIZED, user_id";
        int firstName = UtilCursor.IUserDetailsQuery.FIRST_NAME;
        // The people list leaves out guests; a group lists its members.
        assertEquals(Arrays.asList("Grace", "Alan"), column(UserTable.CONTENT_URI, UtilCursor.IUserDetailsQuery.PROJECTION, firstName, sort));
        assertEquals(Arrays.asList("Grace"), column(UserTable.buildGetUserInGroup("2"), UtilCursor.IUserDetailsQuery.PROJECTION, firstName, sort));
        assertEquals(Arrays.asList("Grace", "Alan"), column(UserTable.buildUserFollowingUri("u9"), UtilCursor.IUserDetailsQuery.PROJECTION, firstName, sort));
        assertEquals(Arrays.asList("Katherine"), column(UserTable.buildUserFollowedByUri("u9"), UtilCursor.IUserDetailsQuery.PROJECTION, firstName, sort));
        // The search text "tur" matches only Turing.
        assertEquals(Arrays.asList("Alan"), column(UserTable.buildSearchUri("tur"), UtilCursor.IUserDetailsQuery.PROJECTION, firstName, sort));
    }
}
