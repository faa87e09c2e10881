/*
 * Decides whether a stored configuration exists and, when asked, fetches it with
 * ServerApi.getAppConfig, writes it through CloudConfigFileManager and records its primary colour
 * in StateManager. The callback has one success path: save the file, store the colour, then call
 * onConfigDownloadSuccess. Each failure path (a null value, a failed write, no network) ends in
 * handleServerError, which logs, shows a toast and calls onConfigDownloadError.
 */
package me.welretor.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Downloads the app's cloud configuration before anything else runs: the settings file that
 * CloudConfigFileManager reads, with the event colour ("PrimaryColor"). First it stores the app's
 * bundle credentials (bundle_id, bundle_secret), which sign this and every later API call.
 */
public class ConfigAndAssetsDownloader {

    private static final String TAG = LogUtils.getTag(ConfigAndAssetsDownloader.class);
    private static final String KEY_PRIMARY_COLOR = "PrimaryColor";

    public interface ConfigAndAssetsDownloadListener {
        void onConfigDownloadSuccess();

        void onConfigDownloadError();
    }

    private ConfigAndAssetsDownloader() {
    }

    /**
     * True until a configuration has been stored.
     */
    public static boolean shouldDownloadConfig(Context context) {
        return !CloudConfigFileManager.hasConfig(context);
    }

    /**
     * Downloads and stores the configuration, then tells the listener on the main thread.
     */
    public static void downloadConfig(Activity activity, final ConfigAndAssetsDownloadListener listener) {
        // The callback captures the application context rather than the activity, so the file
        // write and the toast do not depend on the activity that started the download.
        final Context context = activity.getApplicationContext();
        String bundleId = context.getString(R.string.bundle_id);
        StateManager.setBundleId(context, bundleId);
        StateManager.setBundleSecrete(context, context.getString(R.string.bundle_secret));
        ServerApi.getAppConfig(bundleId, new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleResponse(ApiResponse<JsonObject> apiResponse) {
                JsonObject config = apiResponse.getValue();
                // A null value writes no file, so hasConfig stays false and shouldDownloadConfig
                // keeps asking for another download.
                if (config == null) {
                    handleServerError(new ResponseException("empty configuration"));
                    return;
                }
                try {
                    // saveConfig parses the text as a JSON object before writing it; here the text
                    // always is one, since it comes from JsonObject.toString.
                    CloudConfigFileManager.saveConfig(context, config.toString());
                } catch (IOException e) {
                    // A failed write becomes a ResponseException, so the listener gets the same
                    // error callback as for a server failure.
                    handleServerError(new ResponseException(e.getMessage()));
                    return;
                }
                // The colour is stored only after the file is saved; it is null when the key is
                // missing or JSON null.
                StateManager.setPrimaryColor(context, getString(config, KEY_PRIMARY_COLOR));
                listener.onConfigDownloadSuccess();
            }

            @Override
            protected void handleServerError(ResponseException e) {
                DDLog.e(TAG, "Config download failed: " + e.getMessage());
                Toast.makeText(context, R.string.signin_config_error, Toast.LENGTH_LONG).show();
                listener.onConfigDownloadError();
            }

            @Override
            protected void handleNoNetwork(ResponseException e) {
                // Having no network is handled exactly like a server error.
                handleServerError(e);
            }
        });
    }

    private static String getString(JsonObject config, String key) {
        JsonElement value = config.get(key);
        // A missing key and a JSON null both give null; otherwise the element's text form is
        // returned.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
