package me.welretor.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.job.ApiJobManager;
import me.welretor.job.CheckinCommentJob;

/**
 * Asks before deleting one of the user's comments; on yes the comment leaves the post at once and
 * CheckinCommentJob deletes it on the server (a server error puts it back).
 */
public class CommentDialogFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = "comment_dialog";
    private static final String ACTIVITY_ID = "activity_id";
    private static final String ACTIVITY_FEED_ITEM = "activity_feed_item";
    private static final String COMMENT_INDEX = "comment_index";

    @Inject
    ApiJobManager mApiJobManager;

    /**
     * The comment is given by its position in the item's comments, so the job removes that very
     * object from the item.
     */
    public static CommentDialogFragment createInstance(String activityId, ActivityFeedItem activityFeedItem, int commentIndex) {
        CommentDialogFragment fragment = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putString(ACTIVITY_ID, activityId);
        // The item is stored in the arguments so it is still there if the fragment is recreated.
        args.putSerializable(ACTIVITY_FEED_ITEM, activityFeedItem);
        args.putInt(COMMENT_INDEX, commentIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection in onCreate fills mApiJobManager before the dialog exists, so the Delete
        // button always has a job manager.
        WelreTorApplication.getInstance().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_this_comment_)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void deleteComment() {
        ActivityFeedItem activityFeedItem = (ActivityFeedItem) getArguments().getSerializable(ACTIVITY_FEED_ITEM);
        // The comment is taken from the same item object that goes to the job, so the job can find
        // it among that item's comments. The index must be valid for those comments.
        CheckinComment comment = activityFeedItem.getComments().get(getArguments().getInt(COMMENT_INDEX));
        // The job is queued in the background, and the dialog closes without waiting for the
        // server.
        mApiJobManager.addJobInBackground(new CheckinCommentJob(getArguments().getString(ACTIVITY_ID), comment, false, activityFeedItem));
    }
}
