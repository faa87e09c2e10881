/*
 * A FrameLayout wrapping a Button and a progress view from v3_button, with the frame's background
 * giving the button its color. Padding set on the frame is moved onto the inner button during
 * setup. setData sets the text, click listener and background together. showProgress and
 * hideProgress swap the two views, and setEnabled reaches the inner button as well.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;
import me.grantland.widget.AutofitHelper;

public class ColoredButton extends FrameLayout
{

	public static final String SANS_SERIF_LIGHT = "sans-serif-light";
	/**
	 * The value is in dp; setDrawableLeft converts it to pixels for the current screen density.
	 */
	private static final int DRAWABLE_PADDING = 8;

	private Button mButton;
	private View mProgress;
	private Context mContext;

	public ColoredButton(Context context)
	{
		this(context, null);
	}

	public ColoredButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context)
	{
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.v3_button, this);
		mButton = (Button) findViewById(R.id.v3_button);
		mProgress = findViewById(R.id.v3_button_progress);
		// This default color holds until setData supplies another background.
		setBackgroundColor(context.getResources().getColor(R.color.v3_button_color));

		transferPadding();
	}

	private void transferPadding()
	{
		// Padding from the layout attributes is already set by the super constructor; moving it
		// into the button and zeroing the frame's padding keeps the colored frame from showing an
		// inset around the button.
		mButton.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		setPadding(0, 0, 0, 0);
	}
	
	public void setData(String buttonText, int buttonColor, OnClickListener onClickListener)
	{
		mButton.setOnClickListener(onClickListener);
		mButton.setText(buttonText);
		setBackgroundColor(buttonColor);
	}

	public void setData(String buttonText, Drawable drawable, OnClickListener onClickListener)
	{
		mButton.setOnClickListener(onClickListener);
		mButton.setText(buttonText);
		// The drawable replaces the frame's color background.
		setBackgroundDrawable(drawable);
	}

	public void setFontFamily(String fontFamily)
	{
		mButton.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
	}

	public void setTextSize(float size)
	{
		mButton.setTextSize(size);
	}

	public void setDrawableLeft(int drawableResId)
	{
		Drawable drawable = getResources().getDrawable(drawableResId);
		mButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mButton.setCompoundDrawablePadding(UIUtils.convertDPtoPX(DRAWABLE_PADDING, mContext));
	}

	public void showProgress()
	{
		mProgress.setVisibility(View.VISIBLE);
		mButton.setVisibility(View.GONE);
	}

	public void hideProgress()
	{
		mProgress.setVisibility(View.GONE);
		mButton.setVisibility(View.VISIBLE);
	}

	public void setText(String text)
	{
		mButton.setText(text);
	}

	public void enableAutofit()
	{
		// Only the text present now is uppercased; text set later through setText is not.
		if (Utils.isLollipopOrHigher())
		{
			mButton.setText(mButton.getText().toString().toUpperCase());
		}
		// Single line, so the autofit helper sizes the text to fit on one line.
		mButton.setSingleLine();
		AutofitHelper.create(mButton);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Clicks go to the inner button, so it is disabled too for the whole control to stop
		// responding.
		mButton.setEnabled(enabled);
	}
}
