package com.prisario.gallery.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator component behind uninstall protection: while it is active the app
 * cannot be removed until the user turns the protection off in the security settings.
 */
public class UninstallProtectionReceiver extends DeviceAdminReceiver {
}
