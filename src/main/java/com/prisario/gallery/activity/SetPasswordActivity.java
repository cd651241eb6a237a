/*
 * Hosts a LockView for setting, resetting or changing the lock, with the mode taken from intent
 * flags set by the start methods. Change, set-other and security modes first show verification and
 * listen to CountdownManager ticks. When LockView calls onAuthStarted, the screen moves to entry
 * or hands off to SetSecurityActivity. onAuthStopped ends the flow: reset, change and set-other
 * modes return RESULT_OK, post PasswordResetEvent and finish. The plain mode continues to
 * first-time email setup and is closed by the EmailSetEvent that screen posts.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.core.CountdownManager;
import app.core.ImageActions;
import app.fingerprint.AuthLifecycleListener;
import app.filepaths.DisplaySettings;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.ids.LayoutIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;

import email.EmailSetEvent;

import util.ScreenUtils;
import util.ToastUtils;

import event.CancelLockEvent;
import event.EventBus;
import event.LockPrivateEvent;
import event.PasswordResetEvent;
import event.UnlockPrivateEvent;

import event.Subscribe;

public class SetPasswordActivity extends BasePrivacyActivity implements AuthLifecycleListener, CountdownManager.TickListener {
    private CustomToolbarLayout toolbar;
    private LockView lockView;
    private boolean isChange, isReset, isSetOther, isSecurity;

    /**
     * Each start method uses its own request code (3 change, 2 reset, 4 set-other, 0 plain), so
     * the caller can tell the results apart.
     */
    public static void startForChange(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_change", true);
        activity.startActivityForResult(intent, 3);
    }

    public static void startForReset(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_reset", true);
        activity.startActivityForResult(intent, 2);
    }

    public static void startForSetOther(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_set_other", true);
        activity.startActivityForResult(intent, 4);
    }

    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected boolean shouldInitViews() {
        return false;
    }

    @Override
    protected void onViewReady(View contentView, Bundle savedInstanceState) {
        isReset = getIntent().getBooleanExtra("is_reset", false);
        isChange = getIntent().getBooleanExtra("is_change", false);
        isSetOther = getIntent().getBooleanExtra("is_set_other", false);
        isSecurity = getIntent().getBooleanExtra("is_security", false);
        toolbar = findViewById(ResourceIds2.toolbarLayout);
        toolbar.setup(this, ResourceIds3.setPassword);
        updateTitle();
        lockView = findViewById(ResourceIds2.lockView);
        lockView.setListener(this);
        // Reset goes straight to entering a new password, while the verifying modes ask for the
        // current one first.
        if (isReset) {
            lockView.showSetPassword();
        } else if (isChange || isSetOther || isSecurity) {
            lockView.showVerifyPassword();
        }
        // Countdown ticks are needed only in the verifying modes. The listener is removed in
        // onAuthStarted, or in onDestroy if verification never completes.
        if (!(isChange || isSetOther || isSecurity))
            return;
        CountdownManager.getInstance().addListener(this);
    }

    /**
     * Security mode takes priority for the title. Otherwise lock style 1 picks password wording
     * and any other style picks pattern wording. Change mode shows the same change title in both
     * styles, and plain or set-other mode keeps the set-password title.
     */
    private void updateTitle() {
        int titleResId = ResourceIds3.setPassword;
        if (isSecurity) {
            if (ImageActions.hasSecurityQuestion()) titleResId = ResourceIds3.changeSecurityQuestion;
            else titleResId = ResourceIds3.setSecurityQuestion;

        } else if (DisplaySettings.getInstance().getLockStyle() == 1) {
            if (isReset) titleResId = ResourceIds3.resetPassword;
            else if (isChange) titleResId = ResourceIds3.changePassword;

        } else {
            if (isReset) titleResId = ResourceIds3.resetPattern;
            else if (isChange) titleResId = ResourceIds3.changePassword;
        }

        toolbar.setTitle(getString(titleResId));
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySetPassword;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        CountdownManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * LockView is released before finishing. The null check covers finish being called before the
     * views exist.
     */
    @Override
    public void finish() {
        if (lockView != null)
            lockView.release();
        super.finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        onStorageReady();
    }

    /**
     * In the plain first-setup flow, the email screen posts this event when it completes, which
     * closes this screen.
     */
    @Subscribe
    public void onLockPrivate(EmailSetEvent event) {
        finish();
    }

    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    @Subscribe
    public void onUnLockPrivate(UnlockPrivateEvent event) {
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    /**
     * This screen posts this event itself in onAuthStopped, and it also finishes when another
     * screen completes a reset.
     */
    @Subscribe
    public void onPasswordReset(PasswordResetEvent event) {
        finish();
    }

    @Override
    public void onAuthStarted() {
        CountdownManager.getInstance().removeListener(this);
        if (isChange) { // reset password
            lockView.showSetPassword();
        } else if (isSetOther) { // reset other type
            lockView.showSetOtherType();
        } else if (isSecurity) {
            // Security mode never stays on this screen: it opens the question screen, returns
            // RESULT_OK and finishes at once.
            if (ImageActions.hasSecurityQuestion())
                SetSecurityActivity.startReset(this);
            else startActivityForResult(new Intent(this, SetSecurityActivity.class), 0);
            setResult(Activity.RESULT_OK);
            finish();
        }
        invalidateOptionsMenu();

    }

    @Override
    public void onAuthStopped() {
        // Only the plain start mode falls through to email setup. This screen stays open until
        // EmailSetEvent or PasswordResetEvent arrives.
        if (isReset || isChange || isSetOther) {
            if (isChange) ToastUtils.show(this, ResourceIds3.passwordChanged);
            else ToastUtils.show(this, ResourceIds3.passwordSet);
            CountdownManager.getInstance().stop();
            setResult(Activity.RESULT_OK);
            EventBus.getInstance().post(PasswordResetEvent.create());
            finish();
        } else {
            SetEmailActivity.startForFirst(SetPasswordActivity.this);
        }
    }

    @Override
    public void onCountdownTick(long millis) {
        try {
            // Ticks are forwarded only while LockView exists, and any exception from it is
            // swallowed.
            if (lockView != null)
                lockView.updateCountdown(millis);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onCountdownFinished() {
        // Stops both the view's countdown display and the shared CountdownManager.
        lockView.stopCountdown();
        CountdownManager.getInstance().stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and left empty by this method, yet returning true still lets it be
        // shown.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item is forwarded to LockView, and the menu is rebuilt afterwards.
        if (lockView != null)
            lockView.onMenuClick();
        invalidateOptionsMenu();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockView != null) {
            // Orientation is re-applied on every resume. Input focus is requested after layout
            // through post, except in reset mode.
            lockView.setLandscape(ScreenUtils.isLandscape(this));
            if (!isReset)
                lockView.post(new Runnable() {
                    @Override
                    public void run() {
                        lockView.requestInputFocus();
                    }
                });
        }

    }
}
