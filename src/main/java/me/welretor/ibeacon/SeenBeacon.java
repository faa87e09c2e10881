package me.welretor.ibeacon;

public class SeenBeacon {

    public static final int HEADCOUNT_BEACON = 0;
    public static final int MESSAGE_BEACON = 1;
    public static final int UNKNOWN_BEACON = 2;

    /**
     * Despite its name, SeenBeaconManager stores milliseconds here.
     */
    private Integer secondsToTrigger;
    /**
     * One of HEADCOUNT_BEACON, MESSAGE_BEACON or UNKNOWN_BEACON.
     */
    private int beaconType;

    public SeenBeacon() {
    }

    public SeenBeacon(Integer secondsToTrigger, int beaconType) {
        this.secondsToTrigger = secondsToTrigger;
        this.beaconType = beaconType;
    }

    public Integer getSecondsToTrigger() {
        return secondsToTrigger;
    }

    public void setSecondsToTrigger(Integer secondsToTrigger) {
        this.secondsToTrigger = secondsToTrigger;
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
                "secondsToTrigger=" + secondsToTrigger +
                ", beaconType=" + beaconType +
                '}';
    }
}
