/*
 * STAND-IN for com.melnykov:floatingactionbutton before 1.1 (not served on Maven Central in the version the
 * app calls). It holds only the members the app calls: the three colours, and the old paging form
 * attachToListView(AbsListView, FabOnScrollListener), whose listener hides the button while the list
 * scrolls down and shows it while it scrolls up. It draws a plain round button with a word on it.
 */
package com.melnykov.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

public class FloatingActionButton extends Button {

    private int mColorNormal = 0xff3f51b5;
    private int mColorPressed = 0xff303f9f;
    private int mColorRipple = 0xffff4081;
    private boolean mVisible = true;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public void setColorNormal(int color) {
        mColorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        mColorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        mColorRipple = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createCircle(mColorPressed));
        drawable.addState(new int[]{android.R.attr.state_focused}, createCircle(mColorRipple));
        drawable.addState(new int[]{}, createCircle(mColorNormal));
        setBackgroundDrawable(drawable);
        setTextColor(ColorStateList.valueOf(0xffffffff));
    }

    private GradientDrawable createCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    /**
     * Jumps at once; the library animates the button back into view.
     */
    public void show() {
        if (!mVisible) {
            mVisible = true;
            setTranslationY(0);
        }
    }

    /**
     * Moves at once below the parent's bottom edge, or twice its own height without a parent; the
     * library animates the move.
     */
    public void hide() {
        if (mVisible) {
            mVisible = false;
            View parent = (View) getParent();
            setTranslationY(parent != null ? parent.getHeight() - getTop() : getHeight() * 2);
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void attachToListView(AbsListView listView, FabOnScrollListener onScrollListener) {
        onScrollListener.setFloatingActionButton(this);
        listView.setOnScrollListener(onScrollListener);
    }

    /**
     * Scroll listener that hides the button while the list moves down and shows it while it moves
     * up; subclasses add their own work in onScroll after calling super.
     */
    public static class FabOnScrollListener implements AbsListView.OnScrollListener {
        private FloatingActionButton mFloatingActionButton;
        private int mLastFirstVisibleItem;
        private int mLastTop;

        public void setFloatingActionButton(FloatingActionButton floatingActionButton) {
            mFloatingActionButton = floatingActionButton;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mFloatingActionButton == null || view.getChildCount() == 0) {
                return;
            }
            int top = view.getChildAt(0).getTop();
            if (firstVisibleItem == mLastFirstVisibleItem) {
                if (top < mLastTop) {
                    mFloatingActionButton.hide();
                } else if (top > mLastTop) {
                    mFloatingActionButton.show();
                }
            } else if (firstVisibleItem > mLastFirstVisibleItem) {
                mFloatingActionButton.hide();
            } else {
                mFloatingActionButton.show();
            }
            mLastFirstVisibleItem = firstVisibleItem;
            mLastTop = top;
        }
    }
}
