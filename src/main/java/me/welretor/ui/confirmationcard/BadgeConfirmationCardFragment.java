/*
 * Confirmation card showing one badge's name, description and image, plus a bottom button. The
 * button's text, click listener and colour come from base-class fields that the hosting activity
 * sets. createInstance stores the badge in the fragment arguments under "ARGS". onCreate reads it
 * back and finishes the host activity when it is missing.
 */
package me.welretor.ui.confirmationcard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.api.model.Badge;

/**
 * Shows the badge information along with a Button at the bottom of the Card
 */
public class BadgeConfirmationCardFragment extends BaseConfirmationCardFragment {
	
	private Badge mBadge;
	
	public static BadgeConfirmationCardFragment createInstance(Badge mBadge) {
		Bundle args = new Bundle();
		
		// The badge goes into the arguments bundle rather than a field, and onCreate reads it from
		// there.
		args.putSerializable("ARGS", mBadge);
		BadgeConfirmationCardFragment mBadgeCardFrag = new BadgeConfirmationCardFragment();
		mBadgeCardFrag.setArguments(args);
		return mBadgeCardFrag;
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		mBadge = (Badge)getArguments().getSerializable("ARGS");
		if (mBadge == null)
			getActivity().finish();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.confirmation_card_badge, null);
		// Without a badge the activity is already finishing, so the card is left unfilled.
		if (mBadge != null) {
			TextView nameText = ((TextView)view.findViewById(R.id.confirmation_card_badge_name));
			nameText.setText(mBadge.getName());
			
			TextView descText = ((TextView)view.findViewById(R.id.confirmation_card_badge_description));
			descText.setText(mBadge.getDescription());
			
			ImageView badgeImage = ((ImageView)view.findViewById(R.id.confirmation_card_badge_image));

            // fit() resizes the loaded image to the ImageView's measured size, and centerInside()
            // scales it to lie fully within those bounds while keeping its aspect ratio.
            Picasso.with(getActivity()).load(mBadge.getImageUrl()).fit().centerInside().into(badgeImage);
			
			Button button = ((Button)view.findViewById(R.id.confirmation_card_badge_button));
			button.setText(getCardButtonText());
			button.setOnClickListener(getCardButtonListener());
			button.setBackgroundColor(getPrimaryColor());
		}
		return view;
	}
}
