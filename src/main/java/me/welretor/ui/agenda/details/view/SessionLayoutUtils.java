package me.welretor.ui.agenda.details.view;

import android.widget.ListView;

/**
 * Layout helpers for the sticky-tab pages of the details screens.
 */
public class SessionLayoutUtils {

    /**
     * Scrolls the list so that its first row (the padded header) sits offset pixels above the top,
     * the same position a ScrollView page has at scrollY = offset.
     */
    public static void moveListViewToOffset(ListView listView, int offset) {
        if (listView != null) {
            // A negative top puts the row above the list's top edge. For example, offset 120 gives
            // top -120.
            listView.setSelectionFromTop(0, -offset);
        }
    }
}
