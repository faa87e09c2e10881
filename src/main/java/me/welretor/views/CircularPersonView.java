/*
 * Shows a person either as a circular photo or as initials on a circle. Each setData stores the
 * initials, the image URL and, in some forms, a user id and metric builder, then calls
 * updateViews. The photo path is taken only when the URL is non-blank, is not a no-face URL and is
 * not in the static list of failed URLs; otherwise the initials are shown. The photo path shows
 * the initials first and loads through Picasso into mTarget, which swaps in a CircularDrawable on
 * success or records the URL on failure, so later binds of that URL go straight to initials. A
 * user id makes a click track the metric and open the profile activity.
 */
package me.welretor.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.User;
import me.welretor.image.Utils;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.grantland.widget.AutofitHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * A circular view of a person
 */
public class CircularPersonView extends FrameLayout
{

	/**
	 * Used when the layout gives no cpvBorderWidth, so the white stroke has zero width.
	 */
	private static final int BORDER_WIDTH_DEFAULT = 0;
	/**
	 * Shared by every instance; the shown code only adds to it, so a URL that failed once is never
	 * loaded again while the class stays loaded.
	 */
	private static List<String> mErrorUrls = new ArrayList<String>();

	@InjectView(R.id.circular_person_view_image)
	ImageView mImage;

	@InjectView(R.id.circular_person_view_initials)
	TextView mText;

	private int mBorderWidth;
	private int mInitialsColor;
	private float mInitialsTextSize;
	private String mInitials = StringUtils.EMPTY;
	private String mImageUrl;
	private String mUserId;
	private boolean mShouldResize;
	/**
	 * Zero means the size is taken from the root view when the first bitmap arrives.
	 */
	private int mContainerMinDimen = 0;
	private View mRootView;
	private Metric.Builder mMetricBuilder;
	public CircularPersonView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Attributes are read before setup, because updateViews already uses the border width and
		// the text color.
		initAttributes(context, attrs);
		setup();
	}

	public CircularPersonView(Context context)
	{
		this(context, null);
	}

	public CircularPersonView(Context context, AttributeSet attributeSet)
	{
		this(context, attributeSet, 0);
	}

	public void setup()
	{
		mRootView = LayoutInflater.from(getContext()).inflate(R.layout.circular_person_view, this, true);

		// Injection must come before updateViews, which uses mImage and mText.
		ButterKnife.inject(this);
		updateViews();

	}

	private void initAttributes(Context context, AttributeSet attributeSet)
	{
		TypedArray attr = getTypedArray(context, attributeSet, R.styleable.CircularPersonView);
		if (attr != null)
		{
			try
			{
				// Resizing defaults to true; a text size of 0 means the layout's size is kept.
				mBorderWidth = attr.getDimensionPixelSize(R.styleable.CircularPersonView_cpvBorderWidth, BORDER_WIDTH_DEFAULT);
				mShouldResize = attr.getBoolean(R.styleable.CircularPersonView_cpvResize, true);
				mInitialsTextSize = attr.getDimension(R.styleable.CircularPersonView_cpvInitialsTextSize, 0);
				mInitialsColor = attr.getColor(R.styleable.CircularPersonView_cpvTextColor, getResources().getColor(R.color.initials_text_color));
				
			}
			finally
			{
				// Recycled in finally, so the TypedArray is returned even if a lookup throws.
				attr.recycle();
			}
		}
	}

	private TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr)
	{
		return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
	}

	public void updateTextCircleBackgroundColor(int color)
	{
		// The initials background must be a GradientDrawable; mutate gives this view its own copy,
		// so the color change does not spread to other views sharing that drawable.
		GradientDrawable mshape = (GradientDrawable) mText.getBackground().mutate();
		mshape.setColor(color);
		mText.setBackgroundDrawable(mshape);
		invalidate();
	}

	public void updateTextColor(int color)
	{
		mInitialsColor = color;
		mText.setTextColor(color);
		invalidate();
	}

	/**
	 * This takes effect only if set before a bitmap loads; once it is nonzero, onBitmapLoaded
	 * keeps it.
	 */
	public void setContainerMinDimen(int containerMinDimen)
	{
		mContainerMinDimen = containerMinDimen;
	}

	public void setData(User forUser)
	{
		// A null user is ignored; the user id and click listener are left untouched.
		if(forUser != null) {
			mInitials = forUser.getInitials();
			mImageUrl = forUser.getImageUrl();
			updateViews();
		}
	}

	public void setData(String imageUrl, String fullName)
	{
		setData(imageUrl, fullName, null, null);
	}

	public void setData(String imageUrl, String fullName, String userId)
	{
		setData(imageUrl, fullName, userId, null);
	}

	public void setData(String imageUrl, String fullName, String userId, Metric.Builder metricBuilder)
	{
		// Initials come from the full name through Utils.parseInitials.
		mInitials = Utils.parseInitials(fullName);
		mImageUrl = imageUrl;
		// A view given no user id after one opens no profile.
		if (StringUtils.isNotBlank(mUserId) && StringUtils.isBlank(userId))
		{
			setOnClickListener(null);
			setClickable(false);
		}
		mUserId = userId;
		mMetricBuilder = metricBuilder;

		updateViews();
	}
	
	/**
	 * The string replaces the initials and shows only when updateViews takes the text path.
	 */
	public void setDataSpecificString(String specificString)
	{
		mInitials = specificString;
		updateViews();
	}

    private void updateViews()
    {
		// Each of the three tests can send the view to initials: a blank URL, a no-face URL, or
		// one that failed before.
		if (StringUtils.isNotBlank(mImageUrl) && !Utils.isUrlNoFaceImage(mImageUrl) && !mErrorUrls.contains(mImageUrl))
		{
			showImage();
		}
		else
		{
			// A load still pending for earlier data would replace these initials.
			Picasso.with(getContext()).cancelRequest(mTarget);
			showText();
		}

		// A click listener is set only when a user id is present; setData without an id removes
		// the one set for an earlier user.
		if(StringUtils.isNotBlank(mUserId)) {
			// A new listener replaces the previous one on each update.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadUserProfile();
				}
			});
        }
    }

	private void loadUserProfile() {

		// The metric is tracked before the profile activity starts, and only when a builder was
		// given.
		if(mMetricBuilder != null) {
			mMetricBuilder.track();
		}

		Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(mUserId, getContext());
		getContext().startActivity(profileIntent);
	}

	private void showText()
	{
		mImage.setVisibility(View.GONE);
		mText.setVisibility(View.VISIBLE);
		mText.setText(mInitials);
		mText.setTextColor(mInitialsColor);
		// A size of 0 or less keeps the text size from the layout.
		if (mInitialsTextSize > 0)
		{
			mText.setTextSize(mInitialsTextSize);
		}
		AutofitHelper.create(mText);
		GradientDrawable mshape = (GradientDrawable) mText.getBackground().mutate();
		// The stroke uses mBorderWidth in white, so with the default width of 0 no border is
		// drawn.
		mshape.setStroke(mBorderWidth, Color.WHITE);
		invalidate();
	}

	private void showImage()
	{
		// The initials show while the photo loads and remain if it fails, since onBitmapFailed
		// changes no views.
		showText();

		String imageUrl = mImageUrl;
		if(!mShouldResize) {
			// Without resizing, the full-scale URL is loaded; mImageUrl keeps the given URL, which
			// a failure records.
			imageUrl = Utils.formatFullScaleImageSizeUrl(mImageUrl, getContext());
		}

		RequestCreator requestCreator = Picasso.with(getContext()).load(imageUrl);

		if(mShouldResize) {
			// Resizing gives a square of the list image dimension, center-cropped.
			requestCreator.resizeDimen(R.dimen.generic_list_image_width, R.dimen.generic_list_image_width).centerCrop();
		} else {
			requestCreator.transform(new CropSquareTransformation());
		}

		// Using the single field target lets cancelRequest in updateViews find a load still
		// pending.
		requestCreator.into(mTarget);
	}

    public class CropSquareTransformation implements Transformation {
        @Override public Bitmap transform(Bitmap source) {
            // Takes the largest centered square; for a 300×200 bitmap size is 200, x is 50 and y
            // is 0.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can hand back the source itself when the square covers the whole
            // bitmap, and that bitmap must not be recycled.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override public String key() {
            // Picasso uses this key to tell transformed images apart in its cache.
            return "square()";
        }
    }

	private Target mTarget = new Target()
	{
		@Override
		public void onPrepareLoad(Drawable drawable)
		{
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
		{
			mText.setVisibility(View.GONE);
			mImage.setVisibility(View.VISIBLE);
			if (mContainerMinDimen == 0)
			{
				// Example: a root view laid out at 120×96 gives a circle 96 pixels across.
				mContainerMinDimen = Math.min(mRootView.getHeight(), mRootView.getWidth());
			}
			mImage.setImageDrawable(new CircularDrawable(bitmap, mBorderWidth, mContainerMinDimen));
			invalidate();

		}

		@Override
		public void onBitmapFailed(Drawable drawable)
		{
			// mImageUrl is read when the failure arrives, so it is the URL held at that moment.
			mErrorUrls.add(mImageUrl);
		}

	};
}
