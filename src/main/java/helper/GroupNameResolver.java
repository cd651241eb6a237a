package helper;

import android.content.Context;
import android.text.TextUtils;

/**
 * The shown name of a resource group (frame or template type): the app's string resource named
 * by the group key when there is one, otherwise the key itself.
 */
public abstract class GroupNameResolver {

    public static String resolve(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        int id = context.getResources().getIdentifier(key.toLowerCase().replace(' ', '_'), "string", context.getPackageName());
        return id != 0 ? context.getString(id) : key;
    }
}
