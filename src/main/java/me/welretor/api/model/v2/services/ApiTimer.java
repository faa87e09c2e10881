/*
 * Records, in one static map shared by all callers, when each timed API last completed, and logs
 * the gap since its previous completion.
 */
package me.welretor.api.model.v2.services;

import java.util.EnumMap;
import java.util.Map;

import me.welretor.util.DDLog;

/**
 * Remembers when each timed API call last completed (in memory, per process).
 */
public class ApiTimer {

    private static final String TAG = "ApiTimer";

    public enum TimedApi {
        DATA_DUMP,
        USER_DUMP
    }

    private static final Map<TimedApi, Long> sMarks = new EnumMap<TimedApi, Long>(TimedApi.class);

    public static synchronized void mark(TimedApi api) {
        // put returns the prior time, which is null on an API's first mark; in that case only
        // "completed" is logged.
        Long previous = sMarks.put(api, System.currentTimeMillis());
        DDLog.d(TAG, api + " completed" + (previous == null ? "" : ", "
                + (System.currentTimeMillis() - previous) + " ms after the previous one"));
    }
}
