package me.welretor;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the API paths the server asked the app to leave alone for a while (the
 * X-DDAPI-Backoff response header, in seconds).
 */
public class ApiDoNotCallManager {

    /** Path key to the elapsed-realtime millis until which it must not be called. */
    private final Map<String, Long> mDoNotCallUntil = new HashMap<String, Long>();

    public synchronized void addDoNotCall(String pathKey, long backoffSeconds) {
        // Uses elapsedRealtime, so wall-clock changes neither shorten nor stretch the backoff. For
        // example, 30 seconds stores now + 30000 ms. A repeated key replaces its earlier deadline.
        mDoNotCallUntil.put(pathKey, SystemClock.elapsedRealtime() + backoffSeconds * 1000L);
    }
}
