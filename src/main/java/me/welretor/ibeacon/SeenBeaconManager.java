/*
 * Turns each ranging scan into per-beacon countdowns and fires a notification when a countdown
 * runs out. updateHashmapState is the entry point: it reloads the persisted ignore list,
 * classifies or counts down each beacon in the scan through processBeacon, and checks each one
 * with checkForNotificationsToShow. It then replaces the countdown map and saves the ignore list.
 * Because the map is rebuilt from the current scan, a beacon missing from one scan loses its
 * countdown and starts over when seen again. A beacon that has fired goes on the ignore list and
 * is skipped in later scans.
 */
package me.welretor.ibeacon;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.BeaconMessage;

import org.altbeacon.beacon.Beacon;

public class SeenBeaconManager {

    /**
     * Ten minutes, in milliseconds, that a headcount beacon must stay in range before it fires.
     */
    protected static final int TIME_BEFORE_HEADCOUNT_NOTIFICATION = 10 * 60 * 1000;

    /**
     * Wall-clock times of the previous and current scan; zero means there has been no previous
     * scan.
     */
    long mPreviousScanTime = 0L;
    long mCurrentScanTime = 0L;
    private Map<String, SeenBeacon> mBeaconCountdownHashmap = new HashMap<String, SeenBeacon>();

    protected List<String> mBeaconIdsToIgnore = new ArrayList<String>();
    private Context mContext;
    private BeaconNotificationManager mBeaconNotificationManager;

    SeenBeaconManager(Context context, BeaconNotificationManager beaconNotificationManager) {
        mContext = context;
        mBeaconNotificationManager = beaconNotificationManager;
    }

    public Map<String, SeenBeacon> getBeaconCountdownHashmap() {
        return mBeaconCountdownHashmap;
    }

    public void setBeaconCountdownHashmap(Map<String, SeenBeacon> beaconCountdownHashmap) {
        mBeaconCountdownHashmap = beaconCountdownHashmap;
    }

    public List<String> getBeaconIdsToIgnore() {
        return mBeaconIdsToIgnore;
    }

    public void setBeaconIdsToIgnore(List<String> beaconIdsToIgnore) {
        this.mBeaconIdsToIgnore = beaconIdsToIgnore;
    }

    /*-----------------------------------
         HASHMAP NOTIFICATION LOGIC
     ------------------------------------*/
    protected void updateHashmapState(Collection<Beacon> beacons) {
        mCurrentScanTime = System.currentTimeMillis();
        mBeaconIdsToIgnore = StateManager.getIgnoreBeaconList(mContext);
        Map<String, SeenBeacon> curBeaconHashmap = new HashMap<String, SeenBeacon>();
        for (Beacon b : beacons) {
            DDBeacon beacon = new DDBeacon(b);
            if (!mBeaconIdsToIgnore.contains(beacon.getBeaconItemId())) {
                // Every beacon in one scan gets the same interval. For example, scans at 1000 and
                // 41000 ms give 40000, and the first scan gives 0.
                int scanInterval = calcScanInterval(mPreviousScanTime, mCurrentScanTime);
                Pair<String, SeenBeacon> curBeaconPair = processBeacon(beacon, scanInterval);
                curBeaconHashmap.put(curBeaconPair.first, curBeaconPair.second);
                // Checked right after insertion, so a beacon whose countdown has reached zero is
                // taken out of the map before the map is stored.
                curBeaconHashmap = checkForNotificationsToShow(curBeaconHashmap, beacon);
            }
        }
        mBeaconCountdownHashmap = curBeaconHashmap;
        StateManager.keepIgnoreBeaconList(mContext, mBeaconIdsToIgnore);
        mPreviousScanTime = mCurrentScanTime;
    }

    protected Pair<String, SeenBeacon> processBeacon(DDBeacon beacon, int scanInterval) {
        SeenBeacon newSeenBeacon;
        int millisecondsRemaining;
        String beaconItemtId = beacon.getBeaconItemId();
        // A beacon seen for the first time is classified by database lookups. A stored message
        // sets its countdown from the message's seconds (30 s gives 30000 ms). Otherwise a
        // matching item makes it a headcount beacon and reports a soft show-up at once. Otherwise
        // it is unknown, with a zero countdown.
        if (!mBeaconCountdownHashmap.containsKey(beaconItemtId)) {
            BeaconMessage beaconMessage = beacon.getBeaconMessageFromBeacon(mContext);
            if (beaconMessage != null) {
                millisecondsRemaining = beaconMessage.getSecondsToTrigger() * 1000;
                newSeenBeacon = new SeenBeacon(millisecondsRemaining, SeenBeacon.MESSAGE_BEACON);
            } else if (beacon.isHeadcountBeacon(mContext)) {
                millisecondsRemaining = TIME_BEFORE_HEADCOUNT_NOTIFICATION;  // 10 mins
                newSeenBeacon = new SeenBeacon(millisecondsRemaining, SeenBeacon.HEADCOUNT_BEACON);
                postSoftShowup(beaconItemtId);
            } else {
                newSeenBeacon = new SeenBeacon(0, SeenBeacon.UNKNOWN_BEACON);
            }
        } else {
            SeenBeacon existingSeenBeacon = mBeaconCountdownHashmap.get(beaconItemtId);
            // A known beacon counts down by the time since the previous scan. The same object is
            // shared with the old map and is updated in place.
            millisecondsRemaining = existingSeenBeacon.getMillisToTrigger() - scanInterval;
            existingSeenBeacon.setMillisToTrigger(millisecondsRemaining);
            newSeenBeacon = existingSeenBeacon;
        }
        return new Pair<>(beaconItemtId, newSeenBeacon);
    }


    protected Map<String, SeenBeacon> checkForNotificationsToShow(Map<String, SeenBeacon> beaconHashmap, DDBeacon beacon) {
        SeenBeacon seenBeacon = beaconHashmap.get(beacon.getBeaconItemId());
        // Unknown beacons also sit at zero but never fire; only message and headcount beacons do.
        // The message is looked up again here, so it may be null for a headcount beacon.
        if ((seenBeacon.getMillisToTrigger() <= 0) && ((seenBeacon.getBeaconType() == SeenBeacon.MESSAGE_BEACON) || (seenBeacon.getBeaconType() == SeenBeacon.HEADCOUNT_BEACON))) {
            BeaconMessage beaconMessage = beacon.getBeaconMessageFromBeacon(mContext);
            markIgnoreBeacon(beacon);
            beaconHashmap.remove(beacon.getBeaconItemId());
            mBeaconNotificationManager.handleBeaconNotification(beacon, beaconMessage);
        }
        return beaconHashmap;
    }

    private void markIgnoreBeacon(DDBeacon beacon) {
        String beaconItemId = beacon.getBeaconItemId();
        if (!mBeaconIdsToIgnore.contains(beaconItemId)) {
            mBeaconIdsToIgnore.add(beacon.getBeaconItemId());
        }
    }

    private void postSoftShowup(String beaconItemId) {
        ServerApi.createSoftShowup(beaconItemId);
    }


    /**
     * Returns -1 when the beacon is null or has no entry in the current map.
     */
    public int getBeaconType(DDBeacon beacon) {
        if (beacon != null && mBeaconCountdownHashmap.containsKey(beacon.getBeaconItemId()))
            return mBeaconCountdownHashmap.get(beacon.getBeaconItemId()).getBeaconType();
        return -1;
    }

    public int calcScanInterval(long prevTime, long currentTime) {
        // The int cast limits a single gap between scans to about 24 days.
        if (prevTime == 0) {
            return 0;
        } else {
            return (int) (currentTime - prevTime);
        }
    }
}
