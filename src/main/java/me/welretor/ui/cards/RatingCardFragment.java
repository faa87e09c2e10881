/*
 * Hosts a rating card for one item, built from arguments passed to createInstance. onCreateView
 * creates the card, shows or hides its container from the ratings cloud setting, reads the item
 * id, name and list id, and fills the card with the user's rating from the user context cache.
 * While resumed the fragment listens to that cache and refills the card on every update.
 */
package me.welretor.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.api.model.v2.ItemRating;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public class RatingCardFragment extends Fragment implements UserContextCacheListener {

    public static final String ITEM_ID = "itemid";
    public static final String ITEM_NAME = "itemname";
    public static final String LIST_ID = "listid";

    private Context mContext;
    private RatingCardView mRatingCard;
    private String mItemId;
    private String mItemName;
    private String mListId;

    /**
     * Arguments survive fragment re-creation and are read back in onCreateView.
     */
    public static RatingCardFragment createInstance(String itemId, String itemName, String listId) {
        RatingCardFragment ratingCardFragment = new RatingCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ITEM_ID, itemId);
        bundle.putString(ITEM_NAME, itemName);
        bundle.putString(LIST_ID, listId);
        ratingCardFragment.setArguments(bundle);
        return ratingCardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here so the card can be created and the cloud setting read in onCreateView.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRatingCard = new RatingCardView(mContext);
        // Without a container the card keeps default layout params and the ratings setting is not
        // applied.
        if (container != null) {
            mRatingCard.setLayoutParams(container.getLayoutParams());
            updateCardVisibility(container);
        }
        if (this.getArguments() != null) {
            mItemId = this.getArguments().getString(ITEM_ID, null);
            mItemName = this.getArguments().getString(ITEM_NAME, null);
            mListId = this.getArguments().getString(LIST_ID, null);
        }

        setItemInfo();

        return mRatingCard;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause means cache changes reach the card only
        // while the fragment is resumed.
        UserContextCacheImpl.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    private void updateCardVisibility(ViewGroup container) {
        // Ratings stay visible when the setting is missing, since true is passed as the default.
        if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_RATINGS, true)) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    public void setItemInfo() {
        // Both item id and name must be non-empty or the card is left unfilled; the list id may be
        // null.
        if (StringUtils.isNotEmpty(mItemId) && StringUtils.isNotEmpty(mItemName)) {
            mRatingCard.setUserRatingData(mItemId, mItemName, getRatingFromUserContextCache(), mListId);
        }
    }

    /**
     * Only callable after onCreateView, since it uses the card created there.
     */
    public void setMetaRatingData(int numberOfRatings, double averageRating) {
        mRatingCard.setMetaRatingData(numberOfRatings, averageRating);
    }

    private ItemRating getRatingFromUserContextCache() {
        ItemRating rating = UserContextCacheImpl.getInstance().getRating(mItemId);
        // An item with no cached rating is shown with a rating of 0 and a null second value.
        return rating != null ? rating : new ItemRating(0, null);
    }

    @Override
    public void userContextCacheUpdated() {
        setItemInfo();
    }

    /**
     * These setters change fields only; setItemInfo must be called afterwards for the card to show
     * the new values.
     */
    public void setItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public void setItemId(String mItemId) {
        this.mItemId = mItemId;
    }

    public void setListId(String listId) {
        mListId = listId;
    }
}
