// Stands in for the maker's base activity (com.prisario.base, not served). The create sequence:
// onPreCreate, interceptCreate (true stops creation), the content view from createContentView
// (getLayoutId by default) kept in rootView, onViewReady, afterCreate. The background task:
// reloadData -> onTaskRequest -> executeTask runs getTaskArg off the main thread and hands its
// result to onTaskResult on the main thread.
package com.prisario.base.activity;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BActivity extends AppCompatActivity {

    private static ExecutorService taskExecutor;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected View rootView;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An activity restored in a new process may come up before the application's modules.
        if (!BApplication.isModulesReady()) {
            initApplication(getApplication());
        }
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (interceptCreate(savedInstanceState)) {
            return;
        }
        rootView = createContentView();
        if (rootView != null) {
            setContentView(rootView);
        }
        onViewReady(rootView, savedInstanceState);
        afterCreate();
    }

    /**
     * Sets the application up when no BApplication did it first; subclasses add their modules.
     */
    public void initApplication(Application application) {
        BApplication.markModulesReady(application);
    }

    protected void onPreCreate(Bundle savedInstanceState) {
    }

    /**
     * Returns true to stop creation (the subclass has finished or redirected the screen).
     */
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected View createContentView() {
        int layoutId = getLayoutId();
        return layoutId == 0 ? null : LayoutInflater.from(this).inflate(layoutId, null);
    }

    protected void onViewReady(View view, Bundle savedInstanceState) {
    }

    protected void afterCreate() {
    }

    /**
     * Whether this screen is opened on top of another one of the app.
     */
    public boolean isSubActivity() {
        return false;
    }

    protected boolean shouldApplyTheme() {
        return true;
    }

    protected boolean shouldFinishOnBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (shouldFinishOnBack()) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    // ==================== background task ====================

    public void reloadData() {
        onTaskRequest(null);
    }

    protected void onTaskRequest(Object arg) {
        executeTask(getTaskExecutor(), arg);
    }

    protected void executeTask(Executor executor, Object arg) {
        executor.execute(() -> {
            Object result = getTaskArg(arg);
            mainHandler.post(() -> {
                if (!destroyed && !isFinishing()) {
                    onTaskResult(arg, result);
                }
            });
        });
    }

    /**
     * Runs off the main thread; its result goes to onTaskResult.
     */
    protected Object getTaskArg(Object arg) {
        return null;
    }

    protected void onTaskResult(Object arg, Object result) {
    }

    private static synchronized Executor getTaskExecutor() {
        if (taskExecutor == null) {
            taskExecutor = Executors.newSingleThreadExecutor();
        }
        return taskExecutor;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
