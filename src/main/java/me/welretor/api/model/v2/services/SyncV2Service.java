/*
 * Downloads change sets from the v2 sync endpoints. Each method builds its URL and lets
 * appendModifiedSince add the last sync time stored under a key equal to the relative path. The
 * reply is parsed into one dump object rather than a list.
 */
package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.DataDump;
import me.welretor.api.model.v2.UserDump;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Delta downloads: the event's data (lists, items, files, polls ...) and the current user's own
 * actions (likes, follows, ratings, favorites ...). Each asks only for what changed since the
 * sync time that DataDumpDAO / UserDumpDAO stored under the same key.
 */
public class SyncV2Service extends BaseService {

    /**
     * Each relative path is also the key passed to appendModifiedSince.
     */
    public static final String DATA_SYNC_URL = "admin/datasync";
    public static final String USER_SYNC_URL = "admin/usersync/%s";

    public void getDataDump(NetworkRequestCallBack<DataDump> callBack) {
        String url = createApiV2Url(DATA_SYNC_URL);
        // The key is the unformatted path, shared by the whole event's data.
        url = appendModifiedSince(url, DATA_SYNC_URL);

        ApiRequest<DataDump> apiRequest = new ApiRequestBuilder<DataDump>().setMethod(Request.Method.GET).setUrl(url)
                .setParser(new BaseJsonParser<DataDump>() {
                    @Override
                    public ApiResponse<DataDump> parse(InputStream stream) throws ResponseException {
                        // The reply's data is a single DataDump object, so parseJSONv2 is used
                        // with no list unwrapping.
                        return parseJSONv2(stream, new TypeToken<ApiResponse<DataDump>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    public void getUserDump(String userId, NetworkRequestCallBack<UserDump> callBack) {
        String url = createApiV2Url(USER_SYNC_URL, userId);
        // The key includes the user id, so each user keeps its own sync time: user "42" uses
        // admin/usersync/42.
        url = appendModifiedSince(url, String.format(USER_SYNC_URL, userId));

        ApiRequest<UserDump> apiRequest = new ApiRequestBuilder<UserDump>().setMethod(Request.Method.GET).setUrl(url)
                .setParser(new BaseJsonParser<UserDump>() {
                    @Override
                    public ApiResponse<UserDump> parse(InputStream stream) throws ResponseException {
                        // Parsed the same way as in getDataDump, into one UserDump.
                        return parseJSONv2(stream, new TypeToken<ApiResponse<UserDump>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }
}
