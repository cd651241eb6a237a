// Stand-in for the toast library the app uses (not served): shows a styled text toast.
package toast;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/** Shows a ToastBuilder's toast on the main thread; a newer toast replaces the one showing. */
public final class Toaster {
    private static Toast current;

    private Toaster() {
    }

    public static void show(ToastBuilder builder) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(builder));
            return;
        }
        TextView view = new TextView(builder.context);
        view.setText(builder.text);
        ToastTextStyle style = builder.textStyle;
        if (style != null) {
            if (style.textSize > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
            if (style.gravity != 0) view.setGravity(style.gravity);
            view.setPadding(style.padding * 2, style.padding, style.padding * 2, style.padding);
            if (style.background != null) view.setBackground(style.background);
            view.setTextColor(style.textColor);
        }
        if (current != null) current.cancel();
        Toast toast = new Toast(builder.context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(builder.duration);
        ToastPosition position = builder.position;
        if (position != null && position.gravity != 0) {
            toast.setGravity(position.gravity, position.xOffset, position.yOffset);
        }
        current = toast;
        toast.show();
    }
}
