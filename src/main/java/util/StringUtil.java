package util;

public abstract class StringUtil {

    /**
     * Null-safe equality: two nulls are equal, a null and a value are not.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
