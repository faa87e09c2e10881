/*
 * Renders an upcoming-session card in the activity feed. renderSingleItem binds the layout's views
 * and formats the session start time in the event's configured time zone. It shows the location
 * and attendee rows only when there is data for them, and records an impression metric. Clicking
 * the card records a user-action metric and opens the session's details screen.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.agenda.UpcomingSessions;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.activityfeed.ActivityInfoView;

import org.apache.commons.lang3.StringUtils;

public class UpcomingSessionCardActivityInfoView extends ActivityInfoView {

	@InjectView(R.id.upcoming_session_name)
	TextView mSessionName;

	@InjectView(R.id.upcoming_session_time)
	TextView mSessionTime;

	@InjectView(R.id.upcoming_session_location)
	TextView mSessionLocation;

	@InjectView(R.id.upcoming_session_attending_textview)
	TextView mSessionAttendingCount;

	@InjectView(R.id.upcoming_session_facepile)
	HorizontalPersonListView mSessionFacepile;

	@InjectView(R.id.upcoming_session_attending_container)
	ViewGroup mSessionAttendingContainer;

	private Context mContext;
	/**
	 * The pattern "h:mm a" gives 12-hour times with a marker, such as 2:05 PM. This one instance
	 * is shared by every card, and its time zone is set again on each render.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("h:mm a");



	public UpcomingSessionCardActivityInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.upcoming_session_card;
	}

	@Override
	protected void renderSingleItem(ActivityFeedItem feedItem) {
		// Binding happens on every render and before the null check, so the injected fields are
		// set even for an item that is then skipped.
		ButterKnife.inject(this);

		if (feedItem == null || feedItem.getActivityContext() == null)
			return;

		// Start times are shown in the event's time zone from the cloud config rather than the
		// device's, so a 14:05 start in the event's zone reads 2:05 PM wherever the phone is.
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(CloudConfigFileManager.getEventConfig(mContext).getTimeZone()));

		final UpcomingSessions upcomingSessions = feedItem.getActivityContext().getFavorite();

		Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_IMPRESSION)
		.setIdentifier("upcomingsession").addMetadata("itemid", upcomingSessions.getId()).track();
		
		mSessionTime.setText(getResources().getString(R.string.starting_at_, DATE_FORMAT.format(upcomingSessions.getStartTime())));
		// isNotBlank treats null, empty and whitespace-only locations alike, so the location row
		// is removed from the layout (GONE) instead of showing an empty label.
		if (StringUtils.isNotBlank(upcomingSessions.getLocation())) {
			mSessionLocation.setVisibility(View.VISIBLE);
			mSessionLocation.setText(getResources().getString(R.string.where_, upcomingSessions.getLocation()));
		} else {
			mSessionLocation.setVisibility(View.GONE);
		}
		mSessionName.setText(upcomingSessions.getName());
		mSessionName.setTextColor(UIUtils.getPrimaryColor(mContext));

		// The attendee row needs both a positive count and a non-empty attendee list. A count of 3
		// with no attendees, or attendees with a count of 0, hides the whole container.
		if (upcomingSessions.getAttendingCount() > 0 && !upcomingSessions.getAttendees().isEmpty()) {
			mSessionAttendingContainer.setVisibility(View.VISIBLE);
			mSessionAttendingCount.setText(getResources().getString(R.string.x_attending, upcomingSessions.getAttendingCount()));
			mSessionFacepile.bindData(upcomingSessions.getAttendees());
		} else {
			mSessionAttendingContainer.setVisibility(View.GONE);
		}

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(upcomingSessions.getId(), mContext);
				//Create metric
				Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
				.setIdentifier("upcomingsessionbutton").setTargetId(upcomingSessions.getId()).addMetadata("view", "activities").track();
				mContext.startActivity(intent);
			}
		});
	}
}
