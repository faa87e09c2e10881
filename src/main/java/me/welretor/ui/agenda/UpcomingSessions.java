package me.welretor.ui.agenda;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.v2.User;

/**
 * A bookmarked session that starts soon, as the activity feed's upcoming-session card carries it
 * (the feed item's context "Favorite"): the session, its start and place, and who is attending.
 */
public class UpcomingSessions implements Serializable {

    /**
     * Kept at 1L so that saved instances still read back; change it only when the serialized
     * fields change in a way old data cannot fill.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String location;
    private Date startTime;
    private int attendingCount;
    private List<User> attendees;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public Date getStartTime() {
        return startTime;
    }

    public int getAttendingCount() {
        return attendingCount;
    }

    /**
     * Never null: a feed item without attendees gives an empty list.
     */
    public List<User> getAttendees() {
        if (attendees == null) {
            // The new list is kept in the field, so later calls return the same list and anything
            // added to it stays.
            attendees = new ArrayList<User>();
        }
        return attendees;
    }
}
