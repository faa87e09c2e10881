/*
 * Builds styled SpannableString values for text views: whole-string color and typeface styles,
 * clickable links that open an item's details or a user's profile, and activity-feed sentences
 * whose format arguments each become their own styled or clickable segment. Link spans carry an
 * activity id into the intent of the screen they launch. createActivityFeedSpan formats a string
 * resource first, then walks the result to lay spans over each argument and over the plain text
 * between them.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.ActivityTarget;
import me.welretor.api.model.v2.User;
import me.welretor.text.BlackSpan;
import me.welretor.text.ClickableItemSpan;
import me.welretor.text.ClickableUserListSpan;
import me.welretor.text.ClickableUsernameSpan;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

public class SpannableUtils {

    /**
     * Log tag used when an activity-feed string cannot be styled.
     */
    private static final String TAG = LogUtils.getTag(SpannableUtils.class);

    /**
     * Colors the whole text and draws it bold; updateDrawState is overridden because a plain
     * ForegroundColorSpan only sets the color. An empty text gives a zero-length span.
     */
    public static SpannableString createColoredSpannableString(final String text, final int color) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color){
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Draws the whole text in the fixed color 0xff303030, bold when bold is true and otherwise in
     * the sans-serif-light family.
     */
    public static SpannableString createBlackSpannableString(final String text, final boolean bold) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(0xff303030){
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff303030);
                if(bold){
                    ds.setTypeface(Typeface.DEFAULT_BOLD);
                }else{
                    ds.setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL));
                }
            }
        }, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }
    public static SpannableString createBlackSpannableString(final String text) {
        return createBlackSpannableString(text, false);
    }

    /**
     * Makes the whole itemName a link; a tap starts the item details screen for itemId, passing
     * activityId along.
     */
    public static SpannableString createSpannableItemString(Context context, String itemName, String itemId, final String activityId, final int linkColor) {

        final String lItemId = itemId;
        final Context lContext = context;

        SpannableString spannable = new SpannableString(itemName);
        spannable.setSpan(new ClickableSpan() {
            // Overriding without calling super drops ClickableSpan's default underline, so the
            // link shows only linkColor in the default typeface.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setTypeface(Typeface.DEFAULT);
            }
            @Override
            public void onClick(View widget) {
                Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(lItemId, lContext, activityId);
                lContext.startActivity(intent);
            }
        }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Same link pattern as the item string, but a tap opens the profile screen for userId.
     */
    public static SpannableString createSpannableUsernameString(Context context, String userNameText, String userId, final String activityId, final int linkColor) {
        final String lUserId = userId;
        final Context lContext = context;

        SpannableString spannable = new SpannableString(userNameText);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setTypeface(Typeface.DEFAULT);
            }
            @Override
            public void onClick(View widget) {
                Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(lUserId, lContext, activityId);
                lContext.startActivity(profileIntent);
            }
        }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Uses the user's display name as the link text and the user's id as the profile target.
     */
    public static SpannableString createSpannableUsernameString(Context context, User user, String activityId, final int linkColor) {
        return createSpannableUsernameString(context, user.createUserViewName(), user.getId(), activityId, linkColor);
    }

    /**
     * Each arg becomes a display string and a span: a User gives its view name with a username
     * link; an ActivityTarget gives its name with an item link when its data type is "item" in any
     * case, and a username link otherwise; a List gives the num_users count text with a user-list
     * link; anything else gives toString() in BlackSpan.
     */
    public static SpannableString createActivityFeedSpan(final Context context, final ActivityFeedItem activity, final int stringResource, final Object... args) {
        String[] strings = new String[args.length];
        CharacterStyle[] spans = new CharacterStyle[args.length];
        for (int i = 0; i < args.length; i++) {
            final Object arg = args[i];
            if (arg instanceof User) {
                User user = (User) arg;
                strings[i] = user.createUserViewName();
                spans[i] = new ClickableUsernameSpan(context, user.getId(), activity.getActivityId());
            } else if (arg instanceof ActivityTarget) {
                ActivityTarget target = (ActivityTarget) arg;
                strings[i] = target.getName();
                if (target.getDataType().equalsIgnoreCase("item")) {
                    spans[i] = new ClickableItemSpan(context, target.getId() + "", activity.getActivityId());
                } else {
                    spans[i] = new ClickableUsernameSpan(context, target.getId(), activity.getActivityId());
                }
            } else if (arg instanceof List) {
                @SuppressWarnings("unchecked")
                List<ActivityFeedItem> users = (List<ActivityFeedItem>) arg;
                strings[i] = context.getString(R.string.num_users, users.size());
                spans[i] = new ClickableUserListSpan(context, users);
            } else {
                strings[i] = arg.toString();
                spans[i] = new BlackSpan();
            }
        }
        // The display strings fill the resource's placeholders in order, and spans are then
        // matched to them by searching the formatted text.
        String activityText = context.getString(stringResource, strings);
        SpannableString activitySpan = new SpannableString(activityText);
        try {
            // Each segment is found by indexOf: text before the first argument gets BlackSpan,
            // then each argument gets its own span, and the gap up to the next argument's first
            // occurrence after it gets BlackSpan. Example: args (Ann, Lamp) in "%1$s liked %2$s"
            // give "Ann liked Lamp", with spans at 0-3, a black gap at 3-10, and 10-14. If a
            // string is not found, indexOf returns -1, setSpan throws, and the catch keeps the
            // spans already set; with no args, strings[0] throws at once and the text is returned
            // unstyled.
            activitySpan.setSpan(new BlackSpan(), 0, activityText.indexOf(strings[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = activityText.indexOf(strings[0]);
            for (int i = 0; i < strings.length; i++) {
                String s = strings[i];
                int end = start + s.length();
                activitySpan.setSpan(spans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
                // Check if there is still more
                if (i < strings.length - 1) {
                    end = activityText.indexOf(strings[i + 1], start);
                    activitySpan.setSpan(new BlackSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = end;
                }
            }
            // The tail after the final argument, where the loop styled it, is black.
            activitySpan.setSpan(new BlackSpan(), start, activityText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            DDLog.e(TAG, "Error creating spannable for activity feed string: " + activityText, e);
        }
        return activitySpan;
    }
}
