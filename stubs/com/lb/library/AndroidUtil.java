// Stands in for the maker's com.lb.library.AndroidUtil (not served): opening and closing screens,
// the app's identity check, and the hidden-string lookup. poll decodes nothing: it returns the
// value that this machine's settings file (stubs/hidden-values.properties, or the file named by
// the system property "hidden.values") gives for the token, else null.
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public final class AndroidUtil {

    private static Properties hiddenValues;

    private AndroidUtil() {
    }

    public static void start(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * True when the running package is signed with the certificate whose hash is the given number.
     */
    @SuppressWarnings("deprecation")
    public static boolean verify(Application application, int signatureHash) {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                if (signature.hashCode() == signatureHash) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static synchronized String poll(Context context, String token) {
        if (hiddenValues == null) {
            hiddenValues = new Properties();
            String path = System.getProperty("hidden.values", "stubs/hidden-values.properties");
            File file = new File(path);
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    hiddenValues.load(in);
                } catch (Exception e) {
                }
            }
        }
        return hiddenValues.getProperty(token);
    }
}
