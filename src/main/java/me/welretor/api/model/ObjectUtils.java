package me.welretor.api.model;

/**
 * Null-safe comparison used by the models' equals methods.
 */
public class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True when both are null or when a.equals(b); boxed numbers compare by value.
     */
    public static boolean isEqual(Object a, Object b) {
        // The same reference, including both being null, is equal without calling equals.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }
}
