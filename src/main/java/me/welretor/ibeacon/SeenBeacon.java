/*
 * Holds one beacon's remaining countdown in milliseconds and its kind (headcount, message or
 * unrecognised) while SeenBeaconManager tracks it between scans.
 */
package me.welretor.ibeacon;

public class SeenBeacon {

    public static final int HEADCOUNT_BEACON = 0;
    public static final int MESSAGE_BEACON = 1;
    public static final int UNKNOWN_BEACON = 2;

    /**
     * Boxed, so the no-argument constructor leaves it null; SeenBeaconManager unboxes it when
     * counting down and comparing.
     */
    private Integer millisToTrigger;
    private int beaconType;

    public SeenBeacon() {
    }

    public SeenBeacon(Integer millisToTrigger, int beaconType) {
        this.millisToTrigger = millisToTrigger;
        this.beaconType = beaconType;
    }

    public Integer getMillisToTrigger() {
        return millisToTrigger;
    }

    public void setMillisToTrigger(Integer millisToTrigger) {
        this.millisToTrigger = millisToTrigger;
    }

    public int getBeaconType() {
        return beaconType;
    }

    public void setBeaconType(int beaconType) {
        this.beaconType = beaconType;
    }

    @Override
    public String toString() {
        return "SeenBeacon{" +
                "millisToTrigger=" + millisToTrigger +
                ", beaconType=" + beaconType +
                '}';
    }
}
