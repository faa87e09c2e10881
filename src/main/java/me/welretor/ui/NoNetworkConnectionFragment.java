package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;

/**
 * A banner saying that there is no network connection. Hosts put it in a frame of their layout
 * and show or hide it as their syncs report.
 */
public class NoNetworkConnectionFragment extends Fragment {

    private View mErrorFrame;
    /**
     * Remembers the last show or hide request, so calls made while no view exists still take
     * effect in onCreateView.
     */
    private boolean mShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mErrorFrame = inflater.inflate(R.layout.no_network_connection, container, false);
        mErrorFrame.setVisibility(mShown ? View.VISIBLE : View.GONE);
        return mErrorFrame;
    }

    public void showNoNetworkErrorFrame() {
        mShown = true;
        // The view is null before onCreateView and after onDestroyView. Only the flag changes
        // then.
        if (mErrorFrame != null) {
            mErrorFrame.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoNetworkErrorFrame() {
        mShown = false;
        if (mErrorFrame != null) {
            mErrorFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the destroyed view. mShown survives for the next view.
        mErrorFrame = null;
        super.onDestroyView();
    }
}
