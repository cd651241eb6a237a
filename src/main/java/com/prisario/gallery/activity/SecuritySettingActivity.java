/*
 * Runs the app-lock settings screen. Each row's click handler writes a choice to AppPrefs or
 * SecurityPrefs, or opens another setup screen, and then calls refreshViews. refreshViews reads
 * every indicator back from DisplaySettings, FingerprintHelper, ImageActions and the device policy
 * service instead of trusting the clicked view. Events from the password, email and
 * security-question screens trigger the same redraw, and a cancel-lock event closes the screen.
 * The DevicePolicyManager and admin ComponentName are cached lazily by isDeviceAdminActive.
 * Because refreshViews calls it at the end of onViewReady, both fields are set before the
 * uninstall-protection dialog can use them.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ImageActions;
import app.core.AppPrefs;
import app.core.ViewUtil;
import app.dialog.ConfirmDialog;
import app.dialog.PermissionDialog;
import app.fingerprint.FingerprintHelper;
import app.filepaths.DisplaySettings;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.ids.LayoutIds;
import resources.MenuIds;
import app.verify.SecurityPrefs;

import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.receiver.UninstallProtectionReceiver;

import email.EmailSetEvent;

import event.CancelLockEvent;
import event.LockPrivateEvent;
import event.PasswordResetEvent;
import event.SecuritySetFinishEvent;
import event.UnlockPrivateEvent;

import event.Subscribe;

public class SecuritySettingActivity extends BasePrivacyActivity {
    private ImageView imagePasswordOn, imageLockPattern, imageFingerprint;
    private TextView textPasswordStatus, textEmailStatus;
    private ImageView imageRadioAlways, imageRadioOnExit, imageRadioNever;
    private ComponentName adminComponent;
    private DevicePolicyManager devicePolicyManager;
    private ImageView imageDeviceAdmin;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySecuritySetting;
    }

    @Override
    protected void onViewReady(View contentView, Bundle savedInstanceState) {
        super.onViewReady(contentView, savedInstanceState);
        toolbarLayout.setTitle(getString(ResourceIds3.securitySettings));
        findViewById(ResourceIds2.patternLockItem).setOnClickListener(this);
        imageLockPattern = findViewById(ResourceIds2.patternLockCheck);
        findViewById(ResourceIds2.passwordLockItem).setOnClickListener(this);
        imagePasswordOn = findViewById(ResourceIds2.passwordLockCheck);
        imagePasswordOn = findViewById(ResourceIds2.passwordLockCheck);
        imageFingerprint = findViewById(ResourceIds2.fingerprintSwitch);
        imageFingerprint.setOnClickListener(this);
        if (!FingerprintHelper.isHardwareDetected(this))
            findViewById(ResourceIds2.fingerprintLayout).setVisibility(View.GONE);

        findViewById(ResourceIds2.lockAlwaysItem).setOnClickListener(this);
        imageRadioAlways = findViewById(ResourceIds2.lockAlwaysRadio);

        findViewById(ResourceIds2.lockOnExitItem).setOnClickListener(this);
        imageRadioOnExit = findViewById(ResourceIds2.lockOnExitRadio);

        findViewById(ResourceIds2.lockNeverItem).setOnClickListener(this);
        imageRadioNever = findViewById(ResourceIds2.lockNeverRadio);

        findViewById(ResourceIds2.securityQuestionItem).setOnClickListener(this);
        textPasswordStatus = findViewById(ResourceIds2.securityQuestionStatus);

        textEmailStatus = findViewById(ResourceIds2.emailStatus);
        findViewById(ResourceIds2.changePasswordItem).setOnClickListener(this);
        findViewById(ResourceIds2.emailItem).setOnClickListener(this);

        imageDeviceAdmin = findViewById(ResourceIds2.uninstallProtectionSwitch);
        imageDeviceAdmin.setOnClickListener(this);
        refreshViews();
    }


    private boolean isDeviceAdminActive() {
        if (devicePolicyManager == null)
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (adminComponent == null)
            adminComponent = new ComponentName(this, UninstallProtectionReceiver.class);
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps arriving too soon after the previous one are dropped, after the base class has seen
        // the click.
        if (ViewUtil.isDoubleClick()) return;
        int id = v.getId();
        if (id == ResourceIds2.patternLockItem) {
            // Switching to pattern needs a stored pattern password. Without one, the user is sent
            // to SetPasswordActivity to create it; that screen's RESULT_OK reaches
            // onActivityResult and redraws.
            if (!TextUtils.isEmpty(AppPrefs.getInstance().getPassword()))
                lockStateChanged(0);
            else SetPasswordActivity.startForSetOther(this);

        } else if (id == ResourceIds2.passwordLockItem) {
            // Same rule for the number password: the lock state changes only when a number
            // password already exists.
            if (!TextUtils.isEmpty(AppPrefs.getInstance().getSafeNumberPassword()))
                lockStateChanged(1);
            else SetPasswordActivity.startForSetOther(this);

        } else if (id == ResourceIds2.fingerprintSwitch) { // fingerprint
            // Without enrolled fingerprints, nothing is changed and a PermissionDialog is shown
            // instead.
            if (!FingerprintHelper.hasEnrolledFingerprints(this)) {
                new PermissionDialog(this).show();
                return;
            }
            // Toggles relative to the switch's selected state, which refreshViews keeps equal to
            // FingerprintHelper.isFingerprintEnabled.
            AppPrefs.getInstance().setFingerprintEnabled(!imageFingerprint.isSelected());
            refreshViews();

        } else if (id == ResourceIds2.lockAlwaysItem) {
            // Each relock option writes its own code (1, 2 or 3). The radios are redrawn from
            // DisplaySettings, not selected directly here.
            SecurityPrefs.getInstance().setLockState(1);
            refreshViews();

        } else if (id == ResourceIds2.lockOnExitItem) {
            SecurityPrefs.getInstance().setLockState(2);
            refreshViews();

        } else if (id == ResourceIds2.lockNeverItem) {
            SecurityPrefs.getInstance().setLockState(3);
            refreshViews();

        } else if (id == ResourceIds2.securityQuestionItem) { // security questions
            // An existing security question opens the reset flow; otherwise the first-time setup
            // opens.
            if (ImageActions.hasSecurityQuestion())
                SetSecurityActivity.startReset(this);
            else SetSecurityActivity.start(this);

        } else if (id == ResourceIds2.changePasswordItem) { // change pass
            SetPasswordActivity.startForChange(this);
        } else if (id == ResourceIds2.emailItem) { // email
            // An empty stored email opens the set flow; any stored value opens the change flow.
            if (TextUtils.isEmpty(SecurityPrefs.getInstance().getEmail()))
                SetEmailActivity.start(this);
            else SetEmailActivity.startForChange(this);

        } else if (id == ResourceIds2.uninstallProtectionSwitch) { // uninstall protection
            // The requested state is the opposite of what the switch currently shows.
            boolean enable = !imageDeviceAdmin.isSelected();
            new ConfirmDialog(this, enable, callbackView -> {
                try {
                    // Only disabling an active admin is handled in place, by removing it and
                    // redrawing the switch 500 ms later. Enabling, or disabling when no admin is
                    // active, sends the system add-admin request with request code 2011. Any
                    // exception from either path is swallowed, leaving the switch unchanged.
                    if (!enable && isDeviceAdminActive()) {
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                        imageDeviceAdmin.postDelayed(this::refreshViews, 500L);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    startActivityForResult(intent, 2011);
                } catch (Exception ignored) {
                }
            }).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menuSecuritySetting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * A lock-private event is handed to onStorageReady from the base class.
     */
    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        onStorageReady();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent event) {
        refreshViews();
    }

    @Override
    protected boolean shouldInitViews() {
        return false;
    }


    @Subscribe
    public void onUnLockPrivate(UnlockPrivateEvent event) {

    }

    @Subscribe
    public void onSetEmailComplete(EmailSetEvent event) {
        refreshViews();
    }

    @Subscribe
    public void onSecuritySetFinish(SecuritySetFinishEvent event) {
        refreshViews();
    }

    /**
     * Persists the lock type chosen in onClick (0 pattern, 1 number password) and redraws.
     */
    private void lockStateChanged(int state) {
        SecurityPrefs.getInstance().saveLockState(state);
        refreshViews();
    }

    /**
     * Exactly one of the two lock-type checks ends up selected: lock style 1 selects the password
     * check, and any other value selects pattern. The relock radios are chosen in priority order
     * always, then on-exit, otherwise never, so exactly one is selected. The security and email
     * rows only switch between set and change labels.
     */
    private void refreshViews() {
        DisplaySettings dialogDisplaySettings = DisplaySettings.getInstance();
        // pattern & password
        if (dialogDisplaySettings.getLockStyle() == 1) {
            imagePasswordOn.setSelected(true);
            imageLockPattern.setSelected(false);
        } else {
            imagePasswordOn.setSelected(false);
            imageLockPattern.setSelected(true);
        }
        // fingerprint
        imageFingerprint.setSelected(FingerprintHelper.isFingerprintEnabled(this));
        if (dialogDisplaySettings.isRelockAlways()) {
            imageRadioAlways.setSelected(true);
            imageRadioOnExit.setSelected(false);
            imageRadioNever.setSelected(false);
        } else if (dialogDisplaySettings.isRelockOnExit()) {
            imageRadioAlways.setSelected(false);
            imageRadioOnExit.setSelected(true);
            imageRadioNever.setSelected(false);
        } else {
            imageRadioAlways.setSelected(false);
            imageRadioOnExit.setSelected(false);
            imageRadioNever.setSelected(true);
        }
        // security
        if (ImageActions.hasSecurityQuestion()) textPasswordStatus.setText(ResourceIds3.changeSecurityQuestion);
        else textPasswordStatus.setText(ResourceIds3.setSecurityQuestion);
        // email
        if (ImageActions.isLoggedIn()) textEmailStatus.setText(ResourceIds3.changeEmail);
        else textEmailStatus.setText(ResourceIds3.setEmail);
        // device admin
        imageDeviceAdmin.setSelected(isDeviceAdminActive());
    }

    /**
     * Request 2008 turns fingerprint on only if fingerprints are now enrolled. Separately, any
     * RESULT_OK triggers a redraw, including the add-admin request 2011 and the
     * SetPasswordActivity requests 3 and 4. Both branches can run for one result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2008 && FingerprintHelper.hasEnrolledFingerprints(this)) {
            AppPrefs.getInstance().setFingerprintEnabled(true);
            refreshViews();
        }
        if (resultCode == Activity.RESULT_OK) refreshViews();
    }
}
