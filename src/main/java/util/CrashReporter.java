/*
 * Installs itself once as the default uncaught-exception handler, keeping the previous default.
 * Each uncaught exception is then logged and passed on to that saved handler.
 */
package util;

import android.app.Application;

/**
 * Logs an uncaught exception (when logging is on) before the system's handler ends the app.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final CrashReporter instance = new CrashReporter();

    private Thread.UncaughtExceptionHandler systemHandler;

    public static CrashReporter getInstance() {
        return instance;
    }

    public void init(Application application) {
        // A repeated call returns here once a previous handler has been saved.
        if (systemHandler != null) {
            return;
        }
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtils.error("CrashReporter", throwable);
        // Without a previous handler the exception is only logged.
        if (systemHandler != null) {
            systemHandler.uncaughtException(thread, throwable);
        }
    }
}
