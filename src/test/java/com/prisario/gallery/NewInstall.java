package com.prisario.gallery;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import app.core.AppPrefs;
import database.MediaDatabase;
import prefs.PreferenceManager;
import util.AppContext;

/**
 * Robolectric makes a new application for every test but keeps the program's singletons for the
 * whole run. This hands the new application to AppContext and drops the database and settings
 * singletons made from an earlier one, so a test starts like a newly installed app.
 */
public final class NewInstall {

    private NewInstall() {
    }

    public static void reset() throws Exception {
        AppContext context = AppContext.getInstance();
        set(context, "application", null);
        set(context, "startedCount", 0);
        ((List<?>) get(context, "activities")).clear();
        context.init(RuntimeEnvironment.getApplication());
        set(MediaDatabase.class, "instance", null);
        set(AppPrefs.class, "instance", null);
        set(PreferenceManager.class, "instance", null);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }
}
