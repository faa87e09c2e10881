/*
 * Loads one user's profile off the main thread from the content provider into a
 * ProfileV2ViewModel. It reads the user row first, and only if that row exists does it read
 * followers, following, group interests and the full badge table. deliverResult caches each result
 * so onStartLoading can hand it back again without querying. One ForceLoadContentObserver on the
 * user, following and followed-by URIs reloads when those rows change; interest and badge changes
 * are not observed. onReset cancels work, drops the cache and unregisters the observer, so the
 * next start registers it again.
 */
package me.welretor.ui.user.profilev2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.Badge;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.db.tables.BadgesTable;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

public class ProfileV2Loader extends AsyncTaskLoader<ProfileV2ViewModel> {

    /**
     * Last delivered model, kept so a restart can redeliver it at once; null before the first
     * delivery and after onReset.
     */
    private ProfileV2ViewModel mProfileV2ViewModel;
    /**
     * A single observer shared by all three registered URIs; non-null exactly while it is
     * registered.
     */
    private ForceLoadContentObserver mObserver;
    private String mUserId;

    public ProfileV2Loader(Context context, @NonNull String userId) {
        super(context);
        mUserId = userId;
    }

    /**
     * Status is set only when the user row is missing, and in that case the four lists stay null,
     * so readers of the model must check user or status before touching the lists.
     */
    @Override
    public ProfileV2ViewModel loadInBackground() {
        ContentResolver contentResolver = getContext().getContentResolver();
        ProfileV2ViewModel profileModel = new ProfileV2ViewModel();

        profileModel.user = getUser(contentResolver);
        if (profileModel.user == null) {
            profileModel.status = ProfileV2ViewModel.NOT_FOUND;
        } else {
            profileModel.followers = getFollowers(contentResolver);
            profileModel.following = getFollowing(contentResolver);
            profileModel.userGroupList = getUserInterests(contentResolver);
            profileModel.allBadges = getAllBadges(contentResolver);
        }
        return profileModel;
    }

    /**
     * Results that arrive after a reset are dropped. Otherwise the result is cached even while
     * stopped, so the next onStartLoading delivers it.
     */
    @Override
    public void deliverResult(ProfileV2ViewModel data) {
        if (isReset()) {
            return;
        }
        mProfileV2ViewModel = data;

        if (isStarted()) {
            super.deliverResult(mProfileV2ViewModel);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mProfileV2ViewModel != null) {
            deliverResult(mProfileV2ViewModel);
        }
        // The observer is registered once, when it is made, and unregistered in onReset.
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(UserTable.buildGetByUserId(mUserId), true, mObserver);
            getContext().getContentResolver().registerContentObserver(UserTable.buildUserFollowingUri(mUserId), true, mObserver);
            getContext().getContentResolver().registerContentObserver(UserTable.buildUserFollowedByUri(mUserId), true, mObserver);
        }
        // takeContentChanged is true when the observer fired while the loader was stopped. A
        // missing cache also forces a query, as on the first start.
        if (takeContentChanged() || mProfileV2ViewModel == null) {
            forceLoad();
        }
    }

    /**
     * Only the in-flight load is cancelled; the cached model and the observer stay until onReset.
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    private User getUser(ContentResolver contentResolver) {
        User user = null;
        // Only the first row is read, so an empty cursor leaves user null and the profile is
        // reported NOT_FOUND. If building the user throws, the exception is logged and null is
        // returned too.
        Cursor cursor = contentResolver.query(UserTable.buildGetByUserId(mUserId), UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    user = User.createUserFromCursor(cursor);
                }
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        return user;
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (mProfileV2ViewModel != null) {
            mProfileV2ViewModel = null;
        }

        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    private List<User> getFollowing(ContentResolver contentResolver) {
        // Rows are sorted by last name in localized collation, with user_id breaking ties;
        // followers use the same order. If a row fails partway, the list keeps the users read
        // before it.
        Cursor cursor = contentResolver.query(UserTable.buildUserFollowingUri(mUserId), UtilCursor.IUserDetailsQuery.PROJECTION, null, null, "last_name COLLATE LOCALIZED, user_id");
        List<User> userFollowing = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    userFollowing.add(User.createUserFromCursor(cursor));
                }
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        return userFollowing;
    }

    private List<User> getFollowers(ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(UserTable.buildUserFollowedByUri(mUserId), UtilCursor.IUserDetailsQuery.PROJECTION, null, null, "last_name COLLATE LOCALIZED, user_id");
        List<User> userFollowers = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    userFollowers.add(User.createUserFromCursor(cursor));
                }
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        return userFollowers;
    }

    private List<UserGroup> getUserInterests(ContentResolver contentResolver) {
        // Columns are read by index, so the order of UserInterestsQuery.PROJECTION must match
        // GROUP_ID and GROUP_NAME.
        Cursor cursor = contentResolver.query(GroupTable.buildUserInterests(mUserId), UserInterestsQuery.PROJECTION, null, null, "group_name COLLATE LOCALIZED ");
        List<UserGroup> userGroups = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    UserGroup userGroup = new UserGroup();
                    userGroup.setId(cursor.getString(UserInterestsQuery.GROUP_ID));
                    userGroup.setName(cursor.getString(UserInterestsQuery.GROUP_NAME));
                    userGroups.add(userGroup);
                }
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        return userGroups;
    }

    private List<Badge> getAllBadges(ContentResolver contentResolver) {
        // Every badge in the table is read, not only this user's, with no sort order given.
        Cursor cursor = contentResolver.query(BadgesTable.CONTENT_URI, UtilCursor.IBadgesQuery.PROJECTION, null, null, null);
        List<Badge> allBadges = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Badge badge = new Badge(cursor);
                    allBadges.add(badge);
                }
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        return allBadges;
    }


    /**
     * Projection for the interests query, together with the column positions it produces: index 0
     * holds the group id and index 1 holds the group name.
     */
    public interface UserInterestsQuery {
        String[] PROJECTION = {
                "group_app.group_id",
                "group_app.group_name"};

        int GROUP_ID = 0;
        int GROUP_NAME = 1;
    }


}
