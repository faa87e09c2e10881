/*
 * Runs as a started service that both listens for and advertises iBeacon signals with one fixed
 * UUID. onStartCommand first checks login, notification opt-in and Bluetooth LE availability, and
 * stops the service if any check fails. Otherwise setupBeaconManager binds the shared
 * BeaconManager and arms a RegionBootstrap, whose enter and exit callbacks turn ranging on and off
 * and set isInRegion. If the current user is an exhibitor allowed to advertise and the device has
 * an LE advertiser, startTransmitting broadcasts a beacon whose major and minor encode the user
 * id. onDestroy undoes ranging, binding, region monitoring and advertising.
 */
package me.welretor.ibeacon;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Arrays;

import me.welretor.StateManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconService extends Service implements BootstrapNotifier, BeaconConsumer {
    private static final String TAG = "WelreTorBeacon";

    public static final String UUID = "51EA51F9-2455-49FE-B751-09C609C70633";
    /**
     * Each cycle scans for the scan period and then pauses for the between period, so a foreground
     * cycle lasts 40 seconds and a background cycle lasts 130 seconds.
     */
    public static final long FOREGROUND_SCAN_PERIOD = 10 * 1000L; // 10 seconds
    public static final long FOREGROUND_BETWEEN_SCAN_PERIOD = 30 * 1000L; // 30 seconds
    public static final long BACKGROUND_SCAN_PERIOD = 10 * 1000L; // 10 seconds
    public static final long BACKGROUND_BETWEEN_SCAN_PERIOD = 120 * 1000L; // 120 seconds

    private BeaconManager beaconManager;
    private Region mRegion;
    private RegionBootstrap regionBootstrap;
    private BackgroundPowerSaver backgroundPowerSaver;
    private Context mContext;
    private RangeNotifier rangeNotifier;
    /**
     * didEnterRegion sets this and didExitRegion clears it; startBeaconScanning starts ranging
     * only while it is true.
     */
    private boolean isInRegion = false;
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private BeaconTransmitter mBeaconTransmitter;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored first because checkValidEnvironment, the StateManager calls and the
        // getApplicationContext override all read mContext.
        mContext = getBaseContext().getApplicationContext();
        beaconManager = BeaconManager.getInstanceForApplication(mContext);
        if (!checkValidEnvironment(beaconManager)) {
            stopSelf();
        } else {
            setupBeaconManager();

            if (checkTransmitPrerequisites(beaconManager)) {
                startTransmitting();
            }
        }

        // START_STICKY asks the system to restart the service after it is killed, which runs these
        // checks and the setup again.
        return START_STICKY;
    }

    private void startTransmitting() {
        // The stored user id must be a decimal integer; otherwise parseInt throws, the error is
        // logged and nothing is advertised.
        String exhibitorUserId = StateManager.getUserId(mContext);
        int major, minor;
        try {
            int id = Integer.parseInt(exhibitorUserId);
            // The id is split into its upper and lower 16 bits. For example, id 70000 gives major
            // 1 and minor 4464, and DDBeacon.getBeaconItemId rebuilds 70000 from them on the
            // scanning side.
            major = majorIdForExhibitor(id);
            minor = minorIdForExhibitor(id);

            // The parser must use IBEACON_LAYOUT so the advertised bytes match what the scanning
            // side of this service recognises. A transmitter from an earlier start is stopped first.
            if (mBeaconTransmitter != null) {
                mBeaconTransmitter.stopAdvertising();
            }
            mBeaconTransmitter = new BeaconTransmitter(mContext, new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
            Beacon beacon = new Beacon.Builder()
                    .setId1(UUID)
                    .setId2("" + major)
                    .setId3("" + minor)
                    .setManufacturer(0x0000)
                    .setTxPower(-59)
                    .setDataFields(Arrays.asList(new Long[]{0l}))
                    .build();

            mBeaconTransmitter.startAdvertising(beacon);
        } catch (NumberFormatException e) {
            DDLog.e(TAG, e.toString());
        }
    }


    private int majorIdForExhibitor(int userId) {
        return userId >> 16;
    }

    private int minorIdForExhibitor(int userId) {
        return userId & 65535;
    }

    private void setupBeaconManager() {
        // The parser list belongs to the BeaconManager shared across the application. The layout
        // is added only when no consumer is bound, so repeated starts do not add it again while
        // this service is still bound.
        if (!beaconManager.isAnyConsumerBound()) {
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        }
        // Made before bind: with scheduled scan jobs (Android 8+), bind calls onBeaconServiceConnect
        // at once, which registers this notifier.
        rangeNotifier = new BeaconRangeNotifier(mContext);
        beaconManager.bind(this);
        beaconManager.setForegroundScanPeriod(FOREGROUND_SCAN_PERIOD);
        beaconManager.setForegroundBetweenScanPeriod(FOREGROUND_BETWEEN_SCAN_PERIOD);
        beaconManager.setBackgroundScanPeriod(BACKGROUND_SCAN_PERIOD);
        beaconManager.setBackgroundBetweenScanPeriod(BACKGROUND_BETWEEN_SCAN_PERIOD);

        // Creating a BackgroundPowerSaver lets the library switch between the foreground and
        // background periods as the app's activities come and go; only this field keeps a
        // reference to it.
        backgroundPowerSaver = new BackgroundPowerSaver(mContext);

        // The region matches any beacon with this UUID, with major and minor left as wildcards.
        // The bootstrap of an earlier start is disabled first.
        mRegion = new Region("WelreTorBeacon", Identifier.parse(UUID), null, null);
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
        // The bootstrap starts region monitoring and reports back through this service's
        // didEnterRegion and didExitRegion callbacks.
        regionBootstrap = new RegionBootstrap(this, mRegion);
    }

    /**
     * Resumes ranging only if the last region event was an entry; outside the region it does
     * nothing.
     */
    public void startBeaconScanning() {
        if (isInRegion) {
            try {
                beaconManager.startRangingBeaconsInRegion(mRegion);
            } catch (RemoteException e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Stops ranging and unbinds from BeaconManager; the null check covers a service that is
     * destroyed before onStartCommand has run.
     */
    public void stopBeaconScanning() {
        try {
            if (beaconManager != null) {
                beaconManager.stopRangingBeaconsInRegion(mRegion);
                beaconManager.unbind(this);
            }
        } catch (RemoteException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
    }

    /**
     * Runs once the binding made in setupBeaconManager is ready; if setting the notifier fails,
     * the error is only logged.
     */
    @Override
    public void onBeaconServiceConnect() {
        try {
            beaconManager.setRangeNotifier(rangeNotifier);
        } catch (Exception e) {
            DDLog.e(TAG, e.toString());
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        isInRegion = true;
        try {
            // The region passed in is mRegion, since that is the only region given to the
            // bootstrap.
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void didExitRegion(Region region) {
        isInRegion = false;
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * State reports alone are ignored; only enter and exit events drive ranging.
     */
    @Override
    public void didDetermineStateForRegion(int state, Region region) {

    }

    /**
     * Returns the context stored by onStartCommand, so it is null until the first start.
     */
    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * All three conditions must hold. Any exception, including one from checkAvailability, is
     * logged and counted as an invalid environment.
     */
    private boolean checkValidEnvironment(BeaconManager beaconManager) {
        boolean ret = false;
        try {
            ret = StateManager.isLoggedIn(mContext)
                    && StateManager.isBeaconNotificationEnabled(mContext)
                    && beaconManager.checkAvailability();
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        // Undoes, in turn, the ranging and binding, the region monitoring and the advertising set
        // up by onStartCommand.
        stopBeaconScanning();
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
        if (mBeaconTransmitter != null) {
            mBeaconTransmitter.stopAdvertising();
        }
        super.onDestroy();
    }

    /**
     * @return false if this user shouldn't transmit or this device can't transmit iBeacon data
     */
    @TargetApi(21)
    private boolean checkTransmitPrerequisites(BeaconManager beaconManager) {
        // The checks run in this order: user role and cloud setting first, then the same
        // environment test as onStartCommand, then the Bluetooth hardware.
        if (!StateManager.isCurrentUserAnExhibitor(mContext)
                || !CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.EXHIBITOR_ADVERTISING_ENABLED)) {
            DDLog.d(TAG, "User should not transmit iBeacon signal");
            return false;
        }

        if (!checkValidEnvironment(beaconManager)) {
            return false;
        }

        // Getting the advertiser needs API 21. On older platforms the missing method can surface
        // as NoSuchMethodError, which is an Error that the Exception clause would not catch, so it
        // has its own clause. A null advertiser means the device cannot advertise.
        BluetoothManager bluetoothManager = null;
        try {
            bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(
                    Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            BluetoothLeAdvertiser mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            if (mBluetoothLeAdvertiser == null) {
                DDLog.e(TAG, "Bluetooth LE advertising is null, device probably isn't supported");
                return false;
            }
        } catch (NoSuchMethodError e) {
            DDLog.e(TAG, "Bluetooth LE advertising unavailable");
            return false;
        } catch (Exception e) {
            DDLog.e(TAG, "Bluetooth LE advertising unavailable");
            return false;
        }

        return true;
    }
}
