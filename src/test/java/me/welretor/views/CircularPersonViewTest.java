package me.welretor.views;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import me.welretor.R;
import me.welretor.TestEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A person's face: the picture, or the initials until it loads; a face given a user id opens the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class CircularPersonViewTest {

    /** As a list row's face is bound again for the next person while the first one's picture still loads. */
    @Test
    public void aFaceBoundAgainShowsOnlyTheNextPersonWhoHasNoPictureOrProfile() throws Exception {
        // Robolectric runs the activity through create, start and resume, so the face has a live
        // context for loading and for starting activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = File.createTempFile("ada", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        String url = Uri.fromFile(picture).toString();
        CircularPersonView face = new CircularPersonView(activity);
        face.setData(url, "Ada Lovelace", "501");
        // Rebinding to a person with no picture and no user id must cancel or override the pending
        // picture load for the first person.
        face.setData(null, "Grace Hopper", null);

        // Another face loading the same picture: once it shows and the clock has moved on, the first load is over.
        final CircularPersonView other = new CircularPersonView(activity);
        other.setData(url, "Ada Lovelace", "501");
        // Each poll runs 20 ms of main-looper time, because the loaded picture is posted back to
        // the main thread.
        TestEvent.await("the picture", () -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return other.findViewById(R.id.circular_person_view_image).getVisibility() == View.VISIBLE;
        });
        // 50 rounds of 20 ms looper time plus 5 ms real sleep (about 1 s looper, 250 ms wall) give
        // any late result for the first face time to arrive.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        TextView initials = (TextView) face.findViewById(R.id.circular_person_view_initials);
        assertEquals(View.VISIBLE, initials.getVisibility());
        assertEquals("GH", initials.getText().toString());
        face.performClick();
        // No user id, so a click must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
