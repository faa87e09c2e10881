package me.welretor.ui.confirmationcard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import me.welretor.ui.util.UIUtils;

/**
 * Base class for the Confirmation Card Fragments
 * It includes the Button text and behavior that will be at the bottom of the Card 
 */
public class BaseConfirmationCardFragment extends Fragment {
	
	/**
	 * String resource id; it stays 0 until the host sets it.
	 */
	private int mCardButtonText;
	private View.OnClickListener mCardButtonListener;
	private int mPrimaryColor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so getPrimaryColor returns 0 before that and overrides via
		// setPrimaryColor are lost if made earlier.
		mPrimaryColor = UIUtils.getPrimaryColor(getActivity());
	}
	
	protected int getCardButtonText() {
		return mCardButtonText;
	}
	
	protected void setCardButtonText(int mCardButtonText) {
		this.mCardButtonText = mCardButtonText;
	}
	
	protected View.OnClickListener getCardButtonListener() {
		return mCardButtonListener;
	}
	
	protected void setCardButtonListener(
			View.OnClickListener mCardButtonListener) {
		this.mCardButtonListener = mCardButtonListener;
	}

	
	protected int getPrimaryColor() {
		return mPrimaryColor;
	}

	protected void setPrimaryColor(int cardButtonColor) {
		this.mPrimaryColor = cardButtonColor;
	}

	
}
