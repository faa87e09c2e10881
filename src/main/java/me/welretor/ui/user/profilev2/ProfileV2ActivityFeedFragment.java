/*
 * Shows the activity feed tab of the profile pager on top of a shared parallaxed list fragment.
 * Its argument is a user URI built by UserTable, and trackStickyTabFragment reads the user id back
 * as that URI's last path segment. A padding header as tall as the parent's hero plus the tab
 * strip keeps the first row below both.
 */
package me.welretor.ui.user.profilev2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.ParallaxedActivityFragment;
import me.welretor.ui.util.UIUtils;

public class ProfileV2ActivityFeedFragment extends ParallaxedActivityFragment {

    public static ProfileV2ActivityFeedFragment newInstance(String userId) {
        ProfileV2ActivityFeedFragment userProfileFragment = new ProfileV2ActivityFeedFragment();

        Bundle bundle = new Bundle();
        bundle.putString("ARGS", UserTable.buildGetByUserId(userId).toString());
        userProfileFragment.setArguments(bundle);

        return userProfileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This tab adds no options menu items; the parent profile fragment owns the menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View getHeaderView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.session_padded_header, getAbsListView(), false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // The height is the hero height plus 48dp for the tabs. For example, a 2000px screen gives
        // 2000 × 0.65 = 1300px, and at 3x density 48dp adds 144px, for a total of 1444px.
        params.height = (int) (UIUtils.getScreenHeightInPx(getActivity()) * ProfileV2Fragment.SCREEN_PROPORTION) + UIUtils.convertDPtoPX(48, getActivity());
        v.setLayoutParams(params);
        return v;
    }

    @Override
    public void trackStickyTabFragment() {

        // The user action records the tab tap; the page view reuses the "about" identifier but
        // passes the user as target id, not as metadata.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("profileactivitybutton")
                .addMetadata("userid", mLoaderUri.getLastPathSegment())
                .addMetadata("view", "profile")
                .track();

        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                .setIdentifier("about")
                .setTargetId(mLoaderUri.getLastPathSegment())
                .track();
    }
}
