/*
 * Networking tab of a profile: it shows whom the user follows and who follows them in two
 * PeopleCards, plus a card for having no followers. The loader's model comes in through
 * updateViews, which can run before this page has views; the model is then kept and applied in
 * onCreateView. The pager's scroll listener is only handed to the scroll view in onCreateView, so
 * setFragmentScrollListener must come before the views are made to take effect.
 */
package me.welretor.ui.user.profilev2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.User;
import me.welretor.image.Utils;
import me.welretor.ui.cards.NoFollowersCard;
import me.welretor.ui.cards.PeopleCard;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

public class ProfileV2NetworkingFragment extends BaseProfileV2Fragment {
    @InjectView(R.id.profile_followers_card)
    PeopleCard mFollowersCard;
    @InjectView(R.id.profile_following_card)
    PeopleCard mFollowingCard;
    @InjectView(R.id.profile_no_followers_card)
    NoFollowersCard mNoFollowersCard;

    @InjectView(R.id.profile_v2_networking_scrollview)
    ObservableScrollView mObservableScrollView;

    private ProfileV2ViewModel mProfileV2ViewModel;
    private String mUserId;
    private StickyScrollListener mScrollListener;

    /**
     * The user id goes in under "ARGS" as a Serializable; because it is a String, onCreate reads
     * it back with getString.
     */
    public static ProfileV2NetworkingFragment createInstance(String userId) {
        ProfileV2NetworkingFragment profileNetworkingFragment = new ProfileV2NetworkingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS", userId);
        profileNetworkingFragment.setArguments(bundle);
        return profileNetworkingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getArguments().getString("ARGS");
    }

    @Override
    public void setFragmentScrollListener(StickyScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    @Override
    public ObservableScrollView getScrollView() {
        return mObservableScrollView;
    }

    /**
     * Records two events each time the tab is tracked: a user action tagged with the profile view,
     * and a page view named "network", both carrying the user id.
     */
    @Override
    public void trackStickyTabFragment() {
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("profilenetworkbutton")
                .addMetadata("userid", mUserId).addMetadata("view", "profile").track();
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW).addMetadata("userid", mUserId)
                .setIdentifier("network").track();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_v2_networking, container, false);
        ButterKnife.inject(this, view);
        // A null listener is passed through as is when setFragmentScrollListener has not been
        // called yet.
        mObservableScrollView.setScrollListener(mScrollListener);
        if (mProfileV2ViewModel != null) {
            updateViews(mProfileV2ViewModel);
        }
        return view;
    }

    @Override
    public void updateViews(ProfileV2ViewModel profileV2ViewModel) {
        mProfileV2ViewModel = profileV2ViewModel;
        if (mObservableScrollView == null) {
            // The pager has not made this page's views yet: onCreateView applies the data.
            return;
        }
        initFollowingCard(mProfileV2ViewModel.following);
        initFollowersCard(mProfileV2ViewModel.followers);
        // Hides the empty-state card when either list has people or the profile belongs to someone
        // else. For example, on your own profile with 0 following and 0 followers, the card keeps
        // the visibility the layout gave it. This method only hides it and never shows it again.
        if (!mProfileV2ViewModel.following.isEmpty() || !mProfileV2ViewModel.followers.isEmpty() || !Utils.isCurrentUser(mUserId, getActivity())) {
            mNoFollowersCard.setVisibility(View.GONE);
        }
    }

    /**
     * "profile" tells the card where it is shown; the user id is passed so the card knows whose
     * list it holds.
     */
    private void initFollowingCard(List<User> following) {
        mFollowingCard.setup(following, "profile", PeopleCard.FOLLOWING_CARD, mUserId);
    }

    private void initFollowersCard(List<User> followers) {
        mFollowersCard.setup(followers, "profile", PeopleCard.FOLLOWERS_CARD, mUserId);
    }
}
