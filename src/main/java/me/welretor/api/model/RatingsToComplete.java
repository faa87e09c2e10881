package me.welretor.api.model;

import java.io.Serializable;

/**
 * A session the user attended and may rate, as the "ratings to complete" feed card shows it:
 * the item, its title, its average rating and how many reviews it has.
 */
public class RatingsToComplete implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemId;
    private String itemTitle;
    /**
     * Both are primitives and read as 0 when the server omits them.
     */
    private double averageRating;
    private int ratingReviews;

    public String getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public int getRatingReviews() {
        return ratingReviews;
    }
}
