package sync;

import android.app.Activity;

import java.util.List;

/**
 * The main screen hands it each tab's freshly loaded album list. The first commit does not say
 * what the lists are synced to, and nothing in it turns the sync on, so it stays off.
 */
public final class AlbumSyncHelper {
    private static final AlbumSyncHelper INSTANCE = new AlbumSyncHelper();

    private AlbumSyncHelper() {
    }

    public static AlbumSyncHelper getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }

    public void syncMainAlbums(Activity activity, List albums) {
    }

    public void syncTypeAlbums(Activity activity, List albums, int type) {
    }
}
