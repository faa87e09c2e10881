package me.welretor.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import me.welretor.StateManager;
import me.welretor.api.model.v2.User;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.util.ISO8601;

import org.apache.commons.lang3.StringUtils;

/**
 * App-wide helpers: the Gson parsers for the event API, app and device facts, the current user,
 * and the start of the main screen.
 */
public class Utils {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Utils() {
    }

// ------------------------------>> Gson

    /**
     * The parser for the event API's JSON: UpperCamelCase names and ISO 8601 dates.
     */
    public static Gson createGsonParser() {
        return createApiGsonBuilder().create();
    }

    /**
     * The parser for v2 models and stored metrics; same names and dates as createGsonParser.
     */
    public static Gson createV2GsonParser() {
        return createApiGsonBuilder().create();
    }

    /**
     * Serializes a metric's metadata map; the map keys are written as given.
     */
    public static Gson createV2GsonTrackingParser() {
        // No naming policy here, so fields keep their Java names, unlike the API parsers. Dates
        // are still ISO 8601.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new Iso8601DateAdapter())
                .create();
    }

    private static GsonBuilder createApiGsonBuilder() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, new Iso8601DateAdapter());
    }

    /**
     * Dates travel as ISO 8601 text; epoch milliseconds are read too.
     */
    private static class Iso8601DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(ISO8601.fromDate(src));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // JSON null never reaches this method; Gson returns null before calling it. Objects
            // and arrays throw here.
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            // Numbers are read as epoch milliseconds, e.g. 0 gives 1970-01-01T00:00:00Z.
            if (primitive.isNumber()) {
                return new Date(primitive.getAsLong());
            }
            String text = primitive.getAsString();
            // An empty date string becomes null instead of a parse error.
            if (text.length() == 0) {
                return null;
            }
            try {
                return ISO8601.toDate(text);
            } catch (ParseException e) {
                // Wrapped so Gson reports a bad date as a failure of the whole document.
                throw new JsonParseException(e);
            }
        }
    }

// ------------------------------>> App and device

    public static String getAppVersion(Context context) {
        try {
            // versionName may itself be null. The exception only guards the lookup of the app's
            // own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, e.g. in airplane mode, which gives false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static int getDensityBucket(Context context) {
        // The raw dpi value, e.g. 480 on an xxhdpi screen, not a bucket index.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean canIntentBeHandled(Context context, Intent intent) {
        // Check this before startActivity; an intent that nothing resolves would throw
        // ActivityNotFoundException.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The app's translation of a fixed English label ("All" -> R.string.all, "Your Matches" ->
     * R.string.your_matches); the key itself when there is none.
     */
    public static String getLocalizeString(Context context, String key) {
        // Locale.US keeps "All" mapping to "all" under locales such as Turkish, where "I"
        // lowercases differently. Example: " Your Matches " gives "your_matches".
        String name = key.trim().toLowerCase(Locale.US).replace(' ', '_');
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no such string resource exists.
        return id == 0 ? key : context.getString(id);
    }

// ------------------------------>> Users and images

    public static boolean isCurrentUser(String userId, Context context) {
        // A null userId never matches, even when no user is signed in.
        return userId != null && userId.equals(StateManager.getUserId(context));
    }

    public static boolean isCurrentUser(User user, Context context) {
        return user != null && isCurrentUser(user.getUserId(), context);
    }

    /**
     * True when the signed-in event user is a guest account.
     */
    public static boolean checkAndHandleGuestMode(Context context) {
        User user = StateManager.getUser(context);
        return user != null && user.isGuest();
    }

    /**
     * "Jane van Doe" gives "JD"; a single name gives its first letter.
     */
    public static String parseInitials(String fullName) {
        if (StringUtils.isBlank(fullName)) {
            return "";
        }
        // Trimming first keeps a leading space from producing an empty first token.
        String[] names = fullName.trim().split("\\s+");
        String initials = names[0].substring(0, 1);
        if (names.length > 1) {
            initials += names[names.length - 1].substring(0, 1);
        }
        // Uses the default locale, so the case mapping follows the device language.
        return initials.toUpperCase(Locale.getDefault());
    }

    /**
     * The server's stand-in picture for users without a photo.
     */
    public static boolean isUrlNoFaceImage(String url) {
        // Case-insensitive and matched anywhere in the URL.
        return url != null && url.toLowerCase(Locale.US).contains("noface");
    }

    /**
     * The image URL asking the server for the picture at the screen's width.
     */
    public static String formatFullScaleImageSizeUrl(String url, Context context) {
        if (url == null) {
            return null;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Example at 1080 pixels wide: "a.jpg" gives "a.jpg?width=1080", and "a.jpg?x=1" gives
        // "a.jpg?x=1&width=1080".
        return url + (url.contains("?") ? "&" : "?") + "width=" + width;
    }

    public static String createFacebookProfileUrl(User user) {
        return "https://www.facebook.com/" + user.getFacebookUserId();
    }

    public static String createTwitterProfileUrl(User user) {
        return "https://twitter.com/" + user.getTwitterUserName();
    }

    public static String createLinkedInProfileUrl(User user) {
        return "https://www.linkedin.com/profile/view?id=" + user.getLinkedInId();
    }

// ------------------------------>> Main screen

    /**
     * The screen shown first in the main screen: the event's activity feed.
     */
    public static Fragment getStartUpFragment(FragmentActivity activity) {
        return new ActivityFeedFragment();
    }

    public static void startMainActivity(Activity activity) {
        Intent intent = BaseNavigationDrawerFragmentActivity.createIntent(activity);
        // If the main screen is already in the task, the activities above it close and that
        // instance gets the intent, instead of a second copy opening.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
