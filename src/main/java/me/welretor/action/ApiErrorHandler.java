package me.welretor.action;

import android.app.Activity;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import me.welretor.R;
import me.welretor.api.services.ResponseException;

/**
 * Tells the user about a failed API call: a toast with the server's message, or the no-network
 * text for error code 1000.
 */
public class ApiErrorHandler {

    private final Activity mActivity;

    public ApiErrorHandler(Activity activity) {
        mActivity = activity;
    }

    public void onError(ResponseException e) {
        // Nothing is shown once the activity is gone or finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        String text;
        // A null exception, or one with a blank message and another code, shows the generic
        // unknown-error text.
        if (e != null && e.getErrorCode() == ResponseException.NO_NETWORK) {
            text = mActivity.getString(R.string.no_network_connection_found_);
        } else if (e != null && StringUtils.isNotBlank(e.getMessage())) {
            text = e.getMessage();
        } else {
            text = mActivity.getString(R.string.api_error_unknown);
        }
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }
}
