/*
 * bind rebuilds the container's buttons for one item each time it is called. The bookmark button
 * appears when favorites are enabled, check in always appears, and the meeting and information
 * buttons appear only for items without timings when their cloud settings are on. Bookmark state
 * is read from UserContextCacheImpl. A tap updates the button at once and queues a BookMarkerJob.
 * A failure comes back as a BookmarkJobErrorEvent, which only reaches onEventMainThread while
 * registered. The information button keeps its state in its own selected flag, and the network
 * callback reverts that flag on error.
 */
package me.welretor.ui.agenda.details;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import javax.inject.Inject;

import de.greenrobot.event.EventBus;
import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.dialog.SendMessageDialog;
import me.welretor.util.CloudConfigFileManager;

/**
 * The action buttons of an item's details: bookmark (My Agenda), check in, and request a meeting
 * (exhibitors, when the event allows messaging them) or information. Call {@link #register()} and
 * {@link #unregister()} with the host's resume and pause, so a failed bookmark is shown undone.
 */
public class ContextualButtonManager {

    /**
     * Filled by the injection in the constructor; used only to queue bookmark jobs.
     */
    @Inject
    ApiJobManager mApiJobManager;

    private final FragmentActivity mActivity;
    private final ViewGroup mContainer;
    /**
     * Null until the first bind; register and the error handler check it before reading it.
     */
    private Item mItem;
    /**
     * Null when favorites are disabled, in which case updateBookmarkButton does nothing.
     */
    private Button mBookmarkButton;

    public ContextualButtonManager(FragmentActivity activity, ViewGroup container) {
        // Injection runs first so mApiJobManager is set before any button can queue a job.
        WelreTorApplication.getInstance().inject(this);
        mActivity = activity;
        mContainer = container;
    }

    public void bind(Item item) {
        mItem = item;
        // Clearing first keeps a second bind, such as after the item reloads, from stacking
        // duplicate buttons.
        mContainer.removeAllViews();
        mBookmarkButton = null;
        if (CloudConfigFileManager.isSettingEnabled(mActivity, CloudConfigSetting.FAVORITES_ENABLED, true)) {
            mBookmarkButton = addButton(R.string.bookmark, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBookmark();
                }
            });
            mBookmarkButton.setId(R.id.contextual_button_bookmark);
            // The initial state comes from the user-context cache, not from the item.
            updateBookmarkButton(UserContextCacheImpl.getInstance().isFavorite(mItem.getId()));
        }
        Button checkIn = addButton(R.string.check_in, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("checkinbutton")
                        .setTargetId(mItem.getId()).addMetadata("view", "item").track();
                // The metric is tracked before the check-in screen for this item is opened.
                mActivity.startActivity(UpdateFragmentActivity.createIntent(mActivity, mItem));
            }
        });
        checkIn.setId(R.id.contextual_button_check_in);
        if (!mItem.hasItemTimings()
                && CloudConfigFileManager.isSettingEnabled(mActivity, CloudConfigSetting.EXHIBITOR_MESSAGING_ENABLED, false)) {
            Button meeting = addButton(R.string.request_meeting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendMessageDialog.createInstance(mItem).show(mActivity.getSupportFragmentManager(), SendMessageDialog.FRAGMENT_TAG);
                }
            });
            meeting.setId(R.id.contextual_button_request_meeting);
        }
        if (!mItem.hasItemTimings()
                && CloudConfigFileManager.isSettingEnabled(mActivity, CloudConfigSetting.EXHIBITOR_REQUEST_INFORMATION_ENABLED, false)) {
            addButton(R.string.request_information, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Button button = (Button) v;
                    // The button's selected flag is the source of truth. For example, an
                    // unselected button means this tap sends a request, and a selected one means
                    // it cancels.
                    final boolean requested = !button.isSelected();
                    // The flag is flipped before the call so the button reacts at once; the
                    // callback undoes it only on failure.
                    setInformationRequested(button, requested);
                    NetworkRequestCallBack<List<Lead>> callBack = new NetworkRequestCallBack<List<Lead>>() {
                        @Override
                        protected void handleResponse(ApiResponse<List<Lead>> apiResponse) {
                        }

                        @Override
                        protected void handleServerError(ResponseException e) {
                            // Restores the state from before the tap, then tells the user the
                            // request failed.
                            setInformationRequested(button, !requested);
                            Toast.makeText(mActivity, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void handleNoNetwork(ResponseException e) {
                            // No network is handled exactly like a server error: revert and show a
                            // toast.
                            handleServerError(e);
                        }
                    };
                    if (requested) {
                        ServerApi.sendInformationRequest(mItem.getId(), callBack);
                    } else {
                        ServerApi.cancelInformationRequest(mItem.getId(), callBack);
                    }
                }
            }).setId(R.id.contextual_button_request_information);
        }
    }

    private void setInformationRequested(Button button, boolean requested) {
        button.setSelected(requested);
        button.setText(requested ? R.string.information_requested : R.string.request_information);
    }

    private Button addButton(int textRes, View.OnClickListener listener) {
        // Inflating with attachToRoot false returns the button itself, not the container, so it
        // can be configured and then added.
        Button button = (Button) LayoutInflater.from(mActivity).inflate(R.layout.contextual_button, mContainer, false);
        button.setText(textRes);
        button.setOnClickListener(listener);
        mContainer.addView(button);
        return button;
    }

    private void toggleBookmark() {
        // The new state is the inverse of the cached one. The cache is not written here; the
        // button shows the new state at once and the job does the rest.
        boolean favorite = !UserContextCacheImpl.getInstance().isFavorite(mItem.getId());
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("bookmarkbutton")
                .setTargetId(mItem.getId()).addMetadata("view", "item")
                .addMetadata("bookmarked", String.valueOf(favorite)).track();
        updateBookmarkButton(favorite);
        mApiJobManager.addJobInBackground(new BookMarkerJob(mItem));
    }

    private void updateBookmarkButton(boolean favorite) {
        if (mBookmarkButton != null) {
            mBookmarkButton.setText(favorite ? R.string.bookmarked : R.string.bookmark);
            mBookmarkButton.setSelected(favorite);
        }
    }

    public void register() {
        // The isRegistered check lets register run on every resume, since EventBus throws when the
        // same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mItem != null) {
            // Re-reads the cache because the bookmark may have changed on another screen while
            // this one was paused.
            updateBookmarkButton(UserContextCacheImpl.getInstance().isFavorite(mItem.getId()));
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The job has already put the cache back; the button follows it.
     */
    public void onEventMainThread(BookMarkerJob.BookmarkJobErrorEvent event) {
        // Before the first bind there is no button state to fix, so the event is ignored.
        if (mItem != null) {
            updateBookmarkButton(UserContextCacheImpl.getInstance().isFavorite(mItem.getId()));
            Toast.makeText(mActivity, mActivity.getString(R.string.bookmark_failed,
                    event.responseException.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }
}
