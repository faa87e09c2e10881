/*
 * Drives the sign-in flow in a fixed order: email, password, event picker, then the profile screen
 * only when the stored user has no profile, and last the main screen. For each screen it takes the
 * next one from the launcher, draws and prints it before typing, types and presses, then waits for
 * the screen to finish and hands its result on before asking for the next. mShot is shared by
 * every picture, so the file names number the screens in the order they were shown.
 */
package me.welretor;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import me.welretor.StartFlowDriver.Screen;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"): runs the app under Robolectric with its real Application.
 * It starts the stand-in event API on loopback, launches the manifest's MAIN/LAUNCHER activity and
 * goes through the screens as a new user would (email and password from -Dstart.email and
 * -Dstart.password), printing each screen's visible texts and drawing it to target/start/NN-name.png;
 * the last one is the main screen with its drawer open.
 * Run it with: mvn -B test -Dtest=StartApp (its name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Relative path, so the pictures land under target/start in the directory the test runs from.
     */
    private static final File OUT = new File("target/start");
    /**
     * Incremented before use, so the first picture is 01. With the profile screen the files go
     * 01-email through 06-main-drawer; without it the main screen is 04 and the drawer 05.
     */
    private int mShot;

    @Test
    public void start() throws Exception {
        // Started before the launcher, so the address the flow's requests go to is serving from
        // the first screen on; the printed address adds /v2.
        String baseUrl = EventServer.start();
        System.out.println("Stand-in event API: " + baseUrl + "/v2");
        // System properties with built-in defaults, so the run needs no -D options.
        String email = System.getProperty("start.email", "new.attendee@example.com");
        String password = System.getProperty("start.password", "secret");

        Activity launcher = StartFlowDriver.launch();
        System.out.println("Launcher: " + launcher.getClass().getName());

        Screen screen = StartFlowDriver.next(launcher);
        show(screen.activity, "email");
        screen.type(R.id.signin_email, email);
        screen.press(R.id.signin_email_next);
        // The next screen is asked for only after this one has finished and its result has been
        // delivered.
        finish(screen);

        screen = StartFlowDriver.next(launcher);
        show(screen.activity, "password");
        screen.type(R.id.signin_password, password);
        screen.press(R.id.signin_login);
        finish(screen);

        screen = StartFlowDriver.next(launcher);
        final ListView events = (ListView) screen.activity.findViewById(R.id.event_picker_list);
        // Picking position 0 needs a row, so the test waits until the list has an adapter with at
        // least one entry before drawing and picking.
        await("the events", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.getAdapter() != null && events.getAdapter().getCount() > 0;
            }
        });
        show(screen.activity, "event");
        screen.pick(R.id.event_picker_list, 0);
        finish(screen);

        // Reads the stored user after the event is picked; a user whose profile is already set up
        // skips straight to the main screen.
        if (!StateManager.getUser(screen.activity).isProfileSetup()) {
            screen = StartFlowDriver.next(launcher);
            show(screen.activity, "profile");
            screen.type(R.id.profile_first_name, System.getProperty("start.first_name", "New"));
            screen.type(R.id.profile_last_name, System.getProperty("start.last_name", "Attendee"));
            screen.press(R.id.profile_save);
            finish(screen);
        }

        // The main screen is not finished; it stays open for the two drawer pictures.
        final Activity main = StartFlowDriver.nextPlain(launcher);
        final ListView drawer = (ListView) main.findViewById(R.id.microapp_navigation);
        await("the event's lists", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawer.getAdapter() != null && drawer.getAdapter().getCount() > 0;
            }
        });
        // Advances the main looper's clock by 2 seconds, running posts due in that time, so the
        // picture shows the settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show(main, "main");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Idled again after openDrawer, so that the drawer's opening has run through before the
        // picture is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show(main, "main-drawer");
    }

    private static void finish(Screen screen) throws Exception {
        screen.awaitFinished();
        screen.deliverResult();
    }

    /**
     * Idles the main looper before drawing, so work already posted has run. For example, with
     * mShot at 2 and the name "event", the file is target/start/03-event.png; each visible text is
     * then printed, indented by three spaces.
     */
    private void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        File png = new File(OUT, String.format("%02d-%s.png", ++mShot, name));
        StartFlowDriver.writePng(activity, png);
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png.getPath() + ")");
        for (String text : StartFlowDriver.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
    }
}
