package util;

import java.io.Closeable;

public abstract class IoUtils {

    /**
     * Closes a stream, cursor or similar, ignoring null and any error on closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
