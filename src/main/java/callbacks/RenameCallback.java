package callbacks;

/**
 * Told the new name once a rename went through.
 */
public interface RenameCallback {
    void onSuccess(String name);
}
