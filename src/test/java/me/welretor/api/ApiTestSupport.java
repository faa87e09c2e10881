/*
 * Helpers shared by this package's API tests. signedIn fills StateManager and EventConfigManager
 * so requests go out as a known user of event evt1. count and column read the content provider.
 * Receiver and Result record what an async call reports, so a test can hand a condition to
 * TestEvent.await. Receiver keeps each code and its bundle at the same index; Result counts as
 * done once any of its three handlers has run.
 */
package me.welretor.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import stubs.server.EventServer;

/**
 * Shared steps of the API tests: the stand-in on loopback, a signed-in attendee of its event,
 * and readers of the provider (waits: TestEvent.await, which idles the main looper Volley delivers on).
 */
public final class ApiTestSupport {

    private ApiTestSupport() {
    }

    /** Starts (or re-seeds) the stand-in and signs {@code userId} in to its event. */
    public static Context signedIn(String userId) {
        EventServer.start();
        Context context = RuntimeEnvironment.getApplication();
        StateManager.setBundleId(context, "bundle-key");
        StateManager.setBundleSecrete(context, "bundle-secret");
        User user = new User();
        user.setId(userId);
        StateManager.setUser(context, user);
        // The password token is built from the id, so user 501 gets "token-501" and each user's
        // token differs.
        StateManager.setPasswordToken(context, "token-" + userId);
        Admin event = new Admin();
        // MetricTest expects this event id, evt1, as a metric's ApplicationId.
        event.setId("evt1");
        event.setName("Welretor Summit 2026");
        EventConfigManager.getInstance(context).setEventConfig(event);
        return context;
    }

    /**
     * Queries every column with the given selection; a null cursor counts as 0, so a URI the
     * provider doesn't answer reads as empty.
     */
    static int count(Uri uri, String selection, String... args) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"*"}, selection, args, null);
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects one column from every row in cursor order; getColumnIndexOrThrow throws if the
     * column is absent, and a null cursor gives an empty list.
     */
    static List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"*"}, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return values;
    }

    /** A ResultReceiver that records the sync codes it gets (delivered on the sending thread). */
    static class Receiver extends ResultReceiver {
        final List<Integer> codes = new ArrayList<Integer>();
        final List<Bundle> data = new ArrayList<Bundle>();

        Receiver() {
            // With a null Handler, send calls onReceiveResult directly on the sending thread, so
            // the recording and reading methods are synchronized against the test thread.
            super(null);
        }

        @Override
        protected synchronized void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
            data.add(resultData);
        }

        synchronized boolean got(int code) {
            return codes.contains(code);
        }

        /**
         * lastIndexOf picks the latest bundle for that code; if the code never arrived, the index
         * is -1 and get throws IndexOutOfBoundsException, so callers wait for the status first.
         */
        synchronized Bundle last(int code) {
            return data.get(codes.lastIndexOf(code));
        }
    }

    /** A callback that records the outcome. */
    static class Result<T> extends NetworkRequestCallBack<T> {
        /**
         * These fields are volatile because the handlers run on the delivering thread while done()
         * polls from the test thread.
         */
        volatile ApiResponse<T> response;
        volatile ResponseException serverError;
        volatile ResponseException noNetwork;

        @Override
        protected void handleResponse(ApiResponse<T> apiResponse) {
            response = apiResponse;
        }

        @Override
        protected void handleServerError(ResponseException e) {
            serverError = e;
        }

        @Override
        protected void handleNoNetwork(ResponseException e) {
            noNetwork = e;
        }

        boolean done() {
            return response != null || serverError != null || noNetwork != null;
        }

        /**
         * Wraps done() for TestEvent.await, which calls it between idles of the main looper.
         */
        Callable<Boolean> isDone() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done();
                }
            };
        }
    }
}
