package me.welretor.api.model.v2;

/**
 * An item the user bookmarked (user dump "Favorites").
 */
public class ItemFavorite extends BaseModel {

    private static final long serialVersionUID = 1L;

    private Item item;

    public Item getItem() {
        return item;
    }
}
