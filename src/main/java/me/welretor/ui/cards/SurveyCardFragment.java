/*
 * Loads the surveys linked to one item from the local content provider and shows them in a
 * `SurveyCardView`. When there are none, it hides both the card and its parent container. The item
 * id travels in the arguments bundle from `createInstance`, is read in `onCreate`, and a cursor
 * loader is restarted in `onActivityCreated` only for a non-blank id. `onLoadFinished` posts the
 * cursor-to-`Survey` conversion onto the main looper, where it uses the context from `onAttach`
 * and the card and container saved in `onCreateView`.
 */
package me.welretor.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.Survey;
import me.welretor.db.tables.SurveyTable;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment used for displaying a list of surveys for an item
 */
public class SurveyCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>  {

    private SurveyCardView mSurveyCard;
    private Context mContext;
    /**
     * Identifies this query within the fragment's `LoaderManager`; the same id is passed back to
     * `onCreateLoader`.
     */
    private static final int SURVEY_LOADER_ID = 404;
    private String mItemId;

    private ViewGroup mContainer;

    public static SurveyCardFragment createInstance(String itemId) {
        SurveyCardFragment surveyCardFragment = new SurveyCardFragment();
        Bundle args = new Bundle();
        // The key "ARGS" must match the key read back in `onCreate`, or `mItemId` ends up null and
        // no load starts.
        args.putString("ARGS", itemId);
        surveyCardFragment.setArguments(args);
        return surveyCardFragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, which is why the
     * item id is carried in the arguments bundle rather than passed here.
     */
    public SurveyCardFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemId = getArguments().getString("ARGS");
    }

    @Override
       public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mSurveyCard = new SurveyCardView(mContext);
        // The card copies the container's layout params, so this needs a non-null container; a
        // null one throws here.
        mSurveyCard.setLayoutParams(container.getLayoutParams());
        // Kept so load results can show or hide the whole parent container, not just the card.
        mContainer = container;
        return mSurveyCard;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isNotBlank(mItemId)){
            // `restartLoader` discards any existing loader with this id, so each activity creation
            // runs a fresh query rather than reusing earlier results.
            getLoaderManager().restartLoader(SURVEY_LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // There is no selection, so the item-specific URI alone limits the rows. Rows are ordered
        // by ascending `complete`, then most recently `started`, then name with localized
        // collation.
        return new CursorLoader(mContext, SurveyTable.buildSurveysForItemIdUri(mItemId),
                UtilCursor.ISurveysQuery.PROJECTION, null, null,
                "survey_reference.complete ASC, survey_reference.started DESC, surveys.name COLLATE LOCALIZED");
    }

    /**
     * Posting to the main looper runs cursor reading and view updates on the UI thread, after
     * `onLoadFinished` has returned.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // A null cursor, or a fragment that is no longer added, leaves the card as it was.
        if (isAdded() && cursor != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // By now the fragment may be gone or a newer load may have closed this cursor.
                    if (!isAdded() || cursor.isClosed()) {
                        return;
                    }
                    // An empty cursor fails `moveToFirst` and takes the `else` branch, which hides
                    // the card and its container.
                    if(cursor.moveToFirst()) {
                        List<Survey> surveys = new ArrayList<Survey>();
                        do {
                            Survey survey = new Survey(cursor);
                            // Each survey gets this fragment's item id. `SurveyCardView` uses it
                            // both for the completion check and when starting the survey.
                            survey.setItemId(mItemId);
                            surveys.add(survey);
                        } while(cursor.moveToNext());

                        mSurveyCard.setVisibility(View.VISIBLE);
                        mSurveyCard.setSurveys(surveys);

                        if (mContainer!= null) {
                            mContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mSurveyCard.setVisibility(View.GONE);
                        if (mContainer!= null) {
                            mContainer.setVisibility(View.GONE);
                        }
                    }

                }
            });
        }
    }

    /**
     * Nothing is cleared when the loader resets; the card keeps its last survey list.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }
}
