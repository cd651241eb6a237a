/*
 * Collects and confirms a recovery email. The account picker opens automatically 100 ms after the
 * views are ready. A picked account that the user leaves unedited is accepted in one step. A typed
 * address must match Patterns.EMAIL_ADDRESS and then be typed again identically. In first-setup
 * mode, interceptCreate stashes and clears the current lock password, and finishWithEmail restores
 * it and continues to security-question setup. Success stores the email in SecurityPrefs, posts
 * EmailSetEvent and finishes.
 */
package com.prisario.gallery.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.core.AppPrefs;
import app.core.ViewUtil;
import app.filepaths.DisplaySettings;
import app.ids.StringIds;
import app.resources.ColorIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.ids.LayoutIds;
import app.verify.SecurityPrefs;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.view.CustomToolbarLayout;

import app.theme.ThemeManager;

import email.EmailSetEvent;

import util.KeyboardUtils;
import util.ToastUtils;

import event.CancelLockEvent;
import event.EventBus;
import event.LockPrivateEvent;
import event.UnlockPrivateEvent;

import event.Subscribe;

import java.util.regex.Pattern;

public class SetEmailActivity extends BasePrivacyActivity {

    private TextView titleView, errorView, tipView;
    private EditText emailEdit;
    private View clearButton, nextButton;
    /**
     * The account name returned by the picker. It is cleared as soon as the field differs from it,
     * so only an unedited picked account skips confirmation.
     */
    private String authAccount;
    /**
     * The address typed in step 0, mirrored on every edit by the text watcher.
     */
    private String firstEmail;
    /**
     * 0 while entering the address, 1 while confirming it.
     */
    private int step = 0;
    private boolean isChange, isFirst;
    /**
     * Lock style and password held aside during first setup, and restored only by finishWithEmail.
     */
    private int securityType;
    private String savedPassword;
    private ActivityResultLauncher<Intent> accountLauncher;

    public static void startForChange(BaseActivity activity) {
        Intent intent = new Intent(activity, SetEmailActivity.class);
        intent.putExtra("is_change", true);
        activity.startActivity(intent);
    }

    public static void startForFirst(BaseActivity activity) {
        Intent intent = new Intent(activity, SetEmailActivity.class);
        intent.putExtra("is_first", true);
        activity.startActivity(intent);
    }

    public static void start(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, SetEmailActivity.class);
        baseActivity.startActivity(intent);
    }

    @Override
    protected boolean shouldInitViews() {
        return false;
    }

    @Override
    protected void onViewReady(View contentView, Bundle savedInstanceState) {
        CustomToolbarLayout customToolbarLayout = findViewById(ResourceIds2.toolbarLayout);
        customToolbarLayout.setup(this, isChange ? ResourceIds3.changeEmail : ResourceIds3.setEmail);
        titleView = findViewById(ResourceIds2.emailTitle);
        clearButton = findViewById(ResourceIds2.emailClear);
        clearButton.setOnClickListener(this);
        emailEdit = findViewById(ResourceIds2.emailEdit);
        if (ThemeManager.getInstance().getCurrentTheme().isDarkMode())
            emailEdit.setHighlightColor(getResources().getColor(ColorIds.highlightDark));
        else
            emailEdit.setHighlightColor(getResources().getColor(ColorIds.highlightLight));
        ViewUtil.setCursorColor(emailEdit, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the error. Only step 0 text is copied into firstEmail; step 1
                // text is read when Next is tapped. Next is enabled only for non-empty text.
                String content = s.toString();
                if (errorView.getVisibility() == View.VISIBLE)
                    errorView.setVisibility(View.INVISIBLE);
                if (step == 0) {
                    firstEmail = content;
                    if (!TextUtils.isEmpty(authAccount) && !authAccount.equals(firstEmail))
                        authAccount = null;
                }
                setNextEnabled(!TextUtils.isEmpty(content));
            }
        });
        errorView = findViewById(ResourceIds2.emailError);
        errorView.setVisibility(View.INVISIBLE);
        findViewById(ResourceIds2.chooseAccount).setOnClickListener(this);
        nextButton = findViewById(ResourceIds2.emailNext);
        nextButton.setOnClickListener(this);
        tipView = findViewById(ResourceIds2.emailTip);
        setNextEnabled(false);
        // Opens the account picker automatically once the views are laid out.
        nextButton.postDelayed(this::chooseAccount, 100L);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySetEmail;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    private void setNextEnabled(boolean enable) {
        nextButton.setEnabled(enable);
        // A disabled Next is drawn half transparent, and the clear button shows only when there is
        // text.
        nextButton.setAlpha(enable ? 1.0f : 0.5f);
        clearButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    /**
     * The bundle is read with the same keys that onSaveInstanceState writes. The launcher is
     * registered here because AndroidX requires registerForActivityResult before the activity is
     * started.
     */
    @Override
    protected boolean interceptCreate(Bundle intent) {
        isFirst = getIntent().getBooleanExtra("is_first", false);
        isChange = getIntent().getBooleanExtra("is_change", false);
        accountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only RESULT_OK with data is used. Setting the field fires the text watcher, which
            // copies the name into firstEmail during step 0.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent o = result.getData();
                if (o != null) {
                    authAccount = o.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    emailEdit.setText(authAccount);
                }
            }

        });
        // On a fresh first setup, the lock state is set to 1 and the current password is moved out
        // of AppPrefs. With lock style 1 the number password is stashed and cleared; otherwise the
        // pattern password is.
        if (isFirst && intent != null) {
            securityType = intent.getInt("security_type");
            savedPassword = intent.getString("saved_password");
        } else if (isFirst) {
            securityType = DisplaySettings.getInstance().getLockStyle();
            SecurityPrefs.getInstance().saveLockState(1);
            if (securityType == 1) {
                savedPassword = AppPrefs.getInstance().getSafeNumberPassword();
                AppPrefs.getInstance().setSafeNumberPassword(null);
            } else {
                savedPassword = AppPrefs.getInstance().getPassword();
                AppPrefs.getInstance().setPassword(null);
            }
        }
        return super.interceptCreate(intent);
    }

    /**
     * Keeps the stashed password across recreation, since AppPrefs no longer holds it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("security_type", securityType);
        outState.putString("saved_password", savedPassword);
    }

    /**
     * During first setup, lock events do not trigger onStorageReady, and the override below skips
     * the base behaviour too.
     */
    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        if (!isFirst) onStorageReady();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public void onStorageReady() {
        if (!isFirst) super.onStorageReady();
    }

    @Subscribe
    public void onUnLockPrivate(UnlockPrivateEvent event) {
    }

    @Override
    public void onBackPressed() {
        // Back from confirmation returns to step 0 instead of leaving. step is reset before
        // setText, so the watcher writes the same firstEmail back.
        if (step == 1) {
            step = 0;
            titleView.setText(ResourceIds3.enterEmail);
            emailEdit.setText(firstEmail);
            tipView.setText(ResourceIds3.enterEmailTip);

        } else {
            super.onBackPressed();
        }
    }

    private void onNextClick() {
        if (step == 0) { // first type email
            if (!TextUtils.isEmpty(authAccount) && authAccount.equals(firstEmail)) { // chooseAccount verify
                finishWithEmail();
                return;

            } else if (isValidEmail(firstEmail)) { // verify format
                // step must change before the field is cleared. Otherwise the watcher would
                // overwrite firstEmail with an empty string.
                step = 1;
                emailEdit.setText("");
                titleView.setText(ResourceIds3.confirmEmail);
                tipView.setText(StringIds.confirmEmailTip);

            } else {
                errorView.setText(ResourceIds3.invalidEmail);
                errorView.setVisibility(View.VISIBLE);
            }

        } else if (step == 1) { // second type email
            String secondEmail = emailEdit.getText().toString();
            if (!isValidEmail(secondEmail)) { // verify valid
                errorView.setText(ResourceIds3.invalidEmail);
                errorView.setVisibility(View.VISIBLE);

            } else if (firstEmail.equals(secondEmail)) {// verify same as first email
                finishWithEmail();

            } else {
                errorView.setText(ResourceIds3.emailNotMatch);
                errorView.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Empty input, and any exception from the matcher, both count as invalid.
     */
    private boolean isValidEmail(String email) {
        boolean succeed;
        if (TextUtils.isEmpty(email))
            return false;
        try {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            succeed = emailPattern.matcher(email).matches();
        } catch (Exception e) {
            succeed = false;
        }
        return succeed;
    }

    /**
     * In first setup, the lock state and the stashed password are written back to the slot
     * matching securityType before security-question setup starts.
     */
    private void finishWithEmail() {
        SecurityPrefs.getInstance().setEmail(firstEmail);
        ToastUtils.show(this, isChange ? ResourceIds3.emailChanged : ResourceIds3.emailSet);
        if (isFirst) {
            SecurityPrefs.getInstance().saveLockState(securityType);
            if (securityType == 1)
                AppPrefs.getInstance().setSafeNumberPassword(savedPassword);
            else AppPrefs.getInstance().setPassword(savedPassword);
            SetSecurityActivity.startFirstSetup(this);
        }
        EventBus.getInstance().post(new EmailSetEvent());
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.chooseAccount) {
            chooseAccount();

        } else if (id == ResourceIds2.emailClear) {
            if (emailEdit != null) {
                emailEdit.setText("");
                KeyboardUtils.showSoftInput(emailEdit, this);
            }
        } else if (id == ResourceIds2.emailNext) {
            onNextClick();
        }
    }

    private void chooseAccount() {
        // The picker offers only accounts of type "com.google". Nothing is launched if the
        // launcher has not been registered.
        Intent credentialsIntent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null,
                null, null, null);
        if (accountLauncher != null) accountLauncher.launch(credentialsIntent);
    }


}
