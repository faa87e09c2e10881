/*
 * Sends the current user's actions on one item to the v2 API and reads back the item's ratings and
 * showups. Every path is a template whose %s takes the item id, and each method fills it with
 * createApiV2Url. A method may serialize a model into a JSON body, then builds an ApiRequest with
 * a parser for the reply and executes it. Writes that answer with one object parse a list and keep
 * a single element. Reads go through getList.
 */
package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.ItemMessage;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Actions of the current user on an item (session, exhibitor ...): a message to its owners, a
 * rating, and showups (checked in at it; a soft showup is a beacon sighting); and everyone's
 * ratings and showups of the item.
 */
public class ItemV2Service extends BaseService {

    /**
     * The same item id fills each %s; showups and soft showups are separate collections under the
     * item.
     */
    protected static final String ITEM_MESSAGES_URL = "items/%s/messages";
    protected static final String ITEM_RATINGS_URL = "items/%s/ratings";
    protected static final String ITEM_SHOWUPS_URL = "items/%s/showups";
    protected static final String ITEM_SOFT_SHOWUPS_URL = "items/%s/softshowups";

    public void sendMessage(String itemId, String body, NetworkRequestCallBack<ItemMessage> callBack) {
        String url = createApiV2Url(ITEM_MESSAGES_URL, itemId);

        // The item id is sent twice, once in the URL and once in the message body.
        ItemMessage message = new ItemMessage();
        message.setItemId(itemId);
        message.setBody(body);
        String data = getV2JsonSerializer().toJson(message);

        ApiRequest<ItemMessage> apiRequest = new ApiRequestBuilder<ItemMessage>().setMethod(Request.Method.POST).setUrl(url).setBody(data)
                .setParser(new BaseJsonParser<ItemMessage>() {
                    @Override
                    public ApiResponse<ItemMessage> parse(InputStream stream) throws ResponseException {
                        return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<ItemMessage>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    public void createItemRating(String itemId, int rating, String comments, String activityId,
                                 NetworkRequestCallBack<ItemRating> callBack) {
        String url = createApiV2Url(ITEM_RATINGS_URL, itemId);
        // The activity id goes on the URL through appendActivityId, not in the JSON body.
        url = appendActivityId(url, activityId);

        // Only rating and comments are set; unlike in sendMessage, the item is named by the URL
        // alone.
        ItemRating itemRating = new ItemRating();
        itemRating.setRating(rating);
        itemRating.setComments(comments);
        String data = getV2JsonSerializer().toJson(itemRating);

        ApiRequest<ItemRating> apiRequest = new ApiRequestBuilder<ItemRating>().setMethod(Request.Method.POST).setUrl(url).setBody(data)
                .setParser(new BaseJsonParser<ItemRating>() {
                    @Override
                    public ApiResponse<ItemRating> parse(InputStream stream) throws ResponseException {
                        // The created rating comes back inside a list; parseJSONFirstV2 keeps one
                        // element for the callback.
                        return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<ItemRating>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    public void getItemRatings(String itemId, NetworkRequestCallBack<List<ItemRating>> callBack) {
        getList(createApiV2Url(ITEM_RATINGS_URL, itemId), new TypeToken<ApiResponse<List<ItemRating>>>() { }.getType(), callBack);
    }

    public void getShowups(String itemId, NetworkRequestCallBack<List<Showup>> callBack) {
        getList(createApiV2Url(ITEM_SHOWUPS_URL, itemId), new TypeToken<ApiResponse<List<Showup>>>() { }.getType(), callBack);
    }

    /**
     * The Type is passed in because T is erased at run time. It must describe ApiResponse<List<T>>
     * for the same T the callback expects, and the compiler does not catch a mismatch.
     */
    private <T> void getList(String url, final Type type, NetworkRequestCallBack<List<T>> callBack) {
        ApiRequest<List<T>> apiRequest = new ApiRequestBuilder<List<T>>().setMethod(Request.Method.GET).setUrl(url)
                .setParser(new BaseJsonParser<List<T>>() {
                    @Override
                    public ApiResponse<List<T>> parse(InputStream stream) throws ResponseException {
                        // type is final so the anonymous parser can capture it.
                        return parseJSONv2(stream, type);
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    public void createShowup(String itemId, NetworkRequestCallBack<Showup> callBack) {
        String url = createApiV2Url(ITEM_SHOWUPS_URL, itemId);

        // The body is an empty JSON object; the item is identified only by the URL.
        ApiRequest<Showup> apiRequest = new ApiRequestBuilder<Showup>().setMethod(Request.Method.POST).setUrl(url).setBody("{}")
                .setParser(new BaseJsonParser<Showup>() {
                    @Override
                    public ApiResponse<Showup> parse(InputStream stream) throws ResponseException {
                        return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<Showup>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    /**
     * Fire and forget: no callback.
     */
    public void createSoftShowup(String itemId) {
        String url = createApiV2Url(ITEM_SOFT_SHOWUPS_URL, itemId);

        // No callback is set, so the Boolean result from createBooleanParser is parsed and then
        // dropped, and callers learn nothing of failures.
        ApiRequest<Boolean> apiRequest = new ApiRequestBuilder<Boolean>().setMethod(Request.Method.POST).setUrl(url).setBody("{}")
                .setParser(createBooleanParser()).build();
        apiRequest.execute();
    }
}
