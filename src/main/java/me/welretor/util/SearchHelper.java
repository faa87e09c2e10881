package me.welretor.util;

/**
 * Search contract between a host's search view and the list it filters.
 */
public class SearchHelper {

    private SearchHelper() {
    }

    /**
     * The host calls onSearch with each query and onSearchClose when the search view is dismissed.
     */
    public interface SearchHandler {
        void onSearch(String query);

        void onSearchClose();
    }
}
