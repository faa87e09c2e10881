package me.welretor.ibeacon;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.welretor.analytics.Metric;
import me.welretor.api.model.BeaconMessage;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.util.CloudConfigFileManager;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;

public class BeaconRangeNotifier implements RangeNotifier {

    private Context mContext;
    private SeenBeaconManager mSeenBeaconManager;

    /**
     * Constructs with the application context of the given context.
     *
     * @param context any context; its application context is kept
     */
    public BeaconRangeNotifier(Context context) {
        super();
        mContext = context.getApplicationContext();
        mSeenBeaconManager = new SeenBeaconManager(mContext, new BeaconNotificationManager(mContext));
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

        boolean exhibitorAdvertisingEnabled = CloudConfigFileManager.isSettingEnabled(mContext,
            CloudConfigSetting.EXHIBITOR_ADVERTISING_ENABLED);

        //First update the hash map state
        this.mSeenBeaconManager.updateHashmapState(beacons);

        List<Beacon> messageBeaconsArray = new ArrayList<Beacon>();
        List<String> sessionsArray = new ArrayList<String>();

        for (Beacon beacon : beacons) {
            // Beacons without a message count as headcount sessions unless exhibitor advertising is on
            DDBeacon ddBeacon = new DDBeacon(beacon);
            BeaconMessage message = ddBeacon.getBeaconMessageFromBeacon(mContext);


            // When exhibitor advertising is enabled, every beacon goes in the message list and the
            // headcount list stays empty.
            if (message != null || exhibitorAdvertisingEnabled) {
                messageBeaconsArray.add(beacon);
            } else {
                sessionsArray.add(ddBeacon.getBeaconItemId());
            }
        }

        Metric.Builder.create()
            .setMetricType(Metric.METRIC_TYPE_STATE)
            .setIdentifier("beacons")
            .addMetadata("beacons", collectionToTrackerArray(messageBeaconsArray).toString())
            .track();

        Metric.Builder.create()
            .setMetricType(Metric.METRIC_TYPE_STATE)
            .setIdentifier("headcount")
            .addMetadata("sessions", sessionsArray)
            .track();

    }


    /**
     * Converts a Collection of Beacons to a JSONArray of their tracking objects
     *
     * @param beacons the Collection of beacons that were passed to the didRangeBeaconsInRegion method
     * @return a JSONArray with one tracking object per beacon
     */
    protected JSONArray collectionToTrackerArray(Collection<Beacon> beacons) {
        JSONArray arr = new JSONArray();
        for (Beacon beacon : beacons) {
            DDBeacon ddBeacon = new DDBeacon(beacon);
            arr.put(ddBeacon.getBeaconTrackingObject());
        }
        return arr;
    }
}
