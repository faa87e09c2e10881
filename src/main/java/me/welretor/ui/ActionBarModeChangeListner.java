package me.welretor.ui;

/**
 * Implemented by hosts that react when a fragment switches the action bar's navigation mode.
 */
public interface ActionBarModeChangeListner {

    /**
     * newActionBarMode is the navigation mode the fragment has just set.
     */
    void onActionBarModeChange(int newActionBarMode);
}
