package me.welretor.api.impl.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;

/**
 * Turns the app's routes (links in beacon messages, notifications and content) into Intents for
 * the app's own screens:
 * <ul>
 * <li>dd://item/ID - the item's (session, exhibitor, speaker ...) details</li>
 * <li>dd://user/ID - the user's profile</li>
 * <li>dd://list/ID - the main screen showing that list</li>
 * <li>dd://url/ENCODED_URL, http://..., https://... - the web page inside the app</li>
 * <li>anything else (also a blank route) - the main screen</li>
 * </ul>
 */
public class RouteHelper {

    public static final String SCHEME = "dd";
    public static final String ROUTE_ITEM = "item";
    public static final String ROUTE_USER = "user";
    public static final String ROUTE_LIST = "list";
    public static final String ROUTE_URL = "url";

    private RouteHelper() {
    }

    /**
     * @param extras added to the Intent when not null
     */
    public static Intent getIntentFromRoute(String route, Context context, Bundle extras) {
        Intent intent = null;
        // A null route becomes Uri.EMPTY, which has no scheme and so falls through to the main
        // screen. trim() drops surrounding whitespace before parsing.
        Uri uri = route == null ? Uri.EMPTY : Uri.parse(route.trim());
        String scheme = uri.getScheme();
        if (SCHEME.equalsIgnoreCase(scheme)) {
            String host = uri.getHost();
            List<String> segments = uri.getPathSegments();
            String id = segments.isEmpty() ? null : segments.get(0);
            if (id != null) {
                if (ROUTE_ITEM.equalsIgnoreCase(host)) {
                    intent = ItemDetailsFragmentActivity.createItemDetailsIntent(id, context);
                } else if (ROUTE_USER.equalsIgnoreCase(host)) {
                    intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(id, context);
                } else if (ROUTE_LIST.equalsIgnoreCase(host)) {
                    intent = BaseNavigationDrawerFragmentActivity.createListIntent(context, id);
                } else if (ROUTE_URL.equalsIgnoreCase(host)) {
                    // getPathSegments returns decoded segments, so a URL with "/" encoded as %2F
                    // stays one segment and arrives decoded.
                    intent = createWebsiteIntent(context, id);
                }
            }
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // The whole trimmed URL is passed on, query included.
            intent = createWebsiteIntent(context, uri.toString());
        }
        // An unknown scheme, host or missing id ends here, so the returned Intent is never null.
        if (intent == null) {
            intent = BaseNavigationDrawerFragmentActivity.createIntent(context);
        }
        if (extras != null) {
            // Extras are added to whichever Intent was chosen, the main-screen fallback included.
            intent.putExtras(extras);
        }
        return intent;
    }

    private static Intent createWebsiteIntent(Context context, String url) {
        Intent intent = new Intent(context, WebsiteFragmentActivity.class);
        intent.putExtra("ARGS", url);
        return intent;
    }
}
