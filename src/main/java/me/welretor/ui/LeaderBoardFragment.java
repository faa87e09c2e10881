/*
 * Shows users from LEADERBOARD_URI in SCORE_SORT order, through the CursorLoader the
 * BaseUserListFragment base requests under id 208. Each row's name is prefixed with its rank.
 * Every onResume asks ServerApi for the leaderboard, passing the base's receiver. The search and
 * intent-argument hooks do nothing.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The event's leaderboard: the top users by score, highest first, each row numbered with its rank.
 * Refreshed from the server on every resume.
 */
public class LeaderBoardFragment extends BaseUserListFragment {

    private static final int LEADERBOARD_LOADER_ID = 208;

    @Override
    public void onResume() {
        super.onResume();
        // Requests fresh scores from the server on every resume, not only the first one.
        triggerDataSync();
    }

    @Override
    protected CursorLoader createCursorLoader(int loaderId, Bundle args) {
        return new CursorLoader(getActivity(), UserTable.LEADERBOARD_URI, UtilCursor.IUserDetailsQuery.PROJECTION,
                null, null, UserTable.SCORE_SORT);
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        super.getViewImpl(view, context, cursor);
        TextView userName = (TextView) view.findViewById(R.id.user_list_item_text);
        // The rank is the cursor position plus one, placed before the text that super has just
        // set. Row 0 showing "Name" becomes "1. Name". This line must stay after the super call.
        userName.setText((cursor.getPosition() + 1) + ". " + userName.getText());
    }

    @Override
    protected void getIntentArgs() {
    }

    @Override
    protected int getLoaderIndentifier() {
        return LEADERBOARD_LOADER_ID;
    }

    @Override
    protected void triggerDataSync() {
        ServerApi.getLeaderboard(getReceiver());
    }

    @Override
    protected void goSearch() {
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    protected String getEmptyViewText() {
        return getString(R.string.no_leaderboard);
    }

    @Override
    public String getViewTrackerConstant() {
        return "leaderboard";
    }
}
