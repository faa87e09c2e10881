/*
 * A subclass supplies the users' cursor through AbstractListView, and each row is bound from a
 * User built from that row. The follow button queues a FollowerJob and flips its icon at once, and
 * the following state comes from UserContextCacheImpl. Refresh status reaches the list through the
 * ResultReceiver returned by getReceiver, and updateCustomEmptyView switches the empty view
 * between a spinner and the empty text and icon. When isSearch() is true, the intent's data URI is
 * passed to triggerServerSearch once the activity is created.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.v2.User;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * A list of users from the local provider: picture, name, company and a follow button for other
 * users. A tap opens the user's profile. While a server refresh runs, the empty view shows a
 * spinner; after it, the empty text and icon.
 */
public abstract class BaseUserListFragment extends AbstractListView {

    /**
     * Filled by the inject call in onCreate.
     */
    @Inject
    ApiJobManager mApiJobManager;

    private View mEmptyProgress;
    private ImageView mEmptyIcon;
    private TextView mEmptyText;

    /**
     * Its Handler is bound to the main looper, so results touch views on the main thread whichever
     * thread sends them.
     */
    private final ResultReceiver mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A result can arrive after the fragment is detached; getString and getResources would
            // fail then.
            if (isAdded()) {
                // A running status shows the spinner; any other code shows the empty icon and
                // text.
                updateCustomEmptyView(resultCode == EventDataNetworkRequestCallBack.STATUS_RUNNING);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WelreTorApplication.getInstance().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The empty view may be absent. Then all three fields stay null and updateCustomEmptyView
        // does nothing.
        View emptyView = getAbsListView().getEmptyView();
        if (emptyView != null) {
            mEmptyProgress = emptyView.findViewById(R.id.empty_list_progress);
            mEmptyIcon = (ImageView) emptyView.findViewById(R.id.empty_list_icon);
            mEmptyText = (TextView) emptyView.findViewById(R.id.empty_list_textview);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty view starts showing its icon and text, not the spinner.
        updateCustomEmptyView(false);
        if (isSearch()) {
            triggerServerSearch(getIntent().getData());
        }
    }

    @Override
    public void onDestroyView() {
        mEmptyProgress = null;
        mEmptyIcon = null;
        mEmptyText = null;
        super.onDestroyView();
    }

    public ResultReceiver getReceiver() {
        return mReceiver;
    }

    /**
     * Shows the spinner in the empty view, or the empty icon and text.
     */
    public void updateCustomEmptyView(boolean showProgress) {
        // The three views are set and cleared together, so checking one of them is enough.
        if (mEmptyText == null) {
            return;
        }
        mEmptyProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        mEmptyIcon.setVisibility(showProgress ? View.GONE : View.VISIBLE);
        mEmptyIcon.setImageDrawable(getErrorIcon());
        mEmptyText.setVisibility(showProgress ? View.GONE : View.VISIBLE);
        mEmptyText.setText(getEmptyViewText());
    }

    protected String getEmptyViewText() {
        return getString(R.string.no_users);
    }

    public Drawable getErrorIcon() {
        return getResources().getDrawable(R.drawable.ic_no_users);
    }

    /**
     * Asks the server for the users matching a user/search/&lt;text&gt; uri; lists without server
     * search do nothing.
     */
    public void triggerServerSearch(Uri searchUri) {
    }

    @Override
    protected int getGroupColumn() {
        return 0;
    }

    @Override
    protected int getHeaderLayout() {
        return 0;
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false);
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        final User user = User.createUserFromCursor(cursor);
        CircularPersonView userImg = (CircularPersonView) view.findViewById(R.id.user_list_item_profile_image);
        TextView userName = (TextView) view.findViewById(R.id.user_list_item_text);
        TextView userDescription = (TextView) view.findViewById(R.id.user_list_item_description);
        final ImageButton followButton = (ImageButton) view.findViewById(R.id.user_list_item_follow_button);

        userImg.setData(user.getImageUrl(), user.getName(), user.getUserId());
        userName.setText(user.getName());
        userDescription.setText(user.getCompany());
        // A blank company hides the description line instead of leaving an empty gap.
        userDescription.setVisibility(StringUtils.isBlank(user.getCompany()) ? View.GONE : View.VISIBLE);

        // The signed-in user's own row has no follow button.
        if (Utils.isCurrentUser(user.getUserId(), context)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            updateFollowButton(followButton, UserContextCacheImpl.getInstance().isFollowing(user.getUserId()));
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cached state is read at tap time, not at bind time, and the button then
                    // shows the opposite of it right away, without waiting for the job.
                    boolean following = UserContextCacheImpl.getInstance().isFollowing(user.getUserId());
                    mApiJobManager.addJobInBackground(new FollowerJob(user.getUserId()));
                    updateFollowButton(followButton, !following);
                }
            });
        }
    }

    private void updateFollowButton(ImageButton followButton, boolean following) {
        followButton.setImageResource(following ? R.drawable.ic_following : R.drawable.ic_follow);
        followButton.setContentDescription(getString(following ? R.string.following : R.string.follow));
    }

    @Override
    protected void onItemSelection(AbsListView list, View view, int position, long id) {
        Cursor cursor = getCursor();
        // moveToPosition fails for a position outside the cursor, and then nothing is opened.
        if (cursor != null && cursor.moveToPosition(position)) {
            String userId = User.createUserFromCursor(cursor).getUserId();
            startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, getActivity()));
        }
    }
}
