package me.welretor.api.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A message sent to an item (e.g. a meeting request to an exhibitor), as the server returns it.
 */
public class ItemMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String itemId;
    private String body;
    private Date created;

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Only itemId and body have setters; id and created are only set from the server's copy.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getCreated() {
        return created;
    }
}
