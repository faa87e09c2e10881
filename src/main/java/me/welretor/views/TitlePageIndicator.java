/*
 * A HorizontalScrollView that holds one LinearLayout of equal-weight TextViews, one per page of
 * the pager's adapter. setViewPager registers this view as the pager's page-change listener and
 * builds the titles. After that, a page change in the pager (onPageSelected) and a title tap
 * (setCurrentItem) both set mCurrentPage and go through updateTitleStyles, which restyles the
 * titles, scrolls the current one toward the middle and invalidates so onDraw moves the footer
 * mark. notifyDataSetChanged must be called again when the adapter's pages change.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of page titles for a ViewPager. The title of the current page is drawn bold in the
 * selected color with a footer mark (triangle or underline) under it; tapping a title selects its
 * page.
 */
public class TitlePageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public enum IndicatorStyle {
        NONE, TRIANGLE, UNDERLINE
    }

    /**
     * The scroll view's only child; fillViewport stretches it to at least the view's width, and
     * the weights of 1 split that width equally among the titles.
     */
    private final LinearLayout mTitles;
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private ViewPager mViewPager;
    private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.UNDERLINE;
    /**
     * Defaults: opaque grey for plain titles and opaque black for the selected one.
     */
    private int mTextColor = 0xff666666;
    private int mSelectedColor = 0xff000000;
    private int mCurrentPage;
    private final int mFooterHeight;
    private final int mTitlePadding;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Needed for onDraw to run, which draws the footer mark; otherwise this container would
        // skip its own drawing.
        setWillNotDraw(false);
        mTitles = new LinearLayout(context);
        mTitles.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTitles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 6dp in pixels; it is also used as each title's bottom padding, so the mark sits below
        // the text.
        mFooterHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mTitlePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mFooterPaint.setStyle(Paint.Style.FILL);
        mFooterPaint.setColor(mSelectedColor);
    }

    public void setFooterIndicatorStyle(IndicatorStyle style) {
        mFooterIndicatorStyle = style;
        invalidate();
    }

    public void setFooterColor(int color) {
        mFooterPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTitleStyles();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        updateTitleStyles();
    }

    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager again does nothing. Switching pagers detaches this listener from
        // the old one; setOnPageChangeListener replaces any other single listener the new pager
        // had.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the titles from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // The titles are rebuilt from scratch; with no pager or no adapter the row stays empty.
        mTitles.removeAllViews();
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(mTitlePadding, 0, mTitlePadding, mFooterHeight);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the pager; the pager's onPageSelected then calls back here and
                    // restyles again.
                    setCurrentItem(position);
                }
            });
            mTitles.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // A page that no longer exists falls back to 0, e.g. page 4 when the adapter now has 3
        // pages.
        if (mCurrentPage >= adapter.getCount()) {
            mCurrentPage = 0;
        }
        updateTitleStyles();
    }

    public void setCurrentItem(int item) {
        mCurrentPage = item;
        // The pager is moved only when it is on another page, which avoids a redundant
        // setCurrentItem when this call came from onPageSelected's page.
        if (mViewPager != null && mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        updateTitleStyles();
    }

    private void updateTitleStyles() {
        for (int i = 0; i < mTitles.getChildCount(); i++) {
            TextView title = (TextView) mTitles.getChildAt(i);
            boolean selected = i == mCurrentPage;
            title.setTextColor(selected ? mSelectedColor : mTextColor);
            title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            title.setSelected(selected);
        }
        // getChildAt returns null for an index out of range, so an empty row skips the scroll.
        View current = mTitles.getChildAt(mCurrentPage);
        if (current != null) {
            // Example: in a 400px-wide view, a title at left 600 and width 100 scrolls to 600 -
            // 150 = 450, which places it at 150 to 250, centred; results below 0 are clamped to 0.
            smoothScrollTo(Math.max(0, current.getLeft() - (getWidth() - current.getWidth()) / 2), 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = mTitles.getChildAt(mCurrentPage);
        if (current == null || mFooterIndicatorStyle == IndicatorStyle.NONE) {
            return;
        }
        float bottom = getHeight();
        if (mFooterIndicatorStyle == IndicatorStyle.TRIANGLE) {
            // Example: with a 6px footer height, the apex is 6px above the bottom edge and the
            // base runs from center - 6 to center + 6 along the bottom.
            float center = current.getLeft() + current.getWidth() / 2f;
            mPath.reset();
            mPath.moveTo(center, bottom - mFooterHeight);
            mPath.lineTo(center + mFooterHeight, bottom);
            mPath.lineTo(center - mFooterHeight, bottom);
            mPath.close();
            canvas.drawPath(mPath, mFooterPaint);
        } else {
            // The underline is half the footer height and spans the title's full width.
            canvas.drawRect(current.getLeft(), bottom - mFooterHeight / 2f, current.getRight(), bottom, mFooterPaint);
        }
    }

    /**
     * Scroll progress is ignored, so the mark jumps when a page is selected rather than sliding
     * with the drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only restyles; it does not call the pager back, unlike setCurrentItem.
        mCurrentPage = position;
        updateTitleStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
