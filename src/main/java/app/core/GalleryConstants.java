package app.core;

/**
 * Mutable static fields shared across the app; nothing here is final, so any code can change them.
 */
public abstract class GalleryConstants {
    public static int defaultMode = 1;
    public static int secondaryMode = 2;
    public static boolean modeLocked = false;
    public static int dayLimit = 30;
    public static int minCount = 3;
    public static int maxCount = 8;
    public static boolean firstRun = false;
    public static boolean restoring = false;
    public static boolean scanning = false;
    public static boolean autoRefresh = true;
    public static boolean selecting = false;
    public static boolean editing = false;
    public static boolean sharing = false;
    public static boolean deleting = false;
    /**
     * The state values 0 to 3 and the order values 0 to 2 are plain int codes compared by value.
     */
    public static int stateIdle = 0;
    public static int stateLoading = 1;
    public static int stateLoaded = 2;
    public static int stateFailed = 3;
    public static int sortOrder = 0;
    public static int orderNone = 0;
    public static int orderAscending = 1;
    public static int orderDescending = 2;
}
