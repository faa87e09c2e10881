package me.welretor;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import me.welretor.api.ApiTestSupport;
import me.welretor.api.ServerApi;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;

/**
 * The stand-in event on loopback, an attendee signed in to it with the event synced into the DB, and bounded
 * waits that idle the main looper.
 */
public final class TestEvent {

    private TestEvent() {
    }

    public static Context syncedAs(String userId) throws Exception {
        // Sign-in comes first, because the sync uses the user and event that signedIn stores.
        Context context = ApiTestSupport.signedIn(userId);
        sync();
        return context;
    }

    /** Runs the app's data sync against the stand-in and waits for its end. */
    public static void sync() throws Exception {
        // 0 means still waiting. Running updates are skipped, so only the final code lands here.
        final int[] status = {0};
        // With a null handler, onReceiveResult runs on the thread that sends the result.
        ServerApi.syncData(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != EventDataNetworkRequestCallBack.STATUS_RUNNING) {
                    status[0] = resultCode;
                }
            }
        });
        await("the data sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0] != 0;
            }
        });
        // Any final code other than STATUS_FINISHED fails the test.
        if (status[0] != EventDataNetworkRequestCallBack.STATUS_FINISHED) {
            throw new AssertionError("data sync ended with " + status[0]);
        }
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // 60 s cap. Each round idles the main looper before checking, so posted work runs first,
        // then sleeps 20 ms.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }
}
