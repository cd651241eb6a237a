// Stands in for the maker's base application class (com.prisario.base, not served): it hands the
// application to the app context and to initModules once, from onCreate.
package com.prisario.base.activity;

import android.app.Application;

import util.AppContext;

public class BApplication extends Application {

    private static boolean modulesReady;

    /**
     * True once initModules ran for this process, from the application or from a first activity.
     */
    public static boolean isModulesReady() {
        return modulesReady;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        initModules(this);
    }

    public void initModules(Application application) {
        modulesReady = true;
    }

    static void markModulesReady(Application application) {
        AppContext.getInstance().init(application);
        modulesReady = true;
    }
}
