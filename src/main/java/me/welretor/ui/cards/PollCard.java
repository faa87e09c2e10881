/*
 * Displays a poll as a card whose content depends on time and responses: before the start date it
 * shows a countdown, afterwards an action button that starts the poll or shows results, plus a
 * closed note once the end date has passed. Response counts, recent responders and a completed
 * marker are chosen from the poll's responses and from whether the user context cache says the
 * current user answered. setPoll sets or resets each view it touches on every call, so a card can
 * be rebound to another poll. Tapping the action button logs a user-action metric and then opens
 * the poll screen.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Date;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.Poll;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class PollCard extends BaseCardView {

    @InjectView(R.id.poll_card_poll_name) TextView mPollName;
    @InjectView(R.id.poll_card_polling_countdown_text) TextView mCountdownText;
    @InjectView(R.id.poll_card_action_button) TextView mActionButton;
    @InjectView(R.id.poll_card_action_button_divider) View mActionButtonDivider;
    @InjectView(R.id.poll_card_responders) HorizontalPersonListView mResponders;
    @InjectView(R.id.poll_card_completed_layout) RelativeLayout mCompletedLayout;
    @InjectView(R.id.poll_card_complete_checkmark) ImageView mCompleteCheckmark;
    @InjectView(R.id.poll_card_completed_poll_user) CircularPersonView mCompletedPollUser;
    @InjectView(R.id.poll_card_completed_poll_text) TextView mCompletedPollText;
    @InjectView(R.id.poll_card_name_layout) RelativeLayout mNameLayout;

    private int mPrimaryColor;
    private Context mContext;
    /**
     * Sent as the view metadata of button metrics; it stays item until setTrackerViewSet changes
     * it.
     */
    private String mTrackerViewSet = "item";

    public PollCard(Context context) {
        this(context, null);
    }

    public PollCard(Context context, AttributeSet attrs) {
        // Both constructors end here, and setup runs before any subclass constructor body.
        super(context, attrs);
        mContext = context;
        setup();
    }

    private void setup() {
        // getLayoutIdToInflate is called from the constructor, so a subclass override runs before
        // that subclass's own fields are initialised and must not depend on them.
        addView(inflate(mContext, getLayoutIdToInflate(), null));

        // Injection must follow addView so the injected views can be found in the inflated layout.
        ButterKnife.inject(this);
        mPrimaryColor = UIUtils.getPrimaryColor(mContext);
        mActionButton.setTextColor(mPrimaryColor);
        mActionButtonDivider.setBackgroundColor(mPrimaryColor);
        mCompleteCheckmark.setImageDrawable(UIUtils.colorImageDrawables(R.drawable.session_added, mContext, mPrimaryColor));
        // The avatar always shows the signed-in user from StateManager; it is only made visible
        // when that user has answered.
        mCompletedPollUser.setData(StateManager.getUser(mContext));

        mResponders.setShowOverflow(false);
    }

    public int getLayoutIdToInflate() {
        return R.layout.poll_card;
    }

    public void setTrackerViewSet(String trackerViewSet) {
        mTrackerViewSet = trackerViewSet;
    }

    public void setPoll(final Poll poll) {
        mPollName.setText(poll.getName());

        // One timestamp serves every check in this call so the start and end tests agree;
        // setActionButtonText reads its own clock.
        final Date current = new Date();

        // Not started yet: the button and its divider are hidden and only the countdown to the
        // start date is shown.
        if (poll.getStartDate().after(current)) {
            mActionButton.setVisibility(GONE);
            mActionButtonDivider.setVisibility(GONE);

            mCountdownText.setVisibility(VISIBLE);
            mCountdownText.setText(getResources()
                            .getString(R.string.polling_will_begin_in_x, DateUtils.getFutureDisplayTime(poll.getStartDate())));
        } else {
            mActionButton.setVisibility(VISIBLE);
            mActionButtonDivider.setVisibility(VISIBLE);
            setActionButtonText(poll);

            // Closed polls show the closed label, while open ones hide the countdown entirely.
            if (poll.getEndDate().before(current)) {
                mCountdownText.setVisibility(VISIBLE);
                mCountdownText.setText(R.string.polling_closed);
            } else {
                mCountdownText.setVisibility(GONE);
            }

            mActionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String actionType = "startpollbutton";
                    // The metric name is derived from the button's current text set by
                    // setActionButtonText, so viewpollresultsbutton is reported only while the
                    // button reads view results.
                    if (mActionButton.getText().equals(mContext.getString(R.string.view_results))){
                        actionType = "viewpollresultsbutton";
                    }

                    Metric.Builder metricBuilder =
                            Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                            .setIdentifier(actionType)
                            .setTargetId(poll.getId())
                            .addMetadata("view", mTrackerViewSet)
                            .addMetadata("pollid", poll.getId());
                    // The item id is attached only for polls linked to an item.
                    if (StringUtils.isNotBlank(poll.getItemId())) {
                        metricBuilder.addMetadata("itemid", poll.getItemId());
                    }
                    metricBuilder.track();

                    startPollActivity(poll);
                }
            });
        }

        // A null responses object and a count of zero both fall to the last branch, which hides
        // every response view.
        if (poll.getResponses() != null &&
                poll.getResponses().getCount() > 0) {
            boolean hasUserResponded = UserContextCacheImpl.getInstance().hasAnsweredPoll(poll.getId());
            mCompletedPollText.setVisibility(VISIBLE);


            // Recent responders are shown only to users who have not answered, and only when that
            // list is non-empty.
            if (poll.getResponses().getRecentUsers() != null && !poll.getResponses().getRecentUsers().isEmpty()
                    && !hasUserResponded) {
                mResponders.bindData(poll.getResponses().getRecentUsers());
                mResponders.setVisibility(VISIBLE);
            } else {
                mResponders.setVisibility(GONE);
            }

            if (hasUserResponded) {
                mCompletedPollUser.setVisibility(VISIBLE);
                mCompleteCheckmark.setVisibility(VISIBLE);

                int numResponses = poll.getResponses().getCount();
                // Other responders are counted without the user, so 5 responses give the plural
                // form for 4 people.
                if (numResponses == 1) {
                    mCompletedPollText.setText(getResources().getString(R.string.you_completed_this_poll));
                } else {

                    mCompletedPollText.setText(getResources().getString(R.string.you_and_x_people_completed_this_poll,
                            getResources().getQuantityString(R.plurals.people, numResponses - 1, numResponses - 1)));
                }

                // An answered poll is marked by an italic name in the primary colour, which the
                // other branches reset to normal text.
                mPollName.setTypeface(null, Typeface.ITALIC);
                mPollName.setTextColor(mPrimaryColor);

            } else {
                mCompletedPollUser.setVisibility(GONE);
                mCompleteCheckmark.setVisibility(GONE);
                // For unanswered polls the message depends on whether the poll is still open or
                // has already ended.
                if (poll.getEndDate().after(current)) {
                    mCompletedPollText.setText(getResources().getString(R.string.x_people_just_took_this_poll,
                            getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount(), poll.getResponses().getCount())));
                } else {
                    mCompletedPollText.setText(getResources().getString(R.string.x_people_completed_this_poll,
                            getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount(), poll.getResponses().getCount())));
                }

                mPollName.setTypeface(null, Typeface.NORMAL);
                mPollName.setTextColor(getResources().getColor(R.color.text_color));
            }

        } else {
            mCompletedPollText.setVisibility(GONE);
            mCompletedPollUser.setVisibility(GONE);
            mCompleteCheckmark.setVisibility(GONE);
            mResponders.setVisibility(GONE);
            mPollName.setTypeface(null, Typeface.NORMAL);
            mPollName.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    private void startPollActivity(Poll poll) {
        Intent pollIntent = PollFragmentActivity.createIntent(mContext, poll);
        mContext.startActivity(pollIntent);
    }

    /**
     * Checks run in order: an ended poll always shows view results; otherwise no responses gives
     * the open-no-responses text, and with responses the text depends on whether the current user
     * has answered.
     */
    private void setActionButtonText(Poll poll) {
        if (poll.getEndDate().before(new Date())){
            mActionButton.setText(R.string.view_results);
        } else if (poll.getResponses() == null || poll.getResponses().getCount() == 0) {
            mActionButton.setText(R.string.poll_card_open_no_responses);
        } else {
            boolean hasUserResponded = UserContextCacheImpl.getInstance().hasAnsweredPoll(poll.getId());
            if (hasUserResponded) {
                mActionButton.setText(R.string.view_results);
            } else {
                mActionButton.setText(R.string.poll_card_open_some_responses);
            }
        }
    }

    // Moves the poll name layout to the bottom, below the responders and the completed layout
    public void moveNameLayoutToBottom() {
        // removeRule exists only from API 17, so older versions skip the move and keep the XML
        // layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Place the completed layout (user avatar, "x people completed this poll") below the countdown text
            android.widget.RelativeLayout.LayoutParams completedParams = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            completedParams.removeRule(RelativeLayout.BELOW);
            mCompletedLayout.setLayoutParams(completedParams);

            // New params replace the XML ones, so only the BELOW rule set here and the full-width,
            // wrap-height size remain for that view.
            RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, mCountdownText.getId());
            mCompletedLayout.setLayoutParams(params);

            // Place the poll name layout below the responders
            RelativeLayout.LayoutParams pollParams = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            pollParams.addRule(RelativeLayout.BELOW, mResponders.getId());
            mNameLayout.setLayoutParams(pollParams);
        }
    }
}
