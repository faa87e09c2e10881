/*
 * Common base for the app's fragments. On each resume it sets the action bar title from the TITLE
 * argument and records a page view when a subclass supplies a tracker name. Title and drawable
 * changes are forwarded to the host activity, and nextFragment swaps the fragment in
 * root_container. When the back stack is empty, back handling consumes the press by putting the
 * start-up fragment in place.
 */
package me.welretor.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import me.welretor.ActivityLifeCycleHandler;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.Metric;
import me.welretor.image.Utils;

import org.apache.commons.lang3.StringUtils;

public class BaseFragment extends Fragment {

    /**
     * Same string as BadgesFragment.TITLE, so a title put under either key is read here.
     */
    public static final String TITLE_KEY = "TITLE";

    /**
     * Tag of the fragment placed in root_container and name of its back-stack entry.
     */
    public static final String MAIN_FRAGMENT_TAG = "main";

    public static final String ACTIVITY_ID = "activity_id";
    public static final String ARGS = "ARGS";
    public static final String ARGS_2 = "ARGS2";

    @Override
    public void onResume() {
        super.onResume();
        String fragmentTitle = null;
        if (getArguments() != null) {
            fragmentTitle = getArguments().getString(BaseFragment.TITLE_KEY);
        }

        if (fragmentTitle != null) {
            setFlockActionBarTitle(fragmentTitle);
        }
        trackFragmentView();
    }

    /**
     * Runs on each resume, so returning to the fragment counts as another page view.
     */
    protected void trackFragmentView(){
        if(getViewTrackerConstant()!=null){
            Metric.Builder.create()
                    .setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                    .setIdentifier(getViewTrackerConstant())
                    .track();
        }
    }

    /**
     * Null by default, which turns tracking off; subclasses return their screen name.
     */
    public String getViewTrackerConstant() {
        return null;
    }

    /**
     * Assumes the host is an ActionBarActivity, and returns null when detached or when the host
     * has no support action bar.
     */
    protected ActionBar getFlockActionBar() {
        if (getActivity() != null && ((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
            return ((ActionBarActivity) getActivity()).getSupportActionBar();
        } else {
            return null;
        }
    }

    protected void setFlockActionBarTitle(String title) {
        if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
            ((BaseNavigationDrawerFragmentActivity) getActivity()).setFlockActionBarTitle(title);
        }
        // A null or blank title is passed only to a drawer host, while a real one also goes to the
        // host cast as BaseFragmentActivity.
        if (StringUtils.isNotBlank(title) && getActivity()!=null) {
            ((BaseFragmentActivity) getActivity()).setFlockActionBarTitle(title);
        }

    }

    /**
     * Unlike the String form, this always casts the host to BaseFragmentActivity, so it needs an
     * attached host of that type.
     */
    protected void setFlockActionBarTitle(int titleFromResource) {
        if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
            ((BaseNavigationDrawerFragmentActivity) getActivity()).setFlockActionBarTitle(titleFromResource);
        }
        ((BaseFragmentActivity) getActivity()).setFlockActionBarTitle(titleFromResource);
    }

    protected void setFlockActionBarDrawable(Drawable drawable) {
        if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
            ((BaseNavigationDrawerFragmentActivity) getActivity()).setFlockActionBarDrawable(drawable);
        }
        ((BaseFragmentActivity) getActivity()).setFlockActionBarDrawable(drawable);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * commit only schedules the transaction, and the replacement happens later on the main thread.
     */
    public void nextFragment(Fragment nextFragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.root_container, nextFragment, MAIN_FRAGMENT_TAG);
        if (addToBackStack) {
            transaction.addToBackStack(MAIN_FRAGMENT_TAG);
        }
        transaction.commit();
    }

    /**
     * Returns true when the press was handled here. Example: with a drawer host, an empty back
     * stack, one running activity and no StartApp fragment, the start-up fragment replaces the
     * current one and true is returned; any other case gives false.
     */
    public boolean onBackButtonPressed(int keyCode) {
        boolean consume = true;
        if (getActivity() != null && getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
            if (getFragmentManager().getBackStackEntryCount() == 0 && ActivityLifeCycleHandler.getNumberOfRunningActivities() == 1 && getFragmentManager()
                    .findFragmentByTag("StartApp") == null) {
                // If there is no back stack and only one actvity is active and if the startapp fragment is not in the back stack
                // Replace the fragment with the startup fragment.
                addStartUFragmentToBackStack();
            } else {
                consume = false;
            }
        } else {
            consume = false;
        }

        return consume;
    }

    /**
     * Does nothing without an action bar, and the host is told of the new mode only after it is
     * set.
     */
    public void informActionBarModeChange(int newActionBarMode) {
        if (getFlockActionBar() != null) {
            getFlockActionBar().setNavigationMode(newActionBarMode);
            if (getActivity() != null) {
                if(getActivity() instanceof ActionBarModeChangeListner){
                    ((ActionBarModeChangeListner) getActivity()).onActionBarModeChange(newActionBarMode);
                }
            }
        }
    }

    private void addStartUFragmentToBackStack() {
        final Fragment startUpfragment = Utils.getStartUpFragment(getActivity());
        // Tagged StartApp, which onBackButtonPressed checks, so once this fragment is in place a
        // later back press is not intercepted again.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.root_container, startUpfragment, "StartApp").commit();
        if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
            ((BaseNavigationDrawerFragmentActivity) getActivity()).clearSelection();
        }
    }
}
