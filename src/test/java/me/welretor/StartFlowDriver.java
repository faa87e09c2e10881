package me.welretor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

import static me.welretor.TestEvent.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app from the manifest's launcher as a user would (tests and the start command): it
 * starts each screen the previous one starts, types into its fields, presses its buttons and hands
 * the screen's result back. Waits are bounded loops that idle the main looper.
 */
public class StartFlowDriver {

    /**
     * Starts the activity that the manifest declares as MAIN/LAUNCHER.
     */
    public static Activity launch() throws Exception {
        // Limiting the query to this app's package keeps launcher activities of other packages out
        // of the result.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new AssertionError("The manifest declares no MAIN/LAUNCHER activity");
        }
        // Only the first match is used, so with several launcher activities the resolver's order
        // decides which one starts.
        String name = found.get(0).activityInfo.name;
        // Makes the intent explicit, naming the same class that is built below.
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        return start(Class.forName(name).asSubclass(Activity.class), intent);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The window has to be visible and laid out, because visibleTexts relies on isShown() and
        // writePng on the view's size.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * Waits until {@code parent} starts a screen for a result, then starts that screen.
     */
    public static Screen next(final Activity parent) throws Exception {
        // getNextStartedActivityForResult removes the entry it returns, so each started screen is
        // handed out only once.
        final ShadowActivity shadow = shadowOf(parent);
        // A one-element array lets the anonymous Callable pass its find out. Captured locals must
        // be effectively final.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await("a screen started from " + parent.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadow.getNextStartedActivityForResult();
                return started[0] != null;
            }
        });
        // The class comes from the intent's component, so only explicit intents can be followed.
        // An implicit intent has no component and fails here.
        Class<? extends Activity> type = Class.forName(started[0].intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The request is kept so deliverResult can answer the same intent later.
        return new Screen(parent, started[0], start(type, started[0].intent));
    }

    /**
     * Waits until {@code parent} starts a screen with startActivity, then starts that screen.
     */
    public static Activity nextPlain(final Activity parent) throws Exception {
        final Intent[] started = new Intent[1];
        await("a screen started from " + parent.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(parent).getNextStartedActivity();
                return started[0] != null;
            }
        });
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, started[0]);
    }

    /** A screen started for a result, with its starter. */
    public static class Screen {
        public final Activity parent;
        public final ShadowActivity.IntentForResult request;
        public final Activity activity;

        public Screen(Activity parent, ShadowActivity.IntentForResult request, Activity activity) {
            this.parent = parent;
            this.request = request;
            this.activity = activity;
        }

        public void type(int editTextId, String text) {
            ((EditText) activity.findViewById(editTextId)).setText(text);
        }

        public void press(int viewId) {
            activity.findViewById(viewId).performClick();
            // Idling runs the work the click posted, so the caller sees its effects right away.
            ShadowLooper.idleMainLooper();
        }

        /**
         * Returns null while the field has no error set.
         */
        public CharSequence error(int editTextId) {
            return ((TextView) activity.findViewById(editTextId)).getError();
        }

        public void awaitFinished() throws Exception {
            await(activity.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // This is true from the moment finish() is called. The activity need not be
                    // destroyed yet.
                    return activity.isFinishing();
                }
            });
        }

        /** Hands the finished screen's result to its starter. */
        public int deliverResult() {
            ShadowActivity shadow = shadowOf(activity);
            int resultCode = shadow.getResultCode();
            // receiveResult finds the request code by this intent, so it must be the one recorded
            // when the screen was started.
            shadowOf(parent).receiveResult(request.intent, resultCode, shadow.getResultIntent());
            ShadowLooper.idleMainLooper();
            return resultCode;
        }

        /** Picks a row of the ListView, as a tap would. */
        public void pick(int listViewId, int position) {
            ListView list = (ListView) activity.findViewById(listViewId);
            // A fresh row view is built from the adapter because the row may have no child view on
            // screen. The position must be within the adapter's count.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The texts the user can see: shown TextViews (buttons included) and, for empty fields, their
     * hints in brackets.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown() also checks ancestors, so a hidden view prunes its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.length() > 0) {
                // Typed text is bracketed like a hint. A field holding "abc" gives "[abc]", and an
                // empty one with hint "Email" gives "[Email]".
                texts.add(view instanceof EditText ? "[" + text + "]" : text.toString());
            } else if (textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first walk in child order, so the list follows the view tree's order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the activity's window into a PNG (needs GraphicsMode NATIVE for real pixels).
     */
    public static void writePng(Activity activity, File file) throws IOException {
        View view = activity.getWindow().getDecorView();
        // A window that is not yet laid out has a width or height of 0, and createBitmap rejects
        // 0. The floor of 1 yields a 1x1 image instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The file's path must include a directory, since getParentFile() is null for a bare name.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Waits for at least count entries in the main screen's drawer and returns their titles. */
    public static List<String> awaitDrawerEntries(Activity main, final int count) throws Exception {
        final ListView drawer = (ListView) main.findViewById(R.id.microapp_navigation);
        await("the drawer's lists", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter stays null until the lists are loaded.
                return drawer.getAdapter() != null && drawer.getAdapter().getCount() >= count;
            }
        });
        List<String> names = new ArrayList<String>();
        // All entries are read, which may be more than count.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            android.database.Cursor row = (android.database.Cursor) drawer.getAdapter().getItem(i);
            // Each item is the adapter's Cursor. It is read right away, before the next getItem.
            // Column index 2 is read as the title.
            names.add(row.getString(2));
        }
        return names;
    }

    /** The main screen of {@code userId} with the event synced, once the drawer's entry of that name is tapped. */
    public static BaseNavigationDrawerFragmentActivity openFromDrawer(String userId, String entry) throws Exception {
        BaseNavigationDrawerFragmentActivity main = start(BaseNavigationDrawerFragmentActivity.class,
                BaseNavigationDrawerFragmentActivity.createIntent(TestEvent.syncedAs(userId)));
        // At least 7 entries must load before the lookup. A name that is not in the list gives -1,
        // which then fails at getView.
        int index = awaitDrawerEntries(main, 7).indexOf(entry);
        ListView drawer = (ListView) main.findViewById(R.id.microapp_navigation);
        // No idle follows the tap; the caller waits for what it starts.
        drawer.performItemClick(drawer.getAdapter().getView(index, null, drawer), index, drawer.getAdapter().getItemId(index));
        return main;
    }
}
