/*
 * Holds three mutable static style resource identifiers and no logic.
 */
package app.ids;

public abstract class StyleIds {
    public static int styleIdFirst = 2131951864;
    public static int styleIdSecond = 2131951876;
    public static int styleIdThird = 2131951877;
}
