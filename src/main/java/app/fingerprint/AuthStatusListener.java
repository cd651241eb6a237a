/*
 * Declares callbacks for a message, error and help codes, and cancel.
 */
package app.fingerprint;

public interface AuthStatusListener {
    void showMessage(String message);

    void onErrorCode(int errorCode);

    void onHelpCode(int helpCode);

    void onCancel();
}
