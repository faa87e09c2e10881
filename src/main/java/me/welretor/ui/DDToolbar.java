/*
 * A Toolbar that records its measured height on every layout for DDParentContainer to read, and
 * that slides itself up out of view or back down by animating its vertical translation.
 */
package me.welretor.ui;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class DDToolbar extends Toolbar {
    private int height;

    public DDToolbar(Context context) {
        super(context);
    }

    public DDToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setToolbarHeight(getMeasuredHeight());
    }

    public int getToolbarHeight() {
        return height;
    }

    public void setToolbarHeight(int toolbarHeight) {

        height = toolbarHeight;
    }

    public boolean isVisible(){
        // Any non-negative translation counts as visible, so a toolbar partway through hiding
        // already reports hidden.
        return getTranslationY() >= 0;
    }

    public void show(){
        if(!isVisible()) {
            animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    public void hide(){
        if(isVisible()) {
            // Moves up by its bottom edge. With bottom 56 the translation becomes -56, which puts
            // a toolbar whose top is 0 just above the parent's top.
            animate().translationY(-getBottom()).setInterpolator(new AccelerateInterpolator()).start();
        }
    }



}
