package com.prisario.gallery.base;

import android.app.Activity;
import android.os.SystemClock;

import util.AppContext;
import app.core.ImageActions;
import event.AuthStartedEvent;
import event.EventBus;
import app.filepaths.DisplaySettings;
import app.fingerprint.AuthLifecycleListener;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.LockActivity;

/**
 * Puts the lock screen in front of guarded screens when a private password exists. onStorageReady
 * runs the check. onRestart runs it again when relock is enabled, more than 500 ms have passed
 * since onStop recorded lastStopTime, and this activity or an AlbumImageActivity is on top.
 */
public abstract class BasePrivacyActivity extends BasePreviewActivity implements AuthLifecycleListener {


    /**
     * elapsedRealtime at the last onStop while relock was enabled; 0 means no stop has been
     * recorded.
     */
    private long lastStopTime;

    /**
     * Locks only when this screen is guarded, is the top activity and a private password exists.
     */
    @Override
    public void onStorageReady() {
        if (requiresPrivacyLock() && isCurrentTopActivity() && ImageActions.hasPrivatePassword()) {
            LockActivity.launch(this);
        }
    }

    /**
     * Whether this screen is guarded by the privacy lock; the lock screen itself is not.
     */
    public boolean requiresPrivacyLock() {
        return true;
    }

    @Override
    public void onAuthStarted() {
        EventBus.getInstance().post(new AuthStartedEvent());
    }

    @Override
    public void onAuthStopped() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // E.g. stopped at 10000 ms and restarted at 10300 ms gives 300, so no lock; restarting at
        // 10600 ms gives 600, so the lock check runs.
        if (DisplaySettings.getInstance().isRelockEnabled() && lastStopTime > 0 && SystemClock.elapsedRealtime() - lastStopTime > 500) {
            Activity topActivity = AppContext.getInstance().getTopActivity();
            // Any AlbumImageActivity on top also triggers the check, matched by comparing class
            // name strings with contains.
            if (topActivity == this || topActivity.getClass().toString().contains(AlbumImageActivity.class.toString())) {
                if (ImageActions.hasPrivatePassword()) {
                    onStorageReady();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DisplaySettings.getInstance().isRelockEnabled()) {
            lastStopTime = SystemClock.elapsedRealtime();
        }
    }
}
