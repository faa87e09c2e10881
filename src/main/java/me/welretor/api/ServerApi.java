/*
 * Every public call first runs setUp, directly or through users(), feed() or items(), so the
 * shared service objects see the current base URL and selected event before a request starts;
 * setUp rebuilds that configuration only when one of the two has changed. Calls that take a
 * NetworkRequestCallBack pass straight through. Calls with a ResultReceiver, plus getUserMatches
 * and getUsersInUserGroup, wrap it in one of the nested callbacks, whose cacheResult queues a DB
 * write on the one CacheManager from cacheManager(). The nested BaseDao subclasses act as the
 * writers for leads, ratings and polls. All of this state sits in static fields behind
 * synchronized methods.
 */
package me.welretor.api;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.Metric;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.IBaseService;
import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.Admin;
import me.welretor.api.model.Badge;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.ItemMessage;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.DataDump;
import me.welretor.api.model.v2.Hashtag;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.model.v2.Mention;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserDump;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.ActivityFeedV2ServiceImpl;
import me.welretor.api.model.v2.services.EventV2Service;
import me.welretor.api.model.v2.services.ItemV2Service;
import me.welretor.api.model.v2.services.PollV2Service;
import me.welretor.api.model.v2.services.SocialV2Service;
import me.welretor.api.model.v2.services.SurveyV2Service;
import me.welretor.api.model.v2.services.SyncV2Service;
import me.welretor.api.model.v2.services.UserV2Service;
import me.welretor.api.model.v2.services.UtilitiesService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.CacheCallable;
import me.welretor.cache.service.CacheManager;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.cache.service.ListCacheCallable;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.dao.ActivityFeedDAO;
import me.welretor.db.dao.BaseDao;
import me.welretor.db.dao.DataDumpDAO;
import me.welretor.db.dao.EventCache;
import me.welretor.db.dao.ShowUpDAO;
import me.welretor.db.dao.UserDAO;
import me.welretor.db.dao.UserDumpDAO;

import org.apache.commons.lang3.StringUtils;

/**
 * Static facade over the event API. It owns the service objects, hands them the ServiceInfo
 * (base URLs from the setting, application key = the selected event) and the RequestExecutor,
 * and connects their results to what the callers pass: a NetworkRequestCallBack goes to the
 * service as is; a ResultReceiver gets the sync codes of EventDataNetworkRequestCallBack
 * (RUNNING, then FINISHED once the result is cached in the DB through its DAO, or ERROR).
 */
public class ServerApi {

    /** "Your Matches" is user group 0 in the user_group table. */
    public static final String YOUR_MATCHES_GROUP_ID = "0";

    /**
     * One executor serves every service; it keeps no state between calls, so the services can
     * share it.
     */
    private static final RequestExecutor sRequestExecutor = new RequestExecutor();
    private static final UserV2Service sUserService = new UserV2Service();
    private static final LeadBaseService sLeadService = new LeadBaseService();
    private static final UtilitiesService sUtilitiesService = new UtilitiesService();
    private static final ActivityFeedV2Service sActivityFeedService = new ActivityFeedV2ServiceImpl();
    private static final ItemV2Service sItemService = new ItemV2Service();
    private static final PollV2Service sPollService = new PollV2Service();
    private static final SurveyV2Service sSurveyService = new SurveyV2Service();
    private static final SocialV2Service sSocialService = new SocialV2Service();
    private static final SyncV2Service sSyncService = new SyncV2Service();
    private static final EventV2Service sEventService = new EventV2Service();
    /**
     * setUp pushes new settings only to the services in this array, so a service added above must
     * also be listed here or it keeps whatever settings it had.
     */
    private static final IBaseService[] sServices = {sUserService, sLeadService, sUtilitiesService,
            sActivityFeedService, sItemService, sPollService, sSurveyService, sSocialService, sSyncService,
            sEventService};

    /**
     * These three are written only inside the synchronized setUp; sBaseUrl and sApplicationKey
     * remember what sServiceInfo was built from.
     */
    private static ServiceInfo sServiceInfo;
    private static String sBaseUrl;
    private static String sApplicationKey;

    private ServerApi() {
    }

    /**
     * The API settings the services use, or null while no event is selected.
     */
    public static ServiceInfo getProvider() {
        // setUp never returns null: on the first call sServiceInfo is still null, so it is always
        // built.
        ServiceInfo info = setUp();
        // A null or blank key, as when no event is selected, gives null, so a caller can read null
        // as not yet configured.
        return StringUtils.isBlank(info.getApplicationKey()) ? null : info;
    }

    /**
     * (Re)configures the services whenever the base URL or the selected event changed.
     */
    private static synchronized ServiceInfo setUp() {
        Context context = WelreTorApplication.getInstance();
        String baseUrl = ServiceInfo.getBaseUrl(context);
        String applicationKey = null;
        Admin event = EventConfigManager.getInstance(context).getEventConfig();
        if (event != null) {
            applicationKey = event.getId();
        }
        // The configuration is rebuilt when nothing has been built yet, when the base URL setting
        // changed, or when the event changed; StringUtils.equals counts two nulls as equal, so
        // staying without an event rebuilds nothing. Example: switching from event A to event B
        // changes the key, so every service gets a new ServiceInfo before that call's request goes
        // out.
        if (sServiceInfo == null || !baseUrl.equals(sBaseUrl) || !StringUtils.equals(applicationKey, sApplicationKey)) {
            sServiceInfo = new ServiceInfo(baseUrl, applicationKey);
            sBaseUrl = baseUrl;
            sApplicationKey = applicationKey;
            for (IBaseService service : sServices) {
                service.setServiceInfo(sServiceInfo);
                service.setRequestsExecutor(sRequestExecutor);
            }
        }
        return sServiceInfo;
    }

    /**
     * Shorthand for the user calls: configure first, then return the shared service.
     */
    private static UserV2Service users() {
        setUp();
        return sUserService;
    }

    private static ActivityFeedV2Service feed() {
        setUp();
        return sActivityFeedService;
    }

    private static ItemV2Service items() {
        setUp();
        return sItemService;
    }

    // ------------------------------------------------------------------ sign-in and events

    /** POST globalusers/login: any known or new email with a password; the reply holds the token. */
    public static void login(String emailAddress, String password, NetworkRequestCallBack<GlobalUser> callBack) {
        // The event service is reached directly after setUp rather than through an accessor, as in
        // the other sign-in calls.
        setUp();
        sEventService.login(emailAddress, password, callBack);
    }

    /** The events the signed-in global user can pick. */
    public static void getEvents(NetworkRequestCallBack<List<Admin>> callBack) {
        setUp();
        sEventService.getEvents(callBack);
    }

    /** The global user's user in the selected event. */
    public static void getCurrentUser(NetworkRequestCallBack<User> callBack) {
        setUp();
        sEventService.getCurrentUser(callBack);
    }

    /** GET bundles/{bundleId}/config (unsigned): the app's cloud configuration, before sign-in. */
    public static void getAppConfig(String bundleId, NetworkRequestCallBack<com.google.gson.JsonObject> callBack) {
        // setUp runs even though no event may be selected yet, so at least the base URL is current
        // for this early call.
        setUp();
        sEventService.getAppConfig(bundleId, callBack);
    }

    // ------------------------------------------------------------------ data and user sync

    /** Downloads the event's data (delta since the last sync) into the DB through DataDumpDAO. */
    public static void syncData(ResultReceiver receiver) {
        setUp();
        // The DataDump result is written through DataDumpDAO before the receiver is told that the
        // sync finished.
        sSyncService.getDataDump(new ModelCacheCallBack<DataDump>(receiver, new DataDumpDAO()));
    }

    /** Downloads the current user's actions (delta) into the DB through UserDumpDAO. */
    public static void syncUserData(ResultReceiver receiver) {
        setUp();
        // The user id is read when the call is made, so a user switch between calls syncs the user
        // stored at that moment.
        String userId = StateManager.getUserId(WelreTorApplication.getInstance());
        sSyncService.getUserDump(userId, new ModelCacheCallBack<UserDump>(receiver, new UserDumpDAO()));
    }

    // ------------------------------------------------------------------ users

    public static void getUserById(String userId, ResultReceiver receiver) {
        // The single user is cached through UserDAO, with no extra arguments.
        users().getUserById(userId, new ModelCacheCallBack<User>(receiver, new UserDAO()));
    }

    public static void getUserFollowedBy(String userId, ResultReceiver receiver) {
        // These arguments reach UserDAO.cacheAll unchanged: a null in the slot that holds the
        // group id in getUserMatches, two flags, and the user whose list this is. Only the order
        // of the two flags differs from getUserFollowing.
        users().getFollowers(userId, new ListCacheCallBack<User>(receiver, new UserDAO(), null, true, false, userId));
    }

    public static void getUserFollowing(String userId, ResultReceiver receiver) {
        users().getFollowing(userId, new ListCacheCallBack<User>(receiver, new UserDAO(), null, false, true, userId));
    }

    public static void getUserMatches() {
        // No receiver is passed; callers see the result only through what UserDAO stores under
        // group id YOUR_MATCHES_GROUP_ID.
        users().getYourMatches(new ListCacheCallBack<User>(null, new UserDAO(), YOUR_MATCHES_GROUP_ID, false, false, null));
    }

    public static void getUsersInUserGroup(String groupId) {
        // The same as getUserMatches, but the result is stored under the caller's group id.
        users().getUsersInUserGroup(groupId, new ListCacheCallBack<User>(null, new UserDAO(), groupId, false, false, null));
    }

    /** People -> All: a page of the event's users; a full page means the event has more users than are stored. */
    public static void getUsers(ResultReceiver receiver) {
        users().getUsers(new ListCacheCallBack<User>(receiver, new UserDAO(), null, false, false, null) {
            @Override
            protected void cacheResult(ApiResponse<List<User>> response) {
                // The flag is set before the write starts. Example: if USERS_PAGE_SIZE were 100, a
                // reply of 100 users sets true and a reply of 99 sets false; a null value counts
                // as no more users.
                StateManager.setHasMoreUsers(WelreTorApplication.getInstance(),
                        response.getValue() != null && response.getValue().size() >= UserV2Service.USERS_PAGE_SIZE);
                // The base class queues the actual write; without this call nothing would be
                // stored.
                super.cacheResult(response);
            }
        });
    }

    public static void searchUsersByName(String query, ResultReceiver receiver) {
        // Search results go into the same user table as the other user lists, with no group or
        // relation arguments.
        users().searchUsers(query, new ListCacheCallBack<User>(receiver, new UserDAO(), null, false, false, null));
    }

    /** The top users by score (LeaderBoardFragment), cached into the user table. */
    public static void getLeaderboard(ResultReceiver receiver) {
        users().getLeaderboard(new ListCacheCallBack<User>(receiver, new UserDAO(), null, false, false, null));
    }

    public static void followUser(String userId, NetworkRequestCallBack<User> callBack) {
        users().followUser(userId, callBack);
    }

    public static void unFollowUser(String userId, NetworkRequestCallBack<User> callBack) {
        users().unFollowUser(userId, callBack);
    }

    public static void updateUser(HashMap<String, String> userDelta, NetworkRequestCallBack<User> callBack) {
        users().updateUser(userDelta, callBack);
    }

    public static void createOauthToken(OAuthPartner partner, OAuthTokenRequest request, NetworkRequestCallBack<Boolean> callBack) {
        // WebOAuthActivity calls this to record a token for Twitter or LinkedIn.
        users().createOauthToken(partner, request, callBack);
    }

    public static void deleteOauthToken(OAuthPartner partner, NetworkRequestCallBack<Boolean> callBack) {
        users().deleteOauthToken(partner, callBack);
    }

    public static void sendUserMessage(String userId, String message, NetworkRequestCallBack<UserMessage> callBack) {
        users().sendUserMessage(userId, message, callBack);
    }

    public static void getStickers(String userId, NetworkRequestCallBack<List<Badge>> callBack) {
        users().getBadges(userId, callBack);
    }

    public static void createFavorite(String userId, String itemId, String activityId, NetworkRequestCallBack<Item> callBack) {
        users().createFavorite(userId, itemId, activityId, callBack);
    }

    public static void deleteFavorite(String userId, String itemId, String activityId, NetworkRequestCallBack<Item> callBack) {
        users().deleteFavorite(userId, itemId, activityId, callBack);
    }

    // ------------------------------------------------------------------ leads and metrics

    public static void createLead(Lead lead, NetworkRequestCallBack<List<Lead>> callBack) {
        setUp();
        sLeadService.createLead(lead, callBack);
    }

    public static void updateLead(Lead lead, NetworkRequestCallBack<List<Lead>> callBack) {
        setUp();
        sLeadService.updateLead(lead, callBack);
    }

    /** The user's leads on the server, into the lead table (RemoteContentHandler.parseLeads). */
    public static void getAllLeads(ResultReceiver receiver) {
        setUp();
        // LeadCache takes no extra arguments, so its varargs array is empty.
        sLeadService.getAllLeads(new ListCacheCallBack<Lead>(receiver, new LeadCache()));
    }

    /** An attendee asks the exhibitor (item) for information. */
    public static void sendInformationRequest(String itemId, NetworkRequestCallBack<List<Lead>> callBack) {
        setUp();
        sLeadService.sendInformationRequest(itemId, callBack);
    }

    public static void cancelInformationRequest(String itemId, NetworkRequestCallBack<List<Lead>> callBack) {
        setUp();
        sLeadService.cancelInformationRequest(itemId, callBack);
    }

    /**
     * No callback is given, so neither success nor failure reaches the caller here.
     */
    public static void syncMetric(List<Metric> metrics) {
        setUp();
        sUtilitiesService.syncMetric(metrics);
    }

    // ------------------------------------------------------------------ activity feed

    public static void getActivityFeedGroups(Date modifiedBefore, ResultReceiver receiver) {
        // modifiedBefore goes both to the request, where it chooses the page, and to
        // ActivityFeedDAO as the first cacheAll argument; the grouping id is null for the general
        // feed.
        feed().getActivityGroups(modifiedBefore, new FeedCallBack(receiver, modifiedBefore, null));
    }

    public static void getActivityFeedForUser(Date modifiedBefore, String userId, ResultReceiver receiver) {
        // The user id serves as the grouping id here, as the item id and the hashtag do in the
        // next two calls, so ActivityFeedDAO receives which feed each page belongs to.
        feed().getActivitiesForUser(userId, modifiedBefore, new FeedCallBack(receiver, modifiedBefore, userId));
    }

    public static void getActivityFeedForItem(Date modifiedBefore, String itemId, ResultReceiver receiver) {
        feed().getActivitiesForItem(itemId, modifiedBefore, new FeedCallBack(receiver, modifiedBefore, itemId));
    }

    public static void getActivityFeedForHashTag(Date modifiedBefore, String hashTag, ResultReceiver receiver) {
        feed().getActivitiesForHashtag(hashTag, modifiedBefore, new FeedCallBack(receiver, modifiedBefore, hashTag));
    }

    public static void createComment(String activityId, CheckinComment comment, NetworkRequestCallBack<CheckinComment> callBack) {
        feed().createComment(activityId, comment, callBack);
    }

    public static void deleteComment(String activityId, String commentId, NetworkRequestCallBack<Void> callBack) {
        feed().deleteComment(activityId, commentId, callBack);
    }

    public static void createLike(String activityId, NetworkRequestCallBack<LikeCheckIn> callBack) {
        feed().createLike(activityId, callBack);
    }

    public static void deleteLike(String activityId, NetworkRequestCallBack<Void> callBack) {
        feed().deleteLike(activityId, callBack);
    }

    public static void createCheckin(CheckinPost post, NetworkRequestCallBack<ActivityFeedItem> callBack) {
        feed().createCheckin(post, callBack);
    }

    public static void getMentions(String filter, NetworkRequestCallBack<List<Mention>> callBack) {
        setUp();
        sSocialService.getMentions(filter, callBack);
    }

    public static void getHashtags(String filter, NetworkRequestCallBack<List<Hashtag>> callBack) {
        setUp();
        sSocialService.getHashtags(filter, callBack);
    }

    // ------------------------------------------------------------------ items, polls, surveys

    public static void sendMessage(String itemId, String body, NetworkRequestCallBack<ItemMessage> callBack) {
        items().sendMessage(itemId, body, callBack);
    }

    public static void createItemRating(String itemId, int rating, String comments, String activityId,
                                        NetworkRequestCallBack<ItemRating> callBack) {
        items().createItemRating(itemId, rating, comments, activityId, callBack);
    }

    /** GET items/{id}/ratings: everyone's ratings of the item, stored with their authors. */
    public static void getItemRatings(String itemId, ResultReceiver receiver) {
        // RatingsCache reads the item id from args[0], so it must stay the first extra argument.
        items().getItemRatings(itemId, new ListCacheCallBack<ItemRating>(receiver, new RatingsCache(), itemId));
    }

    /** GET items/{id}/showups: everyone who checked in at the item, into the showups table. */
    public static void getShowups(String itemId, ResultReceiver receiver) {
        items().getShowups(itemId, new ListCacheCallBack<Showup>(receiver, new ShowUpDAO()));
    }

    public static void createShowup(String itemId, NetworkRequestCallBack<Showup> callBack) {
        items().createShowup(itemId, callBack);
    }

    public static void createSoftShowup(String itemId) {
        // No callback is given, so the outcome of this request is not reported to the caller.
        items().createSoftShowup(itemId);
    }

    public static void getGlobalPolls(ResultReceiver receiver) {
        setUp();
        // PollCache takes no extra arguments; both poll calls write through a new PollCache.
        sPollService.getGlobalPolls(new ListCacheCallBack<Poll>(receiver, new PollCache()));
    }

    public static void getPollsByItemId(String itemId, ResultReceiver receiver) {
        setUp();
        sPollService.getPollsByItemId(itemId, new ListCacheCallBack<Poll>(receiver, new PollCache()));
    }

    public static void answerPoll(String pollId, String optionId, NetworkRequestCallBack<Poll> callBack) {
        setUp();
        sPollService.answerPoll(pollId, optionId, callBack);
    }

    public static void answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds,
                                                    String activityId, NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        // Without an item, itemId reaches the survey service as null.
        answerMultipleChoiceQuestion(surveyId, questionId, optionIds, null, activityId, callBack);
    }

    public static void answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds, String itemId,
                                                    String activityId, NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        setUp();
        sSurveyService.answerMultipleChoiceQuestion(surveyId, questionId, optionIds, itemId, activityId, callBack);
    }

    public static void answerFreeFormQuestion(String surveyId, String questionId, String text,
                                              String activityId, NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        // The item id is null here, as in the multiple-choice overload.
        answerFreeFormQuestion(surveyId, questionId, text, null, activityId, callBack);
    }

    public static void answerFreeFormQuestion(String surveyId, String questionId, String text, String itemId,
                                              String activityId, NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        setUp();
        sSurveyService.answerFreeFormQuestion(surveyId, questionId, text, itemId, activityId, callBack);
    }

    // ------------------------------------------------------------------ caching callbacks

    private static CacheManager sCacheManager;
    /**
     * The application object that the current CacheManager was built for.
     */
    private static Context sCacheContext;

    /** One serial cache writer for the API's results (per application instance). */
    private static synchronized CacheManager cacheManager() {
        Context context = WelreTorApplication.getInstance();
        // A manager is built on first use, and again whenever getInstance returns a different
        // application object than the one the last manager was built for.
        if (sCacheManager == null || sCacheContext != context) {
            sCacheManager = new CacheManager(context);
            sCacheContext = context;
        }
        // The method is synchronized, so concurrent callbacks share one manager instead of each
        // building its own.
        return sCacheManager;
    }

    /** Caches a single model through its DAO, then reports FINISHED. */
    static class ModelCacheCallBack<T extends BaseModel> extends EventDataNetworkRequestCallBack<T> {
        private final EventCache mCache;

        ModelCacheCallBack(ResultReceiver receiver, EventCache cache) {
            super(receiver);
            mCache = cache;
        }

        @Override
        protected void cacheResult(ApiResponse<T> response) {
            // The callback passes itself so the manager can report when the write ends;
            // FeedCallBack's onCacheComplete override hooks into that step.
            cacheManager().addTask(new CacheCallable<Void>(mCache, response.getValue()), this);
        }
    }

    /** Caches a list of models through its DAO (with the DAO's cacheAll args), then FINISHED. */
    static class ListCacheCallBack<T extends BaseModel> extends EventDataNetworkRequestCallBack<List<T>> {
        private final EventCache mCache;
        private final Object[] mArgs;

        /**
         * With no extra arguments Java passes an empty array, not null, so mArgs is never null; a
         * lone null among several arguments stays an element of the array.
         */
        ListCacheCallBack(ResultReceiver receiver, EventCache cache, Object... args) {
            super(receiver);
            mCache = cache;
            mArgs = args;
        }

        @Override
        protected void cacheResult(ApiResponse<List<T>> response) {
            // mArgs travel through ListCacheCallable to the DAO's cacheAll in the order the caller
            // gave them.
            cacheManager().addTask(new ListCacheCallable<Void>(mCache, response.getValue(), mArgs), this);
        }
    }

    /**
     * A feed page goes to ActivityFeedDAO (args: modifiedBefore, groupingId). A page shorter than
     * the page size is the last one: FINISHED then carries PAGE_END.
     */
    static class FeedCallBack extends EventDataNetworkRequestCallBack<List<ActivityFeedGroup>> {
        /**
         * A separate reference to the receiver, kept so onCacheComplete can send its own bundle.
         */
        private final ResultReceiver mResultReceiver;
        private final Date mModifiedBefore;
        private final String mGroupingId;
        /**
         * Set in cacheResult and read in onCacheComplete, which comes after the write, so the
         * value decided from the reply is the one used.
         */
        private boolean mPageEnd;

        FeedCallBack(ResultReceiver receiver, Date modifiedBefore, String groupingId) {
            super(receiver);
            mResultReceiver = receiver;
            mModifiedBefore = modifiedBefore;
            mGroupingId = groupingId;
        }

        @Override
        protected void cacheResult(ApiResponse<List<ActivityFeedGroup>> response) {
            List<ActivityFeedGroup> groups = response.getValue();
            // Example: if PAGE_SIZE were 20, a page of 12 groups is the last one and a page of 20
            // is not; a null list also ends paging. A last page that is exactly full is found only
            // when the next request returns a short or empty page.
            mPageEnd = groups == null || groups.size() < ActivityFeedV2ServiceImpl.PAGE_SIZE;
            // Each page gets a new ActivityFeedDAO, with the same modifiedBefore and grouping id
            // the request used.
            cacheManager().addTask(new ListCacheCallable<Void>(new ActivityFeedDAO(), groups, mModifiedBefore, mGroupingId), this);
        }

        @Override
        public void onCacheComplete() {
            // With no receiver, or when more pages may follow, the base class reports as usual.
            if (mPageEnd && mResultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(PAGE_END, true);
                // On the last page this FINISHED with PAGE_END replaces the base class's report,
                // because the base method is not called on this path.
                mResultReceiver.send(STATUS_FINISHED, bundle);
            } else {
                super.onCacheComplete();
            }
        }
    }

    /** Leads into the lead table, each with its user. */
    static class LeadCache extends BaseDao {
        @Override
        public String type() {
            return "Lead";
        }

        @SuppressWarnings("unchecked")
        @Override
        public void cacheAll(Context context, List<? extends BaseModel> data, Object... args) throws Exception {
            // The provider authority is looked up from resources at the time of each write.
            String authority = context.getResources().getString(R.string.provider_authority);
            // applyBatch takes an ArrayList, so the result of parseLeads is copied into one; the
            // cast assumes the list holds Lead objects, as getAllLeads supplies.
            context.getContentResolver().applyBatch(authority,
                    new ArrayList<>(new RemoteContentHandler().parseLeads((List<Lead>) data)));
        }
    }

    /** An item's ratings through ItemRating.saveList (args: the item id). */
    static class RatingsCache extends BaseDao {
        @Override
        public String type() {
            return "ItemRating";
        }

        @SuppressWarnings("unchecked")
        @Override
        public void cacheAll(Context context, List<? extends BaseModel> data, Object... args) throws Exception {
            // args[0] must be the item id as a String, as getItemRatings passes; a call without it
            // would throw before anything is saved.
            ItemRating.saveList((List<ItemRating>) data, context, (String) args[0]);
        }
    }

    /** Polls into the poll table (no poll DAO in the db package). */
    static class PollCache extends BaseDao {
        @Override
        public String type() {
            return "Poll";
        }

        @SuppressWarnings("unchecked")
        @Override
        public void cacheAll(Context context, List<? extends BaseModel> data, Object... args) throws Exception {
            String authority = context.getResources().getString(R.string.provider_authority);
            // The same batch write as LeadCache, with the operations built by parsePolls.
            context.getContentResolver().applyBatch(authority,
                    new ArrayList<>(new RemoteContentHandler().parsePolls((List<Poll>) data)));
        }
    }
}
