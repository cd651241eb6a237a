// Stands in for the maker's com.lb.library.ToastUtil (not served): a short toast shown on the main
// thread after the given delay.
package com.lb.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(Context context, int resId, long delayMillis) {
        Context app = context.getApplicationContext();
        handler.postDelayed(() -> Toast.makeText(app, resId, Toast.LENGTH_SHORT).show(), delayMillis);
    }
}
