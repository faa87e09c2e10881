package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Badge;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserGroupsExclusionStrategy;
import me.welretor.api.model.v2.UserPrivateMessagingExclusionStrategy;
import me.welretor.api.model.v2.requests.Device;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Service for getting and setting user information and actions against users.
 */
public class UserV2Service extends BaseService {

    public static final int LEADERBOARD_USER_LIMIT = 20;
    public static final int USERS_PAGE_SIZE = 20;
    protected static final String OAUTH_TOKEN_URL = "users/me/oauthtokens/%s";
    protected static final String MESSAGE_USER_URL = "users/%s/messages";
    protected static final String FOLLOWING_URL = "users/%s/following";
    protected static final String DELETE_FOLLOW_URL = "users/%s/following/%s";
    protected static final String PROFILE_IMAGE_URL = "users/%s/images";
    protected static final String FOLLOWERS_URL = "users/%s/followers";
    /**
     * The count placeholder is filled with LEADERBOARD_USER_LIMIT, so 20 gives
     * "users/?count=20&so=Score&sd=Descending"; the server does the sorting by score, highest
     * first.
     */
    protected static final String LEADERBOARD_URL = "users/?count=%d&so=Score&sd=Descending";
    protected static final String BADGES_URL = "users/%s/badges";
    protected static final String USERS_BASE_URL = "users/";
    protected static final String USERGROUPS_BASE_URL = "usergroups/";
    protected static final String USERS_IN_USERGROUP_URL = "usergroups/%s/users";
    protected static final String YOUR_MATCHES_URL = "usergroups/matches/users";
    protected static final String FAVORITES_URL = "users/%s/favorites";
    protected static final String DELETE_FAVORITE_URL = "users/%s/favorites/%s";
    protected static final String USER_BY_ID_URL = "users/%s";
    protected static final String USERS_SETTINGS_URL = "users/me/settings";
    protected static final String PUSH_REGISTRATION_URL = "users/me/registerdevice";

    /**
     * The callback is called with the top users ordered by score.
     *
     * @param networkRequestCallBack The callback for this network request. The callback is passed a list of users.
     */
    public void getLeaderboard(NetworkRequestCallBack<List<User>> networkRequestCallBack) {

        String url = createApiV2Url(LEADERBOARD_URL, LEADERBOARD_USER_LIMIT);

        ApiRequest<List<User>> apiRequest = new ApiRequestBuilder<List<User>>().setMethod(Request.Method.GET).setNetworkRequestCallBack(networkRequestCallBack).setUrl(url).setParser(createUsersParser()).build();

        apiRequest.execute();
    }

    /**
     * The callback is called with a list of users matching the search query
     *
     * @param searchString           The search query.
     * @param networkRequestCallBack The callback for this network request. The callback is passed a list of users.
     */
    public void searchUsers(String searchString, NetworkRequestCallBack<List<User>> networkRequestCallBack) {


        String url = createApiV2Url(USERS_BASE_URL);
        // The search text goes in as a query on the plain users URL; appendSearchQuery decides how
        // it is encoded.
        url = appendSearchQuery(url, searchString);

        ApiRequest<List<User>> apiRequest = new ApiRequestBuilder<List<User>>().setMethod(Request.Method.GET).setUrl(url).setNetworkRequestCallBack(networkRequestCallBack).setParser(createUsersParser()).build();

        apiRequest.execute();
    }

    /**
     * The callback is called with the first USERS_PAGE_SIZE users of the event.
     *
     * @param networkRequestCallBack The callback for this network request. The callback is passed a list of users.
     */
    public void getUsers(NetworkRequestCallBack<List<User>> networkRequestCallBack) {

        String url = appendPageAndCount(createApiV2Url(USERS_BASE_URL), USERS_PAGE_SIZE, -1);

        ApiRequest<List<User>> apiRequest = new ApiRequestBuilder<List<User>>().setMethod(Request.Method.GET).setUrl(url).setNetworkRequestCallBack(networkRequestCallBack).setParser(createUsersParser()).build();

        apiRequest.execute();
    }

    /**
     * The callback is called with a user matching the user Id.
     *
     * @param userId                 The id of the user to retrieve
     * @param networkRequestCallBack The callback for the network request.
     */
    public void getUserById(String userId, NetworkRequestCallBack<User> networkRequestCallBack) {
        String url = createApiV2Url(USER_BY_ID_URL, userId);

        ApiRequest<User> apiRequest = new ApiRequestBuilder<User>().setMethod(Request.Method.GET).setNetworkRequestCallBack(networkRequestCallBack).setUrl(url).setParser(createSingleUserParser()).build();

        apiRequest.execute();
    }

    /**
     * Get a list of people who a specific user is following
     *
     * @param userId                 the userId of the user whose followed users are fetched
     * @param networkRequestCallBack The callback for this network request. Called with a list of followed users.
     */
    public void getFollowing(String userId, NetworkRequestCallBack<List<User>> networkRequestCallBack) {
        String url = createApiV2Url(FOLLOWING_URL, userId);

        ApiRequest<List<User>> apiRequest = new ApiRequestBuilder<List<User>>().setUrl(url).setParser(createUsersParser()).setNetworkRequestCallBack(networkRequestCallBack).setMethod(Request.Method.GET).build();

        apiRequest.execute();
    }

    /**
     * Get a list of users who are following a specific user
     *
     * @param userId                 the userId of the user to get followers of
     * @param networkRequestCallBack The callback for this network request. Called with a list of followers
     */
    public void getFollowers(String userId, NetworkRequestCallBack<List<User>> networkRequestCallBack) {
        String url = createApiV2Url(FOLLOWERS_URL, userId);

        ApiRequest<List<User>> apiRequest = new ApiRequestBuilder<List<User>>().setUrl(url).setParser(createUsersParser()).setNetworkRequestCallBack(networkRequestCallBack).setMethod(Request.Method.GET).build();

        apiRequest.execute();
    }

    /**
     * Make the current user follow a specific user
     *
     * @param userId                 the userId of the user to follow
     * @param networkRequestCallBack The callback for this network request. Called with the followed user.
     */
    public void followUser(String userId, NetworkRequestCallBack<User> networkRequestCallBack) {
        // The follow is recorded under the logged-in user's following list; the target is sent in
        // the body as a User holding only its id.
        String logonUserId = StateManager.getUserId(WelreTorApplication.getInstance());
        String url = createApiV2Url(FOLLOWING_URL, logonUserId);

        User user = new User();
        user.setId(userId);
        String data = getV2JsonSerializer().toJson(user);


        // POST, so each call asks the server to add one follow.
        ApiRequest<User> apiRequest = new ApiRequestBuilder<User>().setUrl(url).setBody(data).setMethod(Request.Method.POST).setParser(createSingleUserParser()).setNetworkRequestCallBack(networkRequestCallBack).build();

        apiRequest.execute();
    }

    /**
     * Make the current user unfollow a specific user
     *
     * @param userId                 the userId of the user to unfollow
     * @param networkRequestCallBack The callback for this network request. Called with the unfollowed user
     */
    public void unFollowUser(String userId, NetworkRequestCallBack<User> networkRequestCallBack) {
        String logonUserId = StateManager.getUserId(WelreTorApplication.getInstance());
        // DELETE on users/{logged-in id}/following/{target id}; no body is sent.
        String url = createApiV2Url(DELETE_FOLLOW_URL, logonUserId, userId);

        ApiRequest<User> apiRequest = new ApiRequestBuilder<User>().setUrl(url).setMethod(Request.Method.DELETE).setParser(createSingleUserParser()).setNetworkRequestCallBack(networkRequestCallBack).build();

        apiRequest.execute();
    }

    /**
     * Get information and preferences for the current user
     *
     * @param networkRequestCallBack The callback for this network request. Called with the current user's settings
     */
    public void getCurrentUserSettings(NetworkRequestCallBack<CurrentUserSettings> networkRequestCallBack) {
        String url = createApiV2Url(USERS_SETTINGS_URL);

        ApiRequest<CurrentUserSettings> apiRequest = new ApiRequestBuilder<CurrentUserSettings>().setUrl(url).setMethod(Request.Method.GET).setParser(createCurrentUserSettingsParser()).setNetworkRequestCallBack(networkRequestCallBack).build();

        apiRequest.execute();
    }

    /**
     * Update information and preferences for the current user
     *
     * @param currentUserSettings    The settings to save
     * @param networkRequestCallBack The callback for this network request. Called true if successful
     */
    public void updateCurrentUserSettings(CurrentUserSettings currentUserSettings, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        String url = createApiV2Url(USERS_SETTINGS_URL);

        String data = getV2JsonSerializer().toJson(currentUserSettings);

        // PUT; the whole settings object is serialized, so fields left unset on it are
        // sent as the serializer writes them.
        ApiRequest<Boolean> apiRequest = new ApiRequestBuilder<Boolean>().setUrl(url).setBody(data).setMethod(Request.Method.PUT).setParser(createBooleanParser()).setNetworkRequestCallBack(networkRequestCallBack).build();

        apiRequest.execute();
    }

    /**
     * Update information for the current user
     *
     * @param user                       The user data to save
     * @param shouldSendPrivateMessaging Whether the private messaging fields are sent; if false they are excluded from the request body.
     * @param networkRequestCallBack     The callback for this network request. Called with the updated user
     */
    public void updateUser(User user, boolean shouldSendPrivateMessaging, NetworkRequestCallBack<User> networkRequestCallBack) {
        com.google.gson.Gson serializer;
        if (!shouldSendPrivateMessaging) {
            // Excluding the private messaging fields keeps them out of the PUT body, so the server
            // leaves those settings as they are instead of overwriting them with whatever the
            // local User holds.
            serializer = getV2JsonSerializerBuilder().setExclusionStrategies(new UserPrivateMessagingExclusionStrategy()).create();
        } else {
            serializer = getV2JsonSerializer();
        }
        updateUser(user, serializer, networkRequestCallBack);
    }

    public void updateUser(HashMap<String,String> userMap,  NetworkRequestCallBack<User> networkRequestCallBack) {
        // The map overload uses the null-preserving serializer so that entries whose value is null
        // are still written to the body, which lets a caller clear a field on the server.
        Gson serializer = getV2NullJsonSerializer();
        updateUser(userMap, serializer, networkRequestCallBack);
    }

    public void updateUserGroups(List<Integer> userGroups, NetworkRequestCallBack<User> networkRequestCallBack){
        // Only the user groups should reach the server here; the exclusion strategy keeps the
        // other fields of this otherwise empty User out of the body.
        com.google.gson.Gson serializer =  getV2JsonSerializerBuilder().setExclusionStrategies(new UserGroupsExclusionStrategy()).create();
        User user = new User();
        user.setUserGroups(userGroups);

        updateUser(user, serializer, networkRequestCallBack);
    }

    /**
     * The map is a partial update of the current user: only its keys are sent, by PUT to
     * users/{logged-in id}. It is raw so any map the caller built can be passed; the serializer
     * decides how null values are written.
     */
    public void updateUser(HashMap userDelta, Gson serializer, NetworkRequestCallBack<User> networkRequestCallBack){
        String logonUserId = StateManager.getUserId(WelreTorApplication.getInstance());
        String url = createApiV2Url(USER_BY_ID_URL, logonUserId);

        String data = serializer.toJson(userDelta);

        ApiRequest<User> apiRequest = new ApiRequestBuilder<User>().setUrl(url).setBody(data).setMethod(Request.Method.PUT).setParser(createSingleUserParser()).setNetworkRequestCallBack(networkRequestCallBack).build();

        apiRequest.execute();
    }

    /**
     * Shared by the User-based overloads; the serializer passed in decides which User fields make
     * up the PUT body.
     */
    private void updateUser(User user, Gson serializer, NetworkRequestCallBack<User> networkRequestCallBack) {

        String logonUserId = StateManager.getUserId(WelreTorApplication.getInstance());
        String url = createApiV2Url(USER_BY_ID_URL, logonUserId);

        String data = serializer.toJson(user);

        ApiRequest<User> apiRequest = new ApiRequestBuilder<User>().setUrl(url).setBody(data).setMethod(Request.Method.PUT).setParser(createSingleUserParser()).setNetworkRequestCallBack(networkRequestCallBack).build();

        apiRequest.execute();
    }

    /**
     * Update the current user's profile image.
     *
     * @param image                  A byte array of the JPEG image
     * @param networkRequestCallBack The callback for this network request. Passed the uploaded image.
     */
    public void updateProfileImage(byte[] image, NetworkRequestCallBack<Image> networkRequestCallBack) {
        String logonUserId = StateManager.getUserId(WelreTorApplication.getInstance());
        String url = createApiV2Url(PROFILE_IMAGE_URL, logonUserId);

        // The raw bytes are the body with an image/jpeg content type rather than JSON, so the
        // bytes must already be JPEG.
        ApiRequest<Image> apiActionRequest = new ApiRequestBuilder<Image>().setUrl(url).setMethod(Request.Method.POST).setBody(image).setContentType("image/jpeg").setNetworkRequestCallBack(networkRequestCallBack).setParser(createImageParser()).build();

        apiActionRequest.execute();
    }

    /**
     * Register for push messages against the current user.
     *
     * @param deviceToken            The device id to register
     * @param networkRequestCallBack The callback for this network request. Passed true if the registration request was successful.
     */
    public void pushRegistration(String deviceToken, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        String url = createApiV2Url(PUSH_REGISTRATION_URL);

        Device device = new Device();
        device.setDeviceId(deviceToken);

        String data = getV2JsonSerializer().toJson(device);

        // Registration uses PUT, not POST, with a body that holds only the device id.
        ApiRequest<Boolean> apiActionRequest = new ApiRequestBuilder<Boolean>().setUrl(url).setMethod(Request.Method.PUT).setBody(data).setNetworkRequestCallBack(networkRequestCallBack).setParser(createBooleanParser()).build();

        apiActionRequest.execute();
    }

    /**
     * Gets The users tagged with that usergroup.
     *
     * @param userGroupId The Id of the usergroup to get users for
     * @param networkRequestCallBack The callback for this network request.
     */
    public void getUsersInUserGroup(String userGroupId, NetworkRequestCallBack<List<User>> networkRequestCallBack) {

        String url = createApiV2Url(USERS_IN_USERGROUP_URL, userGroupId);

        ApiRequest<List<User>> apiRequest = new ApiRequestBuilder<List<User>>().setMethod(Request.Method.GET).setParser(createUsersParser()).setUrl(url).setNetworkRequestCallBack(networkRequestCallBack).build();

        apiRequest.execute();
    }

    /**
     * Gets the users matched to the current user by usergroup.
     *
     * @param networkRequestCallBack The callback for this network request.
     */
    public void getYourMatches(NetworkRequestCallBack<List<User>> networkRequestCallBack) {

        String url = createApiV2Url(YOUR_MATCHES_URL);

        ApiRequest<List<User>> apiRequest = new ApiRequestBuilder<List<User>>().setMethod(Request.Method.GET).setUrl(url).setNetworkRequestCallBack(networkRequestCallBack).setParser(createUsersParser()).build();

        apiRequest.execute();
    }

    public void sendUserMessage(String targetUserId, String messageBody, NetworkRequestCallBack<UserMessage> callBack) {
        String url = createApiV2Url(MESSAGE_USER_URL, targetUserId);
        // The sender is the stored current user, and the whole User object is embedded as the
        // message source in the JSON body.
        User sourceUser = StateManager.getUser(WelreTorApplication.getInstance());
        UserMessage message = new UserMessage();
        message.setSource(sourceUser);
        message.setBody(messageBody);

        String data = getV2JsonSerializer().toJson(message);

        ApiRequest<UserMessage> apiRequest = new ApiRequestBuilder<UserMessage>().setUrl(url).setBody(data).setMethod(Request.Method.POST).setNetworkRequestCallBack(callBack).setParser(createMessageParser()).build();

        apiRequest.execute();
    }

    /**
     * Add an item to a user's favorites
     *
     * @param userId     The id of the user who is creating the favorite record.
     * @param itemId     The id of the item that is being favorited.
     * @param activityId The activity id appended to the request
     * @param callBack   The callback for this network request. Called with the favorited item.
     */
    public void createFavorite(String userId, String itemId, String activityId, NetworkRequestCallBack callBack) {
        String url = createApiV2Url(FAVORITES_URL, userId);

        // The activity id goes into the query string, not the body, for both creating and deleting
        // a favorite.
        url = appendActivityId(url, activityId);

        Item item = new Item();
        item.setId(itemId);

        String body = getV2JsonSerializer().toJson(item);
        // The callback is declared raw in this method, so it is not checked against the Item
        // result type.
        ApiRequest<Item> apiRequest = new ApiRequestBuilder<Item>().setUrl(url).setBody(body).setMethod(Request.Method.POST).setParser(createItemParser()).setNetworkRequestCallBack(callBack).build();

        apiRequest.execute();
    }

    /**
     * Remove an item from a user's favorites
     *
     * @param userId     The id of the user who owns the favorite record.
     * @param itemId     The id of the item that is no longer favorited.
     * @param activityId The activity id appended to the request
     * @param callBack   The callback for this network request. Called with the removed item.
     */
    public void deleteFavorite(String userId, String itemId, String activityId, NetworkRequestCallBack<Item> callBack) {
        String url = createApiV2Url(DELETE_FAVORITE_URL, userId, itemId);

        url = appendActivityId(url, activityId);

        ApiRequest<Item> apiRequest = new ApiRequestBuilder<Item>().setUrl(url).setMethod(Request.Method.DELETE).setParser(createItemParser()).setNetworkRequestCallBack(callBack).build();

        apiRequest.execute();
    }

    /**
     * Create the Oauth token from an external service
     *
     * @param oauthPartner           The partner that the user authorized
     * @param requestObject          A request object containing the token
     * @param networkRequestCallBack The callback for this network request. Called true if successful
     */
    public void createOauthToken(OAuthPartner oauthPartner, OAuthTokenRequest requestObject, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        // The partner's value forms the last path segment, so create and delete for the same
        // partner hit the same URL and differ only by method.
        String url = createApiV2Url(OAUTH_TOKEN_URL, oauthPartner.getValue());
        String data = getV2JsonSerializer().toJson(requestObject);

        ApiRequest<Boolean> apiRequest = new ApiRequestBuilder<Boolean>().setUrl(url).setMethod(Request.Method.POST).setParser(createBooleanParser()).setBody(data).setNetworkRequestCallBack(networkRequestCallBack).build();

        apiRequest.execute();
    }

    /**
     * Delete a Oauth token for the user from an external service
     *
     * @param oauthPartner           The partner that the user want to have the token deleted for
     * @param networkRequestCallBack The callback for this network request. Called true if successful
     */
    public void deleteOauthToken(OAuthPartner oauthPartner, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        String url = createApiV2Url(OAUTH_TOKEN_URL, oauthPartner.getValue());

        ApiRequest<Boolean> apiRequest = new ApiRequestBuilder<Boolean>().setUrl(url).setMethod(Request.Method.DELETE).setParser(createBooleanParser()).setNetworkRequestCallBack(networkRequestCallBack).build();

        apiRequest.execute();
    }

    /**
     * Get a list of badges awarded to the user
     *
     * @param userId                 the userId of the user to get badges for
     * @param networkRequestCallBack The callback for this network request. Called with a list of user's badges
     */
    public void getBadges(String userId, NetworkRequestCallBack<List<Badge>> networkRequestCallBack) {
        String url = createApiV2Url(BADGES_URL, userId);

        ApiRequest<List<Badge>> apiRequest = new ApiRequestBuilder<List<Badge>>().setMethod(Request.Method.GET).setUrl(url).setNetworkRequestCallBack(networkRequestCallBack).setParser(createBadgeListsParser()).build();

        apiRequest.execute();
    }

    //--------------------------Parsers-------------------------------------

    private BaseJsonParser<List<Badge>> createBadgeListsParser() {
        return new BaseJsonParser<List<Badge>>() {
            @Override
            public ApiResponse<List<Badge>> parse(InputStream inputStream) throws ResponseException {
                return parseJSONv2(inputStream, new TypeToken<ApiResponse<List<Badge>>>() { }.getType());
            }
        };
    }

    protected BaseJsonParser<CurrentUserSettings> createCurrentUserSettingsParser() {
        return new BaseJsonParser<CurrentUserSettings>() {
            @Override
            public ApiResponse<CurrentUserSettings> parse(InputStream is) throws ResponseException {
                return parseJSONv2(is, new TypeToken<ApiResponse<CurrentUserSettings>>() { }.getType());
            }
        };
    }

    protected BaseJsonParser<List<User>> createUsersParser() {
        return new BaseJsonParser<List<User>>() {
            @Override
            public ApiResponse<List<User>> parse(InputStream is) throws ResponseException {
                return parseJSONv2(is, new TypeToken<ApiResponse<List<User>>>() { }.getType());
            }
        };
    }

    protected BaseJsonParser<User> createSingleUserParser() {
        return new BaseJsonParser<User>() {
            @Override
            public ApiResponse<User> parse(InputStream is) throws ResponseException {
                // The single-user endpoints answer with a list, so the response is read as a list
                // of users and only its first element is kept; changing the TypeToken to a bare
                // User would not match that response shape.
                return parseJSONFirstV2(is, new TypeToken<ApiResponse<List<User>>>() { }.getType());
            }
        };
    }

    protected BaseJsonParser<UserMessage> createMessageParser() {
        return new BaseJsonParser<UserMessage>() {
            @Override
            public ApiResponse<UserMessage> parse(InputStream is) throws ResponseException {
                // Like the single-user parser, the message response is parsed as a list and
                // reduced to its first entry.
                return parseJSONFirstV2(is, new TypeToken<ApiResponse<List<UserMessage>>>() { }.getType());
            }
        };
    }
}
