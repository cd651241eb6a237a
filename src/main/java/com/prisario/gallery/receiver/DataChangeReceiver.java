/*
 * Registers one shared receiver on the application context for storage mount, unmount, removal and
 * media-scan-finished broadcasts, and answers each with the same EntityMapper call. The registered
 * flag makes both register and unregister safe to call more than once.
 */
package com.prisario.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import database.EntityMapper;

/**
 * While the main screen lives, a mounted or removed storage card or a finished media scan makes
 * the media database sync again with the media store.
 */
public class DataChangeReceiver extends BroadcastReceiver {
    /**
     * One instance, so register and unregister from any screen act on the same registration.
     */
    private static final DataChangeReceiver INSTANCE = new DataChangeReceiver();

    private boolean registered;

    public static DataChangeReceiver getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // These broadcasts carry file: URIs, and a filter without a data scheme would not match
        // them.
        filter.addDataScheme("file");
        context.getApplicationContext().registerReceiver(this, filter);
        registered = true;
    }

    public void unregister(Context context) {
        if (!registered) {
            return;
        }
        // Cleared first so a failing unregister still leaves the flag matching a receiver no
        // longer counted as registered.
        registered = false;
        context.getApplicationContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Neither the action nor the data of the intent is read.
        EntityMapper.getInstance().syncDataDelayed();
    }
}
