package me.welretor.api.impl.base;

import android.content.Context;

import me.welretor.R;

/**
 * Where the event API lives: the v1 and v2 base URLs (no trailing "/") and the application key
 * (the selected event's id). The base comes from R.string.api_base_url unless overridden at run
 * time with {@link #setBaseUrl(String)} or the system property {@value #BASE_URL_PROPERTY}
 * (tests and the start command point it at the stand-in on loopback).
 */
public class ServiceInfo {

    public static final String BASE_URL_PROPERTY = "welretor.api.base_url";

    private static String sBaseUrl;

    private final String apiUrl;
    private final String apiV2Url;
    private final String applicationKey;

    public ServiceInfo(String baseUrl, String applicationKey) {
        this.apiUrl = baseUrl + "/v1";
        this.apiV2Url = baseUrl + "/v2";
        this.applicationKey = applicationKey;
    }

    /**
     * Overrides the base URL for this process; null goes back to the property or the resource.
     */
    public static synchronized void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    /**
     * Synchronized with setBaseUrl, so a reader sees either the old override or the new one.
     */
    public static synchronized String getBaseUrl(Context context) {
        // Order of precedence: the run-time override, then the system property, then the resource
        // string.
        String base = sBaseUrl;
        if (base == null) {
            base = System.getProperty(BASE_URL_PROPERTY);
        }
        if (base == null) {
            base = context.getString(R.string.api_base_url);
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getApiV2Url() {
        return apiV2Url;
    }

    public String getApplicationKey() {
        return applicationKey;
    }
}
