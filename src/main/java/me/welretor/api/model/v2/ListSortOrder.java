package me.welretor.api.model.v2;

import com.google.gson.annotations.SerializedName;

/**
 * How a list's entries are ordered. The ordinal is stored in list.sort.
 */
public enum ListSortOrder {
    /**
     * The order fixes the stored ordinal: ALPHABETICAL 0, DISPLAY_ORDER 1, CHRONOLOGICAL 2.
     */
    @SerializedName("Alphabetical")
    ALPHABETICAL,
    @SerializedName("DisplayOrder")
    DISPLAY_ORDER,
    @SerializedName("Chronological")
    CHRONOLOGICAL
}
