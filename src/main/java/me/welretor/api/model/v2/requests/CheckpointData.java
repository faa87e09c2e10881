package me.welretor.api.model.v2.requests;

import java.io.Serializable;

/**
 * Payload of a checkpoint metric (a step reached in a flow, e.g. "globalloginstart").
 */
public class CheckpointData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A free-form step name; nothing here checks it against a fixed set.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CheckpointData{type='" + type + "'}";
    }
}
