/*
 * Lays out a row of circular person icons sized to the view's measured width. onMeasure records
 * the width and builds the row, and bindData rebuilds it only once a width is known. fillView
 * works out how many fixed-size slots fit and spreads the leftover width as margins. When there
 * are more people than slots, the last slot becomes a "+N" icon that opens a dialog listing
 * everyone. When fewer people than slots are bound, the icons are packed to the left instead. An
 * unknown person type in the overflow title raises IllegalArgumentException, which fillView
 * catches by hiding the whole view.
 */
package me.welretor.ui.agenda.details.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.dialog.PeopleListDialog;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.views.CircularPersonView;

public class HorizontalPersonListView extends LinearLayout {

	private List<? extends Person> mPeople = null;
	private int mLayoutWidth = 0;
	private final int iconSizeInPixels;
	private final boolean mIconsClickable;
	private final int rightPaddingInPixels;
	private Context mContext;
	private boolean mShowOverflow = true;

	public HorizontalPersonListView(Context context, AttributeSet attrs) {

		super(context, attrs);
		mContext = context;

		final TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalPersonListView, 0, 0);
		try {
			// getDimension returns pixels as a float and the cast truncates it; without the
			// attribute, the minimum touchable size is used.
			iconSizeInPixels = (int) attributeArray.getDimension(R.styleable.HorizontalPersonListView_personIconSize, getResources().getDimensionPixelSize(
					R.dimen.min_touchable_size));
			mIconsClickable = attributeArray.getBoolean(R.styleable.HorizontalPersonListView_personIconsClickable, true);
		} finally {
			attributeArray.recycle();
		}

		// The fixed gap between icons is 8dp converted to pixels for this screen.
		rightPaddingInPixels = UIUtils.convertDPtoPX(8, mContext);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mLayoutWidth = getMeasuredWidth();

		if (mPeople != null) {
			fillView();
		}

		// The row is measured a second time because fillView has just replaced the children
		// measured by the first pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void bindData(List<? extends Person> people) {

		mPeople = people;
		// Binding before the first measure only stores the list; onMeasure fills it once the width
		// is known. A measured view bound to no people drops the icons it showed.
		if (mLayoutWidth > 0 && mPeople != null && !mPeople.isEmpty()) {
			fillView();
		} else if (mLayoutWidth > 0) {
			removeAllViews();
		}
	}

	public void setShowOverflow(boolean showOverflow) {
		mShowOverflow = showOverflow;
	}

	private void fillView() {

		removeAllViews();

		try {
			final int minWidthInPixels = iconSizeInPixels + rightPaddingInPixels;
			// Integer division. For example, a width of 400 with 48px icons and 8px padding gives
			// 400 / 56 = 7 slots.
			final int numButtonsPossible = mLayoutWidth / minWidthInPixels;
			// With fewer people than slots, or a width smaller than one slot (0 slots), the else
			// branch packs all the people to the left, even if they overflow the width.
			if (numButtonsPossible <= mPeople.size() && numButtonsPossible > 0) {

				final int minTotalWidth = numButtonsPossible * minWidthInPixels;
				// Continuing the example, 7 slots use 392 pixels, so each slot gets 8 / 7 = 1
				// extra pixel; the margin is (8 + 1) / 2 = 4 on each side.
				final int extraPaddingPerButton = (mLayoutWidth - minTotalWidth) / numButtonsPossible;

				final int actualMargin = (rightPaddingInPixels+extraPaddingPerButton)/2;

				for (int currentPosition = 0; currentPosition < numButtonsPossible; currentPosition++) {

					// Every slot shows a person when the counts match; otherwise only the last
					// slot is special. With 10 people and 7 slots, slots 0 to 5 show people and
					// slot 6 shows the 4 who remain.
					if (numButtonsPossible == mPeople.size() || currentPosition + 1 < numButtonsPossible) {
						addPersonIcon(mPeople.get(currentPosition), actualMargin);
					} else {
						// Add over flow icon
						final int difference = mPeople.size() - currentPosition;
						if (mShowOverflow) {
							addOverflowIcon(difference, actualMargin, mPeople);
						} else {
							// With overflow off, the last slot shows the person at that index and
							// the rest are not displayed.
							addPersonIcon(mPeople.get(currentPosition), actualMargin);
						}
					}
				}
			} else {
				for (Person person : mPeople) {
					addLeftAlignedPersonIcon(person);
				}
			}
		} catch (IllegalArgumentException e) {

			DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);

			// Set our view visibility to gone
			setVisibility(View.GONE);
		}
	}

	private CircularPersonView getBaseCircularPersonView(int margin) {

		return getBaseCircularPersonView(margin,margin);
	}


	private CircularPersonView getBaseCircularPersonView(int leftMargin, int rightMargin) {

		final CircularPersonView icon = new CircularPersonView(mContext);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSizeInPixels, iconSizeInPixels);
		params.setMargins(leftMargin, 0, rightMargin, 0);
		icon.setLayoutParams(params);
		return icon;
	}

	private void addPersonIcon(final Person person, int margin) throws IllegalArgumentException{

		final CircularPersonView icon = getBaseCircularPersonView(margin);
		icon.setData(person.getImageUrl(), person.getName());

		if (mIconsClickable) {
			icon.setOnClickListener(getPersonOnClickListener(person));
		}

		addView(icon);
	}

	private void addLeftAlignedPersonIcon(final Person person) throws IllegalArgumentException{

		final CircularPersonView icon = getBaseCircularPersonView(0, rightPaddingInPixels);
		icon.setData(person.getImageUrl(), person.getName());

		if (mIconsClickable) {
			icon.setOnClickListener(getPersonOnClickListener(person));
		}

		addView(icon);
	}

	private OnClickListener getPersonOnClickListener(final Person person) throws IllegalArgumentException{

		return new OnClickListener() {

			@Override
			public void onClick(View v) {

				// USER opens a profile and SPEAKER opens item details. This runs at click time, so
				// an exception thrown here is outside fillView's catch.
				switch (person.getPersonType()) {

					case USER:
						mContext.startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(person.getId(), mContext));
						break;
					case SPEAKER:
						mContext.startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(person.getId(), mContext));
						break;
					default:
						DDLog.e("DD","HorizontalPersonListView hidden because of invalid PersonType");
						throw new IllegalArgumentException();
				}
			}
		};
	};

	private void addOverflowIcon(int numberOfSpeakersLeft, int margin, final List<? extends Person> peopleList) throws IllegalArgumentException{

		final CircularPersonView icon = getBaseCircularPersonView(margin);
		final String left = mContext.getString(R.string.plus_x, numberOfSpeakersLeft);
		icon.setDataSpecificString(left);
		icon.updateTextColor(mContext.getResources().getColor(R.color.white_text_color));
		icon.updateTextCircleBackgroundColor(UIUtils.getPrimaryColor(mContext));

		final PeopleListDialog dialog = new PeopleListDialog();
		// The dialog receives the full list, including the people already shown as icons.
		dialog.setDataList(peopleList);

		// The title comes from the first person's type alone. The list is non-empty here, because
		// fillView only reaches this point with at least one slot and no more slots than people.
		switch (peopleList.get(0).getPersonType()) {
		case USER:
			dialog.setTitle(getResources().getString(R.string.checkins));
			break;
		case SPEAKER:
			dialog.setTitle(getResources().getString(R.string.speakers));
			break;
		default:
			DDLog.e("DD","HorizontalPersonListView hidden because of invalid PersonType");
			throw new IllegalArgumentException();
		}

		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the view's context to be a FragmentActivity.
				dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "personlistdialog");
			}
		});
		addView(icon);
	}

	/**
	 * Implemented by the data bound to this view; getPersonType selects both the click target and
	 * the overflow dialog title.
	 */
	public static interface Person {

		public static enum PersonType {
			USER, SPEAKER;
		}

		public String getName();

		public String getId();

		public String getImageUrl();

		public PersonType getPersonType();
	}
};
