/*
 * An arrow image button that switches between expanded and collapsed on each tap, rotating the
 * arrow and telling an optional listener which state it entered. It starts expanded with the up
 * arrow. collapse and expand can also be called directly; they do not check the current state, so
 * a repeated call replays the animation and notifies again.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public class CollapseButton extends ImageView {
    private OnCollapseListener mOnCollapseListener;
    /**
     * Starts true, so the first tap collapses.
     */
    private boolean mIsExpanded = true;
    private Context mContext;


    public CollapseButton(Context context) {
        this(context,null);
    }

    public CollapseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    private void setup(){
        setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
        // 8 dp of padding on every side, converted to pixels for the screen's density.
        int padding = UIUtils.convertDPtoPX(8, mContext);
        setPadding(padding,padding,padding,padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapse();
            }
        });
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops notifications.
     */
    public void setOnCollapseListener(OnCollapseListener l){
        mOnCollapseListener = l;
    }

    private void expandOrCollapse() {
        if(mIsExpanded){
            collapse();
        }else{
            expand();
        }
    }

    public void collapse() {
        startAnimation(UIUtils.getNormalToInvertedRotationAnimation());
        mIsExpanded = false;
        if(mOnCollapseListener != null){
            mOnCollapseListener.onCollapse();
        }
    }

    public void expand() {
        startAnimation(UIUtils.getInvertedToNormalRotationAnimation());
        mIsExpanded = true;
        if(mOnCollapseListener != null){
            mOnCollapseListener.onExpand();
        }
    }

    public interface OnCollapseListener{
        void onCollapse();
        void onExpand();
    }
}
