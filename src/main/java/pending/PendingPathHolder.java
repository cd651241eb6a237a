package pending;

/**
 * The path of a file that is being written for the viewer (an edited copy), so that the viewer
 * can pick it out when the new file arrives among the inserted items.
 */
public final class PendingPathHolder {
    private static final PendingPathHolder INSTANCE = new PendingPathHolder();

    private volatile String path;

    private PendingPathHolder() {
    }

    public static PendingPathHolder getInstance() {
        return INSTANCE;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
