// Stand-in for the toast library the app uses (not served): shows a styled text toast.
package toast;

import android.content.Context;

/** A toast to show: its text, duration (Toast.LENGTH_*), text style and position. */
public class ToastBuilder {
    final Context context;
    CharSequence text;
    int duration;
    ToastTextStyle textStyle;
    ToastPosition position;

    public ToastBuilder(Context context) {
        this.context = context;
    }

    public ToastBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToastBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ToastBuilder setTextStyle(ToastTextStyle textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    public ToastBuilder setPosition(ToastPosition position) {
        this.position = position;
        return this;
    }
}
