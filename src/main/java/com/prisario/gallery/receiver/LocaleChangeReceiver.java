/*
 * Registers one shared receiver on the application context for locale changes and answers each by
 * posting an AlbumChangeEvent on the EventBus. The registered flag keeps repeated register and
 * unregister calls from double registering or unregistering.
 */
package com.prisario.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import event.AlbumChangeEvent;
import event.EventBus;

/**
 * While the main screen lives, a change of the system language reloads the album lists, whose
 * built-in album names are translated.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    private static final LocaleChangeReceiver INSTANCE = new LocaleChangeReceiver();

    private boolean registered;

    public static LocaleChangeReceiver getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        // Registering the same receiver twice would deliver each broadcast twice.
        if (registered) {
            return;
        }
        context.getApplicationContext().registerReceiver(this, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registered = true;
    }

    public void unregister(Context context) {
        if (!registered) {
            return;
        }
        registered = false;
        context.getApplicationContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The event carries no data; listeners reload their albums themselves.
        EventBus.getInstance().post(new AlbumChangeEvent());
    }
}
