package app.device;

import java.util.Collection;

/**
 * Null-safe emptiness checks for arrays and collections.
 */
public class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * False for null and for an array of length 0.
     */
    public static <T> boolean isNotEmpty(T[] array) {
        return array != null && array.length > 0;
    }

    /**
     * False for null and for an empty collection.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
