package app.callback;

/**
 * The wait before another verification mail may be sent: each tick with the time left, and the
 * end of the wait.
 */
public interface TimerCallback {
    void onTick(long millisUntilFinished);

    void onFinish();
}
