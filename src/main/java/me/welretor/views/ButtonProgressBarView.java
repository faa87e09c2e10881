/*
 * A FrameLayout that inflates an image button and a progress bar and shows one or the other.
 * showProgress hides the image and disables the view, and showButton reverses this. Clickability
 * is kept in a separate flag that isClickable and setClickable read and write. Subclasses may swap
 * the layout through getLayoutResource, which must still provide both ids.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import me.welretor.R;

/**
 * This is Button which has progressbar
 * 
 */
public class ButtonProgressBarView extends FrameLayout
{
	private ProgressBar mProgressBar;
	private ImageView mImageView;
	private boolean mClickable = true;

	@Override
	public boolean isClickable()
	{
		return mClickable;
	}

	@Override
	public void setClickable(boolean clickable)
	{
		// Only the flag changes; the call is not passed to super, so View's own clickable state
		// stays as it was.
		this.mClickable = clickable;
	}

	public ButtonProgressBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// getLayoutResource runs inside the constructor, before any subclass fields are
		// initialized, so an override must not rely on them.
		View v = LayoutInflater.from(context).inflate(getLayoutResource(), this, true);
		mImageView = (ImageView) v.findViewById(R.id.image_button_button_progess);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar_button_progress);
	}

	protected int getLayoutResource()
	{
		return R.layout.button_progressbar;
	}

	public void createImageViewButton(int imageResourceID, OnClickListener listener)
	{
		mImageView.setImageResource(imageResourceID);
		// A null listener keeps any listener set before.
		if (listener != null)
		{
			mImageView.setOnClickListener(listener);
		}
	}

	public void createImageViewButton(Drawable imageDrawable, OnClickListener listener)
	{
		mImageView.setImageDrawable(imageDrawable);
		if (listener != null)
		{
			mImageView.setOnClickListener(listener);
		}
	}

	public void setContainerBackground(int color)
	{
		// The color goes on the image view, not on this frame.
		mImageView.setBackgroundDrawable(new ColorDrawable(color));
	}

	public void setContainerBackground(Drawable drawable)
	{
		mImageView.setBackgroundDrawable(drawable);
	}

	public void showProgress()
	{
		// The flag is cleared together with setEnabled, so isClickable reports false while the
		// progress bar shows.
		this.mClickable = false;
		this.setEnabled(false);
		mProgressBar.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.GONE);

	}

	public void showButton()
	{
		this.mClickable = true;
		this.setEnabled(true);
		mProgressBar.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);

	}
}
