/*
 * Shows the about tab of a profile pager: a bio card, an interests card and an achievements card,
 * all filled from a ProfileV2ViewModel that the parent pushes in through updateViews. The parent
 * may push data before this page's views exist, so updateViews stores the model and onCreateView
 * applies it once the views are injected. The achievements card makes its own network request for
 * the badges the user holds and removes them from the full badge list before showing both lists.
 * The scroll listener and scroll view hooks, together with trackStickyTabFragment, let the parent
 * sync the sticky tabs and log tab views.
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
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.Badge;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.cards.AchievementsCard;
import me.welretor.ui.cards.CollapsableAboutWebCardView;
import me.welretor.ui.cards.InterestsCardView;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public class ProfileV2AboutFragment extends BaseProfileV2Fragment {
    public static final String PROFILE_VIEW_MODEL = "PROFILE_VIEW_MODEL";

    @InjectView(R.id.profile_about_collapsable_web_card)
    CollapsableAboutWebCardView mCollapsableAboutWebCardView;
    @InjectView(R.id.profile_interests_card)
    InterestsCardView mInterestsCard;
    @InjectView(R.id.profile_achievements_card)
    AchievementsCard mAchievementsCard;

    @InjectView(R.id.profile_v2_about_scrollview)
    ObservableScrollView mObservableScrollView;

    private ProfileV2ViewModel mProfileV2ViewModel;
    private StickyScrollListener mScrollListener;
    private String mUserId;

    /**
     * The user id is stored with putSerializable under "ARGS" and read back in onCreate with
     * getString, which works because the stored value is a String.
     */
    public static ProfileV2AboutFragment createInstance(String userId) {
        ProfileV2AboutFragment profileAboutFragment = new ProfileV2AboutFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS", userId);
        profileAboutFragment.setArguments(bundle);

        return profileAboutFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserId = getArguments().getString("ARGS");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.profile_v2_about, container, false);
        ButterKnife.inject(this, view);
        // The parent must call setFragmentScrollListener before this view is created, or a null
        // listener is handed to the scroll view.
        mObservableScrollView.setScrollListener(mScrollListener);
        // Applies a model that updateViews received and stored before the views existed.
        if (mProfileV2ViewModel != null) {
            updateViews(mProfileV2ViewModel);
        }
        return view;
    }

    @Override
    public void updateViews(ProfileV2ViewModel profileV2ViewModel) {
        if (mObservableScrollView == null) {
            // The pager has not made this page's views yet: onCreateView applies the data.
            mProfileV2ViewModel = profileV2ViewModel;
            return;
        }
        initAboutCard(profileV2ViewModel.user);
        initAchievementsCard(profileV2ViewModel.allBadges);

        mProfileV2ViewModel = profileV2ViewModel;
        initInterestsCard(profileV2ViewModel.userGroupList);
    }

    @Override
    public void setFragmentScrollListener(StickyScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    @Override
    public ObservableScrollView getScrollView() {
        return mObservableScrollView;
    }

    @Override
    public void trackStickyTabFragment() {

        // The user action records the tab tap and the page view the view of the about tab, both
        // keyed by the profiled user's id.
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("profileaboutbutton")
                .addMetadata("userid", mUserId)
                .addMetadata("view", "profile")
                .track();

        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                .setIdentifier("about")
                .addMetadata("userid", mUserId)
                .track();
    }

    private void initAboutCard(User user) {
        // A blank or missing bio hides the whole card, including the name and title.
        if (StringUtils.isNotBlank(user.getBio())) {
            mCollapsableAboutWebCardView.setVisibility(View.VISIBLE);
            mCollapsableAboutWebCardView.setTitle(user.getName());
            mCollapsableAboutWebCardView.setSubTitle(user.getTitle());
            mCollapsableAboutWebCardView.setWebViewData(user.getBio());
        } else {
            mCollapsableAboutWebCardView.setVisibility(View.GONE);
        }
    }

    private void initInterestsCard(List<UserGroup> userGroupList) {
            mInterestsCard.setup(userGroupList, "profile");
    }

    private void initAchievementsCard(final List<Badge> allBadges) {
        // When the SHOW_USER_BADGES cloud setting is off, the card is hidden and no request is
        // made.
        if (!CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.SHOW_USER_BADGES)) {
            mAchievementsCard.setVisibility(View.GONE);
        } else {
            ServerApi.getStickers(mUserId, new NetworkRequestCallBack<List<Badge>>() {
                @Override
                protected void handleResponse(ApiResponse<List<Badge>> response) {
                    // The response can arrive after the fragment is detached, and the card is
                    // touched only while it is still added.
                    if (isAdded()) {
                        if (response.getValue() != null) {
                            // Removes the earned badges from the model's own list in place, using
                            // equals. For example, with all badges [A,B,C] and earned [B], the
                            // list becomes [A,C] and the card gets earned [B] and unearned [A,C].
                            allBadges.removeAll(response.getValue());
                        }
                        // When the response value is null, the card gets a null earned list and
                        // the full, unchanged badge list.
                        mAchievementsCard.setup(response.getValue(), allBadges, mUserId, "profile");
                    }
                }
            });
        }
    }
}
