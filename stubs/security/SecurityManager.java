// Stand-in for the maker's security-check service (not served): the switch is kept, there is no
// service page to open and the policy check answers "no update" at once.
package security;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * The settings entry of the security service: on/off, its page and its policy check.
 */
public class SecurityManager {
    private static final SecurityManager INSTANCE = new SecurityManager();
    private static final String PREFS = "security_manager";
    private static final String KEY_ENABLED = "enabled";

    public interface PolicyCallback {
        void onPolicy(PolicyBean policyBean);
    }

    /** The answer of a policy check. */
    public static class PolicyBean {
        private final boolean update;

        PolicyBean(boolean update) {
            this.update = update;
        }

        public boolean hasUpdate() {
            return update;
        }
    }

    public static SecurityManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = AppContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
        }
    }

    /** Opens the service's page; the stand-in has none. */
    public void open(Activity activity) {
    }

    public void checkPolicy(Activity activity, PolicyCallback callback) {
        if (callback != null) {
            callback.onPolicy(new PolicyBean(false));
        }
    }
}
