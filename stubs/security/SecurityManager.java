// Stands in for the maker's security SDK (not served): its switch is kept as a setting, it has no
// screen of its own to open and reports no policy update.
package security;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

public final class SecurityManager {
    private static final SecurityManager INSTANCE = new SecurityManager();

    public interface PolicyCallback {
        void onPolicy(PolicyBean policy);
    }

    /** The SDK's answer to a policy check. */
    public static final class PolicyBean {
        public boolean hasUpdate() {
            return false;
        }
    }

    private SecurityManager() {
    }

    public static SecurityManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return prefs().getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        prefs().edit().putBoolean("enabled", enabled).apply();
    }

    /** The SDK's own screen; the stand-in has none. */
    public void open(Activity activity) {
    }

    /** Answers at once: no policy update. */
    public void checkPolicy(Activity activity, PolicyCallback callback) {
        if (callback != null) {
            callback.onPolicy(new PolicyBean());
        }
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("security_sdk", Context.MODE_PRIVATE);
    }
}
