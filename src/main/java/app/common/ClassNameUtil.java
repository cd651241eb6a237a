package app.common;

/**
 * Whether a class named by its full name (an intent's component) is the given class or one of
 * its subclasses.
 */
public final class ClassNameUtil {

    private ClassNameUtil() {
    }

    public static boolean matches(String className, Class<?> type) {
        if (className == null) {
            return false;
        }
        if (className.equals(type.getName())) {
            return true;
        }
        try {
            return type.isAssignableFrom(Class.forName(className, false, ClassNameUtil.class.getClassLoader()));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
