package me.welretor.api.model;

import java.io.Serializable;

/**
 * The selected event's configuration (the "admin" record of an event): its id, which is the
 * application id of every API call and metric, its name and its time zone id.
 */
public class Admin implements Serializable {

    /**
     * A fixed UID keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Same value as ServiceInfo's application key when this event is selected.
     */
    private String id;
    private String name;
    private String timeZone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The event's time zone id, e.g. "America/Los_Angeles".
     */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
