/*
 * Caches the selected event's Admin in memory and stores it as Gson JSON in a private preferences
 * file, with one singleton per application context. getEventConfig loads from the stored JSON only
 * when nothing is cached. setEventConfig writes the file and then the cache, so later reads skip
 * parsing.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParseException;

import me.welretor.api.model.Admin;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Keeps the selected event's configuration (Admin). getEventConfig never returns null: with no
 * event chosen it returns an Admin without an id.
 */
public class EventConfigManager {

    private static final String TAG = LogUtils.getTag(EventConfigManager.class);
    private static final String PREFS_EVENT = "welretor_event";
    private static final String KEY_EVENT_CONFIG = "event_config";

    private static EventConfigManager sInstance;

    private final Context mContext;
    private Admin mEventConfig;

    private EventConfigManager(Context context) {
        // The application context is also what getInstance compares against when deciding whether
        // to build a new instance.
        mContext = appContext(context);
    }

    private static Context appContext(Context context) {
        // Falls back to the given context when getApplicationContext returns null, so mContext is
        // never null for a non-null argument.
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EventConfigManager getInstance(Context context) {
        // One instance per application object (a new one comes with each test Application).
        if (sInstance == null || sInstance.mContext != appContext(context)) {
            sInstance = new EventConfigManager(context);
        }
        return sInstance;
    }

    public synchronized Admin getEventConfig() {
        // Once a stored or empty Admin is cached, preferences are not read again until
        // setEventConfig resets the cache.
        if (mEventConfig == null) {
            String json = prefs().getString(KEY_EVENT_CONFIG, null);
            if (json != null) {
                try {
                    mEventConfig = Utils.createGsonParser().fromJson(json, Admin.class);
                } catch (JsonParseException e) {
                    // Unparsable JSON is logged and treated as no selection; the stored string
                    // stays in the file.
                    DDLog.e(TAG, e.getMessage(), e);
                }
            }
            if (mEventConfig == null) {
                mEventConfig = new Admin();
            }
        }
        return mEventConfig;
    }

    /**
     * Selects the event; null clears the selection.
     */
    public synchronized void setEventConfig(Admin eventConfig) {
        SharedPreferences.Editor editor = prefs().edit();
        if (eventConfig == null) {
            editor.remove(KEY_EVENT_CONFIG);
        } else {
            editor.putString(KEY_EVENT_CONFIG, Utils.createGsonParser().toJson(eventConfig));
        }
        // commit writes synchronously, so the selection is on disk before the cache is updated.
        editor.commit();
        // After a null, the next getEventConfig finds the key removed and caches a fresh Admin
        // without an id.
        mEventConfig = eventConfig;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_EVENT, Context.MODE_PRIVATE);
    }
}
