package app.callback;

/**
 * The sending of a verification mail: started, and whether it went out.
 */
public interface SendListener {
    void onSendStart();

    void onSendResult(boolean success);
}
