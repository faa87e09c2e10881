/*
 * Fills an item's info tab from three loaders and two server requests, all keyed by the item id
 * that onCreate reads from the arguments. onCreateView looks up the views that the loader
 * callbacks fill later. onActivityCreated adds the survey card once, starts the details, showup
 * and review loaders, and asks ServerApi for ratings and showups. When the showup request
 * finishes, the showup loader is restarted. Details results go through bindItem, which shows or
 * hides the speakers, description and rating card. Showups fill the check-in row, and each review
 * row becomes a ReviewCardView; the button manager is registered only between onResume and
 * onPause.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.ui.agenda.details.AgendaDetailsLoader;
import me.welretor.ui.agenda.details.ContextualButtonManager;
import me.welretor.ui.agenda.details.ShowupLoader;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.ReviewCardView;
import me.welretor.ui.cards.SurveyCardFragment;
import me.welretor.ui.cards.WebCardView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyPageFragment;
import me.welretor.ui.views.parallexedtabs.StickyTabsFragment;

/**
 * The "Info" tab of an item's details: the action buttons, the item's feed, the speakers and who
 * checked in (face piles), the description, the rating card, the reviews and the item's surveys.
 */
public class ItemInfoFragment extends StickyPageFragment {

    /**
     * These ids are scoped to this fragment's LoaderManager and must stay distinct, or initLoader
     * would hand one callback set another's loader and result type.
     */
    private static final int DETAILS_LOADER_ID = 1701;
    private static final int SHOWUP_LOADER_ID = 1702;
    private static final int REVIEWS_LOADER_ID = 1704;
    /**
     * The child fragment manager restores these cards under their tags after re-creation, so
     * lookups by tag keep them from being added a second time.
     */
    private static final String RATING_CARD_TAG = "rating_card";
    private static final String SURVEY_CARD_TAG = "survey_card";

    /**
     * Read in onCreate from the ARGS string argument; every loader and server request below uses
     * it.
     */
    private String mItemId;
    private ContextualButtonManager mButtonManager;
    private View mSpeakersContainer;
    private HorizontalPersonListView mSpeakers;
    private View mCheckinsContainer;
    private HorizontalPersonListView mCheckins;
    private WebCardView mDescription;
    private ViewGroup mReviews;

    public static ItemInfoFragment createInstance(String itemId) {
        return StickyTabsFragment.withItemId(new ItemInfoFragment(), itemId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and hold the id under ARGS, as createInstance is meant
        // to provide.
        mItemId = getArguments().getString(ARGS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_info, container, false);
        setScrollView((ObservableScrollView) v.findViewById(R.id.item_info_scrollview));
        mButtonManager = new ContextualButtonManager(getActivity(), (ViewGroup) v.findViewById(R.id.item_info_buttons));
        mSpeakersContainer = v.findViewById(R.id.item_info_speakers_container);
        mSpeakers = (HorizontalPersonListView) v.findViewById(R.id.item_info_speakers);
        mCheckinsContainer = v.findViewById(R.id.item_info_checkins_container);
        mCheckins = (HorizontalPersonListView) v.findViewById(R.id.item_info_checkins);
        mDescription = (WebCardView) v.findViewById(R.id.item_info_web_card);
        mDescription.setTitle(getString(R.string.description));
        mReviews = (ViewGroup) v.findViewById(R.id.item_info_reviews);
        v.findViewById(R.id.item_info_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ActivityFeedFragmentActivity.createIntent(getActivity(), ItemTable.buildItemUri(mItemId)));
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a configuration change the restored survey card is found by its tag, so a second
        // card is not stacked into the same container.
        if (getChildFragmentManager().findFragmentByTag(SURVEY_CARD_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.item_info_survey_card_container, SurveyCardFragment.createInstance(mItemId), SURVEY_CARD_TAG)
                    .commit();
        }
        // initLoader reuses an existing loader with the same id and redelivers its last result, so
        // after rotation bindItem runs again without a new query.
        getLoaderManager().initLoader(DETAILS_LOADER_ID, null, mDetailsCallbacks);
        getLoaderManager().initLoader(SHOWUP_LOADER_ID, null, mShowupCallbacks);
        getLoaderManager().initLoader(REVIEWS_LOADER_ID, null, mReviewCallbacks);
        // No receiver is passed, so nothing in this fragment reacts when the ratings request ends.
        ServerApi.getItemRatings(mItemId, null);
        // new Handler() binds to the calling thread's looper, so onReceiveResult is posted back to
        // the thread that ran onActivityCreated.
        ServerApi.getShowups(mItemId, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only a finished request restarts the loader, and isAdded skips fragments that
                // were detached before the reply came. restartLoader drops the old loader and
                // queries the showups again.
                if (resultCode == EventDataNetworkRequestCallBack.STATUS_FINISHED && isAdded()) {
                    getLoaderManager().restartLoader(SHOWUP_LOADER_ID, null, mShowupCallbacks);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mButtonManager is created in onCreateView, so it exists here; this call is paired with
        // unregister in onPause.
        mButtonManager.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        mButtonManager.unregister();
    }

    /**
     * Runs on each LOADED delivery, possibly more than once. Because of this, every section sets
     * its visibility in both directions rather than only showing.
     */
    private void bindItem(AgendaDTO dto) {
        final Item item = dto.getItem();
        mButtonManager.bind(item);

        // A null or empty speaker list hides the whole speakers container, not just the list.
        if (dto.getSpeakers() != null && !dto.getSpeakers().isEmpty()) {
            mSpeakersContainer.setVisibility(View.VISIBLE);
            mSpeakers.bindData(dto.getSpeakers());
        } else {
            mSpeakersContainer.setVisibility(View.GONE);
        }

        // isNotBlank treats null, an empty string and whitespace-only text alike, so any of them
        // hides the description card.
        if (StringUtils.isNotBlank(item.getDescription())) {
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setWebViewData(item.getDescription());
        } else {
            mDescription.setVisibility(View.GONE);
        }

        View ratingContainer = getView().findViewById(R.id.item_info_rating_card_container);
        if (item.isAllowRatings()) {
            RatingCardFragment ratingCard = (RatingCardFragment) getChildFragmentManager().findFragmentByTag(RATING_CARD_TAG);
            // The card is created only on the first bind; later binds reuse the one found by tag.
            // commitAllowingStateLoss lets the add go through even after the state was saved.
            if (ratingCard == null) {
                ratingCard = RatingCardFragment.createInstance(item.getId(), item.getName(), item.getListId());
                getChildFragmentManager().beginTransaction()
                        .add(R.id.item_info_rating_card_container, ratingCard, RATING_CARD_TAG)
                        .commitAllowingStateLoss();
                // The card's view exists only once the transaction ran.
                getChildFragmentManager().executePendingTransactions();
            }
            // A card that was found by tag may not have its view yet, so meta data is passed only
            // when the view exists.
            if (ratingCard.getView() != null) {
                ratingCard.setMetaRatingData(item.getRatingCount(), item.getAverageRating());
            }
        } else {
            ratingContainer.setVisibility(View.GONE);
        }
    }

    private final LoaderManager.LoaderCallbacks<AgendaDTO> mDetailsCallbacks = new LoaderManager.LoaderCallbacks<AgendaDTO>() {
        @Override
        public Loader<AgendaDTO> onCreateLoader(int id, Bundle args) {
            return new AgendaDetailsLoader(getActivity(), mItemId);
        }

        @Override
        public void onLoadFinished(Loader<AgendaDTO> loader, AgendaDTO data) {
            // Binds only while attached, with a view, and for a LOADED status. Null data or any
            // other status leaves the views as they were.
            if (isAdded() && getView() != null && data != null && data.getQueryStatus() == AgendaDTO.LOADED) {
                bindItem(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<AgendaDTO> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<List<Showup>> mShowupCallbacks = new LoaderManager.LoaderCallbacks<List<Showup>>() {
        @Override
        public Loader<List<Showup>> onCreateLoader(int id, Bundle args) {
            return new ShowupLoader(getActivity(), ShowupTable.buildShowupsForItemUri(mItemId));
        }

        @Override
        public void onLoadFinished(Loader<List<Showup>> loader, List<Showup> data) {
            // The loader can deliver after the view is gone, so the callback returns before
            // touching any view field.
            if (!isAdded() || getView() == null) {
                return;
            }
            // A null or empty list hides the check-in row.
            if (data != null && !data.isEmpty()) {
                mCheckinsContainer.setVisibility(View.VISIBLE);
                mCheckins.bindData(data);
            } else {
                mCheckinsContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Showup>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> mReviewCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The selection leaves out rows whose user_id equals the current user's id from
            // StateManager, so that user's own rating is never shown as a review. The null sort
            // order leaves ordering to the provider.
            return new CursorLoader(getActivity(), ItemRatingsTable.buildRatingsForItemUri(mItemId),
                    UtilCursor.IItemRatingsQuery.PROJECTION, "item_ratings.user_id != ?",
                    new String[]{StateManager.getUserId(getActivity())}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (!isAdded() || getView() == null) {
                return;
            }
            // Old cards are cleared first, so a redelivered cursor replaces the list instead of
            // appending to it.
            mReviews.removeAllViews();
            // The same cursor can arrive again after it was already walked, so it is rewound
            // before the first row. A cursor with 3 rows yields exactly 3 cards.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                ReviewCardView review = new ReviewCardView(getActivity());
                review.setData(new ItemRating(data));
                mReviews.addView(review);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void trackStickyTabFragment() {
        // Records a user-action metric with the identifier "iteminfotab" and the item id as its
        // target.
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("iteminfotab").setTargetId(mItemId).track();
    }
}
