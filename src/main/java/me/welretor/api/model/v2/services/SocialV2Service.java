/*
 * Looks up autocomplete suggestions while a post is being written. Both methods append the user's
 * filter to a fixed path with appendSearchQuery, issue a GET, and parse the reply as a list of the
 * model type for the callback. They differ only in path and element type.
 */
package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.Hashtag;
import me.welretor.api.model.v2.Mention;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Autocomplete for posts: @mentions (people and items) and #hashtags starting with a filter.
 */
public class SocialV2Service extends BaseService {

    protected static final String MENTIONS_URL = "mentions";
    protected static final String HASHTAGS_URL = "hashtags";

    public void getMentions(String filter, NetworkRequestCallBack<List<Mention>> callBack) {
        // appendSearchQuery adds the filter to the URL, so it is part of the signed request; the
        // whole reply list goes to callBack.
        String url = appendSearchQuery(createApiV2Url(MENTIONS_URL), filter);

        ApiRequest<List<Mention>> apiRequest = new ApiRequestBuilder<List<Mention>>().setMethod(Request.Method.GET).setUrl(url)
                .setParser(new BaseJsonParser<List<Mention>>() {
                    @Override
                    public ApiResponse<List<Mention>> parse(InputStream stream) throws ResponseException {
                        // The TypeToken keeps List<Mention> at run time, so Gson builds Mention
                        // objects rather than generic maps.
                        return parseJSONv2(stream, new TypeToken<ApiResponse<List<Mention>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    public void getHashtags(String filter, NetworkRequestCallBack<List<Hashtag>> callBack) {
        // Same shape as getMentions, with the hashtags path and Hashtag elements.
        String url = appendSearchQuery(createApiV2Url(HASHTAGS_URL), filter);

        ApiRequest<List<Hashtag>> apiRequest = new ApiRequestBuilder<List<Hashtag>>().setMethod(Request.Method.GET).setUrl(url)
                .setParser(new BaseJsonParser<List<Hashtag>>() {
                    @Override
                    public ApiResponse<List<Hashtag>> parse(InputStream stream) throws ResponseException {
                        return parseJSONv2(stream, new TypeToken<ApiResponse<List<Hashtag>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }
}
