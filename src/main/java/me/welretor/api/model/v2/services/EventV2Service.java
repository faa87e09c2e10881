/*
 * Builds and starts the v2 sign-in requests. Each method forms a relative URL with createApiV2Url,
 * picks a signing method, attaches a parser that turns the JSON reply into the model type, and
 * hands the result to the caller's callback. Login and the app config go out unsigned. Event
 * listing and the current user are signed with the global user's token, so they depend on that
 * token being available.
 */
package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Sign-in and events: the global (cross-event) account logs in with email and password (signed
 * with the bundle only), lists its events (signed with the global token), and fetches its user
 * in the selected event.
 */
public class EventV2Service extends BaseService {

    /**
     * Paths are relative to the v2 API root that createApiV2Url adds; the %s in APP_CONFIG_URL
     * takes a bundle id.
     */
    protected static final String LOGIN_URL = "globalusers/login";
    protected static final String EVENTS_URL = "globalusers/me/applications";
    protected static final String CURRENT_USER_URL = "users/me";
    protected static final String APP_CONFIG_URL = "bundles/%s/config";

    public void login(String emailAddress, String password, NetworkRequestCallBack<GlobalUser> callBack) {
        String url = createApiV2Url(LOGIN_URL);

        // Credentials are serialized into the POST body rather than the URL. Because they come
        // from a HashMap, the key order in the JSON is not fixed.
        HashMap<String, String> credentials = new HashMap<String, String>();
        credentials.put("EmailAddress", emailAddress);
        credentials.put("Password", password);
        String data = getV2JsonSerializer().toJson(credentials);

        // The request is fully built, then started by execute; its outcome reaches the caller only
        // through callBack.
        ApiRequest<GlobalUser> apiRequest = new ApiRequestBuilder<GlobalUser>().setMethod(Request.Method.POST).setUrl(url).setBody(data)
                .setSigningMethod(SigningMethod.NONE).setParser(new BaseJsonParser<GlobalUser>() {
                    @Override
                    public ApiResponse<GlobalUser> parse(InputStream stream) throws ResponseException {
                        // The server answers with a list of global users; parseJSONFirstV2 reduces
                        // it to the single GlobalUser the callback expects.
                        return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<GlobalUser>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    /**
     * The app's cloud configuration (a JSON object of settings), fetched before the bundle's
     * credentials are known, so unsigned.
     */
    public void getAppConfig(String bundleId, NetworkRequestCallBack<JsonObject> callBack) {
        // The bundle id fills the %s, so a bundle "demo" asks for bundles/demo/config.
        String url = createApiV2Url(APP_CONFIG_URL, bundleId);

        ApiRequest<JsonObject> apiRequest = new ApiRequestBuilder<JsonObject>().setMethod(Request.Method.GET).setUrl(url)
                .setSigningMethod(SigningMethod.NONE).setParser(new BaseJsonParser<JsonObject>() {
                    @Override
                    public ApiResponse<JsonObject> parse(InputStream stream) throws ResponseException {
                        // The reply is kept as a raw Gson JsonObject rather than mapped to a model
                        // class, so callers read settings by key.
                        return parseJSONv2(stream, new TypeToken<ApiResponse<JsonObject>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    public void getEvents(NetworkRequestCallBack<List<Admin>> callBack) {
        String url = createApiV2Url(EVENTS_URL);

        // Unlike login, the whole list is kept: parseJSONv2 maps the reply straight to a list of
        // Admin objects, one entry per event of the global user.
        ApiRequest<List<Admin>> apiRequest = new ApiRequestBuilder<List<Admin>>().setMethod(Request.Method.GET).setUrl(url)
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN).setParser(new BaseJsonParser<List<Admin>>() {
                    @Override
                    public ApiResponse<List<Admin>> parse(InputStream stream) throws ResponseException {
                        return parseJSONv2(stream, new TypeToken<ApiResponse<List<Admin>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }

    /**
     * The global user's own user in the selected event (same id; signed with the global token).
     */
    public void getCurrentUser(NetworkRequestCallBack<User> callBack) {
        // Signed with the global user's token, not the per-event user token that OAuthStack falls
        // back to when no method is set. The reply is parsed as a list and cut to its first User.
        String url = createApiV2Url(CURRENT_USER_URL);

        ApiRequest<User> apiRequest = new ApiRequestBuilder<User>().setMethod(Request.Method.GET).setUrl(url)
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN).setParser(new BaseJsonParser<User>() {
                    @Override
                    public ApiResponse<User> parse(InputStream stream) throws ResponseException {
                        return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<User>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }
}
