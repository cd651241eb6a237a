package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts that may be requested from any thread: they are always shown on the main thread,
 * with the application context so that a closing screen does not cut them off.
 */
public abstract class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    /**
     * Shows the string resource after delayMillis.
     */
    public static void show(Context context, int resId, int delayMillis) {
        if (context == null) {
            return;
        }
        String text = context.getString(resId);
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mainHandler.postDelayed(() -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show(), delayMillis);
    }

    public static void show(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show());
        }
    }
}
