package me.welretor.api.model.v2.requests;

/**
 * Body of the push registration: the device's push token.
 */
public class Device {

    /**
     * There is only a setter, so the value is read only when the object is serialized.
     */
    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
