/*
 * Links a network response to caching and to status codes sent through an optional ResultReceiver.
 * Constructing the callback sends STATUS_RUNNING. handleResponse flags an empty list result and
 * then hands the response to the subclass's cacheResult. As a CacheCompleteCallback, it sends
 * STATUS_FINISHED when caching completes and reports caching failures as server errors. Each error
 * sends STATUS_ERROR with the message under Intent.EXTRA_TEXT and a code under ERROR_CODE.
 */
package me.welretor.cache.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.List;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public abstract class EventDataNetworkRequestCallBack<T> extends NetworkRequestCallBack<T> implements CacheManager.CacheCompleteCallback {

    private static final String TAG = LogUtils.getTag(EventDataNetworkRequestCallBack.class);
    public static final String EMPTY_LIST = "EMPTY_LIST";
    public static final String PAGE_END = "PAGE_END";
    /**
     * Result codes passed to ResultReceiver.send.
     */
    public static final int STATUS_RUNNING = 0x1;
    public static final int STATUS_ERROR = 0x2;
    public static final int STATUS_FINISHED = 0x3;
    public static final String ERROR_CODE = "ERROR_CODE";
    ResultReceiver mReceiver;

    public EventDataNetworkRequestCallBack(ResultReceiver receiver) {
        mReceiver = receiver;
        if (receiver != null) {
            receiver.send(STATUS_RUNNING, Bundle.EMPTY);
        }
    }

    @Override
    protected void handleResponse(ApiResponse<T> response) {

        try {
            T result = response.getValue();

            // An empty list sends STATUS_FINISHED with EMPTY_LIST set to true, but cacheResult
            // still runs afterwards. The receiver can therefore get a second FINISHED or an ERROR
            // later.
            if (result != null && result instanceof List && ((List) result).isEmpty() && mReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(EMPTY_LIST, true);
                mReceiver.send(STATUS_FINISHED, bundle);
            }

            cacheResult(response);

        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
            handleServerError(new ResponseException(e.getMessage()));
        }
    }

    @Override
    protected void handleNoNetwork(ResponseException e) {
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, e.toString());
        // No-network errors always carry ResponseException.NO_NETWORK as the code and use toString
        // rather than getMessage for the text.
        bundle.putInt(ERROR_CODE, ResponseException.NO_NETWORK);
        if (mReceiver != null) {
            mReceiver.send(STATUS_ERROR, bundle);
        }
    }

    protected abstract void cacheResult(ApiResponse<T> response);

    @Override
    protected void handleServerError(ResponseException e) {
        DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
        bundle.putInt(ERROR_CODE, e.getErrorCode());
        if (mReceiver != null) {
            mReceiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * Sends an empty bundle, so this finish never carries the EMPTY_LIST flag.
     */
    private void handleRequestComplete() {
        if (mReceiver != null) {
            mReceiver.send(STATUS_FINISHED, Bundle.EMPTY);
        }
    }

    @Override
    public void onCacheComplete() {
        handleRequestComplete();
    }

    @Override
    public void onCacheError(Exception e) {
        handleServerError(new ResponseException(e.getMessage()));
    }
}
