/*
 * Builds a confirmation from JSON with a score, one point award and one badge, and opens the
 * confirmation card screen on it. Its pager holds a points card first, then one card per badge, so
 * two pages here. On the points card the button reads Next and moves forward. On the last badge
 * card it reads First and returns to page 0. The close button finishes the activity.
 */
package me.welretor.ui.people;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.welretor.R;
import me.welretor.api.model.Confirmation;
import me.welretor.image.Utils;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationCardsTest {

    @Test
    public void pointsCardThenOneCardPerBadgeWithNextAndFirst() throws Exception {
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        // These values give the texts checked below: a lead of 300 minus a score of 120 shows as
        // "180 points to the lead", and the single award of 20 shows as "+20".
        Confirmation confirmation = Utils.createGsonParser().fromJson("{\"Score\":120,\"LeaderScore\":300,\"IsLeader\":false,"
                + "\"PointAwards\":[{\"Points\":20,\"Reason\":\"Rated a session\"}],"
                + "\"Badges\":[{\"Id\":\"bd2\",\"Name\":\"Networker\",\"Description\":\"Followed five people\"}]}", Confirmation.class);

        ActivityController<ConfirmationCardFragmentActivity> controller = Robolectric.buildActivity(ConfirmationCardFragmentActivity.class,
                ConfirmationCardFragmentActivity.createConfirmationCardIntent(context, confirmation)).setup().visible();
        ConfirmationCardFragmentActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.confirmation_card_pager);
        // One points card plus one badge card makes two pages.
        assertEquals(2, pager.getAdapter().getCount());

        assertEquals("Total points: 120", text(activity, R.id.confirmation_card_points_info_total_points));
        assertEquals("180 points to the lead", text(activity, R.id.confirmation_card_points_info_until_lead));
        assertEquals("+20", text(activity, R.id.point_awarded));
        assertEquals("Rated a session", text(activity, R.id.reason));
        Button pointsButton = (Button) activity.findViewById(R.id.confirmation_card_points_button);
        assertEquals("Next", pointsButton.getText().toString());

        // The page change is asserted right after each click, with no waitFor, so the button must
        // move the pager synchronously.
        pointsButton.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Networker", text(activity, R.id.confirmation_card_badge_name));
        Button badgeButton = (Button) activity.findViewById(R.id.confirmation_card_badge_button);
        assertEquals("First", badgeButton.getText().toString());
        badgeButton.performClick();
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.confirmation_card_close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads a view's text by id; a view that is not a TextView throws ClassCastException, and a
     * missing id throws NullPointerException.
     */
    private static String text(ConfirmationCardFragmentActivity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
