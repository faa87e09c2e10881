/*
 * Robolectric tests of leads against the EventServer store, with user 501 synced. The first test
 * puts a lead owned by 501 only into the server's Leads collection and expects the lead list
 * activity to show it. The other two tests get item 221's request-information button through
 * orbitLabsRequestButton and tap it. They check the store's leads for that item and the button
 * label after each tap, including a refused POST that must reset the label and show the generic
 * error toast.
 */
package me.welretor.ui.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.TestEvent;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Leads on the server: the exhibitor's lead list loads them, and an attendee asks an exhibitor for
 * information (a lead of the exhibitor) from its details.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadsTest {

    @Test
    public void theLeadListShowsALeadThatOnlyTheServerHolds() throws Exception {
        Context context = TestEvent.syncedAs("501");
        JsonObject lead = new JsonObject();
        lead.addProperty("Id", "77");
        // OwnerId equals the synced user 501, the same id passed to syncedAs above.
        lead.addProperty("OwnerId", "501");
        lead.addProperty("ScannedData", "Grace Hopper, Navy");
        lead.addProperty("Notes", "Wants a demo");
        lead.addProperty("Updated", "2026-05-02T08:00:00Z");
        // The lead is added only to the server store, so a list count of 1 shows the activity
        // downloaded it.
        EventServer.store().collection("Leads").add(lead);

        LeadListFragmentActivity leads = StartFlowDriver.start(LeadListFragmentActivity.class, new Intent(context, LeadListFragmentActivity.class));
        final ListView list = (ListView) leads.findViewById(R.id.lead_list);
        await("the server's lead", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // ScannedData is expected in text1 and Notes in text2 of the row.
        assertEquals("Grace Hopper, Navy", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Wants a demo", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void requestingInformationFromOrbitLabsReachesTheServerAndASecondTapTakesItBack() throws Exception {
        Button request = orbitLabsRequestButton();
        assertEquals("Request information", request.getText().toString());

        request.performClick();
        // The tap completes asynchronously, so the poll watches the server store, filtering the
        // Leads collection by ItemId 221, rather than the UI.
        await("the request on the server", () -> EventServer.store().where("Leads", "ItemId", "221").size() == 1);
        List<JsonObject> requests = EventServer.store().where("Leads", "ItemId", "221");
        // The stored lead names the asking attendee under LeadUser, whose Id must be the synced
        // user 501.
        assertEquals("501", requests.get(0).getAsJsonObject("LeadUser").get("Id").getAsString());
        assertEquals("Information requested", request.getText().toString());

        // A second tap on the requested state withdraws the request, which must empty the store's
        // leads for item 221 and restore the original label.
        request.performClick();
        await("the request taken back", () -> EventServer.store().where("Leads", "ItemId", "221").isEmpty());
        assertEquals("Request information", request.getText().toString());
    }

    @Test
    public void aRefusedInformationRequestSetsTheButtonBackWithTheErrorMessage() throws Exception {
        final Button request = orbitLabsRequestButton();
        // Only the next POST to items/221/leads is made to answer with status 500.
        EventServer.failNext("POST items/221/leads", 500, "Leads are down.", 500);
        request.performClick();
        // The label flips before the server answers, so it already reads Information requested
        // right after the click; the await then waits for the refusal to set it back.
        assertEquals("Information requested", request.getText().toString());
        await("the button set back", () -> "Request information".equals(request.getText().toString()));
        assertEquals(request.getContext().getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
        // The refused request must leave no lead for item 221 in the store.
        assertTrue(EventServer.store().where("Leads", "ItemId", "221").isEmpty());
    }

    /** The "Request information" button of Orbit Labs' details, as Ada sees it. */
    private static Button orbitLabsRequestButton() throws Exception {
        final Context context = TestEvent.syncedAs("501");
        // The app's start downloads the event's settings from the stand-in's seed, ExhibitorRequestInformationEnabled among them.
        StartFlowDriver.launch();
        // The event's settings must be downloaded before the details start, because the button's
        // presence depends on them.
        await("the event's settings", () -> CloudConfigFileManager.hasConfig(context));
        final ItemDetailsFragmentActivity details = StartFlowDriver.start(ItemDetailsFragmentActivity.class,
                ItemDetailsFragmentActivity.createItemDetailsIntent("221", context));
        // The contextual buttons appear only after the item has loaded, so findViewById returns
        // null until then and the poll retries.
        await("the exhibitor's buttons", () -> details.findViewById(R.id.contextual_button_request_information) != null);
        return (Button) details.findViewById(R.id.contextual_button_request_information);
    }
}
