/*
 * Builds a toolbar under an AppCompat theme, lays it out at 480 by 56 pixels, then checks two
 * things: hide moves it up by its own height, and show makes it visible again. The main looper
 * runs after each call so that the animations complete.
 */
package me.welretor.ui;

import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DDToolbarTest {

    @Test
    public void hidesByItsBottomAndShowsAgain() {
        DDToolbar toolbar = new DDToolbar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_AppCompat_Light_DarkActionBar));
        toolbar.setTitle(R.string.app_name);
        // Exact measure specs fix the height at 56, so getToolbarHeight reports 56 and the
        // expected hide offset is -56.
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
        toolbar.layout(0, 0, 480, 56);
        assertEquals(56, toolbar.getToolbarHeight());
        assertEquals("WelreTor", toolbar.getTitle().toString());

        toolbar.hide();
        // Zero duration on the view's animator, with the looper idled afterwards, lets the hide
        // animation reach its end value within the one-second idle.
        toolbar.animate().setDuration(0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(toolbar.isVisible());
        // -56 is minus the laid-out height, so hiding slides the toolbar up by exactly its bottom
        // edge.
        assertEquals(-56f, toolbar.getTranslationY(), 0.01f);
        toolbar.show();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(toolbar.isVisible());
    }
}
