package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running application as seen from anywhere: its context, the activity on top, whether the
 * app is in the foreground (state 1) or the background (state 0), and closing all its screens.
 * init is called once from the Application's onCreate.
 */
public class AppContext {

    public interface StateListener {
        void onStateChanged(int state);
    }

    /**
     * A part of the app that is set up once with the application.
     */
    public interface Module {
        void initialize(Application application);
    }

    private static final AppContext instance = new AppContext();

    private final List<Activity> activities = new ArrayList<>();
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int startedCount;
    private boolean prepared;

    public static AppContext getInstance() {
        return instance;
    }

    public void init(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (startedCount++ == 0) {
                    notifyState(1);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The resumed activity is the top one.
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedCount == 0) {
                    notifyState(0);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    private void notifyState(int state) {
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(state);
        }
    }

    public Context getContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The activity last resumed and not yet destroyed, or null.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Set once the start-up work that runs only at the first launch of the process is done.
     */
    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    /**
     * Forgets the first-launch work, so the next start does it again.
     */
    public void reset() {
        prepared = false;
    }

    /**
     * Finishes every open screen of the app.
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
