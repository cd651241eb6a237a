package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Installed apps and their store pages. */
public abstract class AppInstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The store page of an app. */
    public static String getStoreLink(String packageName) {
        return "market://details?id=" + packageName;
    }

    /** An intent that opens the store page of an app. */
    public static Intent buildIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreLink(packageName)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Starts the intent; false when no app can open it. */
    public static boolean tryOpen(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** Opens a store link, or its web page when no store app takes it. */
    public static void openStoreLink(Activity activity, String url) {
        if (url == null) return;
        if (!tryOpen(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
            String web = url.replace("market://details?id=", "https://play.google.com/store/apps/details?id=");
            tryOpen(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
        }
    }
}
