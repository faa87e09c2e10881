package me.welretor.api.network;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;

/**
 * This is the base class for Volley response listener; it routes responses
 * and errors to the handler methods.
 *
 * @param <T> type of the response payload
 */
public abstract class NetworkRequestCallBack<T> implements Response.ErrorListener {

  protected void onResponse(ApiResponse<T> response) {
    // A response that parsed but reports failure goes down the error path, never to
    // handleResponse.
    if (!response.isSuccess()) {
      handleServerError(new ResponseException(response.getMessage(),
          response.getErrorCode()));
    } else {
      handleResponse(response);
    }
  }

  protected abstract void handleResponse(ApiResponse<T> apiResponse);

  /**
   * Called when no network connection is available. Does nothing by default.
   */
  protected void handleNoNetwork(ResponseException e) {

  }

  /**
   * Called when the server reports an error. Does nothing by default.
   */
  protected void handleServerError(ResponseException e) {

  }

  @Override
  public void onErrorResponse(VolleyError volleyError) {
    if (volleyError instanceof NoConnectionError) {
      handleNoNetwork(new ResponseException(volleyError.getMessage(),
          ResponseException.NO_NETWORK));
    } else if (volleyError instanceof ResponseException) {
      handleServerError((ResponseException) volleyError);
    } else {
      handleServerError(new ResponseException(volleyError.getMessage()));
    }

  }

}
