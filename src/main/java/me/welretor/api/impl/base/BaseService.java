/*
 * Gives API services shared helpers: URL builders that join the configured base address, the
 * action path and fixed query parameters and then add the app version; thin wrappers that forward
 * GET, POST, PUT and DELETE calls to the RequestExecutor, filling in a signing method where
 * needed; Gson builders for request bodies; and factories for response parsers. setServiceInfo and
 * setRequestsExecutor must be called before the URL builders or request wrappers are used, because
 * those read the fields without null checks. Each append helper adds its parameter with an
 * ampersand, so it expects a URL that already carries a query string.
 */
package me.welretor.api.impl.base;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.RequestExecutor;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.json.parsers.BaseParser;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.Item;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.ISO8601;

public class BaseService implements IBaseService{
    public static final String CONTENT_TYPE_JPEG = "image/jpeg";
    public static final String CONTENT_TYPE_JSON = "Application/JSON";

    /**
     * Supplies the base API addresses and the application key that the create methods use.
     */
    private ServiceInfo serviceInfo;
    private RequestExecutor requestsExecutor;

    @Override
    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    @Override
    public void setRequestsExecutor(RequestExecutor requestsExecutor) {
        this.requestsExecutor = requestsExecutor;
    }

    /**
     * Adds page first and count second, and skips either one when it is -1. Example: page 2, count
     * 20 gives actionUrl + "&page=2&count=20"; page -1, count 20 gives actionUrl + "&count=20".
     */
    protected String appendPageAndCount(String actionUrl, int count, int page) {
        String updatedUrl = actionUrl;
        if (page != -1) {
            updatedUrl += "&page=" + page;
            if (count != -1) {
                updatedUrl += "&count=" + count;
            }
        } else {
            if (count != -1) {
                updatedUrl += "&count=" + count;
            }
        }
        return updatedUrl;
    }

    /**
     * A null activityId leaves the URL unchanged. Any other value is appended as given, without
     * URL encoding.
     */
    protected String appendActivityId(String actionUrl, String activityId) {
        String updatedUrl = actionUrl;
        if (activityId != null) {
            updatedUrl = updatedUrl + "&activityid=" + activityId;
        }
        return updatedUrl;
    }

    /**
     * Appends unconditionally and without encoding, so a null packageName puts the text null into
     * the URL.
     */
    protected String appendPackageType(String actionUrl, String packageName) {
        String updatedUrl = actionUrl;
        updatedUrl += "&packageType=" + packageName;
        return updatedUrl;
    }

    /**
     * Like appendPackageType, a null type becomes the text null in the URL.
     */
    protected String appendType(String actionUrl, String type) {
        String updatedUrl = actionUrl;
        updatedUrl += "&type=" + type;
        return updatedUrl;
    }

    /**
     * Reads the last sync time stored under key, where -1 means none was recorded and the
     * parameter is left off. Otherwise the epoch-millisecond value is turned into a Date and
     * written in ISO 8601 form.
     */
    protected String appendModifiedSince(String actionUrl, String key) {

        String updatedUrl = actionUrl;
        long modifiedSince = StateManager.getAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(), key);

        if (modifiedSince != -1) {
            Date msDate = new Date(modifiedSince);
            if ( msDate != null) {
                updatedUrl += "&modifiedSince=" + ISO8601.fromDate(msDate);
            }
        }
        return updatedUrl;
    }

    /**
     * Keywords are URL-encoded as UTF-8. If encoding fails, the error is logged and null is
     * returned instead of a URL.
     */
    protected String appendSearchQuery( String actionUrl, String keywords){
        String updatedUrl = null;
        try{
            updatedUrl = actionUrl + "&q=" + URLEncoder.encode(keywords, "utf-8");
        }catch (UnsupportedEncodingException u){
            DDLog.e("Could not encode keywords!", u.getMessage(), u);
        }
        return updatedUrl;
    }

    protected String createApplicationV2Url(String actionUrl) {

        // The joined string is used as a format pattern, so a %s in the base address or actionUrl
        // receives the application key.
        String apiUrl = String.format( this.serviceInfo.getApiV2Url()+"/"+actionUrl+"?allowhtml=true", serviceInfo.getApplicationKey());
        return appendAppVersion(apiUrl);
    }

    protected String createUrl(String actionUrl, Object...params) {

        // params fill format placeholders in actionUrl. allowhtml already opens the query string,
        // so later append calls can safely use ampersands.
        String apiUrl = String.format( this.serviceInfo.getApiUrl()+"/"+actionUrl+"?allowhtml=true", params);
        return appendAppVersion(apiUrl);
    }

    /**
     * Uses ? or & for allowhtml depending on whether actionUrl already has a query. Example:
     * "items/%s/leads" with "42" becomes base + "/items/42/leads?allowhtml=true&binaryVersion="
     * plus the version.
     */
    protected String createApiV2Url(String actionUrl, Object...params) {
        String uri = serviceInfo.getApiV2Url()+"/"+actionUrl;
        if( actionUrl.contains("?") ) {
            uri += "&allowhtml=true";
        } else {
            uri += "?allowhtml=true";
        }

        // A varargs call with no arguments passes an empty array rather than null, so format still
        // runs. The step is skipped only when a caller passes null explicitly.
        if( params != null ) {

            uri = String.format(uri, params);
        }

        return appendAppVersion(uri);
    }

    /**
     * Always appends with an ampersand; all three create methods call this after allowhtml has
     * opened the query.
     */
    protected String appendAppVersion(String url) {
        String appVersion = Utils.getAppVersion( WelreTorApplication.getInstance() );
        return url + "&binaryVersion=" + appVersion;
    }

    protected GsonBuilder createPostGsonBuilder() {
        // UPPER_CAMEL_CASE maps a field such as itemId to the JSON key ItemId.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
    }

    protected Gson createPostGson() {
        return createPostGsonBuilder().create();
    }

    protected ApiResponse doPost(BaseParser parser, String actionUrl, byte[] postData,
                                 UploadProgressListener uploadProgressListener,
                                 String mimeType ) throws ResponseException {

        // The upload overload always signs with USER_PASSWORD_TOKEN and forwards the MIME type and
        // progress listener.
        return this.requestsExecutor.doPost( parser, actionUrl, postData, mimeType, uploadProgressListener,
                SigningMethod.USER_PASSWORD_TOKEN);
    }

    protected ApiResponse doPost(BaseParser parser, String actionUrl, String postData, String contentType)
        throws ResponseException {
        // Passes no signing method, unlike the five-argument overload below.
        return this.requestsExecutor.doPost( parser, actionUrl, postData, contentType);
    }

    protected ApiResponse doPost(BaseParser parser, String actionUrl, String postData, String contentType, SigningMethod signingMethod) throws
         ResponseException {
        return this.requestsExecutor.doPost( parser, actionUrl, postData, contentType, signingMethod);
    }

    protected ApiResponse doPut(BaseParser parser, String actionUrl, String putData, String contentType)
        throws ResponseException {

        return this.requestsExecutor.doPut( parser, actionUrl, putData, contentType );
    }

    protected ApiResponse doGet(BaseParser parser, String url) throws ResponseException {
        // Defaults to USER_PASSWORD_TOKEN signing; use the overload that takes a SigningMethod to
        // sign differently.
        return this.requestsExecutor.doGet( parser, url, SigningMethod.USER_PASSWORD_TOKEN);
    }

    protected ApiResponse doGet(BaseParser parser, String url, String baseActionUrl) throws ResponseException {

        return this.requestsExecutor.doGet( parser, url, SigningMethod.USER_PASSWORD_TOKEN, baseActionUrl );
    }

    protected ApiResponse doGet(BaseParser parser, String url, SigningMethod signingMethod) throws ResponseException {

        return this.requestsExecutor.doGet( parser, url, signingMethod );
    }

    protected ApiResponse doDelete(BaseParser parser, String actionUrl) throws
            ResponseException {

        return this.requestsExecutor.doDelete(parser, actionUrl);
    }

    protected ApiResponse doDelete(BaseParser parser, String actionUrl, SigningMethod signingMethod) throws
            ResponseException {

        return this.requestsExecutor.doDelete( parser, actionUrl, signingMethod );
    }

    private SigningMethod getSigningMethod() {
        // Picks USER_PASSWORD_TOKEN when a user is logged in and GLOBAL_USER_PASSWORD_TOKEN
        // otherwise.
        return StateManager.isLoggedIn( WelreTorApplication.getInstance() ) ? SigningMethod.USER_PASSWORD_TOKEN :
                SigningMethod.GLOBAL_USER_PASSWORD_TOKEN;
    }


    protected Gson getV2JsonSerializer() {
        return getV2JsonSerializerBuilder().create();
    }

    protected GsonBuilder getV2JsonSerializerBuilder() {
        // Dates are written with milliseconds and a numeric zone offset such as +0000, and keys
        // use UPPER_CAMEL_CASE.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    protected Gson getV2NullJsonSerializer() {
        return getV2NullJsonSerializerBuilder().create();
    }

    protected GsonBuilder getV2NullJsonSerializerBuilder() {
        // Same as getV2JsonSerializerBuilder, except serializeNulls writes null fields as JSON
        // null instead of leaving them out.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .serializeNulls();
    }


    /**
     * Helper parsers for responses that need a TypeToken
     */


    protected BaseJsonParser<Image> createImageParser() {

        // The parser is typed for a single Image, but it hands a list-of-images type to
        // parseJSONFirstV2. The anonymous TypeToken subclass keeps the full generic type available
        // at run time.
        return new BaseJsonParser<Image>() {

            @Override
            public ApiResponse<Image> parse(InputStream stream) throws ResponseException {

                Type type = new TypeToken<ApiResponse<List<Image>>>(){}.getType();

                return parseJSONFirstV2( stream, type );
            }
        };
    }

    protected BaseJsonParser<List<Item>> createItemsParser() {
        // Deserializes into ApiResponse<List<Item>> through parseJSONv2.
        return new BaseJsonParser<List<Item>>() {
            @Override
            public ApiResponse<List<Item>> parse(InputStream stream) throws ResponseException {
                Type type = new TypeToken<ApiResponse<List<Item>>>(){}.getType();
                return parseJSONv2(stream, type);
            }
        };
    }

    protected BaseJsonParser<Boolean> createBooleanParser() {
        // Deserializes a response whose payload is a single boolean.
        return new BaseJsonParser<Boolean>() {

            @Override
            public ApiResponse<Boolean> parse(InputStream stream) throws ResponseException {

                Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();

                return parseJSONv2( stream, type );
            }
        };
    }

    protected BaseJsonParser<Item> createItemParser() {
        // Like createImageParser, it passes a list type to parseJSONFirstV2 while being declared
        // for one Item.
        return new BaseJsonParser<Item>() {

            @Override
            public ApiResponse<Item> parse(InputStream stream) throws ResponseException {

                Type type = new TypeToken<ApiResponse<List<Item>>>(){}.getType();

                return parseJSONFirstV2(stream, type);
            }

        };
    }

}
