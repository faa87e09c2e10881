/*
 * Signed in as user 504, this test creates a lead for scanned user 501, changes its notes and
 * checks the server's stored copy. It then runs MetricJob directly with a single user-action
 * metric and waits until the server has stored it.
 */
package me.welretor.api;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.analytics.Metric;
import me.welretor.api.model.LeadUser;
import me.welretor.api.model.v2.Lead;
import me.welretor.job.MetricJob;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LeadsMetricsApiTest {

    @Test
    public void leadIsCreatedThenUpdatedAndMetricsArePosted() throws Throwable {
        ApiTestSupport.signedIn("504");

        Lead lead = new Lead();
        LeadUser scanned = new LeadUser();
        scanned.setId("501");
        lead.setLeadUser(scanned);
        lead.setScannedData("501");
        lead.setNotes("Wants a demo");
        ApiTestSupport.Result<List<Lead>> created = new ApiTestSupport.Result<List<Lead>>();
        // createLead answers with a list; its first element is the stored lead, and that lead must
        // have a server-assigned id.
        ServerApi.createLead(lead, created);
        await("the new lead", created.isDone());
        Lead stored = created.response.getValue().get(0);
        assertNotNull(stored.getId());

        // The lead returned by the server is edited, not the local one, because it carries the id
        // that updateLead and the byId lookup below need.
        stored.setNotes("Demo booked");
        ApiTestSupport.Result<List<Lead>> updated = new ApiTestSupport.Result<List<Lead>>();
        ServerApi.updateLead(stored, updated);
        await("the update", updated.isDone());
        JsonObject onServer = EventServer.store().byId("Leads", stored.getId());
        assertEquals("Demo booked", onServer.get("Notes").getAsString());
        // The local lead never set an owner, so OwnerId must come from the signed-in user 504.
        assertEquals("504", onServer.get("OwnerId").getAsString());

        // MetricJob is how the tracker sends its batches.
        Metric metric = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("refreshbutton").build();
        // onRun is called directly on the test thread; the await that follows allows for the post
        // finishing after onRun returns.
        new MetricJob(Arrays.asList(metric)).onRun();
        await("the metrics", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventServer.store().collection("Metrics").size() == 1;
            }
        });
        // The metric's identifier is stored by the server under "Identifier".
        assertEquals("refreshbutton", EventServer.store().collection("Metrics").get(0).getAsJsonObject()
                .get("Identifier").getAsString());
    }
}
