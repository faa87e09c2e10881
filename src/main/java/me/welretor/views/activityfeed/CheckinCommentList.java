/*
 * Builds the comment rows again on every setInfo call: it clears the old ones, then inflates one
 * TextView per comment shown from the same item layout. Each row joins the author's name and the
 * tagged text. In the feed the list stops at FEED_MAX_COMMENTS and adds a tappable count line that
 * starts the comments screen for the item passed in.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.MetadataTagListHelper;
import me.welretor.util.SpannableUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * The comments under a post's card, one line each: the author's name and the text with its tags.
 * The feed shows the first few and a "view all" line that opens the comments screen; the detail view
 * shows them all.
 */
public class CheckinCommentList extends LinearLayout {
    /**
     * Cap on comments in the feed. With 5 comments the feed shows 3 rows plus a "view all" line
     * for 5; with 3 or fewer it shows them all and adds no extra line.
     */
    private static final int FEED_MAX_COMMENTS = 3;
    /**
     * Read once in the constructor; it colours the name links, the tag spans and the "view all"
     * line.
     */
    private int mLinkTextColor;

    public CheckinCommentList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLinkTextColor = UIUtils.getPrimaryColor(context);
    }

    /**
     * The comments list must not be null, since its size is read at once. The activity supplies
     * the id for the name links and the ids for the comments screen.
     */
    public void setInfo(List<CheckinComment> comments, final ActivityFeedItem activity, boolean isDetailView) {
        // Clearing first means a second call replaces the rows instead of adding to them.
        removeAllViews();
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int shown = isDetailView ? comments.size() : Math.min(comments.size(), FEED_MAX_COMMENTS);
        for (int i = 0; i < shown; i++) {
            CheckinComment comment = comments.get(i);
            // Inflated without attaching (false) so that the row can be filled before addView puts
            // it in the list.
            TextView row = (TextView) inflater.inflate(R.layout.checkin_comment_list_item, this, false);
            // Stays empty when the comment has no user, so the row then starts with the joining
            // space.
            CharSequence name = "";
            if (comment.getUser() != null) {
                name = SpannableUtils.createSpannableUsernameString(context, comment.getUser(), activity.getActivityId(), mLinkTextColor);
            }
            // defaultString turns a null comment text into an empty string before the tag spans
            // are applied.
            SpannableString text = new SpannableString(StringUtils.defaultString(comment.getComments()));
            text = new MetadataTagListHelper(comment.getMetadataTags()).createMetadataTagListSpannableString(context, text, mLinkTextColor);
            row.setText(TextUtils.concat(name, " ", text));
            // Without a LinkMovementMethod the clickable name and tag spans would not react to
            // taps.
            row.setMovementMethod(LinkMovementMethod.getInstance());
            addView(row);
        }
        // True only in the feed when comments were cut off; in the detail view shown equals the
        // size, so no count line appears.
        if (shown < comments.size()) {
            TextView viewAll = (TextView) inflater.inflate(R.layout.checkin_comment_list_item, this, false);
            // The count is the total number of comments, not the number hidden.
            viewAll.setText(context.getString(R.string.view_all_x_comments, comments.size()));
            viewAll.setTextColor(mLinkTextColor);
            viewAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the context captured in setInfo and the final activity parameter, so
                    // the listener opens the comments screen for the item it was built for.
                    context.startActivity(CheckinCommentsFragmentActivity.createIntent(context, activity,
                            activity.getActivityId(), activity.getActivityGroupId(), false, false, true));
                }
            });
            addView(viewAll);
        }
    }
}
