/*
 * Shows the current user's star rating and written review of an item, next to the item's average
 * rating and rating count. `setup` inflates the layout and caches the child views once per
 * constructor. `setUserRatingData` then fills the user's part and wires two actions: changing the
 * stars posts a review that reuses the shown comment text, and the edit button opens a
 * `RatingDialogFragment` for the item. `setMetaRatingData` fills the average section on its own
 * and only reveals it when both numbers are positive.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

import me.welretor.R;
import me.welretor.action.Reviewer;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.ui.dialog.RatingDialogFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.DDRatingBar;

import org.apache.commons.lang3.StringUtils;

/**
 * Card view used for displaying a rating (in star format) and review
 */
public class RatingCardView extends BaseCardView {
    private DDRatingBar mUserRating;
    private TextView mAverageRatingText;
    private DDRatingBar mAverageRating;
    private TextView mNumberOfRatings;
    private TextView mRatingTextTextView;
    private Button mEditButton;

    /**
     * The edit button's click handler casts this context to `FragmentActivity`, so that click only
     * works when the card is created with a `FragmentActivity` context; any other context throws
     * `ClassCastException` there.
     */
    private Context mContext;

    public RatingCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public RatingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    private void setup() {
        // Inflating with this card as root attaches the layout's children directly under it, which
        // is why the `findViewById` calls below can find them.
        inflate(mContext, R.layout.rating_card, this);
        mUserRating = (DDRatingBar) findViewById(R.id.rating_card_user_rating);
        mAverageRatingText = (TextView) findViewById(R.id.rating_card_average_rating_text);
        mAverageRating = (DDRatingBar) findViewById(R.id.rating_card_average_rating_stars);
        mNumberOfRatings = (TextView) findViewById(R.id.rating_card_number_of_ratings_text);
        mRatingTextTextView = (TextView) findViewById(R.id.rating_card_rating_text_text_view);

        mEditButton = (Button) findViewById(R.id.rating_card_edit_button);
        int primaryColor = UIUtils.getPrimaryColor(mContext);
        mEditButton.setTextColor(primaryColor);
    }

    public void setUserRatingData(final String itemId, final String itemName, ItemRating userRating, final String listId) {
        // The stored rating and comment are applied before any listener is attached, so the bar
        // and text already show saved values when the user first sees them.
        setUserRating(userRating);
        mUserRating.setOnRatingChangeListener(new DDRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(int rating) {
                // The comment is read back from the text view, so a star-only change reposts the
                // existing review text with the new rating instead of clearing it.
                submitFullReview(rating, mRatingTextTextView.getText().toString(), itemId);
            }
        });
        mUserRating.setTrackerData("item", itemId, listId, userRating.getComments());

        mEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = (FragmentActivity)mContext;
                // The dialog receives only a freshly built `Item` carrying name, id and list id;
                // no other item fields are set.
                Item item = new Item();
                item.setName(itemName);
                item.setId(itemId);
                item.setListId(listId);
                RatingDialogFragment ratingDialog = RatingDialogFragment.createInstance(item);
                ratingDialog.show(activity.getSupportFragmentManager(),"RatingDialogFragment");
            }
        });
    }

    /**
     * `isNotBlank` treats null, empty and whitespace-only comments as absent. In those cases the
     * review text is hidden and the button offers to add a review rather than edit one.
     */
    private void setUserRating(ItemRating rating) {
        mUserRating.setRating(rating.getRating());
        mRatingTextTextView.setText(rating.getComments());
        if (StringUtils.isNotBlank(rating.getComments())) {
            mRatingTextTextView.setVisibility(VISIBLE);
            mEditButton.setText(R.string.edit_your_review);

        } else {
            mRatingTextTextView.setVisibility(GONE);
            mEditButton.setText(R.string.add_a_review);
        }
    }

    /**
     * When either value is zero or negative nothing is changed, so the section keeps whatever
     * visibility it already had. Example: 12 ratings averaging 3.46 show 3 stars via
     * `Math.round(3.46f)` and the text "3.5".
     */
    public void setMetaRatingData(int numberOfRatings, double averageRating) {
        if(averageRating > 0 && numberOfRatings >  0) {
            mAverageRating.setRating(Math.round((float)averageRating));
            mAverageRatingText.setText(new DecimalFormat("0.0").format(averageRating));
            mNumberOfRatings.setText(getResources().getString(R.string.x_ratings, numberOfRatings));

            mAverageRating.setVisibility(VISIBLE);
            mAverageRatingText.setVisibility(VISIBLE);
            mNumberOfRatings.setVisibility(VISIBLE);

        }
    }

    /**
     * A new `Reviewer` is created for each submission, built from the application context rather
     * than the view's own context.
     */
    private void submitFullReview(int rating, String comment, String itemId) {
        Reviewer reviewer = new Reviewer(mContext.getApplicationContext());
        reviewer.postReview(itemId, rating, comment);
    }

}
