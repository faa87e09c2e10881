/*
 * Confirmation card summarising the user's points. It shows the signed-in user's name and photo,
 * the total score, and either a leader message or the points still needed to lead. It also shows a
 * progress bar sized by score against the leader's score, and one row per point award. The
 * Confirmation comes from the "ARGS" argument read in onCreate, and onAttach keeps the activity as
 * context for looking up the user in onCreateView. Once the view exists, onViewCreated animates
 * the bar growing from the left.
 */
package me.welretor.ui.confirmationcard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Confirmation;
import me.welretor.api.model.PointAward;
import me.welretor.api.model.v2.User;
import me.welretor.views.CircularPersonView;

/**
 * This Card shows the total points that the Leaderboard Attendee has earned, How many more points they need to get to number one on the leaderboard (or a special message if they're currently number one)
 * This Card shows the current attendee information and the points that attendee has earned
 * It also includes a Button at the bottom of the Card
 */
public class PointsInfoConfirmationCardFragment extends BaseConfirmationCardFragment {
	private Confirmation mConfirmation;
	private Context mContext;	
	private View mProgressBar;
	
	public static PointsInfoConfirmationCardFragment createInsatance(Confirmation mConfirmation) {
		Bundle args = new Bundle();
		args.putSerializable("ARGS", mConfirmation);
		PointsInfoConfirmationCardFragment pInfo = new PointsInfoConfirmationCardFragment();
		pInfo.setArguments(args);
		return pInfo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfirmation = (Confirmation)getArguments().getSerializable("ARGS");
		if (mConfirmation == null)
			getActivity().finish();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate and onCreateView, so mContext is set by the time
		// StateManager.getUser uses it.
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.confirmation_card_points_info, null);
		
		User user = StateManager.getUser(mContext);
		//Set the user information in the XML Layout
		if (user != null) {
			TextView name = (TextView)view.findViewById(R.id.confirmation_card_points_info_user_name);
			CircularPersonView userPhoto = (CircularPersonView)view.findViewById(R.id.confirmation_card_points_info_user_image);
			name.setText(user.createUserViewName());
			userPhoto.setData(user);
		}
		
		
		TextView totalUserPoints = (TextView)view.findViewById(R.id.confirmation_card_points_info_total_points);
		totalUserPoints.setText(getResources().getString(R.string.total_points_, mConfirmation.getScore()));
		
		TextView untilNextLead = (TextView)view.findViewById(R.id.confirmation_card_points_info_until_lead);
		if (mConfirmation.isLeader()) {
			untilNextLead.setText(getString(R.string.leader_point_info));
		} else {
			// Points still needed are the leader score minus the user's score. With a leader at
			// 150 and the user at 120, the text is formatted with 30.
			untilNextLead.setText(String.format(getString(R.string.point_to_lead_point_info), (mConfirmation.getLeaderScore() - mConfirmation.getScore())));
		}
		
		mProgressBar = view.findViewById(R.id.confirmation_card_points_info_progress_bar);
		mProgressBar.setBackgroundColor(getPrimaryColor());
		
		//Update the progress bar
		float update = (float)mConfirmation.getScore() / (float)mConfirmation.getLeaderScore();
		// A width of 0 with a layout weight lets the LinearLayout size the bar from its weight,
		// update, instead of from a fixed width.
		mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, update));
		
		//Adds the Point entries to the Card
		if (mConfirmation.getPointAwards() != null && !mConfirmation.getPointAwards().isEmpty()) {
			LinearLayout pointInfo = (LinearLayout)view.findViewById(R.id.confirmation_card_points_info_list);
			for (PointAward award : mConfirmation.getPointAwards()) {
				ViewGroup item = (ViewGroup) inflater.inflate(R.layout.confirmation_card_points_earned_item, null);
				TextView pointsAwarded = (TextView) item.findViewById(R.id.point_awarded);
				pointsAwarded.setTextColor(getPrimaryColor());
				// Each award row shows its points with a leading plus, so 10 becomes "+10", in the
				// primary colour beside the reason text.
				pointsAwarded.setText("+" + award.getPoints());
				TextView reason = (TextView)item.findViewById(R.id.reason);
				reason.setText(award.getReason());
				pointInfo.addView(item);
			}
		}
		
		Button button = (Button)view.findViewById(R.id.confirmation_card_points_button);
		button.setText(getCardButtonText());
		button.setOnClickListener(getCardButtonListener());
		button.setBackgroundColor(getPrimaryColor());
		
		return view;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mProgressBar was found in onCreateView, which runs before this. A pivot at x 0 makes the
		// scaleX animation grow the bar from its left edge rather than from its centre.
		mProgressBar.setPivotX(0);
		final ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "scaleX", 0, 1);
		anim.addListener(new Animator.AnimatorListener() {

	        @Override
	        public void onAnimationCancel(Animator animation) {
	        }

	        @Override
	        public void onAnimationEnd(Animator animation) {
	        	
	        }

	        @Override
	        public void onAnimationRepeat(Animator animation) {
	            
	        }

	        @Override
	        public void onAnimationStart(Animator animation) {
	            // The bar is made visible only as the animation starts. After the 500 ms delay it
	            // appears at zero width and then widens over 1200 ms on a decelerating curve.
	            mProgressBar.setVisibility(View.VISIBLE);
	        }
		});
		anim.setDuration(1200);
		anim.setStartDelay(500);
		anim.setInterpolator(new android.view.animation.DecelerateInterpolator());
		anim.start();
	}
}
