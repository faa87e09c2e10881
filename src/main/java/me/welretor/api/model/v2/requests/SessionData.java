/*
 * Builds the session block attached to metrics: generateDefault reads the OS release, device maker
 * and model and the app version again at each call, while the session id stays fixed for the
 * process.
 */
package me.welretor.api.model.v2.requests;

import android.os.Build;

import java.io.Serializable;
import java.util.UUID;

import me.welretor.WelreTorApplication;
import me.welretor.image.Utils;

/**
 * The device and app session a metric was recorded in.
 */
public class SessionData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** One id per app process: metrics of the same run share it. */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private String sessionId;
    private String platform;
    private String osVersion;
    private String deviceModel;
    private String appVersion;

    /**
     * The fields are private and have no setters, so in this class's own API this factory is the
     * only way to fill them.
     */
    public static SessionData generateDefault() {
        SessionData sessionData = new SessionData();
        sessionData.sessionId = SESSION_ID;
        sessionData.platform = "Android";
        sessionData.osVersion = Build.VERSION.RELEASE;
        // Maker and model are joined by a single space, e.g. maker "M" and model "X1" give "M X1".
        sessionData.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        sessionData.appVersion = Utils.getAppVersion(WelreTorApplication.getInstance());
        return sessionData;
    }

    @Override
    public String toString() {
        return "SessionData{sessionId='" + sessionId + "', platform='" + platform + "', osVersion='" + osVersion
                + "', deviceModel='" + deviceModel + "', appVersion='" + appVersion + "'}";
    }
}
