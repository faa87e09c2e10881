/*
 * Renders a list of items as a card: a header with an optional title, subtitle and "view all"
 * link, then one row per item up to an optional maximum, each preceded by a divider. Subclasses
 * supply rows through createRowView and log an impression through trackCardImpression. setData
 * stores the list, rebuilds every view through updateViews, then fires the impression only for a
 * non-empty list. The whole card stays hidden while the list is null or empty. mNumRows is set
 * while rows are rebuilt and records how many rows were actually drawn, so subclasses can read it
 * afterwards.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Generic list card that builds one row per data item with {@link #createRowView(Object, int)},
 * separated by dividers, under an optional title, subtitle and "view all" link.
 * <p/>
 * Title, subtitle and the maximum number of rows can be set as attributes.
 *
 * @param <T> Data type that the ListCard uses to build its rows.
 */
public abstract class ListCardView<T> extends BaseCardView {

    /**
     * Sentinel meaning no row limit; it is also the default when the max-rows attribute is absent.
     */
    private static final int NO_MAXIMUM_ROWS_SET = -1;

    protected Context mContext;
    protected View mRootView;

    @InjectView(R.id.list_card_header) RelativeLayout mListCardHeader;
    @InjectView(R.id.list_card_title) TextView mTitle;
    @InjectView(R.id.list_card_subtitle) TextView mSubtitle;
    @InjectView(R.id.list_card_view_all) TextView mViewAll;
    @InjectView(R.id.list_card_list_container) LinearLayout mListContainer;

    protected List<T> mData;
    private String mTitleMessage;
    protected String mSubtitleMessage;
    /**
     * Count of rows drawn by the last updateList call; it is only meaningful after updateViews has
     * run with non-empty data.
     */
    protected int mNumRows;
    private View.OnClickListener mViewAllIntentOnClickListener;
    protected int mMaxListItems = NO_MAXIMUM_ROWS_SET;
    private String mViewTrackerConstant;

    public ListCardView(Context context) {
        this(context, null, 0);
    }

    public ListCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setViewAllOnClickListener(View.OnClickListener onClickListener) {
        mViewAllIntentOnClickListener = onClickListener;
        // Rebuilds at once, so the link appears or disappears on a card that is already bound.
        updateViews();
    }

    protected void setData(List<T> data, String viewTrackerConstant) {
        mData = data;
        mViewTrackerConstant = viewTrackerConstant;
        updateViews();
        // data must be non-null because isEmpty is called on it; the impression is tracked after
        // updateViews so mNumRows already holds the number of rows drawn.
        if (!mData.isEmpty()) {
            trackCardImpression();
        }
    }

    public abstract View createRowView(T data, int pos);

    public abstract void trackCardImpression();

    public List<T> getData() {
        return mData;
    }

    public int getMaxListItems() {
        return mMaxListItems;
    }

    public String getViewTrackerConstant() {
        return mViewTrackerConstant;
    }

    private void init(Context context, AttributeSet attributeSet) {
        mContext = context;
        // Inflating with this as root attaches the card layout to the view, and injection must
        // follow so the header and container fields resolve.
        mRootView = inflate(mContext, R.layout.list_card_view, this);
        ButterKnife.inject(this);

        // The one- and two-argument constructors pass a null set, so title and subtitle stay unset
        // and the limit stays at NO_MAXIMUM_ROWS_SET.
        if (attributeSet != null) {
            initAttributes(context, attributeSet);
        }
        updateViews();
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attr = getTypedArray(context, attributeSet, R.styleable.ListCardView);
        if (attr != null) {
            try {
                // Indices: title, subtitle, maximum number of rows
                mTitleMessage = attr.getString(R.styleable.ListCardView_listCardHeader);
                mSubtitleMessage = attr.getString(R.styleable.ListCardView_listCardHeaderSub);
                mMaxListItems = attr.getInt(R.styleable.ListCardView_listCardMaxRows, NO_MAXIMUM_ROWS_SET);
            } finally {
                // Recycling in finally releases the TypedArray even if reading a value throws.
                attr.recycle();
            }
        }
    }

    private TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }

    protected void updateViews() {
        // On the first call from init there is no data, so the card starts hidden and only shows
        // once setData gives it items.
        if (mData != null && mData.size() != 0) {
            mRootView.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(mTitleMessage)) {
                mTitle.setText(mTitleMessage);
            } else {
                // A blank title hides the whole header layout rather than just the title view.
                mListCardHeader.setVisibility(View.GONE);
            }

            if (StringUtils.isNotBlank(mSubtitleMessage)) {
                mSubtitle.setVisibility(View.VISIBLE);
                mSubtitle.setText(mSubtitleMessage);
            } else {
                mSubtitle.setVisibility(View.GONE);
            }

            if (mViewAllIntentOnClickListener != null) {
                mViewAll.setVisibility(View.VISIBLE);
                mViewAll.setTextColor(UIUtils.getPrimaryColor(mContext));
                mViewAll.setOnClickListener(mViewAllIntentOnClickListener);
            } else {
                mViewAll.setVisibility(View.GONE);
            }
            updateList();
        } else {
            mRootView.setVisibility(View.GONE);
        }
    }

    private void updateList() {
        // Old rows and dividers are removed first so rebinding does not append to the previous
        // list.
        mListContainer.removeAllViews();
        if (mData != null) {
            mNumRows = mData.size();

            if (mMaxListItems != NO_MAXIMUM_ROWS_SET) {
                // For example, 7 items with a limit of 3 draw rows 0 to 2 and set mNumRows to 3; 2
                // items with the same limit draw both.
                mNumRows = Math.min(mData.size(), mMaxListItems);
            }

            for (int i = 0; i < mNumRows; i++) {
                T datum = mData.get(i);
                View newRow = createRowView(datum, i);
                addViewToCard(newRow);
            }
        }
    }

    private void addViewToCard(View view) {
        // Inflating with the container as root adds the divider directly, so every row, the first
        // included, is preceded by a divider; 3 rows give 6 children.
        LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mListContainer);
        mListContainer.addView(view);
    }
}
