/*
 * Hosts the confirmation cards in a ViewPager shown as a dimmed, dialog-like screen.
 * showConfirmationCards launches it with the Confirmation in the intent extra "ARGS", and onCreate
 * reads it back, builds the card fragments and sets up paging, margins and close handlers.
 * createConfirmationCards puts the points card first and one card per badge after it. It wires
 * each card's button before the fragments create their views. Closing by button, background tap or
 * back always goes through closeActivity.
 */
package me.welretor.ui.confirmationcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.Badge;
import me.welretor.api.model.Confirmation;

/**
 * This is the parent container for the various Confirmation Cards. The Cards rely on this class to handle dialog behavior and navigation.
 * Pass in a Confirmation object into showConfirmationCards().
 * 
 * Cards: 
 * 	- PointInfoCard
 * 	- BadgeCard (each badge gets their own card)
 * 
 * Flow:
 * 	Only the PointInfoCard -> Dismiss
 * 	Multiple Cards -> Next Card (final Card goes back to the first Card)
 */
public class ConfirmationCardFragmentActivity extends FragmentActivity {
	
	private ViewPager mViewPager;
	private ImageButton mCancelButton;
	
	public static void showConfirmationCards(Confirmation confirmation, Activity activity) {
		// The screen is started only for a live activity and a confirmation that carries a
		// non-null badge list or a non-null point-award list. Either list may still be empty.
		if (activity != null && !activity.isFinishing() && confirmation != null && (confirmation.getBadges() != null || confirmation.getPointAwards() != null)) {
			Intent confIntent = createConfirmationCardIntent(activity, confirmation);
			activity.startActivity(confIntent);
		}
	}

	public static Intent createConfirmationCardIntent(Context context, Confirmation confirmation) {
		Intent confIntent = new Intent(context, ConfirmationCardFragmentActivity.class);
		confIntent.putExtra("ARGS", confirmation);
		return confIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmation_card_pager);
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);

		mViewPager = (ViewPager) findViewById(R.id.confirmation_card_pager);
		Confirmation confirmation = (Confirmation)getIntent().getSerializableExtra("ARGS");
		if (confirmation == null) {
			// A missing extra finishes the screen at once, and the pager is left without an
			// adapter.
			finish();
		} else {
			mViewPager.setAdapter(new ConfirmationCardViewPager(getSupportFragmentManager(), createConfirmationCards(confirmation)));
			mViewPager.setPageTransformer(true, new ConfirmationCardPageTransformer());
			mViewPager.setClipToPadding(false);
			//Page margin is set relative to the screen width
			android.graphics.Point size = new android.graphics.Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			int width = size.x;
			// The negative multiplier pulls neighbouring pages toward the current one. On a
			// 1080-pixel-wide screen the margin is (int)(-0.18 * 1080) = -194 pixels, and with
			// clipToPadding off the neighbours can be drawn beyond the padding.
			mViewPager.setPageMargin((int)(VIEW_PAGER_PAGE_MARGIN_MULTIPLIER * width));
			// Two pages on either side of the current one are kept created rather than being
			// rebuilt when paged back to.
			mViewPager.setOffscreenPageLimit(2);
			//Allow behind the dialog to be dimmed
			WindowManager.LayoutParams lp=getWindow().getAttributes();
			lp.dimAmount=0.8f;
			getWindow().setAttributes(lp);
			
			mCancelButton = (ImageButton) findViewById(R.id.confirmation_card_close_button);
			mCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});
			
			findViewById(R.id.confirmation_card_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});
		}
	}
	
	private void closeActivity() {
		finish();
		// Overriding the transition right after finish() makes the screen leave with the
		// slide-out-top animation instead of the default one.
		overridePendingTransition(R.anim.slide_out_top, R.anim.slide_out_top);
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private List<BaseConfirmationCardFragment> createConfirmationCards(Confirmation confirmation) {
		List<BaseConfirmationCardFragment> baseCardFragments = new ArrayList<BaseConfirmationCardFragment> ();
		
		PointsInfoConfirmationCardFragment pointsInfoConfirmationCardFragment = PointsInfoConfirmationCardFragment.createInsatance(confirmation);
		baseCardFragments.add(pointsInfoConfirmationCardFragment);
		
		if (confirmation.getBadges() != null && !confirmation.getBadges().isEmpty()) {
			for (Badge badge : confirmation.getBadges()) {
                BadgeConfirmationCardFragment badgeConfirmationCardFragment = BadgeConfirmationCardFragment.createInstance(badge);
				baseCardFragments.add(badgeConfirmationCardFragment);
			}
		}
		// A size of 1 means there are no badges, so the lone points card gets a Dismiss button
		// that closes the screen.
		if (baseCardFragments.size() == 1) {
			pointsInfoConfirmationCardFragment.setCardButtonText(R.string.confirmation_card_button_dismiss);
			pointsInfoConfirmationCardFragment.setCardButtonListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});
		} else {
			for (final BaseConfirmationCardFragment cardFragment : baseCardFragments) {
				// Each fragment is a distinct object, so indexOf gives its position. With three
				// cards, cards 0 and 1 get Next buttons to pages 1 and 2, and card 2 gets a button
				// back to page 0.
				final int cardIndex = baseCardFragments.indexOf(cardFragment); 
				if (cardIndex < baseCardFragments.size() - 1) {
					cardFragment.setCardButtonText(R.string.confirmation_card_button_next);
					cardFragment.setCardButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mViewPager.setCurrentItem(cardIndex + 1, true);
						}
					});
				} else {
					cardFragment.setCardButtonText(R.string.confirmation_card_button_first);
					cardFragment.setCardButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mViewPager.setCurrentItem(0, true);
						}
					});
				}
			}
		}
		
		return baseCardFragments;
	} 

	private static final float VIEW_PAGER_PAGE_MARGIN_MULTIPLIER = -0.18f;
}
