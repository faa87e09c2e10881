package me.welretor.ibeacon;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import me.welretor.api.model.BeaconMessage;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.altbeacon.beacon.Beacon;
import org.json.JSONObject;

/**
 * Wraps an AltBeacon Beacon and looks up its message or item from the database using major and
 * minor.
 */
public class DDBeacon {
    private Beacon beacon;

    DDBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Rebuilds the 32-bit item id from major and minor, for example major 1 and minor 4464 give
     * "70000". This is the inverse of BeaconService's split, and the string is used as the key in
     * SeenBeaconManager and in the ignore list.
     */
    public String getBeaconItemId() {
        return "" + (beacon.getId2().toInt() << 16 | beacon.getId3().toInt());
    }

    /**
     * Try to fetch a beacon message from the database based on the IBeacon's major/minor IDs.
     *
     * @param context The application context.
     * @return A new BeaconMessage object, present if an entry in the database was found.
     */
    protected BeaconMessage getBeaconMessageFromBeacon(Context context) {
        BeaconMessage beaconMessage = null;
        Uri searchForBeaconMessageUri = BeaconMessagesTable
                .buildMesssageForMajorAndMinorIdsUri(beacon.getId2().toInt(), beacon.getId3().toInt());
        Cursor cursor = context.getContentResolver().query(searchForBeaconMessageUri,
                UtilCursor.IBeaconMessagesQuery.PROJECTION, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                beaconMessage = new BeaconMessage(cursor);
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beaconMessage;
    }

    /**
     * Determine if this beacon should be tracked as a headcount beacon by trying to load an item
     * entry from the database with an ID of this beacon's major/minor IDs. If the item is present,
     * we should track headcount for this beacon.
     *
     * @param context Application context.
     * @return Whether or not to track the headcount for this beacon
     */
    protected boolean isHeadcountBeacon(Context context) {
        // Only the existence of a row matters; its contents are not read.
        boolean isHeadcountBeacon = false;
        Uri searchForItemUri = ItemTable.buildItemUri(getBeaconItemId());
        Cursor cursor = context.getContentResolver().query(searchForItemUri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                isHeadcountBeacon = true;
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isHeadcountBeacon;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Fields that fail to serialise are skipped after logging, so the returned object may be
     * partial.
     */
    public JSONObject getBeaconTrackingObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", beacon.getId1().toString());
            jsonObject.put("major", beacon.getId2().toInt());
            jsonObject.put("minor", beacon.getId3().toInt());
            jsonObject.put("rssi", beacon.getRssi());
            jsonObject.put("distance", beacon.getDistance());
        } catch (Exception e) {
            DDLog.e(e.getMessage());
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "DDBeacon{" +
                "UUID=" + beacon.getId1() +
                ", Major=" + beacon.getId2() +
                ", Minor=" + beacon.getId3() +
                ", rssi=" + beacon.getRssi() +
                ", distance=" + beacon.getDistance() +
                '}';
    }
}
