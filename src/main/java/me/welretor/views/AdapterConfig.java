package me.welretor.views;

/**
 * Implemented by list adapters whose rows are drawn differently for users than for items.
 */
public interface AdapterConfig {

    /**
     * true when the rows show users, false when they show items.
     */
    void setIsUser(boolean isUser);
}
