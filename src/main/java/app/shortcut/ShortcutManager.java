package app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.gallery.activity.PhotoPreviewIntentActivity;

import java.io.File;

import app.core.MediaUris;

/**
 * Pins home-screen shortcuts. A shortcut of type 1 opens a photo: its id is the photo's path, and
 * it starts the app's viewer on that file. Any other id opens the app.
 */
public class ShortcutManager {
    private final Context context;
    private int type;

    public ShortcutManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Asks the launcher to pin the shortcut; false when it cannot pin. */
    public boolean addShortcut(String id, Bitmap icon) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) return false;
        Intent intent;
        String label;
        if (type == 1 && id != null && new File(id).isFile()) {
            intent = new Intent(context, PhotoPreviewIntentActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(MediaUris.getFileUri(context, id));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            label = new File(id).getName();
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) return false;
            intent.setAction(Intent.ACTION_MAIN);
            label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, id == null ? context.getPackageName() : id)
                .setShortLabel(label)
                .setIntent(intent);
        if (icon != null) builder.setIcon(IconCompat.createWithBitmap(icon));
        return ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
    }
}
