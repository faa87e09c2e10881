package me.welretor;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.MapLevel;
import me.welretor.api.model.v2.User;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * The app's stored state (SharedPreferences): who is signed in (event user, global user, tokens),
 * the API bundle credentials, per-endpoint sync times, and the user's small flags and lists.
 */
public class StateManager {

    private static final String TAG = LogUtils.getTag(StateManager.class);

    /** Signed-in user, tokens, bundle and flags. */
    private static final String PREFS_STATE = "welretor_state";
    /** Last sync time per API key; wiped by clearAPISharedPref so the next sync is a full one. */
    private static final String PREFS_API_SYNC = "welretor_api_sync";
    /** Prefix of the per-user file (see getCurrentPrefName). */
    private static final String PREFS_USER_PREFIX = "welretor_user_";

    private static final String KEY_USER = "user";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PASSWORD_TOKEN = "password_token";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_GLOBAL_USER = "global_user";
    private static final String KEY_BUNDLE_ID = "bundle_id";
    private static final String KEY_BUNDLE_SECRET = "bundle_secret";
    private static final String KEY_ANONYMOUS_ID = "anonymous_id";
    private static final String KEY_PRIMARY_COLOR = "primary_color";
    private static final String KEY_HAS_MORE_USERS = "has_more_users";
    private static final String KEY_IS_EXHIBITOR = "is_exhibitor";
    private static final String KEY_AGENDA_NOTIFICATIONS = "agenda_notifications";
    private static final String KEY_BEACON_NOTIFICATIONS = "beacon_notifications";
    private static final String KEY_IGNORE_BEACONS = "ignore_beacons";
    private static final String KEY_MAP_LEVELS = "map_levels";
    private static final String KEY_HAS_SELECTED_GROUP = "has_user_selected_group";
    private static final String KEY_SELECTED_GROUPS = "user_selected_groups";
    private static final String KEY_SHOWCASE_PREFIX = "showcase_";
    private static final String KEY_ANSWERED_QUESTIONS_PREFIX = "answered_questions_";

    private StateManager() {
    }

    private static SharedPreferences prefs(Context context) {
        // Every key outside the sync times and the per-user file lives in this one private file.
        return context.getSharedPreferences(PREFS_STATE, Context.MODE_PRIVATE);
    }

    private static Gson gson() {
        return Utils.createGsonParser();
    }

// ------------------------------>> Signed-in user

    public static User getUser(Context context) {
        // Null when nothing is stored or when the stored JSON cannot be read.
        return fromJson(prefs(context).getString(KEY_USER, null), User.class);
    }

    /**
     * Stores the event user; its id becomes the user id unless one is stored already, and its
     * exhibitor mark decides whether the device advertises the user as an exhibitor.
     */
    public static void setUser(Context context, User user) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, gson().toJson(user));
            editor.putBoolean(KEY_IS_EXHIBITOR, user.isExhibitor());
            // A user without an id leaves the stored user id as it was, so isLoggedIn can still
            // hold for an earlier id.
            if (user.getId() != null) {
                editor.putString(KEY_USER_ID, user.getId());
            }
        }
        // commit() is synchronous, so readers after this call see the new user.
        editor.commit();
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, null);
    }

    public static String getPasswordToken(Context context) {
        return prefs(context).getString(KEY_PASSWORD_TOKEN, null);
    }

    public static void setPasswordToken(Context context, String passwordToken) {
        putString(context, KEY_PASSWORD_TOKEN, passwordToken);
    }

    /**
     * Signed in to the selected event: an event user id with its password token.
     */
    public static boolean isLoggedIn(Context context) {
        // Both values are required, and blank counts as absent. A stored global user alone does
        // not count.
        return StringUtils.isNotBlank(getUserId(context)) && StringUtils.isNotBlank(getPasswordToken(context));
    }

    /**
     * The user name (email) typed at sign-in, kept until the password is entered.
     */
    public static String getUsername(Context context) {
        return prefs(context).getString(KEY_USERNAME, null);
    }

    public static void setUsername(Context context, String username) {
        putString(context, KEY_USERNAME, username);
    }

    public static GlobalUser getGlobalUser(Context context) {
        return fromJson(prefs(context).getString(KEY_GLOBAL_USER, null), GlobalUser.class);
    }

    public static void setGlobalUser(Context context, GlobalUser globalUser) {
        putString(context, KEY_GLOBAL_USER, globalUser == null ? null : gson().toJson(globalUser));
    }

    public static boolean isCurrentUserAnExhibitor(Context context) {
        return prefs(context).getBoolean(KEY_IS_EXHIBITOR, false);
    }

    /**
     * Signs the user out of the event: drops the event user and its token. With
     * clearGlobalUser the account (global user and user name) goes too, which leads back to
     * sign-in.
     */
    public static void clearUser(Context context, boolean clearGlobalUser) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // All removals are applied in one commit, so the user, id, token and exhibitor flag go
        // together.
        editor.remove(KEY_USER).remove(KEY_USER_ID).remove(KEY_PASSWORD_TOKEN).remove(KEY_IS_EXHIBITOR);
        if (clearGlobalUser) {
            // Bundle credentials, the anonymous id, settings and sync times survive both kinds of
            // sign-out.
            editor.remove(KEY_GLOBAL_USER).remove(KEY_USERNAME);
        }
        editor.commit();
    }

// ------------------------------>> API bundle

    public static String getBundleId(Context context) {
        return prefs(context).getString(KEY_BUNDLE_ID, null);
    }

    public static void setBundleId(Context context, String bundleId) {
        putString(context, KEY_BUNDLE_ID, bundleId);
    }

    public static String getBundleSecrete(Context context) {
        return prefs(context).getString(KEY_BUNDLE_SECRET, null);
    }

    public static void setBundleSecrete(Context context, String bundleSecret) {
        putString(context, KEY_BUNDLE_SECRET, bundleSecret);
    }

    /**
     * A random id made on first use and kept for good; metrics carry it while nobody is signed in.
     */
    public static synchronized String getAnonymousId(Context context) {
        String anonymousId = prefs(context).getString(KEY_ANONYMOUS_ID, null);
        if (anonymousId == null) {
            anonymousId = UUID.randomUUID().toString();
            putString(context, KEY_ANONYMOUS_ID, anonymousId);
        }
        return anonymousId;
    }

// ------------------------------>> Sync times

    /**
     * The per-user preference file; ApiSyncStateManager keeps the unsynced ids there.
     */
    public static String getCurrentPrefName(Context context) {
        String userId = getUserId(context);
        // For example, user id "42" gives "welretor_user_42", and no user id gives
        // "welretor_user_anonymous". Changing the prefix leaves the files already written unread.
        return PREFS_USER_PREFIX + (userId == null ? "anonymous" : userId);
    }

    /**
     * The time of the newest object stored from the endpoint under key, or -1 when none is.
     */
    public static long getAPISyncTime(Context context, String key) {
        // The -1 default means this endpoint has never been synced.
        return context.getSharedPreferences(PREFS_API_SYNC, Context.MODE_PRIVATE).getLong(key, -1);
    }

    /**
     * A null date (nothing dated came back) leaves the stored time as it is.
     */
    public static void setAPISyncTime(Context context, String key, Date date) {
        if (date == null) {
            return;
        }
        // Stores milliseconds since the epoch. The stored time is replaced, not compared with the
        // old one, so an older date moves it back.
        context.getSharedPreferences(PREFS_API_SYNC, Context.MODE_PRIVATE).edit().putLong(key, date.getTime()).commit();
    }

    public static void clearAPISharedPref(Context context) {
        // Drops the times of every endpoint at once.
        context.getSharedPreferences(PREFS_API_SYNC, Context.MODE_PRIVATE).edit().clear().commit();
    }

// ------------------------------>> Event look and settings

    /**
     * The event's primary colour as "#RRGGBB", or null to use the app's own.
     */
    public static String getPrimaryColor(Context context) {
        return prefs(context).getString(KEY_PRIMARY_COLOR, null);
    }

    public static void setPrimaryColor(Context context, String color) {
        putString(context, KEY_PRIMARY_COLOR, color);
    }

    /**
     * True when the event has more users than the local mention list holds, so mentions are
     * searched on the server.
     */
    public static boolean getHasMoreUsers(Context context) {
        return prefs(context).getBoolean(KEY_HAS_MORE_USERS, false);
    }

    public static void setHasMoreUsers(Context context, boolean hasMoreUsers) {
        prefs(context).edit().putBoolean(KEY_HAS_MORE_USERS, hasMoreUsers).commit();
    }

    public static boolean isAgendaNotificationEnabled(Context context) {
        // Defaults to true, so notifications stay on until turned off.
        return prefs(context).getBoolean(KEY_AGENDA_NOTIFICATIONS, true);
    }

    public static boolean isBeaconNotificationEnabled(Context context) {
        return prefs(context).getBoolean(KEY_BEACON_NOTIFICATIONS, true);
    }

    public static boolean getIsShowCaseShown(Context context, String showCaseKey) {
        // One flag per key. For example, key "map" is stored as "showcase_map".
        return prefs(context).getBoolean(KEY_SHOWCASE_PREFIX + showCaseKey, false);
    }

    public static void keepShowCaseSingleShotShown(Context context, String showCaseKey) {
        prefs(context).edit().putBoolean(KEY_SHOWCASE_PREFIX + showCaseKey, true).commit();
    }

// ------------------------------>> Beacons, map, groups

    /**
     * The beacon item ids that have notified already; the list is a fresh, mutable copy.
     */
    public static List<String> getIgnoreBeaconList(Context context) {
        // Stored comma-joined, for example "a,b". The empty default and the length check make ""
        // yield an empty list rather than one empty id.
        String stored = prefs(context).getString(KEY_IGNORE_BEACONS, "");
        List<String> ids = new ArrayList<String>();
        for (String id : stored.split(",")) {
            if (id.length() > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static void keepIgnoreBeaconList(Context context, List<String> beaconIds) {
        // An empty list is stored as "", which reads back as an empty list. A null list joins to
        // null and removes the key.
        putString(context, KEY_IGNORE_BEACONS, StringUtils.join(beaconIds, ","));
    }

    public static List<MapLevel> getMapLevels(Context context) {
        String json = prefs(context).getString(KEY_MAP_LEVELS, null);
        if (json == null) {
            return null;
        }
        try {
            // The TypeToken carries the element type that a plain List class would lose to
            // erasure.
            return gson().fromJson(json, new TypeToken<List<MapLevel>>() {}.getType());
        } catch (JsonParseException e) {
            DDLog.e(TAG, e.getMessage(), e);
            // Unreadable JSON is treated like nothing stored.
            return null;
        }
    }

    public static void keepMapLevels(Context context, List<MapLevel> mapLevels) {
        putString(context, KEY_MAP_LEVELS, mapLevels == null ? null : gson().toJson(mapLevels));
    }

    public static void setHasUserSelectedGroup(Context context, boolean hasSelected) {
        prefs(context).edit().putBoolean(KEY_HAS_SELECTED_GROUP, hasSelected).commit();
    }

    public static void keepUserSelectedGroups(Context context, List<Integer> groupIds) {
        // For example, groups [3, 7] are stored as "3,7". A null list removes the key.
        putString(context, KEY_SELECTED_GROUPS, StringUtils.join(groupIds, ","));
    }

// ------------------------------>> Surveys

    /**
     * Records an answered question for the item (null for an event-wide survey) and has the
     * provider mark the surveys whose questions are now all answered as complete.
     */
    public static void storeSurveyQuestionAnswered(String questionId, String itemId) {
        Context context = WelreTorApplication.getInstance();
        // One list per item. An event-wide survey uses the bare prefix.
        String key = KEY_ANSWERED_QUESTIONS_PREFIX + (itemId == null ? "" : itemId);
        // Kept in the per-user file, so different users' answers never mix.
        SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        // The LinkedHashSet drops duplicates and keeps answer order. For example, "q1,q2" plus q1
        // stays "q1,q2".
        Set<String> answered = new LinkedHashSet<String>();
        String stored = settings.getString(key, "");
        if (stored.length() > 0) {
            answered.addAll(Arrays.asList(stored.split(",")));
        }
        answered.add(questionId);
        // Written before the provider call, so the set sent below already includes this question.
        settings.edit().putString(key, StringUtils.join(answered, ",")).commit();

        // The whole answered set travels in the URI. The ContentValues are empty because the URI
        // carries the request.
        context.getContentResolver().update(SurveyQuestionsTable.buildUpdateCompletedSurveysUri(new ArrayList<String>(answered), itemId),
                new ContentValues(), null, null);
    }

    /**
     * Whether the survey's reference row for the item (any item when itemId is null) is marked
     * complete.
     */
    public static boolean isSurveyComplete(String surveyId, String itemId) {
        Context context = WelreTorApplication.getInstance();
        // Reads every reference row and filters here. The first matching row decides the answer.
        Cursor cursor = context.getContentResolver().query(SurveyReferenceTable.CONTENT_URI, new String[]{"survey_id", "item_id", "complete"}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                if (StringUtils.equals(surveyId, cursor.getString(0))
                        && (itemId == null || StringUtils.equals(itemId, cursor.getString(1)))) {
                    // Only the value 1 counts as complete.
                    return cursor.getInt(2) == 1;
                }
            }
        } finally {
            // Runs on every return path, the early match included.
            cursor.close();
        }
        return false;
    }

// ------------------------------>> Helpers

    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null value removes the key, so the getters fall back to their defaults.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    private static <T> T fromJson(String json, Class<T> cls) {
        // No stored value gives null without calling Gson.
        if (json == null) {
            return null;
        }
        try {
            return gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            DDLog.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
