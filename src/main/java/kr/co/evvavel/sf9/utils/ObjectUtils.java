package kr.co.evvavel.sf9.utils;

/**
 * Null and emptiness checks shared by the screens.
 */
public class ObjectUtils {

    /**
     * True for null or an empty CharSequence.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        return false;
    }
}
