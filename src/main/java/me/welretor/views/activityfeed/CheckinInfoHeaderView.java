/*
 * Fills the inflated header's child views from one ActivityFeedItem in setInfo. The timestamp,
 * photo, text and like list are each set in one branch and cleared or hidden in the other, so
 * calling setInfo again for another item leaves none of the earlier item's values there. The photo
 * decides whether the text is drawn: firstImage is checked before the notes. createTitle picks
 * among three title forms, depending on the source and the target.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.ActivityTarget;
import me.welretor.api.model.v2.Image;
import me.welretor.ui.image.GalleryImageFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.util.MetadataTagListHelper;
import me.welretor.util.SpannableUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * Top of a post: the author's avatar and name (with the item the post was made at), the time, the
 * post's text with its @mentions and #hashtags, its photo and who liked it. When the post has a
 * photo, the text is shown as the first comment instead (by the card or the comments screen).
 * The feed shows a long text cut short; the detail view shows it whole.
 */
public class CheckinInfoHeaderView extends LinearLayout {
    /**
     * Line cap for the text in the feed; the detail view lifts it to Integer.MAX_VALUE.
     */
    private static final int FEED_MAX_LINES = 6;

    /**
     * Child views of checkin_info_header_view, found once in the constructor; setInfo only updates
     * them.
     */
    private CircularPersonView mUserImage;
    private TextView mTitle;
    private TextView mTimestamp;
    private TextView mNotes;
    private ImageView mImage;
    private CheckinLikeList mLikeList;
    /**
     * Primary colour read once, used for the name link and the tag spans.
     */
    private int mLinkTextColor;

    public CheckinInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attached to this view (true), so the findViewById calls below find the children inside
        // it.
        LayoutInflater.from(context).inflate(R.layout.checkin_info_header_view, this, true);
        mUserImage = (CircularPersonView) findViewById(R.id.checkin_header_user_image);
        mTitle = (TextView) findViewById(R.id.checkin_header_title);
        mTimestamp = (TextView) findViewById(R.id.checkin_header_timestamp);
        mNotes = (TextView) findViewById(R.id.checkin_header_notes);
        mImage = (ImageView) findViewById(R.id.checkin_header_image);
        mLikeList = (CheckinLikeList) findViewById(R.id.checkin_header_like_list);
        mLinkTextColor = UIUtils.getPrimaryColor(context);
    }

    /**
     * The activity must not be null. isDetailView only changes the text's line cap; the photo,
     * likes and title are drawn the same way in both views.
     */
    public void setInfo(final ActivityFeedItem activity, boolean isDetailView) {
        final Context context = getContext();
        // With no source the avatar is left as it was, and createTitle returns an empty title.
        if (activity.getSource() != null) {
            mUserImage.setData(activity.getSource().getImageUrl(), activity.getSource().createFullUserNameString(),
                    activity.getSource().getId());
        }
        mTitle.setText(createTitle(context, activity));
        // Needed so that taps on the title's clickable spans reach them.
        mTitle.setMovementMethod(LinkMovementMethod.getInstance());

        if (activity.getCreated() != null) {
            mTimestamp.setText(DateUtils.getDisplayTimeForActivityFeed(activity.getCreated()));
        } else {
            // Cleared so that an item without a creation time shows no time from an earlier item.
            mTimestamp.setText("");
        }

        // Only the first image is used; any others are not drawn here.
        final Image image = firstImage(activity);
        if (image != null) {
            mImage.setVisibility(View.VISIBLE);
            // The card prefers the thumbnail and falls back to the full URL when the thumbnail is
            // null, empty or only whitespace. The gallery below always gets the full URL.
            String url = StringUtils.isNotBlank(image.getThumbnailUrl()) ? image.getThumbnailUrl() : image.getUrl();
            Picasso.with(context).load(url).into(mImage);
            mImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = GalleryImageFragmentActivity.createIntent(context, image.getUrl());
                    context.startActivity(intent);
                }
            });
        } else {
            mImage.setVisibility(View.GONE);
            // Removing the listener keeps a hidden image from opening the previous item's photo.
            mImage.setOnClickListener(null);
        }

        // With a photo the text goes with the comments; without one it is the post itself.
        if (image == null && StringUtils.isNotBlank(activity.getNotes())) {
            mNotes.setVisibility(View.VISIBLE);
            SpannableString notes = new SpannableString(activity.getNotes());
            MetadataTagListHelper metadataTagListHelper = new MetadataTagListHelper(activity.getMetadataTags());
            // The helper returns a new spannable with the post's metadata tags styled as links in
            // the primary colour.
            notes = metadataTagListHelper.createMetadataTagListSpannableString(context, notes, mLinkTextColor);
            mNotes.setText(notes);
            mNotes.setLinkTextColor(mLinkTextColor);
            mNotes.setMovementMethod(LinkMovementMethod.getInstance());
            // Feed text longer than 6 lines is cut; the detail view lets it run to any length.
            mNotes.setMaxLines(isDetailView ? Integer.MAX_VALUE : FEED_MAX_LINES);
        } else {
            mNotes.setVisibility(View.GONE);
        }

        // A null or empty like list hides the list view, so CheckinLikeList is only given items
        // that have likes.
        if (activity.getLikes() != null && !activity.getLikes().isEmpty()) {
            mLikeList.setVisibility(View.VISIBLE);
            mLikeList.setInfo(activity, activity.getActivityGroupId());
        } else {
            mLikeList.setVisibility(View.GONE);
        }
    }

    /**
     * Three cases. No source gives an empty title. A target with a non-blank name gives the "x
     * posted at y" form from x_posted_at_y. Anything else (no target, or a blank target name)
     * gives the author's name alone, as a link.
     */
    private CharSequence createTitle(Context context, ActivityFeedItem activity) {
        ActivityTarget target = activity.getTarget();
        if (activity.getSource() == null) {
            return "";
        }
        if (target != null && StringUtils.isNotBlank(target.getName())) {
            return SpannableUtils.createActivityFeedSpan(context, activity, R.string.x_posted_at_y, activity.getSource(), target);
        }
        return SpannableUtils.createSpannableUsernameString(context, activity.getSource(), activity.getActivityId(), mLinkTextColor);
    }

    /**
     * Returns null for a null or empty image list, which setInfo treats as "no photo".
     */
    private Image firstImage(ActivityFeedItem activity) {
        if (activity.getImages() != null && !activity.getImages().isEmpty()) {
            return activity.getImages().get(0);
        }
        return null;
    }
}
