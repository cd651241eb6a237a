/*
 * Declares two no-argument callbacks for authentication starting and stopping.
 */
package app.fingerprint;

public interface AuthLifecycleListener {
    void onAuthStarted();

    void onAuthStopped();
}
