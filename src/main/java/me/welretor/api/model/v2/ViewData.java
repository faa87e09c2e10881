/*
 * Carries two strings for a page-view metric through plain accessors; toString wraps each value in
 * quotes, so an unset one prints as 'null'.
 */
package me.welretor.api.model.v2;

import java.io.Serializable;

/**
 * Payload of a page-view metric: the screen (controller) and the object shown on it.
 */
public class ViewData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String controller;
    private String targetId;

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public String toString() {
        return "ViewData{controller='" + controller + "', targetId='" + targetId + "'}";
    }
}
