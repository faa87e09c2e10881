package me.welretor.ui.confirmationcard;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The card in the middle is shown full size; the neighbours peeking in from the sides are
 * smaller and paler.
 */
public class ConfirmationCardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // Position is 0 for the centred page and ±1 one page away. Clamping keeps pages further
        // off at the minimum size. Example: at position 0.5, scale is 0.925 and alpha is 0.8.
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
