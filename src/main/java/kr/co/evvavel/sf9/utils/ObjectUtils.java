package kr.co.evvavel.sf9.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null and emptiness checks shared by the screens.
 */
public class ObjectUtils {

    /**
     * True for null, an empty CharSequence, an empty collection or map, or an empty array.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        if (object.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(object) == 0;
        }
        return false;
    }
}
