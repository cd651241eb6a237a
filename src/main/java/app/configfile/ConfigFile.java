package app.configfile;

/**
 * One editor config file: the asset name it is read from, and for files that the server updates,
 * the local copy and the server URL of the file and of its version file.
 */
public class ConfigFile {

    private final String assetName;
    private final String localPath;
    private final String serverUrl;
    private final String versionAssetName;
    private final String versionLocalPath;
    private final String versionServerUrl;

    public ConfigFile(String assetName) {
        this(assetName, null, null, null, null, null);
    }

    public ConfigFile(String assetName, String localPath, String serverUrl, String versionAssetName, String versionLocalPath, String versionServerUrl) {
        this.assetName = assetName;
        this.localPath = localPath;
        this.serverUrl = serverUrl;
        this.versionAssetName = versionAssetName;
        this.versionLocalPath = versionLocalPath;
        this.versionServerUrl = versionServerUrl;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getVersionAssetName() {
        return versionAssetName;
    }

    public String getVersionLocalPath() {
        return versionLocalPath;
    }

    public String getVersionServerUrl() {
        return versionServerUrl;
    }

    /**
     * True for files that have a server copy, false for files read from the assets only.
     */
    public boolean isRemote() {
        return serverUrl != null;
    }
}
