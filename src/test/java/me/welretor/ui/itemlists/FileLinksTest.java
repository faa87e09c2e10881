/*
 * Opens the Files screen from the drawer as user 501 and waits until its list has two link rows.
 * It then checks what the rows do. A tap on one link starts an ACTION_VIEW intent for its address.
 * Checking both rows and choosing the email menu item starts an email whose body holds both
 * addresses. The rows are reached through the FileLinksListFragment found under
 * BaseFragment.MAIN_FRAGMENT_TAG in the host activity.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.phone.FileLinksListFragmentActivity;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileLinksTest {

    @Test
    public void aLinkOpensAndTheCheckedLinksGoIntoAnEmail() throws Exception {
        BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("501", "Files");
        final Activity host = StartFlowDriver.nextPlain(main);
        assertTrue(host instanceof FileLinksListFragmentActivity);
        final FileLinksListFragment fragment = (FileLinksListFragment) ((FileLinksListFragmentActivity) host)
                .getSupportFragmentManager().findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        await("the two file links", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getAbsListView().getChildCount() == 2;
            }
        });

        // A viewer app for the link (the outside host).
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example.com/coc.pdf"));
        // Registering this resolve entry gives the view intent an app to open with in
        // Robolectric's package manager.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(view, viewer);
        ListView list = (ListView) fragment.getAbsListView();
        // The row order is not assumed: the code-of-conduct row is found by its file name, giving
        // 0 if it comes first and 1 otherwise.
        int coc = "Code of conduct".equals(((TextView) list.getChildAt(0).findViewById(R.id.file_name_textView)).getText().toString()) ? 0 : 1;
        // The tap goes to the row's touch_interceptor view, which is the view that opens the link.
        list.getChildAt(coc).findViewById(R.id.touch_interceptor).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://files.example.com/coc.pdf", opened.getDataString());

        list.getChildAt(0).findViewById(R.id.file_multi_mode_checkBox).performClick();
        list.getChildAt(1).findViewById(R.id.file_multi_mode_checkBox).performClick();
        // The email menu item sits in the window's action bar, so it is looked up in the decor
        // view rather than in the fragment's list.
        host.getWindow().getDecorView().findViewById(R.id.menu_file_email).performClick();
        // The started intent carries the email intent in EXTRA_INTENT, as a chooser does, and the
        // assertions below read that inner intent.
        Intent email = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Links from Welretor Summit 2026", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("https://files.example.com/coc.pdf") && body.contains("https://files.example.com/venue.pdf"));
    }
}
