/*
 * Takes the view that WebCardView built as its first child and moves it into the collapsable
 * layout's web container, which then becomes the card's only child. setTitle is overridden so the
 * name goes into this layout's header, and a blank job title hides the subtitle row. The collapse
 * button hides and shows only the web view, so the header rows stay visible.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.CollapseButton;

import org.apache.commons.lang3.StringUtils;

/**
 * The profile's "about" card: name and job title, and the bio (HTML) under them. The arrow button
 * folds the bio away and opens it again.
 */
public class CollapsableAboutWebCardView extends WebCardView {

    private TextView mTitle;
    private TextView mSubTitle;
    private View mWebView;

    public CollapsableAboutWebCardView(Context context) {
        super(context);
        setupCollapsable(context);
    }

    public CollapsableAboutWebCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCollapsable(context);
    }

    private void setupCollapsable(Context context) {
        // Relies on the superclass constructor having already added the web card at index 0. It is
        // removed before being re-added because a view can have only one parent.
        View webCard = getChildAt(0);
        removeView(webCard);
        // Inflated with a null parent so it can be attached explicitly after the web card is
        // placed inside it.
        LinearLayout container = (LinearLayout) inflate(context, R.layout.collapsable_about_card, null);
        ((ViewGroup) container.findViewById(R.id.collapsable_about_card_web_container)).addView(webCard);
        addView(container);

        mTitle = (TextView) container.findViewById(R.id.collapsable_about_card_title);
        mSubTitle = (TextView) container.findViewById(R.id.collapsable_about_card_subtitle);
        // The name and job title head the card, so the web card's own title is not used.
        setTitleVisibility(View.GONE);
        // Looked up through this view after the move; the web view now sits inside the new
        // container.
        mWebView = findViewById(R.id.web_card_web_view);
        CollapseButton collapseButton = (CollapseButton) container.findViewById(R.id.collapsable_about_card_collapse);
        collapseButton.setOnCollapseListener(new CollapseButton.OnCollapseListener() {
            @Override
            public void onCollapse() {
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public void onExpand() {
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setTitle(String title) {
        // Titles set by callers go into the header, not into the hidden web card title.
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
        // A blank job title hides the row so no empty gap is left under the name.
        mSubTitle.setVisibility(StringUtils.isBlank(subTitle) ? View.GONE : View.VISIBLE);
    }
}
