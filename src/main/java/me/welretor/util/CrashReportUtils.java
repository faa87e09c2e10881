package me.welretor.util;

/**
 * Reports caught exceptions that should not crash the app. There is no crash-report service in
 * this build, so reports go to the log.
 */
public class CrashReportUtils {

    private static final String TAG = LogUtils.getTag(CrashReportUtils.class);

    private CrashReportUtils() {
    }

    /**
     * The exception is only logged, at error level with its stack trace. It is never rethrown, so
     * the caller carries on.
     */
    public static void reportException(Throwable throwable) {
        DDLog.e(TAG, "Caught exception: " + throwable, throwable);
    }
}
