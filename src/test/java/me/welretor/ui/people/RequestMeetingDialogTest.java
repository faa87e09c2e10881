/*
 * Opens the send-message dialog for the item Orbit Labs while signed in as Ada. It checks that the
 * body is prefilled with the event name, the item name, and Ada's full name and username as the
 * closing lines. It then presses the positive button and waits until the server stores an
 * ItemMessages record for item 221 with 501 as sender.
 */
package me.welretor.ui.people;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.api.model.v2.Item;
import me.welretor.ui.dialog.SendMessageDialog;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestMeetingDialogTest {

    @Test
    public void prefilledMeetingRequestIsSentForTheItem() throws Exception {
        // The username is set after sign-in because the prefilled body ends with it on the line
        // under the full name.
        me.welretor.StateManager.setUsername(PeopleTestSupport.signIn("501", "Ada", "Lovelace"), "ada@example.com");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Item item = new Item();
        item.setId("221");
        item.setName("Orbit Labs");
        SendMessageDialog.createInstance(item).show(activity.getSupportFragmentManager(), SendMessageDialog.FRAGMENT_TAG);
        // executePendingTransactions shows the dialog at once so ShadowAlertDialog can return it
        // as the latest one.
        activity.getSupportFragmentManager().executePendingTransactions();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText body = (EditText) dialog.findViewById(R.id.send_message_body);
        String text = body.getText().toString();
        // The whole body serves as the assertion message, so a failure prints it in full.
        assertTrue(text, text.contains("Welretor Summit 2026") && text.contains("Orbit Labs") && text.endsWith("Ada Lovelace\nada@example.com"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PeopleTestSupport.waitFor("the meeting request on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The send is asynchronous, so the store is polled until a message for item 221
                // exists.
                return !EventServer.store().where("ItemMessages", "ItemId", "221").isEmpty();
            }
        });
        List<JsonObject> messages = EventServer.store().where("ItemMessages", "ItemId", "221");
        assertEquals("501", PeopleTestSupport.text(messages.get(0), "SenderId"));
    }
}
