package me.welretor.api.model.v2.requests;

import java.io.Serializable;
import java.util.List;

import me.welretor.api.model.activityfeed.MetadataTag;

/**
 * A new status update (check-in): its text, the item it is about (may be null) and the mentions
 * and hashtags in the text.
 */
public class CheckinPost implements Serializable {

    private static final long serialVersionUID = 1L;

    private String notes;
    /**
     * May be null for a post that is not about any item.
     */
    private String itemId;
    private List<MetadataTag> metadataTags;

    public CheckinPost(String notes, String itemId, List<MetadataTag> metadataTags) {
        this.notes = notes;
        this.itemId = itemId;
        // The list is stored as given, not copied. Changes the caller makes to it later show up in
        // the post.
        this.metadataTags = metadataTags;
    }

    public String getNotes() {
        return notes;
    }

    public String getItemId() {
        return itemId;
    }

    public List<MetadataTag> getMetadataTags() {
        return metadataTags;
    }
}
