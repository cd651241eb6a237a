/*
 * Checks a code sent to the account email before letting the user reset the password. On creation
 * a VerifyCodeSender requests the code and reports sending and countdown progress back through the
 * SendListener and TimerCallback methods, which drive the progress dialog, the countdown text and
 * the resend button. Confirming compares the entered digits with the sender's code: a match opens
 * SetPasswordActivity and finishes, while failures are counted in the static failedAttempts and
 * persisted in SecurityPrefs. Twenty failures store a lock timestamp that blocks both confirming
 * and launching this screen for thirty minutes.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.verify.SecurityPrefs;
import app.verify.VerifyCodeSender;

import app.theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.VerifyCodeView;

import app.callback.SendListener;
import app.callback.TimerCallback;

import util.AccountUtils;
import util.ToastUtils;

import progress.ProgressHelper;

public class VerifyEmailCodeActivity extends BaseActivity implements View.OnClickListener, VerifyCodeView.OnCodeInputListener, SendListener, TimerCallback {

    private VerifyCodeSender verifyPresenter;
    private TextView emailTextView, resendHintText, countdownText, hintText;
    private VerifyCodeView codeView;
    private View confirmButton, resendButton, resendProgress;
    /**
     * Failure count shared across instances; start reloads it from SecurityPrefs before each
     * launch, and every change is written back.
     */
    public static int failedAttempts = 0;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityVerifyEmailCode;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        ((CustomToolbarLayout) findViewById(ViewIds.toolbarLayout)).setup(this, StringIds.verifyEmailTitle);
        emailTextView = findViewById(ViewIds.verifyEmail);
        codeView = findViewById(ViewIds.verifyCodeView);
        codeView.setOnCodeInputListener(this);
        confirmButton = findViewById(ViewIds.verifyConfirm);
        confirmButton.setOnClickListener(this);
        resendButton = findViewById(ViewIds.verifyResend);
        resendButton.setOnClickListener(this);
        resendHintText = findViewById(ViewIds.verifyResendText);
        resendProgress = findViewById(ViewIds.verifyResendProgress);
        countdownText = findViewById(ViewIds.verifyCountdown);
        hintText = findViewById(ViewIds.verifyHint);
        showEmailHint();
        // The confirm button starts disabled until the code view enables it through
        // onInputStateChanged.
        onInputStateChanged(false);

        // The sender is created once per instance and reused by the resend button.
        if (verifyPresenter == null)
            verifyPresenter = new VerifyCodeSender(this, this);

        setResendEnabled(false);
        // Resend stays disabled until the sender's timer calls onFinish. The request flag is true
        // on a fresh start and false when the activity is recreated from saved state.
        verifyPresenter.requestVerifyCode(savedInstanceState == null);
    }

    @Override
    public void finish() {
        // The timer is cancelled in both finish and onDestroy, so countdown callbacks stop whether
        // the screen is left through finish or destroyed without it.
        super.finish();
        if (verifyPresenter != null) {
            verifyPresenter.cancelTimer();
        }
    }

    @Override
    protected void onDestroy() {
        if (verifyPresenter != null) {
            verifyPresenter.cancelTimer();
        }
        super.onDestroy();
    }

    private static int getLockMinutesLeft() {
        // Returns the whole minutes left in the thirty-minute lock, rounded up. With a lock time
        // of 0, elapsed is far beyond thirty minutes, so the prefs are reset and 0 is returned;
        // after a lock set 10.5 minutes ago, 19.5 minutes remain and the result is 20.
        long disableTime = SecurityPrefs.getInstance().getDisableVerifyCodeTime();
        long elapsed = System.currentTimeMillis() - disableTime;

        if (elapsed >= 30 * 60 * 1000) { // 锁定时间已过，重置
            // An expired lock clears both the lock time and the error count, so the next check
            // starts unlocked.
            SecurityPrefs.getInstance().setDisableVerifyCodeTime(0);
            SecurityPrefs.getInstance().setErrorCount(0);
            return 0;
        }

        long remainingMillis = (30 * 60 * 1000 - (System.currentTimeMillis() - disableTime));
        float minutes = remainingMillis / 1000f / 60f;
        return (int) Math.ceil(minutes);// 正上舍入
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.verifyConfirm) {
            // The lock is checked again on every confirm, since it can begin while this screen is
            // open.
            int stillDisabledMinute = getLockMinutesLeft();
            if (stillDisabledMinute > 0) {
                setResendEnabled(false);
                ToastUtils.show(this, getString(StringIds.verifyLockedTip, String.valueOf(stillDisabledMinute)));
                return;
            }

            if (verifyPresenter.getCode().equals(codeView.getCode())) {
                // Success clears the sender's stored code and resets the persisted failure count
                // before moving to the reset flow.
                verifyPresenter.clearCode();
                failedAttempts = 0;
                SecurityPrefs.getInstance().setVerifyCodeErrorCount(failedAttempts);
                SetPasswordActivity.startForReset(this);
                finish();
            } else {
                failedAttempts++;
                // The twentieth failure stores the current time as the lock start and resets the
                // counter, so after the lock expires a fresh run of twenty attempts is allowed.
                if (failedAttempts >= 20) {
                    long disableTimestamp = System.currentTimeMillis();
                    SecurityPrefs.getInstance().setDisableVerifyCodeTime(disableTimestamp);// 锁定
                    failedAttempts = 0;
                }
                SecurityPrefs.getInstance().setVerifyCodeErrorCount(failedAttempts);
                // The input is cleared after every wrong code.
                codeView.clear();
                ToastUtils.show(this, StringIds.verifyCodeWrong);
            }
        } else if (view.getId() == ViewIds.verifyResend) {
            // Resend requires AccountUtils to report the account available; otherwise only a toast
            // is shown and the button stays enabled.
            if (!AccountUtils.isAvailable(this)) {
                ToastUtils.show(this, StringIds.unavailableTip);
                return;
            }
            setResendEnabled(false);
            if (verifyPresenter != null)
                verifyPresenter.requestVerifyCode(true);
        }
    }

    @Override
    public void onSendResult(boolean hasFocus) {
        // Hides the sending progress whatever the outcome; the flag is not read.
        ProgressHelper.hide();
    }

    @Override
    public void onSendStart() {
        ProgressHelper.show(this, getString(StringIds.sendingCode));
    }

    private void setResendEnabled(boolean enabled) {
        // Disabled resend is dimmed to half alpha in a fixed grey with the resend progress view
        // hidden; enabled uses full alpha and the theme accent and shows that view.
        resendHintText.setAlpha(enabled ? 1.0F : 0.5F);
        resendButton.setEnabled(enabled);
        if (enabled) {
            resendHintText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
            resendProgress.setVisibility(View.VISIBLE);
        } else {
            resendHintText.setTextColor(0xFF7D7E88);
            resendProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFinish() {
        // When the timer ends, resend becomes available again and the countdown text is hidden.
        setResendEnabled(true);
        countdownText.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (countdownText != null) {
            countdownText.setVisibility(View.VISIBLE);
            // Rounds to the nearest second, so 29,600 ms shows 30 and 29,400 ms shows 29.
            countdownText.setText(getString(StringIds.resendCountdown, Math.round(millisUntilFinished / 1000.0)));
        }
    }

    @Override
    public void onInputStateChanged(boolean enable) {
        if (enable) {
            confirmButton.setAlpha(1F);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setAlpha(0.5F);
            confirmButton.setEnabled(false);
        }
    }

    private void showEmailHint() {
        String email = SecurityPrefs.getInstance().getEmail();
        String originalEmailHint = getString(StringIds.verifyEmailHint, email);
        SpannableString spannableString = new SpannableString(originalEmailHint);
        // The email is highlighted in the theme accent where it appears in the formatted hint; if
        // the hint does not contain it (indexOf returns -1), the plain hint is used and emailEnd
        // goes unused.
        int emailStart = originalEmailHint.indexOf(email);
        int emailEnd = emailStart + email.length();
        if (emailStart != -1) {
            spannableString.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getAccentColor()), emailStart, emailEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setText(spannableString);
        } else {
            hintText.setText(originalEmailHint);
        }
    }

    public static void start(BaseActivity baseActivity) {
        // Launching is refused with a toast while a lock is active; the persisted failure count is
        // loaded into failedAttempts before that check, so counting resumes across launches.
        int stillDisabledMinute = getLockMinutesLeft();
        failedAttempts = SecurityPrefs.getInstance().getVerifyCodeErrorCount();
        if (stillDisabledMinute > 0) {
            ToastUtils.show(baseActivity, baseActivity.getString(StringIds.verifyLockedTip, String.valueOf(stillDisabledMinute)));
            return;
        }
        baseActivity.startActivity(new Intent(baseActivity, VerifyEmailCodeActivity.class));
    }
}
