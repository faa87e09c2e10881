/*
 * The post comes from the fragment's arguments and is shown at once. A loader on the post's row in
 * ActivityTable then replaces it with the stored copy whenever that row changes. showItem rebuilds
 * the adapter each time, so the list always shows the latest item given to it. Sending adds the
 * comment locally, queues it, clears the box and hides the keyboard. Deleting goes through
 * CommentDialogFragment, which receives the comment's index in the item's comment list.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Date;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.Metric;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.CheckinCommentJob;
import me.welretor.ui.dialog.CommentDialogFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.views.SocialAutoCompleteTextView;

import org.apache.commons.lang3.StringUtils;

/**
 * One post in full with its comments, and a box to write a comment with @mentions and #hashtags.
 * A sent comment shows at once and goes to the server through CheckinCommentJob; a long press on one's
 * own comment offers to delete it. The list follows the post's row in the database, so what the job
 * writes (the server's comment, or the undo after an error) shows as it lands.
 */
public class CheckinCommentsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument keys. ACTIVITY_FEED_ITEM carries the post, and the three booleans control focus,
     * the keyboard and scrolling to the last row.
     */
    public static final String ACTIVITY_FEED_ITEM = "activity_feed_item";
    public static final String ACTIVITY_GROUP_ID = "activity_group_id";
    public static final String OPEN_KEYBOARD = "open_keyboard";
    public static final String HAS_FOCUS = "has_focus";
    public static final String AUTO_SCROLL = "auto_scroll";
    /**
     * Loader id, unique only within this fragment's loader manager.
     */
    private static final int ACTIVITY_LOADER_ID = 0;

    @Inject
    ApiJobManager mApiJobManager;

    private ActivityFeedItem mActivityFeedItem;
    private String mActivityId;
    private ListView mListView;
    private SocialAutoCompleteTextView mCommentText;
    private View mSendButton;
    private CheckinDetailsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelreTorApplication.getInstance().inject(this);
        mActivityFeedItem = (ActivityFeedItem) getArguments().getSerializable(ACTIVITY_FEED_ITEM);
        // With no activity id in the arguments, the id comes from the post, so the post must be in
        // the arguments then.
        mActivityId = getArguments().getString(ACTIVITY_ID);
        if (mActivityId == null) {
            mActivityId = mActivityFeedItem.getActivityId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkin_comments, container, false);
        mListView = (ListView) view.findViewById(R.id.checkin_comments_list);
        mCommentText = (SocialAutoCompleteTextView) view.findViewById(R.id.checkin_comments_text);
        mSendButton = view.findViewById(R.id.checkin_comments_send);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true uses up the long press only when the delete dialog is shown.
                return offerDelete(mAdapter.getItem(position));
            }
        });
        // The post from the arguments is shown before the loader delivers the stored row.
        showItem(mActivityFeedItem);
        if (getArguments().getBoolean(HAS_FOCUS)) {
            mCommentText.requestFocus();
        }
        if (getArguments().getBoolean(OPEN_KEYBOARD)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mCommentText, InputMethodManager.SHOW_IMPLICIT);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFlockActionBarTitle(getString(R.string.comments));
        // The loader starts only after the activity exists, because onCreateLoader needs
        // getActivity().
        getLoaderManager().initLoader(ACTIVITY_LOADER_ID, null, this);
    }

    private void showItem(ActivityFeedItem activityFeedItem) {
        mActivityFeedItem = activityFeedItem;
        mAdapter = new CheckinDetailsAdapter(getActivity(), activityFeedItem);
        mListView.setAdapter(mAdapter);
        if (getArguments().getBoolean(AUTO_SCROLL)) {
            // Scrolls to the last row; the count includes whatever rows the adapter adds for the
            // post itself.
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    private void postComment() {
        String text = mCommentText.getText().toString();
        // Blank or whitespace-only text sends nothing and leaves the box as it is.
        if (StringUtils.isBlank(text)) {
            return;
        }
        CheckinComment comment = new CheckinComment();
        comment.setComments(text);
        comment.setMetadataTags(mCommentText.getMetadataTags());
        comment.setCreated(new Date());
        mApiJobManager.addJobInBackground(new CheckinCommentJob(mActivityId, comment, true, mActivityFeedItem));
        // The new comment is shown before the server answers. It has no id yet, so offerDelete
        // refuses it until the stored row replaces it.
        mAdapter.add(comment);
        mAdapter.notifyDataSetChanged();
        // Keeps the just-sent comment in view.
        mListView.setSelection(mAdapter.getCount() - 1);
        mCommentText.setText("");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("postcommentbutton")
                .addMetadata("statusupdateid", mActivityId)
                .track();
    }

    /**
     * Only the user's own comments that the server knows (they have an id) can be deleted.
     */
    private boolean offerDelete(CheckinComment comment) {
        // Every check must pass: the comment exists, has a server id, and belongs to the signed-in
        // user, and the post has a comment list.
        if (comment == null || comment.getId() == null || comment.getUser() == null
                || !StringUtils.equals(comment.getUser().getId(), StateManager.getUserId(getActivity()))
                || mActivityFeedItem.getComments() == null) {
            return false;
        }
        // The dialog works by position in the post's comment list, so a comment not found there
        // (index -1) cannot be offered for deletion.
        int index = mActivityFeedItem.getComments().indexOf(comment);
        if (index == -1) {
            return false;
        }
        CommentDialogFragment.createInstance(mActivityId, mActivityFeedItem, index)
                .show(getFragmentManager(), CommentDialogFragment.FRAGMENT_TAG);
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads the single row for this activity id, with no selection or sort order.
        return new CursorLoader(getActivity(), ActivityTable.buildbyActivityId(mActivityId), UtilCursor.IActivityQuery.PROJECTION,
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor or a row that cannot be parsed leaves the current item on screen.
        if (data != null && data.moveToFirst()) {
            ActivityFeedItem stored = ActivityFeedItem.fromCursor(data, Utils.createGsonParser());
            if (stored != null) {
                showItem(stored);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public String getViewTrackerConstant() {
        return "comments";
    }
}
