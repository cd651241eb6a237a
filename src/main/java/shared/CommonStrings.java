/*
 * Exposes four string resource ids as static fields that can be read without referring to R.
 */
package shared;

import com.prisario.gallery.R;

public abstract class CommonStrings {
    public static int operate_fail = R.string.operate_fail;
    public static int operate_success = R.string.operate_success;
    public static int operation_failed = R.string.operation_failed;
    public static int operation_success = R.string.operation_success;
}
