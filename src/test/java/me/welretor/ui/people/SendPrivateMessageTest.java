/*
 * Drives the profile screen end to end under Robolectric. A signed-in user with messaging switched
 * on opens another user's profile, taps the hero button, types into the dialog that appears and
 * confirms it. The test then polls the stub server's store until a UserMessages record aimed at
 * the profile's id exists, and checks that record's body and source id. findEditText walks the
 * dialog's view tree to reach the text field without relying on any id.
 */
package me.welretor.ui.people;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SendPrivateMessageTest {

    @Test
    public void messageWrittenOnAProfileReachesTheServer() throws Exception {
        // The id signed in here is the one later expected as the message's Source.Id.
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        // Settings are written before the activity is built, because the screen is set up only
        // once in this test.
        PeopleTestSupport.settings("{\"MessagingEnabled\": true}");
        final ProfileDisplayFragmentActivity activity = Robolectric.buildActivity(ProfileDisplayFragmentActivity.class,
                ProfileDisplayFragmentActivity.createProfileActivityIntent("502", context)).setup().get();
        // Profile data arrives asynchronously. The name in the hero header shows that the other
        // user's profile has loaded, so the button is read only after it appears.
        PeopleTestSupport.waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Grace Hopper".equals(((TextView) activity.findViewById(R.id.hero_shot_name)).getText().toString());
            }
        });

        // The hero button is an included layout, and its label lives in the inner v3_button view.
        TextView button = (TextView) activity.findViewById(R.id.hero_shot_button).findViewById(R.id.v3_button);
        assertEquals("Send message", button.getText().toString());
        button.performClick();

        // The click opens the compose dialog, and the shadow returns the most recently shown
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("See you at the keynote?");
        // Confirming with the positive button sends the message asynchronously, hence the wait
        // below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PeopleTestSupport.waitFor("the message on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !EventServer.store().where("UserMessages", "TargetId", "502").isEmpty();
            }
        });
        // The store is queried again after the wait so that exactly one match can be asserted; a
        // duplicate send would show up as two records.
        List<JsonObject> messages = EventServer.store().where("UserMessages", "TargetId", "502");
        assertEquals(1, messages.size());
        assertEquals("See you at the keynote?", PeopleTestSupport.text(messages.get(0), "Body"));
        // The sender is nested under Source and must carry the signed-in user's id.
        assertEquals("501", PeopleTestSupport.text(messages.get(0).getAsJsonObject("Source"), "Id"));
    }

    /**
     * Depth-first search that returns the first EditText it finds, or null when the tree holds
     * none. Children are visited in index order, so with several text fields the earliest one in
     * the tree wins.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
