/*
 * Drives BeaconService under Robolectric. A test signs in a synced user, turns Bluetooth LE on,
 * launches the app and takes the one RangeNotifier the service registers with AltBeacon's
 * BeaconManager, then feeds it made-up beacons while advancing the shadow clock. The tests cover
 * dwell-delayed message notifications, check-in notifications that record showups on the stub
 * EventServer, stopping and restarting on Bluetooth state broadcasts, and exhibitor advertising.
 * The helpers set mContext and mService, so signInWithBluetoothOn or launchWithBluetoothOn must
 * run before anything that uses them.
 */
package me.welretor.ibeacon;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.StartFlowDriver;
import me.welretor.StateManager;
import me.welretor.TestEvent;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.User;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beacon classes are instrumented so that their clock (the dwell countdown) is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "me.welretor.ibeacon")
public class BeaconTest {

    private Context mContext;
    /**
     * Kept so the exhibitor test can send another start command to the running service and then
     * destroy it.
     */
    private ServiceController<BeaconService> mService;
    /**
     * Every fake ranging call reports this region back to the notifier.
     */
    private Region mRegion = new Region("WelreTorBeacon", null, null, null);

    /**
     * The beacon is seen at 0 s, 31 s and 71 s. The first sighting is inside the 30 s dwell and
     * posts nothing. Later sightings past the dwell still yield only one notification.
     */
    @Test
    public void messageBeaconSeenPastItsDwellTimeIsNotifiedOnceAndItsTapOpensItsRoute() throws Exception {
        RangeNotifier scanner = signInWithBluetoothOn();
        // Message 951 (major 1, minor 1) waits 30 s.
        scanner.didRangeBeaconsInRegion(beacons("1", "1"), mRegion);
        assertEquals(0, notifications().size());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        scanner.didRangeBeaconsInRegion(beacons("1", "1"), mRegion);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        scanner.didRangeBeaconsInRegion(beacons("1", "1"), mRegion);

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Welcome to Orbit Labs", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The notification is posted under id 951, the message's own id.
        assertEquals(posted.get(0), notification(951));

        // Tapping starts the relay activity, which in turn is expected to open the details screen
        // for item 221.
        Activity relay = tap(posted.get(0), BeaconMessageActionActivity.class);
        Intent opened = shadowOf(relay).getNextStartedActivity();
        assertEquals(ItemDetailsFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("221", opened.getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));
    }

    @Test
    public void checkInNotificationTapRecordsTheShowupAndOpensTheSession() throws Exception {
        RangeNotifier scanner = signInWithBluetoothOn();
        // Session 201 (major 0, minor 201) is a headcount beacon: a soft showup at once, the
        // check-in notification after 10 minutes.
        scanner.didRangeBeaconsInRegion(beacons("0", "201"), mRegion);
        // Polls until the stub server holds exactly one soft showup for item 201.
        TestEvent.await("the soft showup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventServer.store().where("SoftShowups", "ItemId", "201").size() == 1;
            }
        });
        // Eleven minutes moves the clock past the 10-minute threshold, so the next sighting is
        // expected to post notification 201.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        scanner.didRangeBeaconsInRegion(beacons("0", "201"), mRegion);
        TestEvent.await("the check-in notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notification(201) != null;
            }
        });

        // The tap runs ShowupAndShowItemActionActivity, which opens item 201 and is expected to
        // send a showup for the signed-in user 501.
        Activity relay = tap(notification(201), ShowupAndShowItemActionActivity.class);
        Intent opened = shadowOf(relay).getNextStartedActivity();
        assertEquals("201", opened.getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));
        TestEvent.await("the showup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventServer.store().where("Showups", "ItemId", "201").size() == 1;
            }
        });
        JsonObject showup = EventServer.store().where("Showups", "ItemId", "201").get(0);
        assertEquals("501", showup.get("UserId").getAsString());
    }

    /**
     * A STATE_OFF broadcast must stop BeaconService, and a STATE_ON broadcast must start it again.
     */
    @Test
    public void bluetoothGoingOffAndOnStopsAndRestartsBeaconScanning() throws Exception {
        signInWithBluetoothOn();
        ShadowApplication app = shadowOf((Application) mContext);
        mContext.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(BeaconService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        mContext.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(nextStarted(app, BeaconService.class) != null);
    }

    @Test
    public void exhibitorMarkedByTheServerIsAdvertisedUntilTheServiceStops() throws Exception {
        // This test signs in as 504, not 501, and skips signInWithBluetoothOn, so it sets mContext
        // itself.
        mContext = TestEvent.syncedAs("504");
        // The user sync stores the server's user, who is marked an exhibitor.
        ServerApi.getUserById("504", null);
        // Ends once the stored user has a last name, which shows the fetched server user has
        // replaced it.
        TestEvent.await("the user sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StateManager.getUser(mContext).getLastName() != null;
            }
        });
        // The saved config turns exhibitor advertising on before launch.
        launchWithBluetoothOn("{\"ExhibitorAdvertisingEnabled\": true}");
        // The service advertises the exhibitor through the host's Bluetooth LE advertiser.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        // Bluetooth turned on again starts the running service once more; turned off, it stops the service.
        mService.startCommand(0, 2);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        mService.destroy();
        assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        assertTrue(BeaconManager.getInstanceForApplication(mContext).getMonitoredRegions().isEmpty());
    }

    /**
     * The synced attendee opens the app with Bluetooth on: the launcher starts BeaconService, which
     * registers its range notifier with AltBeacon; the notifier is what the scanner calls.
     */
    private RangeNotifier signInWithBluetoothOn() throws Exception {
        // The stored user gets a first and last name before launch.
        mContext = TestEvent.syncedAs("501");
        User user = StateManager.getUser(mContext);
        user.setFirstName("Ada");
        user.setLastName("Lovelace");
        StateManager.setUser(mContext, user);
        return launchWithBluetoothOn("{}");
    }

    /**
     * Saves the given cloud config, reports Bluetooth LE as present and enabled, then launches.
     * The assertion requires the launch to have started BeaconService under those conditions.
     */
    private RangeNotifier launchWithBluetoothOn(String settings) throws Exception {
        CloudConfigFileManager.saveConfig(mContext, settings);
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        StartFlowDriver.launch();
        Intent start = nextStarted(shadowOf((Application) mContext), BeaconService.class);
        assertTrue("BeaconService started at sign-in", start != null);
        // The recorded start intent is run through create and startCommand with flags 0 and start
        // id 1.
        mService = Robolectric.buildService(BeaconService.class, start).create().startCommand(0, 1);

        List<RangeNotifier> notifiers = new ArrayList<RangeNotifier>(
                BeaconManager.getInstanceForApplication(mContext).getRangingNotifiers());
        // Exactly one ranging notifier is expected, so the scanner calls go to BeaconService's
        // notifier.
        assertEquals(1, notifiers.size());
        return notifiers.get(0);
    }

    /**
     * Drains the started-service queue until an intent for the given class is found, or returns
     * null. Intents skipped on the way are gone for later calls.
     */
    private static Intent nextStarted(ShadowApplication app, Class<?> service) {
        Intent start = app.getNextStartedService();
        while (start != null && !service.getName().equals(start.getComponent().getClassName())) {
            start = app.getNextStartedService();
        }
        return start;
    }

    /**
     * Builds one beacon with BeaconService.UUID and the given major and minor, plus fixed signal
     * values.
     */
    private static List<Beacon> beacons(String major, String minor) {
        return Arrays.asList(new Beacon.Builder().setId1(BeaconService.UUID).setId2(major).setId3(minor)
                .setRssi(-60).setTxPower(-59).build());
    }

    private ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private List<Notification> notifications() {
        return notificationManager().getAllNotifications();
    }

    /**
     * Returns null when no notification has that id, which the await at 457 relies on.
     */
    private Notification notification(int id) {
        return notificationManager().getNotification(id);
    }

    /**
     * Reads the intent saved in the notification's PendingIntent and checks that it targets the
     * expected relay activity. It then builds and sets up that activity so its start-up code runs,
     * and returns it so the caller can read what it started.
     */
    private static <T extends Activity> T tap(Notification notification, Class<T> relay) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(relay.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(relay, intent).setup().get();
    }
}
