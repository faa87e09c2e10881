package me.welretor.api.model.activityfeed;

import java.io.Serializable;

/**
 * What an activity points at: an item (DataType "item") or a user (any other DataType).
 */
public class ActivityTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Only the exact value "item" marks an item target; any other value, null included, is read as
     * a user.
     */
    private String dataType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }
}
