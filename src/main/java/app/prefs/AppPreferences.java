package app.prefs;

/**
 * The photo editor's settings, kept in their own preferences file.
 */
public class AppPreferences extends PrefsBase {
    private static volatile AppPreferences instance;

    private AppPreferences() {
        super("photo_editor_sp");
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    /** The width in pixels of a picture the editor renders at its own size (a poster); 1080 at first. */
    public int getOutputWidth() {
        return getInt("output_width", 1080);
    }

    /** The address of the editor's asset server, ending in "/" (e.g. http://127.0.0.1:8080/); none at first. */
    public String getServerUrl() {
        return getString("server_url", null);
    }

    public void setServerUrl(String url) {
        putString("server_url", url);
    }
}
