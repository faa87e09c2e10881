package me.welretor.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.welretor.util.DDLog;

/**
 * Opens links tapped inside the details web cards outside the card: app routes go to the app's
 * own screens, everything else to the app that handles the link (browser, mail, phone).
 */
public class ItemDetailsWebViewClient extends WebViewClient {

    private final Context mContext;

    public ItemDetailsWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK;
        // startActivity would throw.
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
        // True in every case, so the card itself never navigates away.
        return true;
    }
}
