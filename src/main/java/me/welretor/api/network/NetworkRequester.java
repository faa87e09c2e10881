/*
 * Adapts an ApiRequest to a Volley request, taking the method, URL, body, content type and
 * callback from it and adding an app-version header to every call. Successful bodies are parsed by
 * the request's own parser into an ApiResponse and handed to the callback's onResponse. Error
 * bodies are parsed the same way into a ResponseException, so the callback can tell server errors
 * from other failures. A backoff header on a parsed response registers the endpoint with the
 * application's do-not-call manager.
 */
package me.welretor.api.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of Volley Request
 */
public class NetworkRequester extends Request<ApiResponse> {

  /**
   * 50,000 ms, or 50 seconds per attempt. The policy below allows one retry with a multiplier of
   * 1.0, so the retry gets the same timeout.
   */
  public static final int TIME_OUT = 1000 * 50;
  private ApiRequest mApiRequest;

  public static final String X_DDAPI_BACKOFF = "X-DDAPI-Backoff";

  public static final String X_DDAPI_VERSION = "x-ddapi-version";

  public NetworkRequester(ApiRequest apiRequest) {
    // The callback doubles as Volley's error listener, so its onErrorResponse receives whatever
    // parseNetworkError returns.
    super(apiRequest.method, apiRequest.url, apiRequest.networkRequestCallBack);

    DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(TIME_OUT,
        1,
        1.0F);
    setRetryPolicy(defaultRetryPolicy);
    // Responses are never stored in the queue's disk cache.
    setShouldCache(false);
    mApiRequest = apiRequest;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    return mApiRequest.body;
  }

  @Override
  protected Response<ApiResponse> parseNetworkResponse(
      NetworkResponse networkResponse) {

    Response result = null;

    try {

      InputStream inputStream = new ByteArrayInputStream(
          networkResponse.data);
      result = Response.success(mApiRequest.baseJsonParser
              .parse(inputStream),
          HttpHeaderParser.parseCacheHeaders(networkResponse));

      DDLog.d("DD", " Method " + getApiRequest().method + " URL  " + getApiRequest().url + "Response  " + ((ApiResponse) result.result).toString());

      // Runs only after the body parsed and was logged, so a failed parse never registers a
      // backoff.
      parseHeaders(networkResponse);


    } catch (Exception exception) {
      exception.printStackTrace();
      // The ParseError reaches the callback's onErrorResponse, which wraps its message in a
      // generic ResponseException for handleServerError.
      result = Response.error(new ParseError(exception));
    }

    return result;
  }

  /**
   * Reads the backoff header and registers the endpoint path (after the
   * fourth slash, before the query) as not to be called for that time.
   */
  private void parseHeaders(NetworkResponse networkResponse) {
    Map<String, String> headers = networkResponse.headers;
    if (headers != null) {
      try {
        String backoff = headers.get(X_DDAPI_BACKOFF);
        if(StringUtils.isNotEmpty(backoff)) {
          // A non-numeric value throws here and is only logged; the parsed response is still
          // delivered.
          long backoffTime = Long.parseLong(backoff);
          int urlIndex = mApiRequest.url.indexOf("?");
          if(urlIndex != -1) {
            int fourSlashValueIndex = StringUtils.ordinalIndexOf(mApiRequest.url,"/",4);
            if(fourSlashValueIndex != -1) {
              String baseUrl = mApiRequest.url.substring((fourSlashValueIndex + 1), urlIndex);

              WelreTorApplication.getInstance().getApiDoNotCallManager()
                  .addDoNotCall(baseUrl, backoffTime);
            }
          }
        }
      } catch (Exception e) {
        DDLog.e(e.getMessage());
      }
    }
  }

  @Override
  protected VolleyError parseNetworkError(VolleyError volleyError) {
    NetworkResponse networkResponse = volleyError.networkResponse;
    // Errors without a response body pass through unchanged.
    if (networkResponse != null && networkResponse.data != null) {
      InputStream inputStream = new ByteArrayInputStream(
          networkResponse.data);
      try {
        ApiResponse response = mApiRequest.baseJsonParser
            .parse(inputStream);
        // Carries the server's message and error code; onErrorResponse passes this type straight
        // to handleServerError.
        volleyError = new ResponseException(
            response.getMessage(), response.getErrorCode());
      } catch (Exception e) {
        // keep the original error if the body can't be parsed
      }
    }
    return volleyError;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // A new map on each call holding only the version header.
    Map<String, String> params = new HashMap<>();
    params.put(X_DDAPI_VERSION,
        Utils.getAppVersion(WelreTorApplication.getInstance()));
    return params;
  }

  @Override
  @ApiRequestBuilder.ContentType
  public String getBodyContentType() {
    return mApiRequest.contentType;
  }


  @Override
  protected void deliverResponse(ApiResponse response) {
    // A request without a callback still runs, but its parsed response is discarded.
    if (mApiRequest.networkRequestCallBack != null) {
      mApiRequest.networkRequestCallBack.onResponse(response);
    }
  }

  public ApiRequest getApiRequest() {
    return mApiRequest;
  }

}
