package me.welretor;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Priority;

/**
 * Ends each test's own work before the next test starts, for every test and the start command.
 * Robolectric leaves a test's screens open and their threads running, and the next test reuses the
 * main looper: a load that ended after the test posted its result into the next one, and a query
 * made after the reset registered its observer there, so the next test's writes restarted the old
 * screens' loaders. Robolectric resets its state after each test through every ShadowProvider's
 * reset; this one provides no shadows (it is registered in META-INF/services) and its priority runs
 * it first, while the test's application, content resolver and looper are still its own. It closes
 * the screens as a user leaving the app would, which unregisters them and resets their loaders, then
 * waits until no thread of the app or of the stand-in server runs; the looper's reset then drops
 * whatever they posted.
 */
@Priority(1)
public class QuietAfterEachTest implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        // Screens are closed first so that no new loads start while the threads are being waited
        // on.
        closeScreens();
        // Waiting fails only if work is still running after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        // Two quiet readings in a row, so a thread handing its work to another is not missed.
        for (int quiet = 0; quiet < 2; ) {
            List<String> busy = busyThreads();
            if (!busy.isEmpty() && System.currentTimeMillis() > end) {
                throw new AssertionError("The test's work is still running in " + busy);
            }
            // A busy reading resets the count, so two quiet readings 10 ms apart are needed in a
            // row.
            quiet = busy.isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the reset instead of cutting the wait short silently.
                throw new AssertionError(e);
            }
        }
    }

    private static void closeScreens() {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Each stage is queried after the previous step, so a resumed screen is paused here, then
        // stopped, then destroyed below, as on a device.
        for (Activity activity : monitor.getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(activity);
        }
        // EnumSet iterates in the enum's declaration order.
        for (Stage stage : EnumSet.of(Stage.STARTED, Stage.PAUSED, Stage.RESTARTED)) {
            for (Activity activity : monitor.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnStop(activity);
            }
        }
        for (Stage stage : EnumSet.of(Stage.PRE_ON_CREATE, Stage.CREATED, Stage.STOPPED)) {
            for (Activity activity : monitor.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnDestroy(activity);
            }
        }
    }

    /**
     * Threads that run or wait for a lock. The JVM's and the test runner's threads are daemons; the
     * stand-in's HTTP-Dispatcher waits for connections in a native call, which counts as running.
     */
    private static List<String> busyThreads() {
        List<String> busy = new ArrayList<String>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            // Threads in WAITING or TIMED_WAITING count as quiet, so idle pool threads do not
            // block the reset.
            if (thread != Thread.currentThread() && !thread.isDaemon() && !"HTTP-Dispatcher".equals(thread.getName())
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                busy.add(thread.getName());
            }
        }
        return busy;
    }

    @Override
    public String[] getProvidedPackageNames() {
        // It provides no packages and no shadows; it is registered only to get the reset call.
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
