/*
 * Holds a single mutable static flag, enabled, starting out true.
 */
package app.filepaths;

public abstract class GlobalSwitches {
    public static boolean enabled = true;
}
