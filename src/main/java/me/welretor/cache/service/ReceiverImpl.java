package me.welretor.cache.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.action.ApiErrorHandler;
import me.welretor.api.services.ResponseException;

/**
 * Turns the sync codes of EventDataNetworkRequestCallBack into screen updates: RUNNING shows the
 * refresh progress, FINISHED hides it, ERROR hides it and shows the no-network frame (code 1000)
 * or the server's error through ApiErrorHandler.
 */
public abstract class ReceiverImpl implements CResultReceiver.Receiver {

    private final Activity mActivity;

    public ReceiverImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case EventDataNetworkRequestCallBack.STATUS_RUNNING:
                updateRefreshIconStatus(true);
                // A new run hides the frame left by an earlier network error.
                hideNetworkErrorFrame();
                break;
            case EventDataNetworkRequestCallBack.STATUS_ERROR:
                updateRefreshIconStatus(false);
                // A missing code reads as 0. That is not NO_NETWORK, so it goes to
                // ApiErrorHandler.
                int errorCode = resultData.getInt(EventDataNetworkRequestCallBack.ERROR_CODE, 0);
                if (errorCode == ResponseException.NO_NETWORK) {
                    showNetworkErrorFrame();
                } else {
                    hideNetworkErrorFrame();
                    new ApiErrorHandler(mActivity).onError(
                            new ResponseException(resultData.getString(Intent.EXTRA_TEXT), errorCode));
                }
                // After an error, the empty view is updated with its message hidden. A finished
                // sync passes false.
                updateCustomEmptyView(null, true);
                break;
            case EventDataNetworkRequestCallBack.STATUS_FINISHED:
                updateRefreshIconStatus(false);
                hideNetworkErrorFrame();
                updateCustomEmptyView(null, false);
                break;
            // Other result codes leave the screen unchanged.
            default:
                break;
        }
    }

    public abstract void updateCustomEmptyView(Fragment emptyFragment, boolean hideMessage);

    protected abstract void updateRefreshIconStatus(boolean inProgress);

    protected abstract void showNetworkErrorFrame();

    protected abstract void hideNetworkErrorFrame();
}
