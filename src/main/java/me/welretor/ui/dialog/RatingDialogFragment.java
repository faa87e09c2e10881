/*
 * Builds a dialog with a star bar and a review field for one item passed through the arguments. If
 * the user's cache holds an earlier rating, the dialog is filled with it in advance. Submit sends
 * the current stars and text through Reviewer; Cancel just closes. The item travels as a
 * Serializable in the arguments, so it is restored when the fragment is recreated.
 */
package me.welretor.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import me.welretor.R;
import me.welretor.action.Reviewer;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.views.DDRatingBar;

/**
 * Lets the user give stars and write a review of an item; Submit posts both through Reviewer.
 */
public class RatingDialogFragment extends DialogFragment {
    private static final String ITEM = "item";

    public static RatingDialogFragment createInstance(Item item) {
        RatingDialogFragment fragment = new RatingDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Item item = (Item) getArguments().getSerializable(ITEM);
        View view = getActivity().getLayoutInflater().inflate(R.layout.rating_dialog, null);
        final DDRatingBar ratingBar = (DDRatingBar) view.findViewById(R.id.rating_dialog_rating);
        final EditText review = (EditText) view.findViewById(R.id.rating_dialog_review);
        // The rating is looked up by item id in the user's cache. With no earlier rating, the bar
        // and the text keep their layout defaults.
        ItemRating rating = UserContextCacheImpl.getInstance().getRating(item.getId());
        if (rating != null) {
            ratingBar.setRating(rating.getRating());
            review.setText(rating.getComments());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(item.getName())
                .setView(view)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context is used instead of the activity, so Reviewer
                        // does not hold on to the activity that hosts the closing dialog.
                        new Reviewer(getActivity().getApplicationContext())
                                .postReview(item.getId(), ratingBar.getRating(), review.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
