package me.welretor.api.model.v2;

/**
 * One floor of the event map: its tiles are served under the level's id.
 */
public class MapLevel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String imageUrl;
    /**
     * A primitive, so a value the server left out reads as 0.
     */
    private int displayOrder;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
}
