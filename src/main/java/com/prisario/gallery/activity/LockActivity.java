/*
 * Shows the privacy unlock view. The LockView reports through AuthLifecycleListener, and
 * onAuthStarted posts UnlockPrivateEvent and closes. The screen listens to the shared
 * CountdownManager from onViewReady until onDestroy, passing each tick to the view, and a
 * PasswordResetEvent also closes it.
 */
package com.prisario.gallery.activity;

import event.Subscribe;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;

import app.core.CountdownManager;

import app.fingerprint.AuthLifecycleListener;

import util.ScreenUtils;

import event.EventBus;
import event.CancelLockEvent;
import event.UnlockPrivateEvent;
import event.PasswordResetEvent;

import res.Ids;
import res.Layouts;
import res.Strings;

/**
 * Screen that asks for the privacy unlock. It reports the outcome through UnlockPrivateEvent or
 * CancelLockEvent.
 */
public class LockActivity extends BasePrivacyActivity implements AuthLifecycleListener, CountdownManager.TickListener {
    public static void launch(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, LockActivity.class);
        baseActivity.startActivity(intent);
    }

    private LockView lockView;

    @Override
    public void onAuthStarted() {
        EventBus.getInstance().post(new UnlockPrivateEvent());
        finish();
    }

    @Override
    public void onAuthStopped() {
    }

    @Override
    public boolean requiresPrivacyLock() {
        // This screen is not itself gated by the privacy lock.
        return false;
    }

    @Override
    protected boolean isEventBusEnabled() {
        // Enables event bus delivery so onPasswordReset receives PasswordResetEvent.
        return true;
    }

    @Override
    public void onCountdownTick(long millis) {
        // Any exception thrown while updating the view is swallowed so a tick never crashes the
        // screen.
        try {
            if (lockView != null) lockView.updateCountdown(millis);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCountdownFinished() {
        // Ends the view's countdown and stops the shared manager too.
        lockView.stopCountdown();
        CountdownManager.getInstance().stop();
    }

    @Override
    protected void onViewReady(View root, Bundle savedInstanceState) {
        super.onViewReady(root, savedInstanceState);
        CustomToolbarLayout toolbar = findViewById(Ids.toolbar_layout);
        toolbar.setup(this, Strings.lock_view);
        lockView = findViewById(Ids.lock_view);
        lockView.setListener(this);
        CountdownManager.getInstance().addListener(this);
    }

    @Override
    public void finish() {
        // The lock view is released on every finish path, including unlock and password reset.
        if (null != lockView) lockView.release();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        CountdownManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_lock;
    }

    @Override
    public void onBackPressed() {
        // Posted before leaving so listeners learn the unlock was cancelled.
        EventBus.getInstance().post(new CancelLockEvent());
        super.onBackPressed();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != lockView) {
            lockView.setLandscape(ScreenUtils.isLandscape(this));
            // The refresh is posted so it runs after the landscape flag set just above.
            lockView.post(() -> LockActivity.this.lockView.refresh());
        }
    }
}
