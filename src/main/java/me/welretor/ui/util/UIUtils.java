package me.welretor.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;

import me.welretor.R;
import me.welretor.StateManager;

/**
 * UI helpers: the event's colours, tinted icons, sizes and small animations.
 */
public class UIUtils {

    /**
     * Length of both rotations, in milliseconds.
     */
    private static final long ROTATION_DURATION_MS = 200;

    private UIUtils() {
    }

// ------------------------------>> Colours

    /**
     * The event's primary colour, or the app's action bar colour when the event sets none.
     */
    public static int getPrimaryColor(Context context) {
        return getCustomColor(StateManager.getPrimaryColor(context), R.color.action_bar_background, context);
    }

    /**
     * The colour given as text ("#RRGGBB" or "#AARRGGBB"), or the colour resource when the text is
     * missing or no colour.
     */
    public static int getCustomColor(String color, int defaultColorRes, Context context) {
        if (color != null) {
            try {
                // Trimmed first, so surrounding spaces do not reject an otherwise valid colour.
                return Color.parseColor(color.trim());
            } catch (IllegalArgumentException e) {
                // falls through to the default colour
            }
        }
        return context.getResources().getColor(defaultColorRes);
    }

    /**
     * The primary colour with its red, green and blue scaled by factor (0.7 = 30 % darker).
     */
    public static int getDarkerPrimaryColor(Context context, float factor) {
        int color = getPrimaryColor(context);
        // Alpha is kept. Keep factor within 0 to 1 so each channel stays within 0 to 255. Example:
        // red 200 at 0.7 gives 140.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }

    /**
     * The primary colour moved towards white by offset: 0 gives the primary colour, 1 white.
     */
    public static int getWhiteScaledPrimaryColor(Context context, float offset) {
        int color = getPrimaryColor(context);
        // Alpha is kept, and the int cast truncates. Example: red 100 at offset 0.5 gives 100 +
        // 155 * 0.5 = 177.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * offset),
                (int) (Color.green(color) + (255 - Color.green(color)) * offset),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * offset));
    }

    public static int getAccentColor(Context context) {
        return context.getResources().getColor(R.color.accent_color);
    }

// ------------------------------>> Drawables

    /**
     * The drawable tinted with color. The drawable's state is shared with other users of the same
     * resource; see colorImageDrawablesAndMutate.
     */
    public static Drawable colorImageDrawables(int drawableRes, Context context, int color) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        // SRC_IN keeps the drawable's shape and alpha but paints it entirely in color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Like colorImageDrawables, but on its own copy, so other uses of the resource keep their
     * colour.
     */
    public static Drawable colorImageDrawablesAndMutate(int drawableRes, Context context, int color) {
        // mutate gives this drawable its own state, so the filter does not leak into other
        // drawables of the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

// ------------------------------>> Sizes

    public static int convertDPtoPX(int dp, Context context) {
        // Rounded to the nearest pixel. Example: 48 dp at density 2.0 gives 96 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeightInPx(Context context) {
        // Follows the current orientation, so it changes when the screen rotates.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

// ------------------------------>> Animations and keyboard

    /**
     * Turns a view upside down (0 to 180 degrees) and keeps it there.
     */
    public static Animation getNormalToInvertedRotationAnimation() {
        return createRotation(0, 180);
    }

    /**
     * Turns an upside-down view back (180 to 0 degrees).
     */
    public static Animation getInvertedToNormalRotationAnimation() {
        return createRotation(180, 0);
    }

    private static Animation createRotation(float from, float to) {
        // Pivot at the view's own centre, so the view turns in place.
        RotateAnimation animation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ROTATION_DURATION_MS);
        // The animation does not change the view itself. Without fill-after the view would jump
        // back to its start angle at the end.
        animation.setFillAfter(true);
        return animation;
    }

    public static void hideKeyboard(Activity activity) {
        // The keyboard is hidden through the focused view's window token. With nothing focused it
        // is left as it is.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
