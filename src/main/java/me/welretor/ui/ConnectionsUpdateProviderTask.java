/*
 * Records a follow or unfollow between a given user and the signed-in user in the local content
 * provider, off the main thread.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.AsyncTask;

import me.welretor.StateManager;
import me.welretor.api.model.v2.User;
import me.welretor.db.tables.UserTable;

public class ConnectionsUpdateProviderTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private boolean isFollow;

    public ConnectionsUpdateProviderTask(Context context, boolean isFollow) {
        // Only the application context is kept, so the task holds no reference to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.isFollow = isFollow;
    }

    @Override
    protected Void doInBackground(String... params) {
        // The first parameter is the id of the user being followed or unfollowed; any later ones
        // are ignored.
        String userId = params[0];

        if (isFollow) {
            context.getContentResolver().insert(UserTable.buildUserFollowedByUri(userId), User.getContentValuesForConnection(userId,StateManager.getUser(context).getId()));
        } else {
            context.getContentResolver().delete(UserTable.buildUserFollowedByUri(userId), null,new String[] {String.valueOf(userId),String.valueOf(StateManager.getUser(context).getId())});
        }

        return null;
    }
}
