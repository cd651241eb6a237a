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

    /** Media filters of lists and queries: everything, photos, videos. */
    public static int TYPE_ALL = 0;
    public static int TYPE_PHOTO = 1;
    public static int TYPE_VIDEO = 2;
    /** The media shown by the three tabs of the main screen. */
    public static int mainType = 0;
    public static int secondType = 1;
    public static int thirdType = 2;
    public static int videoType = 2;
    public static int defaultDataType = 0;
    public static int defaultMediaType = 0;
    public static int albumScope = 0;
    public static int sortMode = 0;
    public static int groupImageOption = 0;
    public static int pageSetting = 0;
    /** What MediaDatabase.queryImages goes through: a similar-photo scan, a group scan, recent items. */
    public static int QUERY_SCAN = 0;
    public static int QUERY_GROUP_SCAN = 1;
    public static int QUERY_RECENT = 2;
    /** Private items shown as photos or videos first. */
    public static int VIEW_AS_IMAGE = 0;
    public static int VIEW_AS_VIDEO = 1;
    public static int defaultPrivacyViewAs = 0;
    public static int viewModeAlbum = 0;
    public static int viewModeGrid = 1;
    public static int displayModeOff = 0;
    public static int displayModeOn = 1;
    /** Date headers: relative (today, yesterday), short (no year this year), no year. */
    public static int dateViewTypeRelative = 0;
    public static int dateViewTypeShort = 1;
    public static int dateViewTypeNoYear = 2;
    public static int dateViewType = 0;
    /** The two layouts of the date-view chooser: date headers, or a dense grid. */
    public static int viewTypeDefault = 0;
    public static int viewTypeGrid = 1;
    /** Settings copied from AppPrefs at start (AppInitializer.syncSettings). */
    public static int trashTime = 30;
    public static int slideTime = 3;
    public static int autoSlideTime = 8;
    public static boolean hidePic = false;
    public static boolean hidePrivacyTab = false;
    public static boolean showSdLogo = true;
    public static boolean autoPlayGif = true;
    public static boolean showHidden = false;
    public static boolean showQuestionTip = false;
    /** The private space was unlocked in this run; re-locked when the app comes back. */
    public static boolean privacyUnlocked = false;
    public static boolean privacyTabLoaded = false;
    public static boolean needSetSecurity = false;
    public static boolean showSecurityTip = true;
    public static boolean initialized = false;
    /** Lists are ordered newest first and open at the top. */
    public static boolean ascending = false;
    public static boolean reverseOrder = false;
    public static boolean scrollToEnd = false;
    public static boolean scrollToLast = false;
    public static boolean latestAtBottom = false;
    public static boolean appendNewItems = true;
    public static boolean liteMode = false;
    public static boolean settingH = false;
    public static boolean settingJ = false;
    public static boolean lockIconEnabled = false;
    public static boolean showPathMarker = false;
    public static boolean pathMarkEnabled = false;
    public static boolean privateMarkEnabled = false;
    public static boolean typeBadgeEnabled = false;
    public static boolean sharedIconEnabled = false;
    public static boolean externalStorageSupported = true;
    public static boolean useDefaultDialog = false;
    public static int deleteMode = 0;
    /**
     * Arguments of the pages' load(): set by EntityMapper once its first scan of the media store
     * has finished and the image table is loaded; until then select all only shows a tip.
     */
    public static boolean dataLoaded = false;
    public static boolean scanCompleted = false;
    public static boolean loadFlag = false;
    public static boolean refreshParam = false;
    public static boolean defaultLoadArg = false;
}
