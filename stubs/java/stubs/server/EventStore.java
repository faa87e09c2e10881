/*
 * STAND-IN: the in-memory state of the stand-in event API server (see EventServer), seeded from
 * stubs/event.json. Not the real service's storage.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named collections of JSON objects (UpperCamelCase, as the API writes them). The event file's
 * top-level arrays become collections of the same name ("Users", "Items", "Lists", "Polls" ...);
 * what the app sends goes to further collections ("Follows", "Favorites", "Ratings", "Showups",
 * "SoftShowups", "SurveyResponses", "PollResponses", "Likes", "Comments", "Checkins", "Leads",
 * "Metrics", "ItemMessages", "UserMessages", "Devices", "OAuthTokens"). The feed lives in
 * "ActivityGroups" (groups holding their "Activities").
 */
public class EventStore {

    private final JsonObject mEvent;
    private final Map<String, JsonArray> mCollections = new LinkedHashMap<String, JsonArray>();
    private int mNextId = 1000;

    EventStore(JsonObject seed) {
        mEvent = seed.has("Event") ? seed.getAsJsonObject("Event") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                mCollections.put(entry.getKey(), entry.getValue().getAsJsonArray());
            }
        }
    }

    /** The event (application) itself: Id, Name, TimeZone. */
    public synchronized JsonObject event() {
        return mEvent;
    }

    /** A named collection (created empty on first use). */
    public synchronized JsonArray collection(String name) {
        JsonArray array = mCollections.get(name);
        if (array == null) {
            array = new JsonArray();
            mCollections.put(name, array);
        }
        return array;
    }

    /** The objects of a collection whose {@code key} equals {@code value} (as text). */
    public synchronized List<JsonObject> where(String name, String key, String value) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonElement element : collection(name)) {
            JsonObject object = element.getAsJsonObject();
            if (value != null && value.equals(text(object, key))) {
                result.add(object);
            }
        }
        return result;
    }

    /** The object of a collection with this Id, or null. */
    public synchronized JsonObject byId(String name, String id) {
        List<JsonObject> found = where(name, "Id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    synchronized String newId(String prefix) {
        return prefix + (mNextId++);
    }

    synchronized void remove(String name, JsonObject object) {
        JsonArray array = collection(name);
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == object) {
                array.remove(i);
                return;
            }
        }
    }

    static String text(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    static JsonObject copy(JsonObject object) {
        return new JsonParser().parse(object.toString()).getAsJsonObject();
    }
}
