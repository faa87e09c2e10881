package me.welretor.api.model;

import java.io.Serializable;

/**
 * Points the server awarded for one action, shown on the points confirmation card.
 */
public class PointAward implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive, so an award without points reads as 0.
     */
    private int points;
    private String reason;

    public int getPoints() {
        return points;
    }

    public String getReason() {
        return reason;
    }
}
