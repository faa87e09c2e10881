/*
 * Fetches the event's polls or one item's polls, and posts a vote. Both reads share getPolls,
 * differ only in URL, and use the parser from createPollsParser. The vote serializes a
 * UserPollResponse into the body and parses the reply's list down to one poll.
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
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.UserPollResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Polls of the event (global ones, or those of one item) with their current results.
 */
public class PollV2Service extends BaseService {

    protected static final String POLLS_URL = "polls";
    /**
     * The %s takes an item id in ITEM_POLLS_URL and a poll id in POLL_RESPONSES_URL.
     */
    protected static final String ITEM_POLLS_URL = "items/%s/polls";
    protected static final String POLL_RESPONSES_URL = "polls/%s/responses";

    public void getGlobalPolls(NetworkRequestCallBack<List<Poll>> callBack) {
        getPolls(createApiV2Url(POLLS_URL), callBack);
    }

    public void getPollsByItemId(String itemId, NetworkRequestCallBack<List<Poll>> callBack) {
        getPolls(createApiV2Url(ITEM_POLLS_URL, itemId), callBack);
    }

    /** Votes for one option; the server answers with the poll and its updated responses. */
    public void answerPoll(String pollId, String optionId, NetworkRequestCallBack<Poll> callBack) {
        // The poll id appears both in the body and in the URL path.
        String data = getV2JsonSerializer().toJson(new UserPollResponse(pollId, optionId));
        ApiRequest<Poll> apiRequest = new ApiRequestBuilder<Poll>().setMethod(Request.Method.POST).setUrl(createApiV2Url(POLL_RESPONSES_URL, pollId))
                .setBody(data).setParser(new BaseJsonParser<Poll>() {
                    @Override
                    public ApiResponse<Poll> parse(InputStream stream) throws ResponseException {
                        // The reply is a list holding the poll; parseJSONFirstV2 hands one Poll to
                        // the callback.
                        return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<Poll>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    /**
     * One GET path serves both global and per-item polls, and a fresh parser is made for each
     * request.
     */
    private void getPolls(String url, NetworkRequestCallBack<List<Poll>> callBack) {
        ApiRequest<List<Poll>> apiRequest = new ApiRequestBuilder<List<Poll>>().setMethod(Request.Method.GET).setUrl(url)
                .setParser(createPollsParser()).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    /**
     * Protected, so a subclass can swap how both poll lists are parsed. The TypeToken keeps the
     * List<Poll> element type that erasure would otherwise lose.
     */
    protected BaseJsonParser<List<Poll>> createPollsParser() {
        return new BaseJsonParser<List<Poll>>() {
            @Override
            public ApiResponse<List<Poll>> parse(InputStream stream) throws ResponseException {
                return parseJSONv2(stream, new TypeToken<ApiResponse<List<Poll>>>() { }.getType());
            }
        };
    }
}
