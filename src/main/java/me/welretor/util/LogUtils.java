package me.welretor.util;

/**
 * Builds log tags. Android limits tags to 23 characters, so long class names are cut.
 */
public class LogUtils {

    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String getTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        // A 30-character class name keeps its first 23 characters.
        if (tag.length() > MAX_TAG_LENGTH) {
            return tag.substring(0, MAX_TAG_LENGTH);
        }
        return tag;
    }
}
