/*
 * Holds an action type and a target id for a user-action metric, set through plain setters;
 * toString quotes both, so an unset value prints as 'null'.
 */
package me.welretor.api.model.v2.requests;

import java.io.Serializable;

/**
 * Payload of a user-action metric: what was done and to which object.
 */
public class UserActionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String targetId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public String toString() {
        return "UserActionData{type='" + type + "', targetId='" + targetId + "'}";
    }
}
