/*
 * Returns a PendingIntent that starts a service: a foreground-service one from API 26, where
 * background service starts are restricted, and a plain service one before that.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class ServicePendingIntents {

    public static PendingIntent getServicePendingIntent(Context context, int requestCode,
                                                        Intent service, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, requestCode, service, flags);
        }
        return PendingIntent.getService(context, requestCode, service, flags);
    }
}
