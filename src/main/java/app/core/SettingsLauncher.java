/*
 * Opens system settings screens for a result, mainly so the user can enroll a fingerprint.
 * openBrandFingerprintSettings matches the device brand against a fixed list and launches a
 * brand-specific settings activity. On any exception it falls back to the fingerprint enroll
 * screen on API 28 and up, or the security settings below that, and to the main settings screen
 * last. Results return to the given activity under the request code passed in.
 */
package app.core;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SettingsLauncher {
    public static boolean isBrand(String brand) {
        // True when the argument, uppercased, contains the device brand, uppercased: for device
        // brand HONOR, isBrand("huawei") is false and isBrand("honor") is true.
        return brand.toUpperCase().contains(getBrand().toUpperCase());
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static void openFingerprintEnroll(AppCompatActivity act, int code) {
        Intent intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        act.startActivityForResult(intent, code);
    }

    public static void openSecuritySettings(AppCompatActivity act, int code) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        act.startActivityForResult(intent, code);
    }

    public static void openSettings(AppCompatActivity act, int code) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        act.startActivityForResult(intent, code);
    }

    public static void openFingerprintSettings(AppCompatActivity act) {
        // Uses a fixed request code, so the activity's result handler has to check for that same
        // value.
        openBrandFingerprintSettings(act, 9527);
    }

    public static void openBrandFingerprintSettings(AppCompatActivity act, int code) {
        try {
            String brandKey;

            // The checks run in order, and the first match wins.
            if (isBrand("sony")) {
                brandKey = "com.android.settings.Settings$FingerprintEnrollSuggestionActivity";
            } else if (isBrand("oppo")) {
                brandKey = "com.coloros.settings.feature.fingerprint.ColorFingerprintSettings";
            } else if (isBrand("huawei") || isBrand("honor")) {
                brandKey = "com.android.settings.fingerprint.FingerprintSettingsActivity";
            } else if (isBrand("xiaomi") || isBrand("redmi")) {
                brandKey = "com.android.settings.NewFingerprintActivity";
            } else if (isBrand("OnePlus")) {
                brandKey = "com.android.settings.biometrics.fingerprint.FingerprintEnrollIntroduction";
            } else if (isBrand("Samsung")) {
                brandKey = "com.android.settings.Settings$BiometricsAndSecuritySettingsActivity";
            } else if (isBrand("MeiZu")) {
                brandKey = "com.android.settings.Settings$SecurityDashboardActivity";
            } else if (isBrand("ZTE") || isBrand("KNT")) {
                brandKey = "com.android.settings.ChooseLockGeneric";
            } else {
                // The fingerprint enroll settings action is only available from API 28.
                if (Build.VERSION.SDK_INT >= 28) {
                    openFingerprintEnroll(act, code);
                    return;
                }
                openSecuritySettings(act, code);
                return;
            }
            Intent intent = new Intent();
            // Every brand class is addressed inside the com.android.settings package; if it cannot
            // be started, the exception sends control to the fallbacks below.
            ComponentName comp = new ComponentName("com.android.settings", brandKey);
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
            act.startActivityForResult(intent, code);
        } catch (Exception e) {
            // If the fallback itself throws, the general settings screen is opened; an exception
            // from that one reaches the caller.
            try {
                if (Build.VERSION.SDK_INT >= 28) {
                    openFingerprintEnroll(act, code);
                } else {
                    openSecuritySettings(act, code);
                }
            } catch (Exception e2) {
                openSettings(act, code);
            }
        }
    }
}
