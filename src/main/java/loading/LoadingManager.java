package loading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners how a long load (such as the editor's resources) goes.
 */
public class LoadingManager {
    private static final LoadingManager INSTANCE = new LoadingManager();

    private final List<LoadingListener> listeners = new CopyOnWriteArrayList<>();

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    public void addListener(LoadingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoadingListener listener) {
        listeners.remove(listener);
    }
}
