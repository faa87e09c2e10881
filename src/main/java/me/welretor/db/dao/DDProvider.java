/*
 * Serves the app's SQLite data to content resolvers. Each request URI is matched to an integer
 * code by a lazily built UriMatcher, and getType, query, insert, delete and update switch on that
 * code. Reads either assemble SQL here from the projection, path segments and query parameters, or
 * hand the URI to DAO classes; each cursor that query returns is registered for change
 * notification on the request URI. Writes call SQLiteDatabase directly on the table the code names
 * and mostly notify the request URI or a table URI so those cursors reload. The open helper is the
 * one piece of mutable instance state: onCreate builds it, and a query on the event-changed URI
 * closes the database and replaces it.
 */
package me.welretor.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.model.v2.ListSortOrder;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.BadgesTable;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.FilterReferencesTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.ListTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserGroupsTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Lint's "Registered" check is suppressed here. Every read and write goes through mOpenHelper and
 * is routed by the static matcher, so serving a new table needs a match code, a matcher entry and
 * a branch in each method that should handle it.
 */
@SuppressLint("Registered")
public class DDProvider extends ContentProvider {

    /**
     * Log tag for the per-operation failure log in applyBatch; the outer catch there logs under
     * "DD" instead.
     */
    private static final String TAG = "BusinessProvider";

    /**
     * Path segments shared by EventUpdater, which builds URIs from them, and buildUriMatcher,
     * which maps them to EVENT_CHANGED and DELETE_USER_DATA, so both sides always agree on the
     * spelling.
     */
    private static final String PATH_DELETE_USER_DATA = "delete_user_data";
    private static final String PATH_EVENT_UPDATION = "event_changed";
    private static final String PATH_GLOBAL = "global";

    /**
     * Authority string read from R.string.provider_authority by initialize(); while it is null,
     * the next request rebuilds the matcher.
     */
    private String contentAuthority;

    /**
     * Source of every SQLiteDatabase handle used here. It is created in onCreate and swapped for a
     * new helper when query receives the EVENT_CHANGED URI, so each method fetches its database
     * from it per call rather than keeping one.
     */
    private DataBaseHelper mOpenHelper;

    /**
     * Static, so one matcher is shared by all instances; it stays null until initialize() runs,
     * which is why getType, query, insert, delete and update each call initialize() before
     * matching.
     */
    private static UriMatcher sUriMatcher;

    private static final boolean DEBUG = false;

    /**
     * Codes returned by sUriMatcher.match and switched on in getType, query, insert, delete and
     * update. Within this class only their distinctness matters; the numbers carry no further
     * meaning in the shown code.
     */
    public static final int ITEM_LIST = 100;
    public static final int ITEM = 101;
    public static final int LIST = 102;
    public static final int BUSINESS_SEARCH = 103;
    public static final int AGENDA_LIST_ITEMS = 110;
    public static final int TOPIC_BY_SUBJECT = 105;
    public static final int ITEM_IDS = 131;
    public static final int AGENDA_ITEM_IDS = 132;
    public static final int BUSINESS_COMPLETE = 115;
    public static final int BUSINESS_FAVORITES_WITH_TIMING = 116;
    public static final int ITEM_LIST_TYPE = 130;

    public static final int AGENDA_DAYS = 123;
    public static final int AGENDA_FILTER_STATUS = 124;

    public static final int LIST_BY_LIST_ID = 118;

    public static final int FILTER = 120;
    public static final int FILTER_REFERENCE = 121;

    public static final int FILTER_REFERENCE_BY_LIST_ID = 125;
    public static final int FILTER_BY_FILTER_ID = 119;
    public static final int ITEM_BY_FILTER_ID_SEARCH = 136;
    public static final int ITEM_BY_FILTER_ID = 135;
    public static final int FILTER_GROUP_LIST_ID = 133;
    public static final int ITEM_COUNT_FILTER_GROUP_ID = 134;
    public static final int ITEM_COUNT_FILTER_GROUP_ID_SEARCH = 137;
    public static final int LIST_TYPE = 138;

    public static final int USER = 200;
    public static final int USER_SEARCH = 201;
    public static final int USER_ID = 202;
    public static final int USER_MENTION = 218;
    public static final int USER_IDS = 211;
    public static final int USER_IN_GROUPS = 205;
    public static final int GROUPS = 203;
    public static final int USER_GROUPS = 204;
    public static final int SEARCH_SUGGEST = 800;

    //Activity Feed
    public static final int ACTIVITY_FEED_ITEM_ID = 501;
    public static final int ACTIVITY_FEED_ITEMS = 500;
    public static final int ACTIVITY_GROUP = 502;
    public static final int ACTIVITY_GROUP_ID = 503;
    public static final int ACTIVITY_FEED_ITEMS_FOR_GROUPS = 504;
    public static final int ACTIVITY_GROUP_FOR_GROUPING_ID = 506;


    /**
     * The one private code: it is matched from item_ratings/<id> and handled only by getType and
     * delete, which removes the rating whose rating_id is that segment.
     */
    public static final int ITEM_RATINGS = 107;
    public static final int ITEM_RATINGS_FOR_ITEM = 113;
    private static final int ITEM_RATINGS_ID = 139;
    public static final int SURVEY_REFERENCE_FOR_SURVEY = 409;

    public static final int SURVEYS = 400;
    public static final int SURVEYS_GLOBAL = 401;
    public static final int SURVEYS_FOR_ITEM_ID = 404;
    public static final int SURVEY_FOR_ID = 406;
    public static final int SURVEY_LIST = 407;

    public static final int SURVEY_QUESTIONS = 402;
    public static final int SURVEY_QUESTIONS_FOR_SURVEY_ID = 403;
    public static final int SURVEY_QUESTION_ID = 405;
    public static final int SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS = 410;

    public static final int SURVEY_REFERENCE = 408;

    public static final int USER_SYNC_BY_TYPE_AND_MAPPING = 216;
    public static final int USER_SYNC = 215;

    public static final int NOTIFICATION = 127;
    public static final int NOTIFICATION_COUNT = 128;
    public static final int NOTIFICATION_BY_ID = 129;

    public static final int LEADERBOARD_FOR_GROUP = 299;
    public static final int GROUPS_NO_YOUR_MATCHES = 213;
    public static final int GROUPS_NOT_HARDCODED = 210;
    public static final int GROUPS_BY_ID = 214;

    public static final int USER_BASIC_SEARCH = 217;
    public static final int USER_FOLLOWING = 209;
    public static final int USER_FOLLOWED_BY = 208;

    public static final int GLOBAL_SEARCH = 803;

    public static final int GLOBAL_LEADERBOARD = 298;

    public static final int DELETE_USER_DATA = 802;

    public static final int USER_INTEREST = 219;

    /**
     * insert treats LEADS, LEADS_FOR_ID and LEADS_FOR_TEMP_ID alike, and update applies the
     * caller's selection for all three, so the id in the path matters only to query.
     */
    public static final int LEADS = 1000;
    public static final int LEADS_FOR_ID = 1001;
    public static final int LEADS_FOR_TEMP_ID = 1002;
    public static final int LEADS_EXCEPT_EX_USER_UNSYNCED = 1003;

    public static final int ITEM_RELATIONSHIP = 1100;
    public static final int ITEM_RELATIONSHIP_ID = 1101;
    public static final int ITEM_RELATIONSHIP_SOURCE_ID = 1102;
    public static final int ITEM_RELATIONSHIP_TARGET_ID = 1103;

    public static final int FILE = 1300;
    public static final int FILE_ID = 1301;
    public static final int FILE_LIST_ID = 1302;

    public static final int ITEM_FILE = 1200;
    public static final int ITEM_FILE_ID = 1201;
    public static final int ITEM_FILE_ITEM_ID = 1202;

    /**
     * Not a table: query on this code closes the database and replaces the open helper, and delete
     * on it clears the database through the helper.
     */
    public static final int EVENT_CHANGED = 801;

    public static final int SHOWUPS = 600;
    public static final int SHOWUPS_FOR_USER = 601;
    public static final int SHOWUPS_FOR_ITEM = 602;

    public static final int BOOTH_ID = 1400;
    public static final int BOOTH_LEVEL_ID = 1401;
    public static final int BOOTH_ALL = 1402;
    public static final int BOOTH_BY_IDS = 1403;
    public static final int BOOTH_BY_ITEM_ID = 1404;
    public static final int BOOTH_SEARCH = 1405;

    public static final int POLL_ID = 1500;
    public static final int POLL_ITEM_ID = 1501;
    public static final int POLL_GLOBAL = 1502;
    public static final int POLL = 1503;

    public static final int HASHTAG_SEARCH = 1600;
    public static final int HASHTAG = 1601;

    public static final int BEACON_MESSAGES = 1700;
    public static final int BEACON_MESSAGES_FOR_ID = 1701;
    public static final int BEACON_MESSAGES_FOR_BEACON_ID = 1702;

    public static final int BADGES_ID = 1800;
    public static final int BADGES = 1801;

    /**
     * FROM clauses for the raw SQL built in query. LEFT OUTER JOIN keeps every row of the left
     * table and fills the right table's columns with NULL when nothing matches, so, for example,
     * an activity without a known source user still appears.
     */
    public interface Joins {
        String ITEMS_JOIN_LIST = "items LEFT OUTER JOIN list ON items.list_id = list.list_id";
        /**
         * Chains three joins so an item row carries its list and one row per filter it references;
         * an item tagged with three filters therefore yields three rows.
         */
        String ITEMS_JOIN_LIST_FILTER_REFERENCES_JOINS_FILTER = "items LEFT OUTER JOIN list ON items.list_id = list.list_id LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";
        /**
         * Used by the ITEM_COUNT_FILTER_GROUP_ID branches of query, which group by
         * filter.filter_id so each filter comes back as one row however many references it has.
         */
        String FILTER_JOIN_FILTER_REFERENCES = "filter LEFT OUTER JOIN filter_reference ON  filter.filter_id = filter_reference.filter_id";
        String ITEMS_JOIN_FILTER_REFERENCES = "items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id";
        String ITEMS_JOIN_FILTER_REFERENCES_JOINS_FILTER = "items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";
        String USER_JOIN_USER_GROUPS = "user LEFT OUTER JOIN user_group ON user.user_id = user_group.group_user_id";
        String GROUP_JOIN_USER_GROUPS = "group_app LEFT OUTER JOIN user_group ON group_app.group_id = user_group.group_id";
        String ACTIVITY_JOIN_USER = "activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id";

        String ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS = "item_ratings LEFT OUTER JOIN user ON item_ratings.user_id = user.user_id LEFT OUTER JOIN items ON item_ratings.item_id = items.id";


        String SURVEYS_JOIN = "surveys INNER JOIN survey_questions ON surveys.survey_id = survey_questions.survey_id";

        String NOTIFICATION_JOINS_USER = "notifications LEFT OUTER JOIN user ON notifications.notification_source_id = user.user_id";

        String USER_JOINS_CONNECIONS_FOLLOWED_BY = "user LEFT OUTER JOIN connection ON user.user_id = connection.following_user_id";
        String USER_JOINS_CONNECIONS_FOLLOWING = "user LEFT OUTER JOIN connection ON user.user_id = connection.connection_user_id";

        /**
         * LEFT JOIN means the same as LEFT OUTER JOIN in SQLite. A search row's user and item
         * columns read as NULL when its user id or item id finds no row. The GLOBAL_SEARCH branch
         * of query appends a MATCH condition to this.
         */
        String GLOBAL_SEARCH_JOIN_ITEMS_JOINS_USER = "global_search_table LEFT  JOIN user ON global_search_table.global_search_user_id = user.user_id LEFT  JOIN items ON items.id = global_search_item_id";

        /**
         * Links on the booth's name stored in items.booth_identifier, not on a numeric key.
         */
        String ITEM_JOINS_BOOTHS = "items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name";

        String SURVEYS_REFERENCES_JOIN = "surveys INNER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id";

        /**
         * Each join chooses which side of a relationship supplies the item columns. The source-id
         * query uses the target join, so it returns the items a source points to; the target-id
         * query uses the source join.
         */
        String ITEM_RELATIONSHIP_JOINS_ITEMS_SOURCE_ID = "item_relationship LEFT OUTER JOIN items ON item_relationship.source_item_id = items.id";
        String ITEM_RELATIONSHIP_JOINS_ITEMS_TARGET_ID = "item_relationship LEFT OUTER JOIN items ON item_relationship.target_item_id = items.id";

    }

    /**
     * Static helpers for URIs that steer the provider rather than name a table. Its fields are set
     * when the class first loads, which calls WelreTorApplication.getInstance().getResources(), so
     * loading it depends on the application instance being available at that point.
     */
    public static class EventUpdater {
        private static Resources resources = WelreTorApplication.getInstance().getResources();
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);
        public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT_UPDATION).build();

        public static final Uri buildDeleteUserSettingsUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_DELETE_USER_DATA).build();
        }
    }

    /**
     * Registers every path pattern under one authority. In a pattern "#" fits a segment made of
     * digits and "*" fits any single segment. UriMatcher walks the path one segment at a time and
     * takes the first pattern, in registration order, that fits at each level. A path that stops
     * on a node with no code gives NO_MATCH, which every switch here sends to its default branch.
     */
    private static UriMatcher buildUriMatcher(String authority) {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);


        //Items
        matcher.addURI(authority, "item/agenda/days/#", AGENDA_DAYS);
        // Examples: item/agenda/days/3 gives AGENDA_DAYS, item/list/42 gives ITEM_LIST, and
        // item/list/42/search/abc gives BUSINESS_SEARCH because the literal "search" continues
        // past the numeric segment.
        matcher.addURI(authority, "item/agenda/filter/#", AGENDA_FILTER_STATUS);
        matcher.addURI(authority, "item/agenda/#", AGENDA_LIST_ITEMS);
        matcher.addURI(authority, "item/favorites/item_timing", BUSINESS_FAVORITES_WITH_TIMING);
        matcher.addURI(authority, "item/list/#", ITEM_LIST);
        matcher.addURI(authority, "item/complete/#", BUSINESS_COMPLETE);
        matcher.addURI(authority, "item/listtype/#", ITEM_LIST_TYPE);
        // Accepts any single segment after ids, so unlike item/list/# it is not limited to digits.
        matcher.addURI(authority, "item/ids/*", ITEM_IDS);
        matcher.addURI(authority, "item/agenda/ids/*", AGENDA_ITEM_IDS);
        matcher.addURI(authority, "item/list/#/search/*", BUSINESS_SEARCH);
        matcher.addURI(authority, "item", ITEM);
        matcher.addURI(authority, "item/filter/#", ITEM_BY_FILTER_ID);
        matcher.addURI(authority, "item/filter/#/search/*", ITEM_BY_FILTER_ID_SEARCH);
        // Registered after the literal item patterns, so paths like item/list/42 or item/agenda/3
        // never end here. A single other segment such as item/abc gives ITEM, the same code as the
        // bare item path.
        matcher.addURI(authority, "item/*", ITEM);


        //Lists
        matcher.addURI(authority, "list/subject/#", TOPIC_BY_SUBJECT);
        // list/subject/5 and list/listtype/x are claimed by the literal patterns first; any other
        // single segment, such as list/77, becomes LIST_BY_LIST_ID.
        matcher.addURI(authority, "list/listtype/*", LIST_TYPE);
        matcher.addURI(authority, "list/*", LIST_BY_LIST_ID);
        matcher.addURI(authority, "list", LIST);


        matcher.addURI(authority, "user/mention", USER_MENTION);
        matcher.addURI(authority, "user/ids/*", USER_IDS);
        matcher.addURI(authority, "user/search/*", USER_SEARCH);
        matcher.addURI(authority, "user/group/#", USER_IN_GROUPS);
        matcher.addURI(authority, "user/followed_by/*", USER_FOLLOWED_BY);
        matcher.addURI(authority, "user/following/*", USER_FOLLOWING);
        matcher.addURI(authority, "user/*", USER_ID);
        matcher.addURI(authority, "user", USER);

        //user sync
        matcher.addURI(authority, "user_sync", USER_SYNC);
        // Both the type and the mapping id sit in the path. delete reads them as segment 2 and the
        // last segment, so user_sync/type/A/mappingId/B removes rows with type A and mapping_id B.
        matcher.addURI(authority, "user_sync/type/*/mappingId/*", USER_SYNC_BY_TYPE_AND_MAPPING);

        //user leaderboard
        matcher.addURI(authority, "leaderboard/group/*", LEADERBOARD_FOR_GROUP);
        matcher.addURI(authority, "leaderboard", GLOBAL_LEADERBOARD);


        //Activity feed
        matcher.addURI(authority, "activity_group/user/*", ACTIVITY_GROUP_FOR_GROUPING_ID);
        // activity_group/user/7 is caught by the literal user segment first and yields
        // ACTIVITY_GROUP_FOR_GROUPING_ID, which query reads as grouping id 7.
        matcher.addURI(authority, "activity_group/*", ACTIVITY_GROUP_ID);
        matcher.addURI(authority, "activity_group", ACTIVITY_GROUP);

        // activity/activity_group/9 lists the activities of group 9; activity/9 addresses one
        // activity by its id.
        matcher.addURI(authority, "activity/activity_group/*", ACTIVITY_FEED_ITEMS_FOR_GROUPS);
        matcher.addURI(authority, "activity/*", ACTIVITY_FEED_ITEM_ID);
        matcher.addURI(authority, "activity", ACTIVITY_FEED_ITEMS);


        //Groups
        matcher.addURI(authority, "group", GROUPS);
        matcher.addURI(authority, "group/not_hardcoded", GROUPS_NOT_HARDCODED);
        matcher.addURI(authority, "group/no_your_matches", GROUPS_NO_YOUR_MATCHES);
        matcher.addURI(authority, "group/user/*", USER_INTEREST);
        matcher.addURI(authority, "group/*", GROUPS_BY_ID);
        matcher.addURI(authority, "user_group", USER_GROUPS);
        // Matched only so that query can return null for it; getType and the write methods send it
        // to their default branches.
        matcher.addURI(authority, "search_suggest_query", SEARCH_SUGGEST);


        //Item Ratings
        matcher.addURI(authority, "item_ratings/item/#", ITEM_RATINGS_FOR_ITEM);
        matcher.addURI(authority, "item_ratings/*", ITEM_RATINGS_ID);
        matcher.addURI(authority, "item_ratings", ITEM_RATINGS);

        //Survey reference
        matcher.addURI(authority, "survey_reference/survey_id/*", SURVEY_REFERENCE_FOR_SURVEY);
        matcher.addURI(authority, "survey_reference", SURVEY_REFERENCE);

        //Surveys
        matcher.addURI(authority, "surveys/global", SURVEYS_GLOBAL);
        // surveys/item/# alone gives SURVEYS_FOR_ITEM_ID; appending /ids/<text> gives SURVEY_LIST.
        // surveys/global is literal and comes first, and a non-digit segment would not fit
        // surveys/# anyway.
        matcher.addURI(authority, "surveys/item/#/ids/*", SURVEY_LIST);
        matcher.addURI(authority, "surveys/#", SURVEY_FOR_ID);
        matcher.addURI(authority, "surveys/item/#", SURVEYS_FOR_ITEM_ID);
        matcher.addURI(authority, "surveys", SURVEYS);

        //Survey questions
        matcher.addURI(authority, "survey_questions/#", SURVEY_QUESTION_ID);
        matcher.addURI(authority, "survey_questions/survey/#", SURVEY_QUESTIONS_FOR_SURVEY_ID);
        matcher.addURI(authority, "survey_questions", SURVEY_QUESTIONS);
        // Used only by update. Its inputs arrive as the QuestionIds and ItemId query parameters,
        // which UriMatcher ignores because it matches path segments only.
        matcher.addURI(authority, "survey_questions/update_completed_surveys", SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS);

        //Event changes and user data deletion
        matcher.addURI(authority, PATH_EVENT_UPDATION, EVENT_CHANGED);
        matcher.addURI(authority, PATH_DELETE_USER_DATA, DELETE_USER_DATA);

        //Leads
        matcher.addURI(authority, "lead/temp/*", LEADS_FOR_TEMP_ID);
        // lead/temp/x and lead/all_expect_unsynced are literal, while lead/42 needs digits to give
        // LEADS_FOR_ID.
        matcher.addURI(authority, "lead/#", LEADS_FOR_ID);
        matcher.addURI(authority, "lead/all_expect_unsynced", LEADS_EXCEPT_EX_USER_UNSYNCED);

        //Filter
        matcher.addURI(authority, "filter/list/*", FILTER);
        // Filter references are addressed by list id for the FILTER_REFERENCE_BY_LIST_ID delete;
        // the bare filter_reference path is the insert target.
        matcher.addURI(authority, "filter_reference/list/*", FILTER_REFERENCE_BY_LIST_ID);
        matcher.addURI(authority, "filter_reference", FILTER_REFERENCE);
        matcher.addURI(authority, "filter/filter_item_count/#", ITEM_COUNT_FILTER_GROUP_ID);
        matcher.addURI(authority, "filter/filter_item_count/#/search/*", ITEM_COUNT_FILTER_GROUP_ID_SEARCH);
        matcher.addURI(authority, "filter/#", FILTER_BY_FILTER_ID);
        matcher.addURI(authority, "lead", LEADS);

        //notification
        matcher.addURI(authority, "notification/count", NOTIFICATION_COUNT);
        // notification/count is registered first, so it never reaches NOTIFICATION_BY_ID. update
        // treats NOTIFICATION_BY_ID like the bare path and relies on the caller's selection.
        matcher.addURI(authority, "notification/*", NOTIFICATION_BY_ID);
        matcher.addURI(authority, "notification", NOTIFICATION);


        //Item Relationships
        matcher.addURI(authority, "item_relationship/source/#", ITEM_RELATIONSHIP_SOURCE_ID);
        matcher.addURI(authority, "item_relationship/target/#", ITEM_RELATIONSHIP_TARGET_ID);
        matcher.addURI(authority, "item_relationship", ITEM_RELATIONSHIP);
        // The numeric id form comes last but cannot collide with the literal source or target
        // segments, since "#" needs digits.
        matcher.addURI(authority, "item_relationship/#", ITEM_RELATIONSHIP_ID);

        //Showups
        matcher.addURI(authority, "showup/item/*", SHOWUPS_FOR_ITEM);
        // query binds the last segment to showups.user_id for the user form and to
        // showups.session_id for the item form.
        matcher.addURI(authority, "showup/user/*", SHOWUPS_FOR_USER);
        matcher.addURI(authority, "showup", SHOWUPS);

        //Item Files
        matcher.addURI(authority, "item_file/item/#", ITEM_FILE_ITEM_ID);
        matcher.addURI(authority, "item_file/#", ITEM_FILE_ID);
        matcher.addURI(authority, "item_file", ITEM_FILE);

        //Files
        matcher.addURI(authority, "file/list/#", FILE_LIST_ID);
        // file/list/# feeds the FILE_LIST_ID query, which orders files by the owning list's sort
        // setting rather than by the caller's sortOrder.
        matcher.addURI(authority, "file/#", FILE_ID);
        matcher.addURI(authority, "file", FILE);

        //Booth
        matcher.addURI(authority, "booth/all", BOOTH_ALL);
        matcher.addURI(authority, "booth/level/*", BOOTH_LEVEL_ID);
        matcher.addURI(authority, "booth/search/*", BOOTH_SEARCH);
        matcher.addURI(authority, "booth/item/*", BOOTH_BY_ITEM_ID);
        matcher.addURI(authority, "booth/#", BOOTH_ID);
        matcher.addURI(authority, "booth/ids/*", BOOTH_BY_IDS);

        //Poll
        matcher.addURI(authority, "poll/item/#", POLL_ITEM_ID);
        matcher.addURI(authority, "poll/global", POLL_GLOBAL);
        // poll/item/5 and poll/global are literal; every other single segment gives POLL_ID.
        matcher.addURI(authority, "poll/*", POLL_ID);
        matcher.addURI(authority, "poll", POLL);

        //Hashtag
        matcher.addURI(authority, "hashtag/search/*", HASHTAG_SEARCH);
        matcher.addURI(authority, "hashtag/*", HASHTAG);
        // Both the bare path and hashtag/<name> map to HASHTAG. query and delete read the last
        // segment as the tag, so for the bare path the tag is the word hashtag itself; insert
        // ignores the path.
        matcher.addURI(authority, "hashtag", HASHTAG);

        //Beacon Messages
        matcher.addURI(authority, "beacon_messages/#", BEACON_MESSAGES_FOR_ID);
        // beacon_messages/12 addresses one message by id; beacon_messages/beacon_id/12 addresses
        // all messages of beacon 12.
        matcher.addURI(authority, "beacon_messages/beacon_id/#", BEACON_MESSAGES_FOR_BEACON_ID);
        matcher.addURI(authority, "beacon_messages", BEACON_MESSAGES);

        //Global search
        matcher.addURI(authority, "global_search/*", GLOBAL_SEARCH);

        //Badges
        matcher.addURI(authority, "badge/#", BADGES_ID);
        // badge/# serves insert, delete and query by id; bare badge serves only the full list in
        // query.
        matcher.addURI(authority, "badge", BADGES);

        return matcher;


    }

    /**
     * Builds one filter_reference row linking an item to a filter within a list. Its keys are the
     * columns that the FILTER_REFERENCE insert writes and that the FILTER_REFERENCE_BY_LIST_ID
     * delete matches on filter_list_id.
     */
    public static ContentValues getContentValuesForFilterReference(String itemId, String filterId, String listId) {
        ContentValues cv = new ContentValues();
        cv.put("item_id", itemId);
        cv.put("filter_id", filterId);
        cv.put("filter_list_id", listId);
        return cv;
    }


    /**
     * Builds one survey_reference row. SQLite stores the booleans as 1 and 0, the same values the
     * completed-surveys branch of update writes to started and complete. A null itemId leaves
     * item_id NULL, which is the shape the SURVEY_REFERENCE_FOR_SURVEY delete removes.
     */
    public static ContentValues getContentValuesForSurveyReference(String surveyId, String itemId, boolean started, boolean complete) {
        ContentValues cv = new ContentValues();
        cv.put("survey_id", surveyId);
        cv.put("item_id", itemId);
        cv.put("started", started);
        cv.put("complete", complete);
        return cv;
    }


    /**
     * Called on the main thread when the provider is created. It builds only the open helper and
     * leaves the URI matcher to initialize() on the first request; returning true reports a
     * successful start.
     */
    @Override
    public boolean onCreate() {
        final Context context = getContext();
        mOpenHelper = new DataBaseHelper(context);
        return true;
    }

    /**
     * Returns the MIME type for a URI, using the CONTENT_TYPE or CONTENT_ITEM_TYPE constant of the
     * table class that each code maps to. Codes without a case, such as LIST or AGENDA_DAYS, fall
     * to the default branch and throw.
     */
    @Override
    public String getType(Uri uri) {
        initialize();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case ITEM_RELATIONSHIP:
            case ITEM_RELATIONSHIP_SOURCE_ID:
            case ITEM_RELATIONSHIP_TARGET_ID:
            case ITEM_RELATIONSHIP_ID:
                return ItemRelationshipTable.CONTENT_TYPE;
            case ITEM_LIST:
                return ItemTable.CONTENT_TYPE;
            case ITEM:
            case BUSINESS_COMPLETE:
                return ItemTable.CONTENT_ITEM_TYPE;
            case ITEM_IDS:
                return ItemTable.CONTENT_TYPE;
            case BUSINESS_SEARCH:
                return ItemTable.CONTENT_TYPE;
            case AGENDA_LIST_ITEMS:
                return ItemTable.CONTENT_TYPE;
            case TOPIC_BY_SUBJECT:
                return ListTable.CONTENT_TYPE;
            case BUSINESS_FAVORITES_WITH_TIMING:
                return ItemTable.CONTENT_TYPE;
            case ITEM_BY_FILTER_ID:
            case ITEM_BY_FILTER_ID_SEARCH:
                return ItemTable.CONTENT_ITEM_TYPE;
            case FILTER:
                return FilterTable.CONTENT_TYPE;
            case FILTER_REFERENCE:
                return FilterReferencesTable.CONTENT_TYPE;
            case FILTER_REFERENCE_BY_LIST_ID:
                return FilterReferencesTable.CONTENT_TYPE;
            case ITEM_COUNT_FILTER_GROUP_ID:
            case FILTER_GROUP_LIST_ID:
                return FilterTable.CONTENT_TYPE;
            case ITEM_COUNT_FILTER_GROUP_ID_SEARCH:
                return FilterTable.CONTENT_TYPE;
            case USER:
                return UserTable.CONTENT_TYPE;
            case USER_GROUPS:
                return UserGroupsTable.CONTENT_TYPE;
            case USER_MENTION:
                return UserTable.CONTENT_TYPE;
            case USER_ID:
                return UserTable.CONTENT_ITEM_TYPE;
            case USER_IDS:
                return UserTable.CONTENT_ITEM_TYPE;
            case USER_SEARCH:
            case USER_BASIC_SEARCH:
                return UserTable.CONTENT_TYPE;
            case USER_IN_GROUPS:
                return UserTable.CONTENT_TYPE;
            case GROUPS:
                return GroupTable.CONTENT_TYPE;
            case USER_INTEREST:
                return GroupTable.CONTENT_TYPE;
            case ACTIVITY_FEED_ITEMS:
                return ActivityTable.CONTENT_TYPE;
            case ACTIVITY_FEED_ITEM_ID:
                return ActivityTable.CONTENT_TYPE;
            case ACTIVITY_FEED_ITEMS_FOR_GROUPS:
                return ActivityTable.CONTENT_TYPE;

            case ACTIVITY_GROUP:
                return ActivityGroupTable.CONTENT_TYPE;
            case ACTIVITY_GROUP_FOR_GROUPING_ID:
                return ActivityGroupTable.CONTENT_TYPE;
            case ACTIVITY_GROUP_ID:
                return ActivityGroupTable.CONTENT_ITEM_TYPE;

            case ITEM_RATINGS:
                return ItemRatingsTable.CONTENT_TYPE;
            case ITEM_RATINGS_ID:
                return ItemRatingsTable.CONTENT_TYPE;

            case SURVEYS:
                return SurveyTable.CONTENT_TYPE;
            case SURVEY_LIST:
                return SurveyTable.CONTENT_TYPE;
            case SURVEY_QUESTIONS:
                return SurveyQuestionsTable.CONTENT_TYPE;
            case SURVEY_QUESTION_ID:
                return SurveyQuestionsTable.CONTENT_TYPE;
            case USER_SYNC_BY_TYPE_AND_MAPPING:
            case USER_SYNC:
                return UserSyncTable.CONTENT_ITEM_TYPE;
            case NOTIFICATION:
            case NOTIFICATION_COUNT:
                return NotificationsTable.CONTENT_TYPE;
            case LEADERBOARD_FOR_GROUP:
            case GLOBAL_LEADERBOARD:
                return UserTable.CONTENT_TYPE;

            case LEADS:
                return LeadsTable.CONTENT_TYPE;
            case LEADS_FOR_ID:
                return LeadsTable.CONTENT_ITEM_TYPE;
            case LEADS_FOR_TEMP_ID:
                return LeadsTable.CONTENT_ITEM_TYPE;
            case USER_FOLLOWED_BY:
                return UserTable.CONTENT_TYPE;
            case USER_FOLLOWING:
                return UserTable.CONTENT_TYPE;
            case FILE:
            case FILE_ID:
            case FILE_LIST_ID:
                return ItemFileTable.CONTENT_TYPE;
            case BEACON_MESSAGES:
            case BEACON_MESSAGES_FOR_BEACON_ID:
                return BeaconMessagesTable.CONTENT_TYPE;
            case BEACON_MESSAGES_FOR_ID:
                return BeaconMessagesTable.CONTENT_ITEM_TYPE;

            case GLOBAL_SEARCH:
                return GlobalSearchFTSTable.CONTENT_TYPE;
            case ITEM_FILE:
            case ITEM_FILE_ID:
            case ITEM_FILE_ITEM_ID:
                return ItemFileTable.CONTENT_TYPE;
            case BOOTH_ID:
            case BOOTH_BY_ITEM_ID:
                return BoothTable.CONTENT_ITEM_TYPE;
            case BOOTH_ALL:
            case BOOTH_LEVEL_ID:
            case BOOTH_BY_IDS:
            case BOOTH_SEARCH:
                return BoothTable.CONTENT_TYPE;
            case POLL_ID:
                return PollTable.CONTENT_ITEM_TYPE;
            case POLL_GLOBAL:
            case POLL_ITEM_ID:
            case POLL:
                return PollTable.CONTENT_TYPE;
            case HASHTAG_SEARCH:
                return HashtagTable.CONTENT_TYPE;
            case HASHTAG:
                return HashtagTable.CONTENT_ITEM_TYPE;
            case SHOWUPS:
            case SHOWUPS_FOR_ITEM:
            case SHOWUPS_FOR_USER:
                return ShowupTable.CONTENT_TYPE;
            case BADGES_ID:
                return BadgesTable.CONTENT_TYPE;
            case BADGES:
                return BadgesTable.CONTENT_TYPE;
            // Unmatched URIs (NO_MATCH) and codes not listed above end here with
            // UnsupportedOperationException rather than a null type.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }
    }

    /**
     * Resolves the URI, builds a cursor for it and registers that cursor for changes on the URI.
     * The raw-SQL branches join the projection into the select list, so projection entries may be
     * expressions such as COUNT(*) AS n, and they append sortOrder verbatim after ORDER BY. Values
     * taken from the path are bound as ? arguments, except in the search branches that quote text
     * into the SQL.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        initialize();
        Cursor queryCursor;
        // Fetched before matching, for every code, including EVENT_CHANGED, which closes this same
        // handle.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        String query;
        String columns;
        switch (match) {
            case ACTIVITY_FEED_ITEMS:
                columns = getColumsfromProj(projection);
                // Keeps activities whose source user has is_complete = 0, plus every activity of
                // five ActivityType kinds whatever its user. activity.type holds the enum ordinal,
                // so reordering ActivityType changes which rows this selects. Rows without a user
                // have NULL is_complete and pass only through the type tests.
                query = "SELECT distinct " + columns + " FROM activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id WHERE user.is_complete = 0 OR activity.type = " + ActivityType.PROMOTED_POST.ordinal() + " OR activity.type = " + ActivityType.POLL.ordinal() + " OR activity.type = " + ActivityType.UPCOMING_SESSIONS.ordinal() + " OR activity.type = " + ActivityType.SURVEYS_TO_COMPLETE.ordinal() + " OR activity.type = " + ActivityType.RATINGS_TO_COMPLETE.ordinal() + " order by " + sortOrder;
                queryCursor = db.rawQuery(query, null);
                break;
            case ACTIVITY_FEED_ITEM_ID:
                columns = getColumsfromProj(projection);
                // The activity id is the last path segment and is bound, so activity/55 binds
                // "55".
                String selectionQuery = "activity_id =?";
                query = "SELECT distinct " + columns + " FROM activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id where " + selectionQuery;
                queryCursor = db.rawQuery(query, new String[]{uri.getLastPathSegment()});
                break;
            case ACTIVITY_FEED_ITEMS_FOR_GROUPS:
                columns = getColumsfromProj(projection);
                selectionQuery = "activity_group_id = ?";
                query = "SELECT distinct " + columns + " FROM activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id where " + selectionQuery + " order by " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{uri.getLastPathSegment()});
                break;

            case ACTIVITY_GROUP:
                columns = getColumsfromProj(projection);
                // The bare activity_group path lists only groups whose grouping_id equals the text
                // '0'; the user/<id> form below binds a grouping id from the path instead.
                selectionQuery = "grouping_id = '0'";
                query = "SELECT distinct " + columns + " FROM activity_group WHERE " + selectionQuery + " order by " + sortOrder;
                queryCursor = db.rawQuery(query, null);
                break;
            case ACTIVITY_GROUP_FOR_GROUPING_ID:
                columns = getColumsfromProj(projection);
                String groupingId = uri.getLastPathSegment();
                selectionQuery = "grouping_id = ?";
                query = "SELECT distinct " + columns + " FROM activity_group WHERE " + selectionQuery + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{groupingId});
                break;
            case ITEM_LIST_TYPE:
                queryCursor = new ItemDAO().getItemListType(uri, db);
                break;
            case ITEM_COUNT_FILTER_GROUP_ID:
                final String filterGroupId = uri.getLastPathSegment();
                String selectQuery = "filter_group_id = ? ";
                columns = getColumsfromProj(projection);
                // Returns one row per filter in the group. The left join keeps filters that have
                // no references, and grouping by filter.filter_id collapses each filter's
                // reference rows, so an aggregate in the projection such as
                // COUNT(filter_reference.item_id) yields 0 for an unused filter.
                query = "Select " + columns + " from " + Joins.FILTER_JOIN_FILTER_REFERENCES + " where " + selectQuery + " group by  filter.filter_id order by " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{filterGroupId});
                break;
            case ITEM_COUNT_FILTER_GROUP_ID_SEARCH:
                List<String> seg = uri.getPathSegments();
                // filter/filter_item_count/<group>/search/<text> splits into segments 0 to 4, so
                // index 2 holds the group id and index 4 the search text.
                String filterGroupIdSearch = seg.get(2);
                String searchedString = seg.get(4);
                // The text is placed inside a quoted SQL literal, so each single quote is doubled
                // first: it's becomes it''s. The pattern '%text%' then matches the trimmed text
                // anywhere in filter_name; SQLite's LIKE ignores ASCII case by default.
                searchedString = searchedString.replaceAll("'", "''");
                selectQuery = "filter_group_id = ? AND ( filter_name LIKE '%" + searchedString.trim() + "%' )";
                columns = getColumsfromProj(projection);
                query = "Select " + columns + " from " + Joins.FILTER_JOIN_FILTER_REFERENCES + " where " + selectQuery + " group by  filter.filter_id order by " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{filterGroupIdSearch});
                break;
            case TOPIC_BY_SUBJECT:
                queryCursor = new ListDAO(db).getListBySubjectId(uri, projection, sortOrder);
                break;
            case LIST_TYPE:
                queryCursor = new ListDAO(db).getListType(uri);
                break;
            case LIST:
                // All of the event's lists; the side navigation shows them.
                queryCursor = db.query("list", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case FILTER:
                String listId = uri.getLastPathSegment();
                selectQuery = "list_id = ?";
                columns = getColumsfromProj(projection);
                query = "Select distinct " + columns + " from filter where " + selectQuery + " order by " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{listId});
                queryCursor.setNotificationUri(getContext().getContentResolver(), FilterTable.CONTENT_URI);
                break;
            case ITEM:
                queryCursor = new ItemDAO().getItemById(uri, projection, db);
                break;
            case ITEM_BY_FILTER_ID:
                queryCursor = new ItemDAO().getItemsByFilterId(uri, projection, sortOrder, db);
                break;

            case ITEM_BY_FILTER_ID_SEARCH:
                queryCursor = new ItemDAO().searchItemByFilterId(uri, projection, sortOrder, db);
                break;
            case ITEM_LIST:
                queryCursor = new ItemDAO().getItemByListId(uri, projection, sortOrder, db);
                break;
            case BUSINESS_SEARCH:
                queryCursor = new ItemDAO().searchBusiness(uri, projection, sortOrder, db);
                break;
            case AGENDA_LIST_ITEMS:
                queryCursor = new ItemDAO().getAgendaByTopicId(uri, projection, db);
                break;
            case AGENDA_FILTER_STATUS:
                queryCursor = new ItemDAO().getAgendaFilterStatus(uri, projection, db);
                break;
            case BUSINESS_COMPLETE:
                queryCursor = new ItemDAO().getCompleteItem(uri, projection, db);
                break;
            case BUSINESS_FAVORITES_WITH_TIMING:
                queryCursor = new ItemDAO().getAllAgendaFavorites(projection, sortOrder, db);
                break;
            case ITEM_IDS:
                queryCursor = new ItemDAO().getMultipleItemByIds(uri, projection, sortOrder, db);
                break;
            case AGENDA_ITEM_IDS:
                queryCursor = new ItemDAO().getMultipleAgendaByIds(uri, projection, sortOrder, db);
                break;
            case AGENDA_DAYS:
                queryCursor = new ItemDAO().getAgendaDays(uri, db);
                break;
            case ITEM_RATINGS:
                queryCursor = new ItemRatingsDAO().getItemRatings(projection, sortOrder, db);
                break;
            case ITEM_RATINGS_FOR_ITEM:
                queryCursor = new ItemRatingsDAO().getItemRatingsForItem(uri, projection, selection, selectionArgs, sortOrder, db);
                break;
            case USER_SEARCH:
                queryCursor = new UserDAO().searchUser(uri, projection, selection, selectionArgs, sortOrder, db);
                break;
            case USER_MENTION:
                queryCursor = new UserDAO().getUserMention(uri, projection, sortOrder, db);
                break;
            case USER_ID:
                queryCursor = new UserDAO().getUserByID(uri, projection, db);
                break;
            case SEARCH_SUGGEST:
                // No suggestion cursor is built. Returning here also skips the notification
                // registration at the end of query.
                return null;
            case USER_IN_GROUPS:
                queryCursor = new UserDAO().getUserForGroup(uri, projection, sortOrder, db);
                break;
            case USER_IDS:
                queryCursor = new UserDAO().getMultipleUserByIDS(uri, projection, db);
                break;
            case GROUPS:
                queryCursor = new GroupDAO().getGroups(projection, sortOrder, db);
                break;
            case USER_INTEREST:
                queryCursor = new GroupDAO().getUserInterests(uri, projection, sortOrder, db);
                break;
            case USER:
                queryCursor = new UserDAO().getAllUsers(projection, sortOrder, db);
                break;
            case SURVEY_REFERENCE:
                queryCursor = new SurveyDAO(db).getSurveyReference(projection);
                break;
            case SURVEYS_GLOBAL:
            case SURVEYS:
                queryCursor = new SurveyDAO(db).getGlobalSurveys(projection, sortOrder);
                break;
            case SURVEY_FOR_ID:
                queryCursor = new SurveyDAO(db).getSurveyById(uri, projection);
                break;
            case SURVEY_QUESTIONS:
                columns = getColumsfromProj(projection);
                query = "SELECT distinct " + columns + " FROM survey_questions ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(query, null);
                break;
            case SURVEYS_FOR_ITEM_ID:
                queryCursor = new SurveyDAO(db).getSurveysForItemId(uri, projection, sortOrder);
                break;
            case SURVEY_LIST:
                queryCursor = new SurveyDAO(db).getSurveyList(uri, projection, sortOrder);
                break;
            case SURVEY_QUESTIONS_FOR_SURVEY_ID:
                columns = getColumsfromProj(projection);
                // survey_questions/survey/<id> puts the survey id at segment index 2.
                String surveyId = uri.getPathSegments().get(2);
                selectQuery = "survey_questions.survey_id = ?";
                query = "SELECT distinct " + columns + " FROM survey_questions WHERE " + selectQuery + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{surveyId});
                break;
            case USER_SYNC:
                columns = getColumsfromProj(projection);
                query = "SELECT distinct " + columns + " FROM user_sync order by " + sortOrder;
                queryCursor = db.rawQuery(query, null);
                break;
            case GLOBAL_SEARCH:
                String searchQuery = uri.getLastPathSegment();
                // The MATCH query is written as a quoted literal, so quotes are doubled first. The
                // trailing * turns it into a prefix search: conf matches both conference and
                // conform.
                searchQuery = searchQuery.replaceAll("'", "''");
                columns = getColumsfromProj(projection);
                query = "select distinct " + columns + " from " + Joins.GLOBAL_SEARCH_JOIN_ITEMS_JOINS_USER + " where gloab_search_body MATCH '" + searchQuery + "*' order by " + sortOrder;
                queryCursor = db.rawQuery(query, null);
                break;
            case GLOBAL_LEADERBOARD:
                queryCursor = new UserDAO().getGlobalLeaderBoard(projection, sortOrder, db);
                break;
            case LEADERBOARD_FOR_GROUP:
                queryCursor = new UserDAO().getLeaderBoardForGroup(uri, projection, sortOrder, db);
                break;
            case NOTIFICATION:
                columns = getColumsfromProj(projection);
                // The caller's sortOrder is replaced, so notifications always come back
                // newest-updated first.
                sortOrder = "notification_updated DESC";
                query = "Select distinct " + columns + " from " + Joins.NOTIFICATION_JOINS_USER + " order by " + sortOrder;
                queryCursor = db.rawQuery(query, null);
                queryCursor.setNotificationUri(getContext().getContentResolver(), NotificationsTable.CONTENT_URI);
                break;
            case NOTIFICATION_COUNT:
                // Only the first projection entry is used, as the alias of the count. A projection
                // of {"total"} yields one row whose column total holds the number of notifications
                // with notification_is_hidden = 0.
                columns = projection[0];
                selectQuery = "notification_is_hidden = 0 ";
                query = "Select COUNT(*) as " + columns + "  from notifications where " + selectQuery;
                queryCursor = db.rawQuery(query, null);
                queryCursor.setNotificationUri(getContext().getContentResolver(), NotificationsTable.COUNT_CONTENT_URI);
                break;
            case GROUPS_NO_YOUR_MATCHES:
                queryCursor = new GroupDAO().getGroupsNOYourMatches(projection, sortOrder, db);
                break;
            case GROUPS_NOT_HARDCODED:
                queryCursor = new GroupDAO().getGroupsNotHardCoded(projection, sortOrder, db);
                break;
            case LEADS_FOR_ID:
                queryCursor = new LeadDAO().getLeadForId(uri, projection, sortOrder, db);
                break;
            case LEADS:
                queryCursor = new LeadDAO().getLeads(projection, sortOrder, selection, db);
                break;
            case LEADS_FOR_TEMP_ID:
                queryCursor = new LeadDAO().getLeadForTempId(uri, projection, sortOrder, db);
                break;
            case LEADS_EXCEPT_EX_USER_UNSYNCED:
                queryCursor = new LeadDAO().getLeadsExceptExUserUnsynced(getContext(), projection, sortOrder, db);
                break;
            case USER_FOLLOWING:
                queryCursor = new ConnectionDAO(db).getUserFollowing(uri, projection, sortOrder);
                break;
            case USER_FOLLOWED_BY:
                queryCursor = new ConnectionDAO(db).getUserFollowedBy(uri, projection, sortOrder);
                break;
            case ITEM_RELATIONSHIP_SOURCE_ID:
            case ITEM_RELATIONSHIP_TARGET_ID:
                columns = getColumsfromProj(projection);
                String uriId = uri.getLastPathSegment();
                // Optional TYPE query parameter, as in item_relationship/target/7?TYPE=x.
                // UriMatcher ignores it, and only the target branch applies it.
                String relationshipType = uri.getQueryParameter("TYPE");
                String[] relationshipArgs = null;
                if (match == ITEM_RELATIONSHIP_SOURCE_ID) {
                    selectionQuery = "source_item_id = ?";
                    relationshipArgs = new String[]{uriId};
                    // Source lookup: rows where the path item is the source, joined to items on
                    // target_item_id so the item columns describe the items it points to.
                    query = "Select distinct " + columns + " from " + Joins.ITEM_RELATIONSHIP_JOINS_ITEMS_TARGET_ID + " where " + selectionQuery;
                } else {
                    selectionQuery = "target_item_id = ?";
                    relationshipArgs = new String[]{uriId};
                    // Adds a second bound condition only when TYPE is non-blank, and widens the
                    // argument array to two values in placeholder order.
                    if (StringUtils.isNotBlank(relationshipType)) {
                        selectionQuery += "  and  item_relationship_type = ?";
                        relationshipArgs = new String[]{uriId, relationshipType};
                    }
                    query = "Select distinct " + columns + " from " + Joins.ITEM_RELATIONSHIP_JOINS_ITEMS_SOURCE_ID + " where " + selectionQuery;
                }
                queryCursor = db.rawQuery(query, relationshipArgs);
                break;
            case EVENT_CHANGED:
                // Closes the current database and replaces the helper, so later calls get their
                // database through a fresh helper. The null result carries nothing; this query
                // acts only through this side effect.
                db.close();
                mOpenHelper = new DataBaseHelper(getContext());
                return null;
            case SHOWUPS:
                columns = getColumsfromProj(projection);
                query = "SELECT distinct " + columns + " FROM showups order by " + sortOrder;
                queryCursor = db.rawQuery(query, null);
                break;
            case SHOWUPS_FOR_USER:
                String userId = uri.getLastPathSegment();
                columns = getColumsfromProj(projection);
                query = "SELECT distinct " + columns + " FROM showups WHERE user_id = ? order by " + sortOrder;
                queryCursor = db.rawQuery(query, new String[] {userId});
                break;
            case SHOWUPS_FOR_ITEM:
                String itemId = uri.getLastPathSegment();
                columns = getColumsfromProj(projection);
                query = "SELECT distinct " + columns + " FROM showups WHERE session_id = ? order by " + sortOrder;
                queryCursor = db.rawQuery(query, new String[] {itemId});
                break;
            case FILE_LIST_ID:
                String fileListId = uri.getLastPathSegment();
                columns = getColumsfromProj(projection);

                // the file order follows the sort setting of the owning list
                Cursor c = db.query("list", new String[]{"sort"}, "list_id = ?", new String[]{fileListId}, null, null, null);
                // Reads the list's sort column; if no list row has this id, the files fall back to
                // the ALPHABETICAL ordinal.
                int tempSortOrder;
                if (c != null && c.moveToFirst()) {
                    tempSortOrder = c.getInt(0);
                } else {
                    tempSortOrder = ListSortOrder.ALPHABETICAL.ordinal();
                }
                if (c != null) c.close();

                // FileTable.getSortOrder turns the stored code into the ORDER BY text, which
                // replaces whatever sortOrder the caller passed.
                sortOrder = FileTable.getSortOrder(tempSortOrder);

                query = "Select distinct " + columns + " from file where file_list_id = ? order by " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{fileListId});
                break;
            case ITEM_FILE_ITEM_ID:
                String itemFileItemId = uri.getLastPathSegment();
                columns = getColumsfromProj(projection);

                // Item files always follow item_file_display_order ascending; the caller's
                // sortOrder is not used.
                query = "Select distinct " + columns + " from item_file where item_file_item_id = ? order by item_file_display_order ASC ";
                queryCursor = db.rawQuery(query, new String[]{itemFileItemId});
                break;
            case BOOTH_LEVEL_ID:
                queryCursor = new BoothDAO().getBoothsByLevelId(uri, projection, sortOrder, db);
                break;
            case BOOTH_ALL:
                queryCursor = new BoothDAO().getAllBooths(projection, sortOrder, db);
                break;
            case BOOTH_BY_IDS:
                queryCursor = new BoothDAO().getMultipleBoothByIds(uri, projection, sortOrder, db);
                break;
            case BOOTH_BY_ITEM_ID:
                queryCursor = new BoothDAO().getBoothByItemId(uri, projection, db);
                break;
            case BOOTH_SEARCH:
                queryCursor = new BoothDAO().searchBooths(uri, projection, sortOrder, db);
                break;
            case POLL_ID:
                String pollId = uri.getLastPathSegment();
                columns = getColumsfromProj(projection);
                // PollTable supplies the statement text. It receives exactly one bound value, the
                // poll id from the path, so the text must hold one placeholder.
                query = PollTable.createPollByIdQuery(columns);
                queryCursor = db.rawQuery(query, new String[]{pollId});
                break;
            case POLL_ITEM_ID:
                String itemIdForPoll = uri.getLastPathSegment();
                columns = getColumsfromProj(projection);
                query = PollTable.createPollByItemIdQuery(columns);
                queryCursor = db.rawQuery(query, new String[]{itemIdForPoll});
                break;
            case POLL_GLOBAL:
                columns = getColumsfromProj(projection);
                query = PollTable.createGlobalPollQuery(columns);
                queryCursor = db.rawQuery(query, null);
                break;
            case HASHTAG_SEARCH:
                String hashtag = uri.getLastPathSegment();
                columns = getColumsfromProj(projection);
                // The hashtag from the path goes into HashtagTable's builder and no bind arguments
                // follow, so the builder forms the whole SQL text. The HASHTAG branch below passes
                // the tag as one bound argument instead.
                query = HashtagTable.createHashtagFilterQuery(columns, hashtag);
                queryCursor = db.rawQuery(query, null);
                break;
            case HASHTAG:
                String id = uri.getLastPathSegment();
                columns = getColumsfromProj(projection);
                query = HashtagTable.createHashtagQuery(columns);
                queryCursor = db.rawQuery(query, new String[]{id});
                break;

            case BADGES:
                queryCursor = new BadgesDAO().getAllBadges(uri, projection, selection, selectionArgs, sortOrder, db);
                break;
            case BADGES_ID:
                queryCursor = new BadgesDAO().getBadgeById(uri, projection, selection, selectionArgs, sortOrder, db);
                break;
            case BEACON_MESSAGES:
                // Beacon messages are filtered by major and minor id only when both query
                // parameters are non-blank. With either one missing, every message is returned:
                // ?beaconMessageMajorId=1 alone lists them all.
                String beaconMessageMajorId = uri.getQueryParameter("beaconMessageMajorId");
                String beaconMessageMinorId = uri.getQueryParameter("beaconMessageMinorId");
                String majorMinorIdSelection = "";
                String[] majorMinorIdArgs = null;
                if (StringUtils.isNotBlank(beaconMessageMajorId) && StringUtils.isNotBlank(beaconMessageMinorId)) {
                    majorMinorIdSelection = " WHERE beacon_messages.major_id = ? " + " AND beacon_messages.minor_id = ? ";
                    majorMinorIdArgs = new String[] {beaconMessageMajorId, beaconMessageMinorId};
                }
                columns = getColumsfromProj(projection);
                query = "SELECT distinct " + columns + " FROM beacon_messages" + majorMinorIdSelection + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(query, majorMinorIdArgs);
                break;
            case BEACON_MESSAGES_FOR_ID:
                columns = getColumsfromProj(projection);
                String beaconMessageId = uri.getLastPathSegment();
                selectionQuery = "beacon_messages.beacon_message_id = ?";
                query = "SELECT distinct " + columns + " FROM beacon_messages WHERE " + selectionQuery + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{beaconMessageId});
                break;
            case BEACON_MESSAGES_FOR_BEACON_ID:
                columns = getColumsfromProj(projection);
                String beaconId = uri.getLastPathSegment();
                selectionQuery = "beacon_messages.beacon_id = ?";
                query = "SELECT distinct " + columns + " FROM beacon_messages WHERE " + selectionQuery + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{beaconId});
                break;
            default:
                throw new IllegalArgumentException("unsupported uri: " + uri);
        }

        // Each branch that breaks out of the switch ends here, so its cursor also watches the
        // request URI; SEARCH_SUGGEST and EVENT_CHANGED return before this line.
        queryCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return queryCursor;
    }

    /**
     * Inserts into the table chosen by the code and returns a URI for the new row. Usually that is
     * the table's CONTENT_URI with the SQLite row id appended, but item and user-id inserts build
     * it from the id column in values, and the reference and notification inserts return the
     * request URI. insertOrThrow lets constraint failures escape as SQLException, which inside
     * applyBatch fails the whole batch.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        initialize();
        Uri newUri = uri;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ITEM_RELATIONSHIP:
                long _id = db.insertOrThrow("item_relationship", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(ItemRelationshipTable.CONTENT_URI, _id);
                break;
            case BOOTH_ID:
                _id = db.insertOrThrow("booth", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // booth/<n>: the last path segment names the booth in the returned URI, and the
                // new row id is appended to it as one more segment.
                String boothName = uri.getLastPathSegment();
                newUri = ContentUris.withAppendedId(BoothTable.buildBoothById(boothName), _id);
                break;
            case POLL_ID:
            // All four poll codes insert into poll the same way; the path only decides which URI
            // is notified.
            case POLL_ITEM_ID:
            case POLL_GLOBAL:
            case POLL:
                long pollId = db.insertOrThrow("poll", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(PollTable.CONTENT_URI, pollId);
                break;
            case HASHTAG:
                long hashtagId = db.insertOrThrow("hashtag", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(HashtagTable.CONTENT_URI, hashtagId);
                break;

            case BEACON_MESSAGES:
            case BEACON_MESSAGES_FOR_ID:
            case BEACON_MESSAGES_FOR_BEACON_ID:
                long beaconMessageId = db.insertOrThrow("beacon_messages", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(BeaconMessagesTable.CONTENT_URI, beaconMessageId);
                break;

            case BADGES_ID:
                long badgeId = db.insertOrThrow("badges", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(BadgesTable.CONTENT_URI, badgeId);
                break;

            case ITEM_FILE:
            case ITEM_FILE_ID:
                _id = db.insertOrThrow("item_file", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(ItemFileTable.CONTENT_URI, _id);
                break;
            case FILE:
            case FILE_ID:
                _id = db.insertOrThrow("file", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(FileTable.CONTENT_URI, _id);
                break;
            case SURVEYS:
                _id = db.insertOrThrow("surveys", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(SurveyTable.CONTENT_URI, _id);
                break;
            case SURVEY_QUESTIONS: _id = db.insertOrThrow("survey_questions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(SurveyQuestionsTable.CONTENT_URI, _id);
                break;
            case SURVEY_QUESTION_ID:
                _id = db.insertOrThrow("survey_questions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(SurveyQuestionsTable.CONTENT_URI, _id);
                break;
            case ITEM_RATINGS:
            case ITEM_RATINGS_FOR_ITEM:
                _id = db.insertOrThrow("item_ratings", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(ItemRatingsTable.CONTENT_URI, _id);
                break;
            case USER_SYNC:
                _id = db.insertOrThrow("user_sync", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(UserSyncTable.CONTENT_URI, _id);
                break;
            case SURVEY_REFERENCE:
                // The survey_reference and filter_reference inserts discard the row id and leave
                // newUri as the request URI.
                db.insertOrThrow("survey_reference", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case NOTIFICATION:
                db.insertOrThrow("notifications", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // Both the list URI and the count URI are notified, so cursors watching
                // COUNT_CONTENT_URI, as the NOTIFICATION_COUNT query registers, refresh along with
                // the list.
                getContext().getContentResolver().notifyChange(NotificationsTable.COUNT_CONTENT_URI, null);
                break;
            case LEADS_FOR_ID:
            case LEADS:
            case LEADS_FOR_TEMP_ID:
                // Starts at -1, so a lead that neither insert stores yields a returned URI ending
                // in /-1.
                _id = -1;
                try {
                    // CONFLICT_ABORT makes a clash on a unique or key column throw instead of
                    // returning -1, which sends control to the catch below.
                    _id = db.insertWithOnConflict("lead", null, values, SQLiteDatabase.CONFLICT_ABORT);
                } catch (Exception e) {
                    // an existing lead is only overwritten once it has been synced
                    Cursor c = new LeadDAO().getLeadForId(LeadsTable.buildLeadForId(values.getAsString("lead_id")), UtilCursor.ILeadsQuery.PROJECTION, "lead_scanned_at DESC ", db);
                    if (c != null && c.moveToFirst()) {
                        Lead lead = new Lead(c);
                        if (lead.isSynced()) {
                            // A plain insert reports failure by returning -1 instead of throwing,
                            // so a second conflict here also leaves _id at -1.
                            _id = db.insert("lead", null, values);
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                }
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(LeadsTable.CONTENT_URI, _id);
                break;
            case USER:
                _id = db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(UserTable.CONTENT_URI, _id);
                break;
            case ITEM:
                // The returned URI is built from the item's own id value, not from the SQLite row
                // id.
                String id = values.getAsString("id");
                _id = db.insertOrThrow("items", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ItemTable.buildItemUri(id);
                break;
            case ITEM_LIST:
                _id = db.insertOrThrow("items", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(ItemTable.CONTENT_URI, _id);
                break;
            case USER_MENTION:
                // CONFLICT_IGNORE leaves an existing user row untouched and returns -1 instead of
                // throwing, so repeated mentions of one user do not fail; the returned URI then
                // ends in /-1.
                _id = db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(UserTable.CONTENT_URI, _id);
                break;
            case USER_ID:
                // As with items, the returned URI is built from the user_id value rather than from
                // the row id.
                String userId = values.getAsString("user_id");
                _id = db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = UserTable.buildGetByUserId(userId);
                break;
            case LIST:
                _id = db.insertOrThrow("list", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(ListTable.CONTENT_URI, _id);
                break;
            case TOPIC_BY_SUBJECT:
                _id = db.insertOrThrow("list", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(ListTable.CONTENT_URI, _id);
                break;
            case LIST_BY_LIST_ID:
                _id = db.insertOrThrow("list", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(ListTable.CONTENT_URI, _id);
                break;
            case GROUPS:
                _id = db.insertOrThrow("group_app", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(GroupTable.CONTENT_URI, _id);
                break;
            case GROUPS_BY_ID:
                _id = db.insertOrThrow("group_app", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(GroupTable.CONTENT_URI, _id);
                break;
            case USER_FOLLOWED_BY:
                _id = db.insertOrThrow("connection", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(UserTable.CONTENT_URI, _id);
                break;
            case USER_FOLLOWING:
                _id = db.insertOrThrow("connection", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(UserTable.CONTENT_URI, _id);
                break;
            case USER_GROUPS:
                _id = db.insertOrThrow("user_group", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(UserGroupsTable.CONTENT_URI, _id);
                break;
            case ACTIVITY_FEED_ITEMS:
                // This insert sends no change notification, and neither do the activity group and
                // showup inserts below, so open cursors on those URIs are not told about the new
                // rows.
                _id = db.insertOrThrow("activity", null, values);
                newUri = ContentUris.withAppendedId(ActivityTable.CONTENT_URI, _id);
                break;
            case ACTIVITY_FEED_ITEM_ID:
                _id = db.insertOrThrow("activity", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(ActivityTable.CONTENT_URI, _id);
                break;
            case ACTIVITY_GROUP_ID:
                _id = db.insertOrThrow("activity_group", null, values);
                newUri = ContentUris.withAppendedId(ActivityGroupTable.CONTENT_URI, _id);
                break;
            case SHOWUPS:
                _id = db.insertOrThrow("showups", null, values);
                newUri = ContentUris.withAppendedId(ShowupTable.CONTENT_URI, _id);
                break;

            case FILTER:
            case FILTER_BY_FILTER_ID:
                _id = db.insertOrThrow("filter", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = ContentUris.withAppendedId(FilterTable.CONTENT_URI, _id);
                break;
            case FILTER_REFERENCE:
                db.insertOrThrow("filter_reference", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return newUri;
    }


    /**
     * Deletes rows chosen by the code and returns the count from SQLiteDatabase.delete. Most codes
     * ignore the caller's selection and bind the last path segment against a fixed id column;
     * LEADS is the only case that passes the caller's selection through, and the table-wide codes
     * pass a null where clause. The request URI is notified after every matched case.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        initialize();
        int retVal = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        String uriId;
        switch (match) {
            case ITEM_RELATIONSHIP_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("item_relationship", "item_relationship_id= ?", new String[]{uriId});
                break;
            case ITEM_RATINGS_FOR_ITEM:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("item_ratings", "item_id = ?", new String[]{uriId});
                break;
            case ITEM_RATINGS_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("item_ratings", "rating_id = ?", new String[]{uriId});
                break;
            case FILE_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("file", "file_id= ?", new String[]{uriId});
                break;
            case ITEM_FILE_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("item_file", "item_file_id= ?", new String[]{uriId});
                break;

            case POLL_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("poll", "poll_id = ?", new String[]{uriId});
                break;
            case HASHTAG:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("hashtag", "name = ?", new String[]{uriId});
                break;

            case FILTER_BY_FILTER_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("filter", "filter_id= ?", new String[]{uriId});
                break;
            case FILTER:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("filter", "list_id = ?", new String[]{uriId});
                break;
            case FILTER_REFERENCE_BY_LIST_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("filter_reference", "filter_list_id = ?", new String[]{uriId});
                break;
            case LIST_BY_LIST_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("list", "list_id= ?", new String[]{uriId});
                break;
            case ITEM_LIST:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("items", "list_id = ?", new String[]{uriId});
                break;

            case ITEM:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("items", "id= ?", new String[]{uriId});
                break;

            case USER_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("user", "user_id=?", new String[]{uriId});
                break;

            case USER_FOLLOWING:
                // The where clause is fixed, so the caller must pass exactly two selectionArgs,
                // following_user_id first and connection_user_id second; USER_FOLLOWED_BY below
                // expects them in the reverse order.
                retVal = db.delete("connection", "following_user_id=? and connection_user_id=?", selectionArgs);
                break;

            case USER_FOLLOWED_BY:
                retVal = db.delete("connection", "connection_user_id=? and following_user_id=?", selectionArgs);
                break;
            case GROUPS_BY_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("group_app", "group_id= ?", new String[]{uriId});
                break;
            case USER_SYNC_BY_TYPE_AND_MAPPING:
                // In user_sync/type/<type>/mappingId/<id>, segment 2 is the type and the last
                // segment is the mapping id. UserSyncTable.CONTENT_URI is notified here in
                // addition to the request URI notified after the switch.
                String type = uri.getPathSegments().get(2);
                String mappingId = uri.getLastPathSegment();
                retVal = db.delete("user_sync",
                        "type = ? AND " +
                                "mapping_id = ?", new String[]{type, mappingId});
                getContext().getContentResolver().notifyChange(UserSyncTable.CONTENT_URI, null);
                break;
            case ACTIVITY_FEED_ITEMS:
                // A null where clause deletes every activity row regardless of the caller's
                // selection; the activity group, survey, question and showup cases below do the
                // same for their tables.
                retVal = db.delete("activity", null, selectionArgs);
                break;
            case ACTIVITY_FEED_ITEM_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("activity", "activity_id = ?", new String[]{uriId});
                break;
            case ACTIVITY_GROUP:
                retVal = db.delete("activity_group", null, selectionArgs);
                break;
            case ACTIVITY_GROUP_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("activity_group", "activity_group_id = ?", new String[]{uriId});
                break;
            case LEADS:
                retVal = db.delete("lead", selection, selectionArgs);
                break;

            case SURVEYS:
                retVal = db.delete("surveys", null, selectionArgs);
                break;
            case SURVEY_QUESTIONS:
                retVal = db.delete("survey_questions", null, selectionArgs);
                break;

            case SURVEY_QUESTION_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("survey_questions", "question_id= ?", new String[]{uriId});
                break;
            case SURVEY_FOR_ID:
                uriId = uri.getLastPathSegment();
                retVal = db.delete("surveys", "survey_id= ?", new String[]{uriId});
                break;

            case SHOWUPS:
                retVal = db.delete("showups", null, selectionArgs);
                break;
            case EVENT_CHANGED:
                // Both table-clearing codes leave retVal at 0; which tables are cleared is decided
                // by the helper's clearDatabase and clearUserTables.
                mOpenHelper.clearDatabase(db);
                break;
            case DELETE_USER_DATA:
                mOpenHelper.clearUserTables(db);
                break;
            case SURVEY_REFERENCE_FOR_SURVEY:
                // Removes only the survey's references that carry no item, leaving its
                // item-specific references in place.
                String where = "survey_id = ? AND item_id IS NULL";
                retVal = db.delete("survey_reference", where, new String[]{uri.getLastPathSegment()});
                break;
            case BEACON_MESSAGES_FOR_ID:
                String beaconMessageId = uri.getLastPathSegment();
                retVal = db.delete("beacon_messages", "beacon_message_id = ?", new String[]{beaconMessageId});
                break;
            case BADGES_ID:
                String badgeId = uri.getLastPathSegment();
                retVal = db.delete("badges", "badge_id = ?", new String[]{badgeId});
                break;
            default:

                throw new IllegalArgumentException("Delete Unknown URI " + uri);
        }
        // Runs for every matched code, on top of any table URI already notified inside the cases.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    /**
     * Applies updates for a few codes. Lead, notification, survey-reference and filter updates
     * pass the caller's selection and arguments straight through; the survey and rating updates
     * drop the arguments; one code builds its own statements from query parameters.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        initialize();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int retVal = 0;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case LEADS_FOR_ID:
            case LEADS_FOR_TEMP_ID:
            case LEADS:
                // The path id of LEADS_FOR_ID or LEADS_FOR_TEMP_ID is not used: the caller's
                // selection chooses the rows, and the notification goes to the lead table URI
                // rather than the request URI.
                retVal = db.update("lead", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(LeadsTable.CONTENT_URI, null);
                break;
            case NOTIFICATION_BY_ID:
            case NOTIFICATION:
                retVal = db.update("notifications", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(NotificationsTable.CONTENT_URI, null);
                break;
            case SURVEY_REFERENCE:
                retVal = db.update("survey_reference", values, selection, selectionArgs);
                break;
            case SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS:
                // QuestionIds is a comma-separated list of answered question ids; the optional
                // ItemId limits the change to that item's references.
                String questionIds = uri.getQueryParameter("QuestionIds");
                String itemId = uri.getQueryParameter("ItemId");
                // With no question ids, nothing is written and -1 is returned.
                if(StringUtils.isBlank(questionIds)) {
                    retVal = -1;
                    break;
                }
                String[] questionIdList = questionIds.split(",");
                StringBuilder questionPlaceholders = new StringBuilder();
                List<Object> surveyArgs = new ArrayList<Object>();
                // Builds one ? per id together with its trimmed value, so "3, 5" becomes the
                // placeholders "?,?" and the args "3" and "5".
                for (int i = 0; i < questionIdList.length; i++) {
                    if (i > 0) {
                        questionPlaceholders.append(",");
                    }
                    questionPlaceholders.append("?");
                    surveyArgs.add(questionIdList[i].trim());
                }
                String itemIdQuery = "";
                if(StringUtils.isNotBlank(itemId)) {
                    itemIdQuery = " AND item_id = ?";
                    surveyArgs.add(itemId);
                }
                // Argument order follows the SQL text: the question placeholders sit in the
                // subquery first and the item_id placeholder comes last, so with ItemId 9 the args
                // are "3", "5", "9". Both statements reuse this array because they share that
                // placeholder layout.
                Object[] surveyBindArgs = surveyArgs.toArray();

                // surveys with at least one answered question are marked as started
                String selQuery = "SELECT distinct survey_questions.survey_id" +
                        " FROM survey_questions" +
                        " WHERE survey_questions.question_id IN (" + questionPlaceholders + ")";

                // Sets started on each reference whose survey owns any listed question; if
                // questions 3 and 5 belong to survey 2, survey 2's references get started = 1.
                String query = "UPDATE survey_reference SET started = 1 " + " WHERE survey_id IN (" + selQuery + ")"+itemIdQuery;
                db.execSQL(query, surveyBindArgs);

                // surveys without any unanswered question are marked as complete
                String completedSurveyIdsQuery = "SELECT distinct survey_questions.survey_id FROM survey_questions WHERE survey_questions.question_id NOT IN (" + questionPlaceholders + ")";
                // The subquery collects surveys that still have a question outside the list, and
                // references to any other survey get complete = 1. If survey 2 consists of only
                // questions 3 and 5, it is absent from the subquery and is marked complete; a
                // survey with no questions at all is absent too.
                String completeSurveyQuery = "UPDATE survey_reference SET complete = 1 " + " WHERE survey_id NOT IN (" + completedSurveyIdsQuery + ")"+itemIdQuery;
                db.execSQL(completeSurveyQuery, surveyBindArgs);

                // One notification on the survey URI covers both statements; no survey_reference
                // URI is notified here.
                getContext().getContentResolver().notifyChange(SurveyTable.CONTENT_URI, null);

                // execSQL reports no row count, so -1 is returned whether or not rows changed.
                retVal = -1;
                break;

            case SURVEY_FOR_ID:
                // selectionArgs are not passed on here, so the selection has to carry its values
                // inline.
                retVal = db.update("surveys", values, selection, null);
                getContext().getContentResolver().notifyChange(SurveyTable.CONTENT_URI, null);
                break;

            case FILTER_BY_FILTER_ID:
                // Filter updates, like survey-reference updates above, notify no URI; their
                // cursors refresh only when some other change notifies them.
                retVal = db.update("filter", values, selection, selectionArgs);
                break;

            case ITEM_RATINGS:
                // As with surveys, the selection has to carry its values inline; afterwards the
                // rating table URI is notified.
                retVal = db.update("item_ratings", values, selection, null);
                getContext().getContentResolver().notifyChange(ItemRatingsTable.CONTENT_URI, null);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return retVal;
    }

    /**
     * Runs the operations inside one SQLite transaction. Each ContentProviderOperation.apply calls
     * back into insert, update or delete on this provider, and those take their database from
     * mOpenHelper, the same helper that opened the transaction here.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int numOperations = 0;
        ContentProviderResult[] results = null;
        // Nothing is marked successful until every operation has run; endTransaction in the
        // finally block commits only if setTransactionSuccessful was reached.
        db.beginTransaction();
        try {
            numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                try {
                    // apply receives this provider, the results gathered so far and the current
                    // index, so an operation can use back references to values produced by earlier
                    // ones.
                    results[i] = operations.get(i).apply(this, results, i);
                } catch (Exception e) {
                    DDLog.e(TAG, e.getMessage(), e);
                    // One failed operation fails the batch: the transaction ends without its writes.
                    throw e;
                }
            }
            // Reached only when every operation applied without throwing; an empty list commits an
            // empty transaction and returns a zero-length array.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DDLog.e("DD", e.getMessage(), e);
            throw e;
        } finally {
            db.endTransaction();

        }

        return results;
    }

    /**
     * Initializes content authority, if needed.
     */
    protected void initialize() {
        // A new instance starts with a null contentAuthority, so its first request rebuilds the
        // shared matcher; later calls on the same instance skip this block.
        if (contentAuthority == null || sUriMatcher == null) {
            contentAuthority = WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority);
            sUriMatcher = buildUriMatcher(contentAuthority);
        }
    }

    /**
     * Joins projection names with commas to form a SELECT list. Because size counts down, a comma
     * follows every entry except the last: {"a","b","c"} becomes "a,b,c", a one-entry array gives
     * just that entry, and an empty array gives an empty string.
     */
    protected String getColumsfromProj(String[] proj) {
        StringBuilder sBuilder = new StringBuilder();
        int size = proj.length;
        for (String projection : proj) {
            sBuilder.append(projection);
            if (size != 1) {
                sBuilder.append(",");
            }
            size--;
        }
        return sBuilder.toString();
    }
}
