/*
 * Tests the analytics path. Metric.Builder.track records a DDTrackerService start; the test builds
 * that service and calls onHandleIntent itself, and the handled metric is written as one JSON file
 * under the cache directory. Fifty stored metrics are then sent to EventServer as one batch. The
 * second test checks which fields build requires and the payload each metric type fills.
 * ApiTestSupport.signedIn supplies the event id that becomes ApplicationId.
 */
package me.welretor.analytics;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.concurrent.Callable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.welretor.StateManager;
import me.welretor.TestEvent;
import me.welretor.api.ApiTestSupport;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MetricTest {

    @Test
    public void trackedMetricsAreStoredThenSentToTheServerInBatchesOf50() throws Exception {
        ApiTestSupport.signedIn("504");
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                .setIdentifier("agenda")
                .setTargetId("12")
                .addMetadata("view", "list")
                .track();

        // In Robolectric, track only records a service start, so the intent is taken from the
        // application's shadow and must target DDTrackerService with the TRACK action.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DDTrackerService.class.getName(), intent.getComponent().getClassName());
        assertEquals(DDTrackerService.TRACK, intent.getAction());

        DDTrackerService service = Robolectric.buildService(DDTrackerService.class, intent).create().get();
        // Called directly so the file is written on this thread before the cache directory is
        // read.
        service.onHandleIntent(intent);

        File[] stored = new File(service.getCacheDir(), "Welretor").listFiles();
        // One file per stored metric: after a single track, the directory holds exactly one.
        assertEquals(1, stored.length);
        Reader reader = new FileReader(stored[0]);
        JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
        reader.close();
        assertEquals(Metric.METRIC_TYPE_PAGE_VIEW, json.get("MetricTypeId").getAsInt());
        assertEquals("agenda", json.getAsJsonObject("ViewData").get("Controller").getAsString());
        assertEquals("12", json.getAsJsonObject("ViewData").get("TargetId").getAsString());
        // Metadata is a JSON object serialized into a string field, not a nested object.
        assertEquals("{\"view\":\"list\"}", json.get("Metadata").getAsString());
        // No global account is signed in, so the metric carries the device's anonymous id.
        assertEquals(StateManager.getAnonymousId(service), json.get("AnonymousId").getAsString());
        assertFalse(json.has("GlobalUserId"));
        assertNotNull(json.get("Created"));
        assertNotNull(json.getAsJsonObject("SessionData").get("SessionId"));
        // The application id is the event id that signedIn set.
        assertEquals("evt1", json.get("ApplicationId").getAsString());

        // The 50th stored metric queues the batch (MetricJob) and clears the store.
        for (int i = 1; i < 50; i++) {
            // The count starts at 1 because the first metric is already stored: 1 + 49 = 50
            // reaches the batch size.
            Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("tap" + i).track();
            // Each track records one more service start, handled at once so the store grows one
            // metric at a time.
            service.onHandleIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        }
        // After the 50th metric the directory is empty again, because the batch is queued and the
        // store cleared.
        assertEquals(0, new File(service.getCacheDir(), "Welretor").listFiles().length);
        // MetricJob sends the batch in the background, so the test waits until the server holds
        // all 50 metrics.
        TestEvent.await("the batch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventServer.store().collection("Metrics").size() == 50;
            }
        });
    }

    @Test
    public void builderNeedsTypeAndIdentifierAndFillsThePayloadOfEachType() {
        // A missing type or identifier makes build throw IllegalArgumentException; fail runs only
        // if it doesn't.
        try {
            Metric.Builder.create().setIdentifier("x").build();
            fail("type must be set");
        } catch (IllegalArgumentException expected) {
        }
        try {
            Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).build();
            fail("identifier must be set");
        } catch (IllegalArgumentException expected) {
        }

        Metric view = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                .setIdentifier("profile").setTargetId(" ").build();
        assertEquals("profile", view.getViewData().getController());
        assertNull(view.getViewData().getTargetId());
        assertEquals("{}", view.getMetadata());

        Metric action = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("bookmarkbutton").setTargetId(String.valueOf((Object) null)).build();
        assertEquals("bookmarkbutton", action.getUserActionData().getType());
        assertNull(action.getUserActionData().getTargetId());
        // A user action fills only its own data; its view data stays null.
        assertNull(action.getViewData());

        Metric checkpoint = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_CHECKPOINT)
                .setIdentifier("globalloginstart").build();
        assertEquals("globalloginstart", checkpoint.getCheckpointData().getType());

        Metric error = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_ERROR)
                .setIdentifier("crash").setTargetId("7").build();
        // An error metric carries its identifier and target id in the metadata JSON, under
        // lower-case keys.
        JsonObject metadata = new JsonParser().parse(error.getMetadata()).getAsJsonObject();
        assertEquals("crash", metadata.get("identifier").getAsString());
        assertEquals("7", metadata.get("targetid").getAsString());
    }
}
