/*
 * Hosts the profile screen: a hero header sized to a share of the screen height, a tab strip, and
 * a pager with the about, networking and activity feed tabs. onCreate takes the user id from the
 * last path segment of the "ARGS" URI and starts the server requests, or closes the activity when
 * the id is missing. onCreateView builds the pager and then restarts a loader, whose
 * ProfileV2ViewModel goes to the hero, the toolbar avatar and the about and networking tabs. Tab
 * scrolls come in through onScrollChanged, which moves the sticky tab indicator, syncs the other
 * pages and slides a toolbar avatar in or out depending on whether the hero image is visible. The
 * menu offers a follow toggle on other users' profiles and a notification count on the user's own
 * profile, kept current through EventBus events.
 */
package me.welretor.ui.user.profilev2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.User;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.NotificationCountUpdateEvent;
import me.welretor.events.SocialNetworkStateUpdatedEvent;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.notifications.NotificationsManager;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.PagerSlidingTabStrip;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;
import me.welretor.ui.views.parallexedtabs.StickyTabsIndicator;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class ProfileV2Fragment extends BaseFragment implements StickyScrollListener, LoaderManager.LoaderCallbacks<ProfileV2ViewModel> {
    /**
     * The share of the screen height given to the hero; the activity feed header uses it too so
     * its padding matches.
     */
    public static final double SCREEN_PROPORTION = 0.65;

    @InjectView(R.id.user_profile_v2_view_pager)
    ViewPager mUserViewPager;
    @InjectView(R.id.user_profile_v2_pager_indicator)
    PagerSlidingTabStrip mPagerSlidingTabStrip;
    @InjectView(R.id.dockable_indicator)
    StickyTabsIndicator mStickyTabsIndicator;
    @InjectView(R.id.profile_v2_hero_layout)
    ProfileHeroShotView mHeroShotContainer;
    @Inject
    ApiJobManager mApiJobManager;

    private ProfileV2PagerAdapter mUserPagerAdapter;
    private ProfileV2NetworkingFragment mProfileV2NetworkingFragment;
    private ProfileV2AboutFragment mProfileV2AboutFragment;
    private String mUserId;
    private boolean mIsFollowing;
    private Animation mSlidingUpAnimation;
    private Animation mSlideOutBottomAnimation;
    private Context mContext;
    private static final int USER_PROFILE_LOADER = 202;
    private Handler mHandler = new Handler();
    /**
     * Set in onCreate from the screen height. For example, a 1920px screen gives 1920 × 0.65 =
     * 1248px.
     */
    public int heroViewHeight;

    /**
     * menu items
     **/
    private MenuItem mFollowMenuItem;
    private MenuItem mUserImageMenuItem;
    private MenuItem mNotificationCount;
    private NotificationCountButton mNotificationCountButton;
    CircularPersonView mToolbarUserImg;
    private User mUser;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister call in onDestroy, so events keep
        // arriving across view recreation.
        EventBus.getDefault().register(this);
        WelreTorApplication.getInstance().inject(this);

        setHasOptionsMenu(true);

        heroViewHeight = (int) (UIUtils.getScreenHeightInPx(getActivity()) * SCREEN_PROPORTION);

        // "ARGS" holds a URI string, and the user id is its last path segment.
        if (getArguments() != null && StringUtils.isNotBlank(getArguments().getString("ARGS"))) {
            mUserId = Uri.parse(getArguments().getString("ARGS")).getLastPathSegment();
        }

        // With no id, the activity is closed and the animations are never loaded.
        if (StringUtils.isEmpty(mUserId)) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            triggerDataSync();
            // Follow state is only read for other users; on the user's own profile it stays false.
            if (!Utils.isCurrentUser(mUserId, getActivity())) {
                mIsFollowing = UserContextCacheImpl.getInstance().isFollowing(mUserId);
            }
            mSlidingUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
            mSlidingUpAnimation.setDuration(getResources().getInteger(R.integer.v3_animation_duration_fast));
            mSlidingUpAnimation.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);

            mSlideOutBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
            mSlideOutBottomAnimation.setDuration(getResources().getInteger(R.integer.v3_animation_duration_fast));
            mSlideOutBottomAnimation.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);
            // When the slide-out ends, the avatar becomes INVISIBLE, and onPrepareOptionsMenu then
            // hides its menu item.
            mSlideOutBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mToolbarUserImg.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Logs the tab shown first; later selections are logged by the page-change listener set in
        // initProfile.
        trackTab(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The hero container is still referenced after the view is gone; it is null when onCreate
        // closed the screen before any view was made.
        if (mHeroShotContainer != null) {
            mHeroShotContainer.unRegisterFBCallback();
        }
    }

    public void onEventMainThread(NotificationCountUpdateEvent notificationCountUpdateEvent) {
        if (isAdded()) {
            updateNotificationMenuItem(notificationCountUpdateEvent.getCount());
        }
    }

    public void onEventMainThread(SocialNetworkStateUpdatedEvent socialNetworkStateUpdatedEvent) {
        User user = socialNetworkStateUpdatedEvent.getUser();
        // Only the user's own profile reacts. The Facebook button follows the connection state
        // both ways, while the Twitter and LinkedIn buttons are only turned on here.
        if (Utils.isCurrentUser(mUserId, mContext)) {
            if (user.isOAuthConnectedToFacebook()) {
                mHeroShotContainer.setFacebookButtonEnabled(true);
            } else {
                mHeroShotContainer.setFacebookButtonEnabled(false);
            }

            if (user.isOAuthConnectedToTwitter()) {
                mHeroShotContainer.setTwitterButtonEnabled((true));
            }

            if (user.isOAuthConnectedToLinkedIn()) {
                mHeroShotContainer.setLinkedinButtonEnabled((true));
            }
        }
    }

    private void triggerDataSync() {
        // Only the user fetch reports through a receiver, and its callback does nothing. The
        // follower and following requests pass no receiver.
        SyncStatusUpdaterFragment mSyncStatusUpdaterFragment = new SyncStatusUpdaterFragment();
        mSyncStatusUpdaterFragment.setCallback(new UserApiCallback());

        ServerApi.getUserById(mUserId, mSyncStatusUpdaterFragment.getReceiver());
        ServerApi.getUserFollowedBy(mUserId, null);
        ServerApi.getUserFollowing(mUserId, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.profile_v2_fragment_view, container, false);
        ButterKnife.inject(this, view);

        // A limit of 2 keeps all three pages alive, so updateScrollPosition can sync pages the
        // user is not on.
        mUserViewPager.setOffscreenPageLimit(2);
        // The order matters: initProfile creates the about and networking fragments, and
        // loadUserData must come after it because onLoadFinished calls updateViews on them.
        setHeroViewHeight();
        initProfile();
        loadUserData();
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.user_img_menu_item, menu);
        initToolbarUserImg();
        mUserImageMenuItem = menu.findItem(R.id.menu_user_img);
        // The avatar item starts hidden and is shown once the hero image scrolls out of view.
        mUserImageMenuItem.setActionView(mToolbarUserImg);
        mUserImageMenuItem.setVisible(false);

        if (!Utils.isCurrentUser(mUserId, getActivity())) {
            inflater.inflate(R.menu.follow_menu_item, menu);
            mFollowMenuItem = menu.findItem(R.id.menu_follow);
            updateFollowMenuItem();
        }

        if (Utils.isCurrentUser(mUserId, getActivity())) {
            inflater.inflate(R.menu.notification_menu_item, menu);
            mNotificationCount = menu.findItem(R.id.menu_notification_count);
            // Only the user's own profile gets a count button; updateNotificationMenuItem skips
            // the update while this is null.
            mNotificationCountButton = new NotificationCountButton(mContext);
            mNotificationCount.setActionView(mNotificationCountButton);

            NotificationsManager notificationManager = new NotificationsManager(getActivity());
            notificationManager.getNotificationCount();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the menu item after the slide-out animation has left the avatar INVISIBLE.
        if (mToolbarUserImg != null && mToolbarUserImg.getVisibility() == View.INVISIBLE) {
            mUserImageMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_follow) {
            // The follow job is queued and the local state flips right away, without waiting for
            // the server. The icon and the tracked "toggledto" value show the new state, for
            // example "off" after unfollowing.
            mApiJobManager.addJobInBackground(new FollowerJob(mUserId));
            mIsFollowing = !mIsFollowing;
            updateFollowMenuItem();
            trackFollowButtonTap();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadUserData() {
        // restartLoader rather than initLoader, so each new view reloads the profile.
        getLoaderManager().restartLoader(USER_PROFILE_LOADER, null, this);
    }

    private void updateFollowMenuItem() {
        if (mFollowMenuItem != null) {
            if (mIsFollowing) {
                mFollowMenuItem.setIcon(R.drawable.ic_following);
            } else {
                mFollowMenuItem.setIcon(R.drawable.ic_follow);
            }
        }
    }

    private void updateNotificationMenuItem(int count) {
        if (Utils.isCurrentUser(mUserId, mContext) && mNotificationCountButton != null) {
            mNotificationCountButton.setup(count, "profile");
        }
    }


    private void initToolbarUserImg() {
        mToolbarUserImg = (CircularPersonView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.user_image_toolbar, null);
        mToolbarUserImg.setContainerMinDimen((int) getResources().getDimension(R.dimen.actionbar_compat_button_width));
        mToolbarUserImg.setData(mUser);
        mToolbarUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false syncs every page, including the current one, back to the top
                // before the first tab is selected and the avatar slides out.
                updateScrollPosition(0, false);
                mUserViewPager.setCurrentItem(0);
                hideToolbarUserImg();
            }
        });

        mToolbarUserImg.updateTextCircleBackgroundColor(UIUtils.getDarkerPrimaryColor(mContext, 0.7f));
    }

    private void showToolbarUserImg() {
        // The visibility checks stop each scroll event from restarting the animation.
        if (mUserImageMenuItem != null && mToolbarUserImg.getVisibility() != View.VISIBLE) {
            mUserImageMenuItem.setVisible(true);
            mToolbarUserImg.setVisibility(View.VISIBLE);
            mToolbarUserImg.clearAnimation();
            mToolbarUserImg.startAnimation(mSlidingUpAnimation);
        }
    }

    private void hideToolbarUserImg() {
        if (mUserImageMenuItem != null && mToolbarUserImg.getVisibility() == View.VISIBLE) {
            mToolbarUserImg.clearAnimation();
            mToolbarUserImg.startAnimation(mSlideOutBottomAnimation);
        }
    }

    private void setHeroViewHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeroShotContainer.getLayoutParams();
        layoutParams.height = heroViewHeight;
        mHeroShotContainer.setLayoutParams(layoutParams);
        mHeroShotContainer.setBackgroundColor(UIUtils.getPrimaryColor(getActivity()));
    }

    private void initProfile() {
        ProfileV2ActivityFeedFragment userProfileFragment = ProfileV2ActivityFeedFragment.newInstance(mUserId);

        mProfileV2AboutFragment = ProfileV2AboutFragment.createInstance(mUserId);
        mProfileV2NetworkingFragment = ProfileV2NetworkingFragment.createInstance(mUserId);

        List<BaseProfileV2Fragment> baseProfileV2Fragments = new ArrayList<>();
        baseProfileV2Fragments.add(mProfileV2AboutFragment);
        baseProfileV2Fragments.add(mProfileV2NetworkingFragment);

        // The adapter's page order sets the tab positions, and trackTab casts each getItem result
        // to StickyFragmentHelper.
        mUserPagerAdapter = new ProfileV2PagerAdapter(getChildFragmentManager(), this, getActivity(), baseProfileV2Fragments, userProfileFragment);

        mUserViewPager.setAdapter(mUserPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mUserViewPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                trackTab(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onScrollChanged(float offsetY) {
        updateScrollPosition(offsetY, true);
    }

    private void trackTab(int pos) {

        // Any page whose item does not implement StickyFragmentHelper would throw a
        // ClassCastException here.
        StickyFragmentHelper fragment = (StickyFragmentHelper) mUserPagerAdapter.getItem(pos);
        fragment.trackStickyTabFragment();
    }

    /**
     * The indicator always moves. ignoreCurrentPage skips the page that reported the scroll, since
     * it is already there. For example, with 3 pages and page 1 current, pages 0 and 2 get the new
     * scroll; with false, all three do.
     */
    private void updateScrollPosition(float offsetY, boolean ignoreCurrentPage) {
        mStickyTabsIndicator.moveToYCoordinate(offsetY);

        if (mUserPagerAdapter != null && mUserViewPager != null) {
            int pages = mUserPagerAdapter.getCount();

            for (int i = 0; i < pages; i++) {
                if (i != mUserViewPager.getCurrentItem() || !ignoreCurrentPage) {
                    Fragment pagerFragment = mUserPagerAdapter.getPagerFragment(i);
                    // Pages not yet created or no longer added are skipped.
                    if (pagerFragment != null && pagerFragment.isAdded() && pagerFragment instanceof StickyFragmentHelper) {
                        ((StickyFragmentHelper) pagerFragment).syncScroll(mStickyTabsIndicator.getCurrentIndicatorScroll());
                    }
                }
            }
        }

        updateToolbarImageVisibility();
    }

    private void updateToolbarImageVisibility() {
        // The avatar replaces the hero image in the toolbar once the hero image is scrolled out of
        // sight.
        if (mHeroShotContainer.isHeroShotImageVisible()) {
            hideToolbarUserImg();
        } else {
            showToolbarUserImg();
        }
    }

    @Override
    public int getCurrentPageIndex() {
        // Reports page 0 until the pager exists.
        return mUserViewPager == null ? 0 : mUserViewPager.getCurrentItem();
    }

    @Override
    public Loader<ProfileV2ViewModel> onCreateLoader(int id, Bundle args) {
        return new ProfileV2Loader(mContext, mUserId);
    }

    @Override
    public void onLoadFinished(Loader<ProfileV2ViewModel> loader, ProfileV2ViewModel data) {
        // The result can arrive after detach, and the views are updated only while the fragment is
        // added.
        if (isAdded()) {
            // NOT_FOUND is treated as a failed load; a screen without data is closed only when
            // offline, otherwise the screen stays as it is.
            if (data != null && data.status != ProfileV2ViewModel.NOT_FOUND) {
                this.mUser = data.user;
                mHeroShotContainer.setUser(data.user);
                if(mToolbarUserImg != null) {
                	mToolbarUserImg.setData(data.user);
                }
                // The about tab stores the model if its views do not exist yet.
                mProfileV2AboutFragment.updateViews(data);
                mProfileV2NetworkingFragment.updateViews(data);
            } else if (!Utils.isNetworkConnected(getActivity())) {
                Toast.makeText(getActivity(), R.string.unable_to_get_data, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ProfileV2ViewModel> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the hero view.
        mHeroShotContainer.onActivityResult(requestCode, resultCode, data);
    }

    private void trackFollowButtonTap() {

        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .addMetadata("view", "profile")
                .addMetadata("userid", mUserId)
                .addMetadata("toggledto", mIsFollowing ? "on" : "off")
                .setIdentifier("followbutton")
                .track();
    }


    @Override
    protected void trackFragmentView() {

        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                .setIdentifier("profile")
                .addMetadata("userid", mUserId)
                .addMetadata("isfollowing", Utils.isCurrentUser(mUserId, mContext) ? null : Boolean.valueOf(mIsFollowing))
                .track();
    }

    /**
     * All three callbacks are empty, so the outcome of the user fetch started in triggerDataSync
     * is not acted on here.
     */
    private static class UserApiCallback implements SyncStatusUpdaterFragment.OnFinishedCallback {

        @Override
        public void onSuccess(Bundle resultData) {
        }

        @Override
        public void onError(Bundle resultData) {
        }

        @Override
        public void onRunning() {
        }
    }
}
