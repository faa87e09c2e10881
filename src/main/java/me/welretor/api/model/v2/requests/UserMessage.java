package me.welretor.api.model.v2.requests;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.User;

/**
 * A private message to a user: the sender (source) and the text. Also the server's reply.
 */
public class UserMessage extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * A whole User object, not just an id; what reaches the server is whatever the serializer
     * writes of it.
     */
    private User source;
    private String body;

    public User getSource() {
        return source;
    }

    public void setSource(User source) {
        this.source = source;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
