/*
 * Runs one fingerprint authentication at a time through FingerprintManagerCompat and reports
 * results to a FingerprintCallback, showing toasts for unrecognized fingers and some errors.
 * startListening and stopListening share the listening flag, the CancellationSignal and the
 * manager. The AuthenticationCallback is made once and reused. A missing or cancelled signal is
 * replaced on the next start, so calling start after stop opens a fresh session.
 */
package app.fingerprint;

import app.core.AppPrefs;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import util.ToastUtils;

import app.ids.StringIds;

public class FingerprintHelper {

    private FingerprintManagerCompat.AuthenticationCallback authCallback;
    private CancellationSignal cancellationSignal;
    private FingerprintManagerCompat fingerprintManager;
    private final Context context;
    private final FingerprintCallback listener;
    private boolean listening;

    public FingerprintHelper(Context context, FingerprintCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public static boolean isHardwareDetected(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    /**
     * Needs both enrolled fingerprints and the app preference. Hardware is not checked, and the
     * preference is not read when nothing is enrolled.
     */
    public static boolean isFingerprintEnabled(Context context) {
        return hasEnrolledFingerprints(context) && AppPrefs.getInstance().isFingerprintEnabled();
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    /**
     * Returns early while a session is active, so repeated calls do not stack authenticate
     * requests.
     */
    public void startListening() {
        if (this.listening) {
            return;
        }
        CancellationSignal signal;
        FingerprintManagerCompat manager = this.fingerprintManager;
        // The manager is fetched again when it or the signal is missing or cancelled, which covers
        // the state stopListening leaves behind.
        if (manager == null || (signal = this.cancellationSignal) == null || signal.isCanceled()) {
            this.fingerprintManager = FingerprintManagerCompat.from(this.context);
        }
        CancellationSignal signal2 = this.cancellationSignal;
        if (signal2 == null || signal2.isCanceled()) {
            final FingerprintHelper helper = this;
            this.cancellationSignal = new CancellationSignal();
            // Cancelling this signal, by stopListening or otherwise, clears the flag so
            // startListening can run again.
            this.cancellationSignal.setOnCancelListener(() -> {
                helper.listening = false;
            });
        }
        if (this.authCallback == null) {
            this.authCallback = new FingerprintManagerCompat.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int errorCode, CharSequence charSequence) {
                    super.onAuthenticationError(errorCode, charSequence);
                    FingerprintHelper.this.listening = false;
                    // Only codes 7 and 9 show the platform's message. Any other error ends the
                    // session without a toast.
                    if (errorCode == 7 || errorCode == 9) {
                        ToastUtils.show(FingerprintHelper.this.context, charSequence);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // An unrecognized finger does not end the session, so the flag stays true
                    // here, unlike in the error and success branches.
                    super.onAuthenticationFailed();
                    if (FingerprintHelper.this.listener != null) {
                        FingerprintHelper.this.listener.onFailed();
                    }
                    ToastUtils.show(FingerprintHelper.this.context, StringIds.fingerprint_not_recognized);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    FingerprintHelper.this.listening = false;
                    // The listener is told before super runs, and a null listener is allowed.
                    if (FingerprintHelper.this.listener != null) {
                        FingerprintHelper.this.listener.onSucceeded();
                    }
                    super.onAuthenticationSucceeded(result);
                }
            };
        }
        this.listening = true;
        // Passes a null crypto object, zero flags and a null handler. The same callback serves
        // every session.
        this.fingerprintManager.authenticate(null, 0, this.cancellationSignal, this.authCallback, null);
    }

    /**
     * The flag is cleared even without a live signal. The signal and manager are dropped only
     * after a real cancel.
     */
    public void stopListening() {
        this.listening = false;
        CancellationSignal signal = this.cancellationSignal;
        if (signal != null && !signal.isCanceled()) {
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
            this.fingerprintManager = null;
        }
    }
}
