/*
 * Every feed call follows the same steps: build the URL with createApiV2Url, serialize any body
 * with the v2 JSON serializer, attach a parser and the caller's callback through
 * ApiRequestBuilder, then execute. The four group listings share getGroups, which adds the page
 * size and the optional modifiedBefore cut-off. Single objects (a group, a check-in, a like, a
 * comment) come back through parsers that read a list-shaped reply and yield one element. Every
 * method returns void, so the outcome reaches the caller only through the callback.
 */
package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.util.ISO8601;

/**
 * The activity feed over the v2 API. Feed pages hold up to PAGE_SIZE activity groups, newest
 * first; a date asks for the groups older than it (the next page).
 */
public class ActivityFeedV2ServiceImpl extends BaseService implements ActivityFeedV2Service {

    /**
     * Sent as the count for each page of all four group listings.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Paths relative to the v2 base; createApiV2Url fills each %s in order from its arguments, so
     * COMMENT_BY_ID_URL takes the check-in id first and the comment id second.
     */
    protected static final String ACTIVITIES_URL = "activities";
    protected static final String ACTIVITY_BY_ID_URL = "activities/%s";
    protected static final String USER_ACTIVITIES_URL = "users/%s/activities";
    protected static final String ITEM_ACTIVITIES_URL = "items/%s/activities";
    protected static final String HASHTAG_ACTIVITIES_URL = "hashtags/%s/activities";
    protected static final String CHECKINS_URL = "checkins";
    protected static final String CHECKIN_BY_ID_URL = "checkins/%s";
    protected static final String FLAG_URL = "checkins/%s/flag";
    /**
     * Serves both adding (POST) and removing (DELETE) a like on a check-in; only the HTTP method
     * differs.
     */
    protected static final String LIKES_URL = "checkins/%s/likes";
    protected static final String COMMENTS_URL = "checkins/%s/comments";
    protected static final String COMMENT_BY_ID_URL = "checkins/%s/comments/%s";
    protected static final String IMAGES_URL = "checkins/%s/images";

    @Override
    public void getActivityGroups(Date date, NetworkRequestCallBack<List<ActivityFeedGroup>> aCallback) {
        getGroups(createApiV2Url(ACTIVITIES_URL), date, aCallback);
    }

    @Override
    public void getActivity(String id, NetworkRequestCallBack<ActivityFeedGroup> aCallback) {
        String url = createApiV2Url(ACTIVITY_BY_ID_URL, id);

        ApiRequest<ActivityFeedGroup> apiRequest = new ApiRequestBuilder<ActivityFeedGroup>().setMethod(Request.Method.GET).setUrl(url)
                .setParser(createGroupParser()).setNetworkRequestCallBack(aCallback).build();
        apiRequest.execute();
    }

    @Override
    public void getActivitiesForUser(String userId, Date date, NetworkRequestCallBack<List<ActivityFeedGroup>> aCallback) {
        getGroups(createApiV2Url(USER_ACTIVITIES_URL, userId), date, aCallback);
    }

    @Override
    public void getActivitiesForItem(String itemId, Date date, NetworkRequestCallBack<List<ActivityFeedGroup>> aCallback) {
        getGroups(createApiV2Url(ITEM_ACTIVITIES_URL, itemId), date, aCallback);
    }

    @Override
    public void getActivitiesForHashtag(String tag, Date date, NetworkRequestCallBack<List<ActivityFeedGroup>> aCallback) {
        // Only the hashtag is encoded because it is free text that may hold spaces or reserved
        // characters; user and item ids go into their paths as they are. E.g. "my tag" becomes
        // "my%20tag".
        getGroups(createApiV2Url(HASHTAG_ACTIVITIES_URL, encode(tag)), date, aCallback);
    }

    @Override
    public void createCheckin(CheckinPost post, NetworkRequestCallBack<ActivityFeedItem> aCallback) {
        String url = createApiV2Url(CHECKINS_URL);
        String data = getV2JsonSerializer().toJson(post);

        ApiRequest<ActivityFeedItem> apiRequest = new ApiRequestBuilder<ActivityFeedItem>().setMethod(Request.Method.POST).setUrl(url)
                .setBody(data).setParser(createFeedItemParser()).setNetworkRequestCallBack(aCallback).build();
        apiRequest.execute();
    }

    @Override
    public void deleteCheckin(String id, NetworkRequestCallBack<ActivityFeedItem> aCallback) {
        String url = createApiV2Url(CHECKIN_BY_ID_URL, id);

        // The delete reply is also parsed as a feed item, so the callback receives the removed
        // check-in, unlike deleteLike and deleteComment, which get no object.
        ApiRequest<ActivityFeedItem> apiRequest = new ApiRequestBuilder<ActivityFeedItem>().setMethod(Request.Method.DELETE).setUrl(url)
                .setParser(createFeedItemParser()).setNetworkRequestCallBack(aCallback).build();
        apiRequest.execute();
    }

    @Override
    public void flagCheckin(String checkinId, NetworkRequestCallBack<Boolean> aCallback) {
        String url = createApiV2Url(FLAG_URL, checkinId);

        // The request has no data of its own, so an empty JSON object is sent as the POST body;
        // createLike does the same.
        ApiRequest<Boolean> apiRequest = new ApiRequestBuilder<Boolean>().setMethod(Request.Method.POST).setUrl(url).setBody("{}")
                .setParser(createBooleanParser()).setNetworkRequestCallBack(aCallback).build();
        apiRequest.execute();
    }

    @Override
    public void createLike(String id, NetworkRequestCallBack<LikeCheckIn> aCallback) {
        String url = createApiV2Url(LIKES_URL, id);

        ApiRequest<LikeCheckIn> apiRequest = new ApiRequestBuilder<LikeCheckIn>().setMethod(Request.Method.POST).setUrl(url).setBody("{}")
                .setParser(new BaseJsonParser<LikeCheckIn>() {
                    @Override
                    public ApiResponse<LikeCheckIn> parse(InputStream stream) throws ResponseException {
                        // parseJSONFirstV2 reads the reply as a List<LikeCheckIn> and yields a
                        // single LikeCheckIn; the anonymous TypeToken subclass keeps the generic
                        // type, which Gson would otherwise lose to erasure.
                        return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<LikeCheckIn>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(aCallback).build();
        apiRequest.execute();
    }

    @Override
    public void deleteLike(String id, NetworkRequestCallBack<Void> aCallback) {
        String url = createApiV2Url(LIKES_URL, id);

        ApiRequest<Void> apiRequest = new ApiRequestBuilder<Void>().setMethod(Request.Method.DELETE).setUrl(url)
                .setParser(createVoidParser()).setNetworkRequestCallBack(aCallback).build();
        apiRequest.execute();
    }

    @Override
    public void createComment(String id, CheckinComment comment, NetworkRequestCallBack<CheckinComment> aCallback) {
        String url = createApiV2Url(COMMENTS_URL, id);
        String data = getV2JsonSerializer().toJson(comment);

        ApiRequest<CheckinComment> apiRequest = new ApiRequestBuilder<CheckinComment>().setMethod(Request.Method.POST).setUrl(url)
                .setBody(data).setParser(new BaseJsonParser<CheckinComment>() {
                    @Override
                    public ApiResponse<CheckinComment> parse(InputStream stream) throws ResponseException {
                        return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<CheckinComment>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(aCallback).build();
        apiRequest.execute();
    }

    @Override
    public void deleteComment(String id, String commentId, NetworkRequestCallBack<Void> aCallback) {
        String url = createApiV2Url(COMMENT_BY_ID_URL, id, commentId);

        ApiRequest<Void> apiRequest = new ApiRequestBuilder<Void>().setMethod(Request.Method.DELETE).setUrl(url)
                .setParser(createVoidParser()).setNetworkRequestCallBack(aCallback).build();
        apiRequest.execute();
    }

    @Override
    public void uploadImage(String id, byte[] image, NetworkRequestCallBack<Image> aCallback) {
        String url = createApiV2Url(IMAGES_URL, id);

        // The image goes up as raw JPEG bytes rather than JSON, so the content type has to be set
        // to JPEG; the reply is read by the inherited createImageParser.
        ApiRequest<Image> apiRequest = new ApiRequestBuilder<Image>().setMethod(Request.Method.POST).setUrl(url).setBody(image)
                .setContentType(ApiRequestBuilder.CONTENT_TYPE_JPEG).setParser(createImageParser())
                .setNetworkRequestCallBack(aCallback).build();
        apiRequest.execute();
    }

    /**
     * One page of groups: the newest PAGE_SIZE, or with a date the PAGE_SIZE before it.
     */
    private void getGroups(String url, Date modifiedBefore, NetworkRequestCallBack<List<ActivityFeedGroup>> aCallback) {
        // Adds PAGE_SIZE to the query. The cut-off below is joined with '&', so this call has to
        // run first and leave a query string in place.
        url = appendPageAndCount(url, PAGE_SIZE, -1);
        if (modifiedBefore != null) {
            // The timestamp is encoded because its colons and any '+' offset sign would otherwise
            // be misread in a query; without a date the request asks for the newest page.
            url += "&modifiedBefore=" + encode(ISO8601.fromDate(modifiedBefore));
        }

        ApiRequest<List<ActivityFeedGroup>> apiRequest = new ApiRequestBuilder<List<ActivityFeedGroup>>().setMethod(Request.Method.GET)
                .setUrl(url).setParser(createGroupsParser()).setNetworkRequestCallBack(aCallback).build();
        apiRequest.execute();
    }

    private static String encode(String segment) {
        try {
            // URLEncoder does form encoding, which turns spaces into '+'. Replacing '+' afterwards
            // changes only former spaces, because a literal '+' in the input has already become
            // %2B; e.g. "a+b c" becomes "a%2Bb%20c".
            return URLEncoder.encode(segment, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this branch is not expected to run;
            // if it does, the segment goes out unencoded.
            return segment;
        }
    }

    //--------------------------Parsers-------------------------------------

    protected BaseJsonParser<List<ActivityFeedGroup>> createGroupsParser() {
        return new BaseJsonParser<List<ActivityFeedGroup>>() {
            @Override
            public ApiResponse<List<ActivityFeedGroup>> parse(InputStream stream) throws ResponseException {
                return parseJSONv2(stream, new TypeToken<ApiResponse<List<ActivityFeedGroup>>>() { }.getType());
            }
        };
    }

    protected BaseJsonParser<ActivityFeedGroup> createGroupParser() {
        return new BaseJsonParser<ActivityFeedGroup>() {
            @Override
            public ApiResponse<ActivityFeedGroup> parse(InputStream stream) throws ResponseException {
                // Reads the reply as a list of groups and yields a single group, because the
                // activity-by-id endpoint answers in the same list shape as the listings.
                return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<ActivityFeedGroup>>>() { }.getType());
            }
        };
    }

    protected BaseJsonParser<ActivityFeedItem> createFeedItemParser() {
        return new BaseJsonParser<ActivityFeedItem>() {
            @Override
            public ApiResponse<ActivityFeedItem> parse(InputStream stream) throws ResponseException {
                // Check-in create and delete replies are read the same way: a list narrowed down
                // to one ActivityFeedItem.
                return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<ActivityFeedItem>>>() { }.getType());
            }
        };
    }

    protected BaseJsonParser<Void> createVoidParser() {
        return new BaseJsonParser<Void>() {
            @Override
            public ApiResponse<Void> parse(InputStream stream) throws ResponseException {
                // The payload type is Void, so the callback gets no object back, only what the
                // response envelope reports.
                return parseJSONv2(stream, new TypeToken<ApiResponse<Void>>() { }.getType());
            }
        };
    }
}
