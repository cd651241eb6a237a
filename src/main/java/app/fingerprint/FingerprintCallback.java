/*
 * Declares the success and failure callbacks FingerprintHelper calls after results.
 */
package app.fingerprint;

public interface FingerprintCallback {

    void onSucceeded();
    void onFailed();
}
